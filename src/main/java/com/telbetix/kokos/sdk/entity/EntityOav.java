/*
 * Holds one attribute value of any type. The no-argument constructor and the setter let Jackson
 * bind it.
 */
package com.telbetix.kokos.sdk.entity;

public class EntityOav {

    private Object value;

    public EntityOav() {
    }

    public EntityOav(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
