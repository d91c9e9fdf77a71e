/*
 * Message keys for utility errors. Each constant carries the dotted path that getPath returns for
 * LanguageMessageProvider lookups, grouped under "util." by area.
 */
package com.telbetix.kokos.sdk.util.lang;

import com.telbetix.kokos.sdk.model.lang.LanguageMessageProvider;

public enum UtilMessage implements LanguageMessageProvider {
    UNBALANCED_BRACKETS_TOO_MANY_CLOSING("util.unbalancedBrackets.tooManyClosing"),
    UNBALANCED_BRACKETS_UNCLOSED("util.unbalancedBrackets.unclosed"),
    PRINTER_NODES_AFTER_ROWS("util.printer.nodesAfterRows"),
    PRINTER_COLUMNS_AFTER_NODES("util.printer.columnsAfterNodes"),
    PRINTER_COLUMNS_AFTER_ROWS("util.printer.columnsAfterRows");

    private final String path;

    UtilMessage(String path) {
        this.path = path;
    }

    @Override
    public String getPath() {
        return path;
    }
}
