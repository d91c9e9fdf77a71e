/*
 * Fluent builder that adds cells, by key, into the cell map of one TelbetixDataRow and returns
 * that row from build.
 */
package com.telbetix.kokos.sdk.util;

import com.telbetix.kokos.sdk.model.data.TelbetixDataCell;
import com.telbetix.kokos.sdk.model.data.TelbetixDataRow;

public class TelbetixDataRowBuilder {

    private final TelbetixDataRow row = new TelbetixDataRow();

    public static TelbetixDataRowBuilder builder() {
        return new TelbetixDataRowBuilder();
    }

    public TelbetixDataRowBuilder cell(String key, TelbetixDataCell cell) {
        // Adding a key twice keeps only the last cell, because Map.put replaces the earlier one.
        row.getCells().put(key, cell);
        return this;
    }

    public TelbetixDataRow build() {
        return row;
    }
}
