/*
 * Describes one table column: name, title, entity class code, and visible and editable flags.
 */
package com.telbetix.kokos.sdk.model.data;

public class TelbetixDataColumn {

    private String name;
    private String title;
    /**
     * Entity class code, type and parameter joined, e.g. "I32" or "J4BTN".
     */
    private String obj;
    /**
     * Defaults make a column built without setters visible and read-only.
     */
    private boolean visible = true;
    private boolean editable;

    /**
     * Row cell maps are keyed by column name, so the name links a column to its cell in each row.
     */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getObj() {
        return obj;
    }

    public void setObj(String obj) {
        this.obj = obj;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }
}
