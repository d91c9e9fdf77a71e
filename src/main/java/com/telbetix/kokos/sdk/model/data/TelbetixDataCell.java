/*
 * One cell of a table row or tree node. It holds its object, value and decode, display hints
 * (shape, icon, format, style), fun strings, and Boolean flags. Only the data map starts non-null;
 * the rest, flags included, stay null until set, so an unset flag is told apart from false.
 */
package com.telbetix.kokos.sdk.model.data;

import com.telbetix.kokos.sdk.fun.FunObject;

import java.util.LinkedHashMap;
import java.util.Map;

public class TelbetixDataCell {

    /**
     * Starts null, unlike the objects in Fun, so code reading a cell's object must check for null.
     */
    private FunObject obj;
    private String value;
    private String decode;
    private String shape;
    private String icon;
    private String fun;
    private String srcFun;
    private String map;
    private String fmt;
    private String state;
    private String styleName;
    /**
     * These Boolean wrappers start null; assigning a getter's result to a primitive boolean throws
     * NullPointerException when the flag was never set.
     */
    private Boolean editable;
    private Boolean tooltip;
    private Boolean disabled;
    private Boolean hasMCell;
    /**
     * Starts null, unlike data, so callers must create the map before adding style attributes.
     */
    private Map<String, String> styleAttributes;
    /**
     * Data attributes, e.g. size, maxLength, title.
     */
    private Map<String, Object> data = new LinkedHashMap<>();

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

    public String getShape() {
        return shape;
    }

    public void setShape(String shape) {
        this.shape = shape;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getFun() {
        return fun;
    }

    public void setFun(String fun) {
        this.fun = fun;
    }

    public String getSrcFun() {
        return srcFun;
    }

    public void setSrcFun(String srcFun) {
        this.srcFun = srcFun;
    }

    public String getMap() {
        return map;
    }

    public void setMap(String map) {
        this.map = map;
    }

    public String getFmt() {
        return fmt;
    }

    public void setFmt(String fmt) {
        this.fmt = fmt;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getStyleName() {
        return styleName;
    }

    public void setStyleName(String styleName) {
        this.styleName = styleName;
    }

    public Boolean getEditable() {
        return editable;
    }

    public void setEditable(Boolean editable) {
        this.editable = editable;
    }

    public Boolean getTooltip() {
        return tooltip;
    }

    public void setTooltip(Boolean tooltip) {
        this.tooltip = tooltip;
    }

    public Boolean getDisabled() {
        return disabled;
    }

    public void setDisabled(Boolean disabled) {
        this.disabled = disabled;
    }

    public Boolean getHasMCell() {
        return hasMCell;
    }

    public void setHasMCell(Boolean hasMCell) {
        this.hasMCell = hasMCell;
    }

    public Map<String, String> getStyleAttributes() {
        return styleAttributes;
    }

    public void setStyleAttributes(Map<String, String> styleAttributes) {
        this.styleAttributes = styleAttributes;
    }

    /**
     * Returns the live map. The LinkedHashMap keeps attributes in insertion order, and its Object
     * values allow numbers, strings and booleans side by side.
     */
    public Map<String, Object> getData() {
        return data;
    }

    /**
     * Accepts null, so later getData callers then get null instead of an empty map.
     */
    public void setData(Map<String, Object> data) {
        this.data = data;
    }
}
