package com.telbetix.kokos.sdk.model.data;

/**
 * Primitive object classes with a dedicated cell conversion, each with its entity class code
 * (type plus parameter).
 */
public enum PrimitiveEntity {
    BUTTON("J4BTN"),
    D8YYMD, D8YMD, D8DMY, D8DMYY,
    I11, I12, I13, I14, I1H, I1M, I32,
    J1COL, J4PGB, J4ICO, J4BAR, J4IMG,
    NR, NRP, NRQ, NRVE, NRVV, NRVL;

    private final String entityClass;

    /**
     * The code is the constant's own name.
     */
    PrimitiveEntity() {
        this.entityClass = name();
    }

    PrimitiveEntity(String entityClass) {
        this.entityClass = entityClass;
    }

    /**
     * The entity with this code, or null.
     */
    public static PrimitiveEntity fromEntityClass(String code) {
        for (PrimitiveEntity e : values()) {
            if (e.entityClass.equals(code)) {
                return e;
            }
        }
        return null;
    }
}
