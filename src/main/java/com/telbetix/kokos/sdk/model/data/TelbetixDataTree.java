/*
 * Tree result: the base structure plus top-level nodes, each holding its own children; the list
 * starts empty.
 */
package com.telbetix.kokos.sdk.model.data;

import java.util.ArrayList;
import java.util.List;

public class TelbetixDataTree extends TelbetixDataStructure {

    private List<TelbetixDataNode> children = new ArrayList<>();

    public List<TelbetixDataNode> getChildren() {
        return children;
    }

    public void setChildren(List<TelbetixDataNode> children) {
        this.children = children;
    }
}
