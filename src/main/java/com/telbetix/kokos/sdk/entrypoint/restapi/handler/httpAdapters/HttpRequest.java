/*
 * A server-neutral HTTP request that a server adapter fills through the Builder and handlers then
 * read. The fields are final, but the maps and the body array are stored as passed, not copied.
 */
package com.telbetix.kokos.sdk.entrypoint.restapi.handler.httpAdapters;

import java.util.List;
import java.util.Map;

/**
 * An HTTP request, independent of the server that received it.
 */
public final class HttpRequest {

    private final String method;
    private final String path;
    private final String queryString;
    private final Map<String, List<String>> headers;
    private final Map<String, List<String>> queryParams;
    private final byte[] body;

    private HttpRequest(Builder builder) {
        method = builder.method;
        path = builder.path;
        queryString = builder.queryString;
        headers = builder.headers;
        queryParams = builder.queryParams;
        body = builder.body;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String method() {
        return method;
    }

    public String path() {
        return path;
    }

    /**
     * The raw query string, null when the URI has none.
     */
    public String queryString() {
        return queryString;
    }

    public Map<String, List<String>> queryParams() {
        return queryParams;
    }

    public byte[] body() {
        return body;
    }

    /**
     * The first value of the named header, matched case-insensitively, or null when absent.
     */
    public String header(String name) {
        // A linear scan, so a lookup of accept also finds Accept. When several keys differ only by
        // case, the map's iteration order decides which one answers.
        for (Map.Entry<String, List<String>> entry : headers.entrySet()) {
            // A key with an empty value list is skipped, letting a later case variant answer
            // instead.
            if (entry.getKey().equalsIgnoreCase(name) && !entry.getValue().isEmpty()) {
                return entry.getValue().getFirst();
            }
        }
        return null;
    }

    public static final class Builder {
        private String method;
        private String path;
        private String queryString;
        /**
         * Unset headers and query parameters default to empty immutable maps, and the body to
         * HttpUtils.EMPTY_BODY, so handlers never see null for these. Method and path have no
         * default.
         */
        private Map<String, List<String>> headers = Map.of();
        private Map<String, List<String>> queryParams = Map.of();
        private byte[] body = HttpUtils.EMPTY_BODY;

        private Builder() {
        }

        public Builder method(String method) {
            this.method = method;
            return this;
        }

        public Builder path(String path) {
            this.path = path;
            return this;
        }

        public Builder queryString(String queryString) {
            this.queryString = queryString;
            return this;
        }

        public Builder headers(Map<String, List<String>> headers) {
            this.headers = headers;
            return this;
        }

        public Builder queryParams(Map<String, List<String>> queryParams) {
            this.queryParams = queryParams;
            return this;
        }

        public Builder body(byte[] body) {
            this.body = body;
            return this;
        }

        /**
         * Each build reads the builder's current values. Requests built from one builder share the
         * same map and array objects.
         */
        public HttpRequest build() {
            return new HttpRequest(this);
        }
    }
}
