/*
 * Both getters return one static ObjectMapper that is configured once when the class loads.
 * Reading and writing therefore always share the same settings.
 */
package com.telbetix.kokos.sdk.util;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * The one Jackson mapper: leaves nulls out and ignores unknown fields.
 */
public class ObjectMapperWrapper {

    /**
     * A Jackson ObjectMapper may be shared across threads once configured, as long as no caller
     * changes its settings afterward.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper()
            .setSerializationInclusion(JsonInclude.Include.NON_NULL)
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    public static ObjectMapper getReader() {
        return MAPPER;
    }

    public static ObjectMapper getWriter() {
        return MAPPER;
    }
}
