package com.telbetix.kokos.sdk.util;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectReader;
import com.fasterxml.jackson.databind.ObjectWriter;

/**
 * The shared JSON mapper of the data structures: null fields are left out and unknown ones
 * ignored. Readers and writers are immutable and thread-safe.
 */
public final class ObjectMapperWrapper {

    private static final ObjectMapper MAPPER = new ObjectMapper()
            .setSerializationInclusion(JsonInclude.Include.NON_NULL)
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private ObjectMapperWrapper() {
    }

    public static ObjectMapper getMapper() {
        return MAPPER;
    }

    public static ObjectReader getReader() {
        return MAPPER.reader();
    }

    public static ObjectWriter getWriter() {
        return MAPPER.writer();
    }
}
