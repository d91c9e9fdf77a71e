/*
 * Table result: the columns and rows added to the base structure's messages, actions and setup.
 * Each row's cell map is keyed by column name.
 */
package com.telbetix.kokos.sdk.model.data;

import java.util.ArrayList;
import java.util.List;

public class TelbetixDataTable extends TelbetixDataStructure {

    /**
     * Both lists start empty, so a table with no data serializes with empty arrays.
     */
    private List<TelbetixDataColumn> columns = new ArrayList<>();
    private List<TelbetixDataRow> rows = new ArrayList<>();

    public List<TelbetixDataColumn> getColumns() {
        return columns;
    }

    public void setColumns(List<TelbetixDataColumn> columns) {
        this.columns = columns;
    }

    public List<TelbetixDataRow> getRows() {
        return rows;
    }

    public void setRows(List<TelbetixDataRow> rows) {
        this.rows = rows;
    }
}
