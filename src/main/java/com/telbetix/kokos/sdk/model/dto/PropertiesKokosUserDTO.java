/*
 * Holds two string maps of authentication properties, the main ones and additional ones, both null
 * until set.
 */
package com.telbetix.kokos.sdk.model.dto;

import java.util.Map;

public class PropertiesKokosUserDTO {

    /**
     * Unlike PropertiesAppDTO, there is no default map here, so callers check for null before
     * reading.
     */
    private Map<String, String> authProperties;
    private Map<String, String> authAdditionalProperties;

    public Map<String, String> getAuthProperties() {
        return authProperties;
    }

    public void setAuthProperties(Map<String, String> authProperties) {
        this.authProperties = authProperties;
    }

    public Map<String, String> getAuthAdditionalProperties() {
        return authAdditionalProperties;
    }

    public void setAuthAdditionalProperties(Map<String, String> authAdditionalProperties) {
        this.authAdditionalProperties = authAdditionalProperties;
    }
}
