package com.telbetix.kokos.sdk.entity;

import java.util.LinkedHashMap;

/**
 * One entity instance: its code and its attribute values keyed by attribute code.
 */
public class EntitySlice {

    private String code;
    private LinkedHashMap<String, EntityOav> oavs = new LinkedHashMap<>();

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public LinkedHashMap<String, EntityOav> getOavs() {
        return oavs;
    }

    public void setOavs(LinkedHashMap<String, EntityOav> oavs) {
        this.oavs = oavs;
    }
}
