package com.telbetix.kokos.sdk.fun;

import java.util.Objects;

/**
 * One object of a FUN: type (T), parameter (P) and key (K).
 */
public class FunObject {

    private final String t;
    private final String p;
    private final String k;

    public FunObject(String t, String p, String k) {
        this.t = t;
        this.p = p;
        this.k = k;
    }

    /**
     * Splits on the first two ';', so the key may hold further ';'. Missing parts are empty.
     */
    public static FunObject fromString(String canonicalForm) {
        String[] parts = canonicalForm.split(";", 3);
        return new FunObject(parts[0], parts.length > 1 ? parts[1] : "", parts.length > 2 ? parts[2] : "");
    }

    public String getT() {
        return t;
    }

    public String getP() {
        return p;
    }

    public String getK() {
        return k;
    }

    public boolean isEmpty() {
        return t.isEmpty() && p.isEmpty() && k.isEmpty();
    }

    public String getCanonicalForm() {
        return t + ";" + p + ";" + k;
    }

    @Override
    public String toString() {
        return getCanonicalForm();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof FunObject other && getCanonicalForm().equals(other.getCanonicalForm());
    }

    @Override
    public int hashCode() {
        return Objects.hash(t, p, k);
    }
}
