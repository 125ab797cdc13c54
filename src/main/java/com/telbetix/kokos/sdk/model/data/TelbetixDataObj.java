/*
 * Holds the three parts of an object: type, parameter and key. They can be set together through
 * the constructor or one at a time; with the no-argument constructor all three start null.
 */
package com.telbetix.kokos.sdk.model.data;

/**
 * An object of the output document: type, parameter and key.
 */
public class TelbetixDataObj {

    private String t;
    private String p;
    private String k;

    public TelbetixDataObj() {
    }

    /**
     * The builders create objects through this form; the remote listing's folder button, for
     * example, passes "J1", "KEY" and an empty key.
     */
    public TelbetixDataObj(String t, String p, String k) {
        this.t = t;
        this.p = p;
        this.k = k;
    }

    public String getT() {
        return t;
    }

    public void setT(String t) {
        this.t = t;
    }

    public String getP() {
        return p;
    }

    public void setP(String p) {
        this.p = p;
    }

    public String getK() {
        return k;
    }

    public void setK(String k) {
        this.k = k;
    }
}
