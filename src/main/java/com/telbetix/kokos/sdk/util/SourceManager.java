package com.telbetix.kokos.sdk.util;

import com.telbetix.kokos.sdk.model.SourceLibrary;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

public final class SourceManager {

    private SourceManager() {
    }

    /**
     * The first existing file at {@code relative} inside the libraries, in their order; null when
     * none holds it.
     */
    public static Path findFilePath(Map<String, SourceLibrary> libraries, Path relative) {
        for (SourceLibrary library : libraries.values()) {
            Path candidate = library.getPath().resolve(relative);
            if (Files.exists(candidate)) {
                return candidate;
            }
        }
        return null;
    }
}
