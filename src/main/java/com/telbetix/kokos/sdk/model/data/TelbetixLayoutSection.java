/*
 * Describes one section of a layout as a tree: each section carries a title, icon, id and a
 * horizontal flag, and may hold child sections of the same type, nested to any depth.
 */
package com.telbetix.kokos.sdk.model.data;

import java.util.List;

public class TelbetixLayoutSection {

    private String title;
    private String icon;
    private String id;
    private boolean horizontal;
    /**
     * Child sections, null until set, so a section with no children may hold null rather than an
     * empty list.
     */
    private List<TelbetixLayoutSection> sections;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isHorizontal() {
        return horizontal;
    }

    public void setHorizontal(boolean horizontal) {
        this.horizontal = horizontal;
    }

    public List<TelbetixLayoutSection> getSections() {
        return sections;
    }

    public void setSections(List<TelbetixLayoutSection> sections) {
        this.sections = sections;
    }
}
