package com.telbetix.kokos.sdk.util;

/**
 * Contains the definitions of the various header names and values for Kokos REST API.
 */
public class HeaderManager {
    /**
     * Content type values for requests and the accept values for responses.
     */
    public static final String DEFAULT_HEADER_JSON_REQUEST = "application/json";
    public static final String DEFAULT_HEADER_FORM_REQUEST = "application/x-www-form-urlencoded";
    public static final String DEFAULT_HEADER_ALL_ACCEPT_RESPONSE = "*/*";
    public static final String DEFAULT_HEADER_CUSTOM_ACCEPT_RESPONSE = "application/telbetix-json";

    /**
     * The custom headers for the Kokos V3 API.
     */
    public enum V3 {
        /**
         * Header names are fixed literals sent to and read from the V3 API; renaming a string
         * breaks the protocol.
         */
        AUTH("X-Data-Auth"),
        AUTH_PROPERTIES("X-Data-Auth-Properties"),
        LIBS("X-Data-Libs"),
        CONFIG("X-Data-Config"),
        BATCH("X-Data-Batch");

        private final String name;

        /**
         * Instantiates the enum value with its associated header name.
         * @param name the literal name of the header
         */
        V3(String name) {
            this.name = name;
        }

        /**
         * @return the literal name of the header
         */
        public String getName() {
            return this.name;
        }
    }
}
