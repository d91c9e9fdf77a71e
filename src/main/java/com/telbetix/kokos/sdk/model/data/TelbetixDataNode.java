/*
 * A tree node: its object, value, decode and fun, its cells by key in insertion order, and its
 * child nodes. The tree is recursive, with top-level nodes held by the tree structure.
 */
package com.telbetix.kokos.sdk.model.data;

import com.telbetix.kokos.sdk.fun.FunObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TelbetixDataNode {

    private FunObject obj;
    private String value;
    private String decode;
    private String fun;
    /**
     * Both collections start empty and mutable, so a leaf has an empty children list rather than
     * null. The getters return the live collections.
     */
    private Map<String, TelbetixDataCell> cells = new LinkedHashMap<>();
    private List<TelbetixDataNode> children = new ArrayList<>();

    public FunObject getObj() {
        return obj;
    }

    public void setObj(FunObject obj) {
        this.obj = obj;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getDecode() {
        return decode;
    }

    public void setDecode(String decode) {
        this.decode = decode;
    }

    public String getFun() {
        return fun;
    }

    public void setFun(String fun) {
        this.fun = fun;
    }

    public Map<String, TelbetixDataCell> getCells() {
        return cells;
    }

    public void setCells(Map<String, TelbetixDataCell> cells) {
        this.cells = cells;
    }

    public List<TelbetixDataNode> getChildren() {
        return children;
    }

    public void setChildren(List<TelbetixDataNode> children) {
        this.children = children;
    }
}
