/*
 * One table row holding only its cells; the map starts empty and getCells returns it live.
 */
package com.telbetix.kokos.sdk.model.data;

import java.util.LinkedHashMap;
import java.util.Map;

public class TelbetixDataRow {

    /**
     * Cells by column name, in column order.
     */
    private Map<String, TelbetixDataCell> cells = new LinkedHashMap<>();

    public Map<String, TelbetixDataCell> getCells() {
        return cells;
    }

    public void setCells(Map<String, TelbetixDataCell> cells) {
        this.cells = cells;
    }
}
