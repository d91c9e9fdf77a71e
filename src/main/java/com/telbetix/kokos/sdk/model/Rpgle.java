/*
 * RPGLE settings read from JSON; its only property is a base path for fun statistics, and unknown
 * properties are ignored.
 */
package com.telbetix.kokos.sdk.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Rpgle {

    private String basePathFunStatistics;

    public String getBasePathFunStatistics() {
        return basePathFunStatistics;
    }

    public void setBasePathFunStatistics(String basePathFunStatistics) {
        this.basePathFunStatistics = basePathFunStatistics;
    }
}
