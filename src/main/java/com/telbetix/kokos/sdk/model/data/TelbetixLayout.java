/*
 * Layout of sections: the section type, the section list, a horizontal flag and an optional
 * absolute flag. Sections start as an empty list, and sectionsType starts null.
 */
package com.telbetix.kokos.sdk.model.data;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

public class TelbetixLayout {

    private TelbetixLayoutSectionType sectionsType;
    private List<TelbetixLayoutSection> sections = new ArrayList<>();
    /**
     * A primitive boolean, so an unset value reads as false, unlike the Boolean absolute that
     * follows.
     */
    private boolean horizontal;
    private Boolean absolute;

    public TelbetixLayoutSectionType getSectionsType() {
        return sectionsType;
    }

    public void setSectionsType(TelbetixLayoutSectionType sectionsType) {
        this.sectionsType = sectionsType;
    }

    public List<TelbetixLayoutSection> getSections() {
        return sections;
    }

    public void setSections(List<TelbetixLayoutSection> sections) {
        this.sections = sections;
    }

    public boolean isHorizontal() {
        return horizontal;
    }

    public void setHorizontal(boolean horizontal) {
        this.horizontal = horizontal;
    }

    /**
     * Null when not set.
     */
    @JsonProperty("absolute")
    public Boolean isAbsolute() {
        // The JsonProperty annotation is needed here because Jackson auto-detects is-prefixed
        // getters only for a primitive boolean. With it, the Boolean is written as "absolute".
        return absolute;
    }

    public void setAbsolute(Boolean absolute) {
        this.absolute = absolute;
    }
}
