package com.telbetix.kokos.sdk.util.legacy;

import com.fasterxml.jackson.databind.JsonMappingException;
import com.telbetix.kokos.sdk.model.data.TelbetixDataCell;
import com.telbetix.kokos.sdk.util.ObjectMapperWrapper;
import com.telbetix.kokos.sdk.util.RegexManager;

public final class LegacyTelbetixCellConverterExtension {

    private LegacyTelbetixCellConverterExtension() {
    }

    /**
     * Applies ext, pairs such as "shape(BTN) icon(VO;COD_VER;1)", onto the cell's properties of
     * the same names; names the cell lacks are ignored.
     */
    public static void resolveExtension(TelbetixDataCell cell, String ext) {
        try {
            ObjectMapperWrapper.getMapper().updateValue(cell, RegexManager.parseKeyValueBetweenBrackets(ext));
        } catch (JsonMappingException e) {
            throw new IllegalArgumentException(e);
        }
    }
}
