package com.telbetix.kokos.sdk.util;

import com.telbetix.kokos.sdk.model.data.LayoutNode;
import com.telbetix.kokos.sdk.model.data.TelbetixLayout;
import com.telbetix.kokos.sdk.model.data.TelbetixLayoutSection;
import com.telbetix.kokos.sdk.model.data.TelbetixLayoutSectionType;

import java.util.List;

public class DataStructureUtil {

    /**
     * Merges the given layouts into a single layout, one tab per layout when there are several.
     *
     * @param layoutList the layouts to merge
     * @return TelbetixLayout (null if LayoutList is empty)
     */
    public static TelbetixLayout mergeLayouts(List<LayoutNode> layoutList){

        //no layout found
        switch (layoutList.size()) {
            case 0 -> {
                return null;
            }
            case 1 -> {
                // A single layout is returned as is, not wrapped in a tab.
                return layoutList.getFirst().getLayout();
            }
            default -> {
                TelbetixLayout lay = new TelbetixLayout();
                lay.setSectionsType(TelbetixLayoutSectionType.TAB);
                for (LayoutNode l : layoutList) {
                    TelbetixLayoutSection sectionTab = new TelbetixLayoutSection();
                    sectionTab.setTitle(l.getTitle());
                    sectionTab.setIcon(l.getIcon());
                    sectionTab.setId(l.getName());
                    // Every layout in the list must be non-null or this throws.
                    sectionTab.setHorizontal(l.getLayout().isHorizontal());
                    sectionTab.setSections(l.getLayout().getSections());
                    lay.getSections().add(sectionTab);

                    // isAbsolute may be null; one absolute layout makes the whole merged layout
                    // absolute.
                    if (l.getLayout().isAbsolute() != null && l.getLayout().isAbsolute()) {
                        lay.setAbsolute(true);
                    }
                }
                return lay;
            }
        }
    }
}
