/*
 * Holds one string, the base path for fun statistics, null until set.
 */
package com.telbetix.kokos.sdk.model.dto;

public class RpgleDTO {

    private String basePathFunStatistics;

    public String getBasePathFunStatistics() {
        return basePathFunStatistics;
    }

    public void setBasePathFunStatistics(String basePathFunStatistics) {
        this.basePathFunStatistics = basePathFunStatistics;
    }
}
