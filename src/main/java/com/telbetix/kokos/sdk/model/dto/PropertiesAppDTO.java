/*
 * Holds two string maps of application properties, both created empty, so the getters return null
 * only after a setter passes null.
 */
package com.telbetix.kokos.sdk.model.dto;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class PropertiesAppDTO {

    /**
     * A HashMap with no iteration order, whereas libsProperties keeps insertion order as a
     * LinkedHashMap.
     */
    private Map<String, String> appConfigProperties = new HashMap<>();
    private Map<String, String> libsProperties = new LinkedHashMap<>();

    public Map<String, String> getAppConfigProperties() {
        return appConfigProperties;
    }

    public void setAppConfigProperties(Map<String, String> appConfigProperties) {
        this.appConfigProperties = appConfigProperties;
    }

    public Map<String, String> getLibsProperties() {
        return libsProperties;
    }

    public void setLibsProperties(Map<String, String> libsProperties) {
        this.libsProperties = libsProperties;
    }
}
