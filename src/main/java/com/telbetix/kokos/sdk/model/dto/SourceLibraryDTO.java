/*
 * Holds one library path as a plain string, null until set.
 */
package com.telbetix.kokos.sdk.model.dto;

public class SourceLibraryDTO {

    private String path;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
