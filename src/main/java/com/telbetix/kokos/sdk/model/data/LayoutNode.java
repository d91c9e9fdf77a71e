/*
 * Pairs a layout with the title, icon and name that go with it. All four fields start null and are
 * changed only through plain setters, so a merge that reads them has to allow for unset values.
 */
package com.telbetix.kokos.sdk.model.data;

/**
 * A named layout, merged as one tab by DataStructureUtil.mergeLayouts.
 */
public class LayoutNode {

    private TelbetixLayout layout;
    private String title;
    private String icon;
    private String name;

    public TelbetixLayout getLayout() {
        return layout;
    }

    public void setLayout(TelbetixLayout layout) {
        this.layout = layout;
    }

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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
