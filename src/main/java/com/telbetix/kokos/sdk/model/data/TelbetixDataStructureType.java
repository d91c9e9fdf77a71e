package com.telbetix.kokos.sdk.model.data;

/**
 * Maps a fun component code to the class its full-printer output is read into.
 */
public enum TelbetixDataStructureType {
    TABLE("EXB", TelbetixDataTable.class),
    TREE("TRE", TelbetixDataTree.class),
    STRUCTURE(null, TelbetixDataStructure.class);

    private final String code;
    private final Class<? extends TelbetixDataStructure> managementClass;

    TelbetixDataStructureType(String code, Class<? extends TelbetixDataStructure> managementClass) {
        this.code = code;
        this.managementClass = managementClass;
    }

    /**
     * Never null: a null or unknown code (FBK, INP, ...) gives STRUCTURE.
     */
    public static TelbetixDataStructureType getFromCode(String componentCode) {
        for (TelbetixDataStructureType type : values()) {
            if (type.code != null && type.code.equals(componentCode)) {
                return type;
            }
        }
        return STRUCTURE;
    }

    public Class<? extends TelbetixDataStructure> getManagementClass() {
        return managementClass;
    }
}
