/*
 * Groups an application's settings: a develop flag, named source libraries, a registry and an
 * RPGLE section, each object null until set.
 */
package com.telbetix.kokos.sdk.model.dto;

import java.util.LinkedHashMap;

public class AppDTO {

    /**
     * Exposed through getDevelop rather than isDevelop; Jackson still reads it as the develop
     * property.
     */
    private boolean develop;
    /**
     * A LinkedHashMap, so libraries iterate in the order they were put or read.
     */
    private LinkedHashMap<String, SourceLibraryDTO> libraries;
    private RegistryDTO registry;
    private RpgleDTO rpgle;

    public boolean getDevelop() {
        return develop;
    }

    public void setDevelop(boolean develop) {
        this.develop = develop;
    }

    public LinkedHashMap<String, SourceLibraryDTO> getLibraries() {
        return libraries;
    }

    public void setLibraries(LinkedHashMap<String, SourceLibraryDTO> libraries) {
        this.libraries = libraries;
    }

    public RegistryDTO getRegistry() {
        return registry;
    }

    public void setRegistry(RegistryDTO registry) {
        this.registry = registry;
    }

    public RpgleDTO getRpgle() {
        return rpgle;
    }

    public void setRpgle(RpgleDTO rpgle) {
        this.rpgle = rpgle;
    }
}
