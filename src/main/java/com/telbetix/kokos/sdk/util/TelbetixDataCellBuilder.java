/*
 * Builds a TelbetixDataCell fluently: the builder owns one cell made at construction, each setter
 * writes straight into that cell and returns the builder for chaining, and build hands back the
 * same cell. Call builder() once for each cell, since build returns no copy.
 */
package com.telbetix.kokos.sdk.util;

import com.telbetix.kokos.sdk.fun.FunObject;
import com.telbetix.kokos.sdk.model.data.TelbetixDataCell;

import java.util.Map;

public class TelbetixDataCellBuilder {

    /**
     * Created once per builder, and every setter call mutates this single instance.
     */
    private final TelbetixDataCell cell = new TelbetixDataCell();

    public static TelbetixDataCellBuilder builder() {
        return new TelbetixDataCellBuilder();
    }

    /**
     * Sets the object T;P with an empty K.
     */
    public TelbetixDataCellBuilder obj(String t, String p) {
        cell.setObj(new FunObject(t, p, ""));
        return this;
    }

    public TelbetixDataCellBuilder value(String value) {
        cell.setValue(value);
        return this;
    }

    public TelbetixDataCellBuilder decode(String decode) {
        cell.setDecode(decode);
        return this;
    }

    public TelbetixDataCellBuilder shape(String shape) {
        cell.setShape(shape);
        return this;
    }

    public TelbetixDataCellBuilder icon(String icon) {
        cell.setIcon(icon);
        return this;
    }

    public TelbetixDataCellBuilder fun(String fun) {
        cell.setFun(fun);
        return this;
    }

    public TelbetixDataCellBuilder srcFun(String srcFun) {
        cell.setSrcFun(srcFun);
        return this;
    }

    public TelbetixDataCellBuilder map(String map) {
        cell.setMap(map);
        return this;
    }

    public TelbetixDataCellBuilder fmt(String fmt) {
        cell.setFmt(fmt);
        return this;
    }

    public TelbetixDataCellBuilder state(String state) {
        cell.setState(state);
        return this;
    }

    public TelbetixDataCellBuilder styleName(String styleName) {
        cell.setStyleName(styleName);
        return this;
    }

    /**
     * Takes a Boolean, unlike the boolean flags below, so null can be passed through to the cell.
     */
    public TelbetixDataCellBuilder editable(Boolean editable) {
        cell.setEditable(editable);
        return this;
    }

    public TelbetixDataCellBuilder tooltip(boolean tooltip) {
        cell.setTooltip(tooltip);
        return this;
    }

    public TelbetixDataCellBuilder disabled(boolean disabled) {
        cell.setDisabled(disabled);
        return this;
    }

    public TelbetixDataCellBuilder hasMCell(boolean hasMCell) {
        cell.setHasMCell(hasMCell);
        return this;
    }

    /**
     * Replaces the whole style map with the given one instead of merging the two.
     */
    public TelbetixDataCellBuilder styleAttributes(Map<String, String> styleAttributes) {
        cell.setStyleAttributes(styleAttributes);
        return this;
    }

    public TelbetixDataCellBuilder dataAttribute(String key, Object value) {
        // Writes into the cell's data map, so a repeated key overwrites its earlier value.
        cell.getData().put(key, value);
        return this;
    }

    /**
     * Adds the given entries to the data attributes, keeping the others.
     */
    public TelbetixDataCellBuilder data(Map<String, Object> data) {
        // A null map makes putAll throw NullPointerException, and entries whose keys are already
        // present overwrite the old values.
        cell.getData().putAll(data);
        return this;
    }

    /**
     * Returns the builder's own cell, so later setter calls on this builder still change the
     * returned object, and a second build gives the same instance.
     */
    public TelbetixDataCell build() {
        return cell;
    }
}
