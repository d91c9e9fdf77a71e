package com.telbetix.kokos.sdk.configuration;

import com.fasterxml.jackson.annotation.JsonAnyGetter;
import com.fasterxml.jackson.annotation.JsonAnySetter;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * No code reads the authentication settings, so every key is kept as read from the file.
 */
public class AppAuthenticationConfiguration {

    private final Map<String, Object> settings = new LinkedHashMap<>();

    @JsonAnyGetter
    public Map<String, Object> getSettings() {
        return settings;
    }

    @JsonAnySetter
    public void setSetting(String key, Object value) {
        settings.put(key, value);
    }
}
