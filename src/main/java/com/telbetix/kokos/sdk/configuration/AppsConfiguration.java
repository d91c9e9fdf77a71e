package com.telbetix.kokos.sdk.configuration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class AppsConfiguration {

    private Map<String, LibraryConfiguration> libs = new HashMap<>();
    /**
     * Keyed by app name; environments is the former name of the same map, kept only so older files
     * still deserialize.
     */
    private Map<String, AppConfiguration> apps = new HashMap<>();
    /**
     * @deprecated
     * Replaced by {@link #apps}, this variable continue to ensure old deserialization.
     */
    @Deprecated
    private Map<String, AppConfiguration> environments;


    /**
     * Every instance starts with a standard app that has an empty library list; setApps replaces
     * the whole map, including this default entry.
     */
    public AppsConfiguration() {
        AppConfiguration stdEnvProd = new AppConfiguration();
        stdEnvProd.setLibs(new ArrayList<>());
        apps.put("standard", stdEnvProd);
    }

    public Map<String, LibraryConfiguration> getLibs() {
        return libs;
    }

    public void setLibs(Map<String, LibraryConfiguration> libs) {
        this.libs = libs;
    }

    public Map<String, AppConfiguration> getApps() {
        return apps;
    }

    public void setApps(Map<String, AppConfiguration> apps) {
        this.apps = apps;
    }

    /**
     * @deprecated
     * Replaced by {@link #getApps()}, this method continue to ensure old deserialization.
     */
    @Deprecated
    public Map<String, AppConfiguration> getEnvironments() {
        return environments;
    }

    /**
     * @deprecated
     * Replaced by {@link #setApps(java.util.Map)}, this method continue to ensure old deserialization.
     */
    @Deprecated
    public void setEnvironments(Map<String, AppConfiguration> environments) {
        this.environments = environments;
    }
}
