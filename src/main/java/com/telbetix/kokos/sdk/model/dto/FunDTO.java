/*
 * Wraps a Fun so that Jackson writes it as its toString form and reads it back by parsing that
 * string in fromString. The two must stay inverse for a value to survive a round trip.
 */
package com.telbetix.kokos.sdk.model.dto;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;
import com.telbetix.kokos.sdk.fun.Fun;

/**
 * A FUN as it travels in JSON: a plain string.
 */
public class FunDTO {

    private final Fun fun;

    public FunDTO(Fun fun) {
        this.fun = fun;
    }

    /**
     * Parsing is left entirely to Fun.fromString, so any error it raises comes out of
     * deserialization.
     */
    @JsonCreator
    public static FunDTO fromString(String funString) {
        return new FunDTO(Fun.fromString(funString));
    }

    public Fun getFun() {
        return fun;
    }

    @JsonValue
    @Override
    public String toString() {
        return fun.toString();
    }
}
