package com.telbetix.kokos.sdk.fun;

import com.fasterxml.jackson.annotation.JsonIgnore;

/**
 * An object of a fun, written T;P;K (type, parameter, key).
 */
public class FunObject {

    private String t = "";
    private String p = "";
    private String k = "";

    public FunObject() {
    }

    public FunObject(String t, String p, String k) {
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

    /**
     * True when T, P and K are all null or empty.
     */
    @JsonIgnore
    public boolean isEmpty() {
        return (t == null || t.isEmpty()) && (p == null || p.isEmpty()) && (k == null || k.isEmpty());
    }

    /**
     * "T;P;K", null fields written as empty.
     */
    @JsonIgnore
    public String getCanonicalForm() {
        return String.join(";", t == null ? "" : t, p == null ? "" : p, k == null ? "" : k);
    }
}
