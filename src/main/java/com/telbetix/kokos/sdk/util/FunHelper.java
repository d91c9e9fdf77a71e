package com.telbetix.kokos.sdk.util;

/**
 * Fun templates, filled with FunBuilder.buildAsString.
 */
public final class FunHelper {

    /**
     * Autocomplete search of objects of type tfk;pfk: the input object, then tfk, pfk and the key.
     */
    public static final String AUTOC_DYN_SEARCH = "F(EXD;B£_AUTOC;DYN.SRC) 1(%s) 2(%s;%s;%s)";

    private FunHelper() {
    }
}
