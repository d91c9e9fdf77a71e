/*
 * A settings bean holding one folder path; Jackson binds it and skips any unknown properties.
 */
package com.telbetix.kokos.sdk.configuration;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A library folder.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class LibraryConfiguration {

    private String path;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
