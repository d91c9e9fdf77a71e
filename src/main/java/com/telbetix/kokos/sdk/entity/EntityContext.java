/*
 * Holds the query parameters of an entity request, each name mapped to its list of values. The
 * no-argument form starts with an empty insertion-ordered map.
 */
package com.telbetix.kokos.sdk.entity;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The query parameters of the entity request.
 */
public class EntityContext {

    private final Map<String, List<String>> queryParams;

    public EntityContext() {
        this(new LinkedHashMap<>());
    }

    public EntityContext(Map<String, List<String>> queryParams) {
        this.queryParams = queryParams;
    }

    public Map<String, List<String>> getQueryParams() {
        return queryParams;
    }
}
