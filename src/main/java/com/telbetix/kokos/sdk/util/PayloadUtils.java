package com.telbetix.kokos.sdk.util;

import com.fasterxml.jackson.core.JsonProcessingException;

import java.io.UncheckedIOException;

public class PayloadUtils {

    /**
     * The payload as JSON; it is made of plain data classes, so a failure is not expected and is
     * thrown unchecked.
     */
    public static String serialize(Object payload) {
        try {
            return ObjectMapperWrapper.getWriter().writeValueAsString(payload);
        } catch (JsonProcessingException e) {
            throw new UncheckedIOException(e);
        }
    }
}
