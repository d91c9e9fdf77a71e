/*
 * Application settings: a develop flag, RPGLE settings, source libraries by key, and a registry.
 * Libraries and registry start non-null; rpgle starts null until set.
 */
package com.telbetix.kokos.sdk.model;

import java.util.LinkedHashMap;

public class App {

    private boolean develop;
    private Rpgle rpgle;
    /**
     * A LinkedHashMap keeps the libraries in the order they were put; the getter returns the live
     * map.
     */
    private LinkedHashMap<String, SourceLibrary> libraries = new LinkedHashMap<>();
    private Registry registry = new Registry();

    public boolean getDevelop() {
        return develop;
    }

    public void setDevelop(boolean develop) {
        this.develop = develop;
    }

    public Rpgle getRpgle() {
        return rpgle;
    }

    public void setRpgle(Rpgle rpgle) {
        this.rpgle = rpgle;
    }

    public LinkedHashMap<String, SourceLibrary> getLibraries() {
        return libraries;
    }

    public void setLibraries(LinkedHashMap<String, SourceLibrary> libraries) {
        this.libraries = libraries;
    }

    public Registry getRegistry() {
        return registry;
    }

    public void setRegistry(Registry registry) {
        this.registry = registry;
    }
}
