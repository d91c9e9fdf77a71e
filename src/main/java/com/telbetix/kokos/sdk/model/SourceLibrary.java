/*
 * A source library, given by a filesystem path that starts null.
 */
package com.telbetix.kokos.sdk.model;

import java.nio.file.Path;

public class SourceLibrary {

    private Path path;

    public Path getPath() {
        return path;
    }

    public void setPath(Path path) {
        this.path = path;
    }
}
