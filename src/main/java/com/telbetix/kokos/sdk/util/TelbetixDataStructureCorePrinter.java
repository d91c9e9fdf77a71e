/*
 * Prints a data structure as compact JSON that carries only data. The actions, setup, layout,
 * scheda, buttons, variables and redirect hooks inherited from TelbetixDataStructurePrinter write
 * nothing here. Columns are not printed; their titles are stored and then replace column names as
 * keys in rows and nodes. Rows become flat objects in a data array, and nodes become objects with
 * obj, id and value plus cells and nested children. The inherited lastElementWritten and
 * firstElement carry the array state between calls, so columns must come before the rows or nodes
 * they label.
 */
package com.telbetix.kokos.sdk.util;

import com.telbetix.kokos.sdk.model.ExecutionContext;
import com.telbetix.kokos.sdk.model.data.TelbetixDataCell;
import com.telbetix.kokos.sdk.model.data.TelbetixDataColumn;
import com.telbetix.kokos.sdk.model.data.TelbetixDataNode;
import com.telbetix.kokos.sdk.model.data.TelbetixDataRow;

import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * TelbetixDataStructureCorePrinter prints TelbetixExecutionResult in a special minimal format
 */
public class TelbetixDataStructureCorePrinter extends TelbetixDataStructurePrinter {

    /**
     * Maps column name to title; it is filled by the column methods and read for each row and node
     * cell. It is never cleared, so a repeated column name keeps its latest title.
     */
    private final Map<String, String> columnTitles = new HashMap<>();

    public TelbetixDataStructureCorePrinter() {
        this(null);
    }

    public TelbetixDataStructureCorePrinter(ExecutionContext context){
        super(context);
        EMPTY_ROW_FIELD = ",\"data\":[]";
        EMPTY_COLUMN_FIELD = "";
        EMPTY_NODE_FIELD = ",\"data\":[]";
    }

    @Override
    protected void _printActions(OutputStream out){}

    @Override
    protected void _printSetup(OutputStream out) {}

    @Override
    protected void _printLayout(OutputStream out){}

    @Override
    protected void _printScheda(OutputStream out){}

    @Override
    protected void _printButtons(OutputStream out){}

    @Override
    protected void _printVariables(OutputStream out){}

    @Override
    protected void _printRedirectFun(OutputStream out){}

    @Override
    public void printTelbetixDataColumns(OutputStream out, List<TelbetixDataColumn> columns) {
        // Resetting lastElementWritten makes the next row or node open a new data array.
        lastElementWritten = null;
        isNodeWritten = true;
        isColumnWritten = true;

        for (TelbetixDataColumn column : columns) {
            columnTitles.put(column.getName(), column.getTitle());
        }
    }

    @Override
    public void printTelbetixDataColumn(OutputStream out, TelbetixDataColumn col){
        lastElementWritten = null;
        isNodeWritten = true;
        isColumnWritten = true;

        columnTitles.put(col.getName(), col.getTitle());
    }

    @Override
    public void printTelbetixDataRow(OutputStream out, TelbetixDataRow row) throws Exception {

        // A data array opens on the first row or after a non-row element; consecutive rows share
        // one array and are separated by commas through firstElement.
        if (lastElementWritten==null || lastElementWritten.compareTo(DATA_TYPE.ROW) != 0) {
            out.write(utf8Encode(",\"data\": ["));
            firstElement = true;
        }
        if (!firstElement)
            out.write(utf8Encode(","));

        Map<String, String> rowMap = new HashMap<>();

        row.getCells().forEach((key, cell) -> {
            // Decode wins over the raw value, and a key with a known title is renamed, e.g. cell
            // C1 with value 42 and decode Rossi under a column titled Name gives {"Name":"Rossi"}.
            // In the HashMap, keys that end up equal keep one value and key order is lost.
            String value = cell.getDecode() != null ? cell.getDecode() : cell.getValue();
            if (columnTitles.get(key) != null) {
                key = columnTitles.get(key);
            }
            rowMap.put(key, value);
        });

        out.write(mapper.writeValueAsBytes(rowMap));
        out.flush();

        firstElement = false;
        lastElementWritten = DATA_TYPE.ROW;
        isRowWritten = true;
    }

    @Override
    public void printTelbetixDataNode(OutputStream out, TelbetixDataNode node, boolean hasChildren) throws Exception {

        if (lastElementWritten != null && lastElementWritten.compareTo(DATA_TYPE.COLUMN) == 0) {
            out.write(utf8Encode("]"));
        }

        // Check if we need to open the data array
        if (lastElementWritten == null || lastElementWritten.compareTo(DATA_TYPE.NODE) != 0) {
            out.write(utf8Encode(",\"data\": ["));
            firstElement = true;
        }

        if (!firstElement) {
            out.write(utf8Encode(","));
        }

        writeNodeJson(out, node);

        // With children expected, the node object and its children array stay open and
        // firstElement is reset, so the next node is written as the first child with no leading
        // comma.
        if (hasChildren) {
            out.write(utf8Encode(",\"children\": ["));
            firstElement = true;
        } else {
            firstElement = false;
            out.write(utf8Encode("}"));
        }
        out.flush();

        lastElementWritten = DATA_TYPE.NODE;
        isNodeWritten = true;
    }

    /**
     * Writes a whole subtree depth-first: writeNodeJson calls back into this method, and each
     * child object is closed only after its own children are written.
     */
    private void printChildNodes(OutputStream out, TelbetixDataNode node) throws Exception {
        if (node.getChildren().isEmpty()) return;
        out.write(utf8Encode(",\"children\": ["));
        boolean firstChild = true;
        for (TelbetixDataNode childNode : node.getChildren()) {
            if (!firstChild) {
                out.write(utf8Encode(","));
            }
            writeNodeJson(out, childNode);
            out.write(utf8Encode("}"));
            firstChild = false;
        }
        out.write(utf8Encode("]"));
    }

    private void writeNodeJson(OutputStream out, TelbetixDataNode node) throws Exception {
        String value = node.getDecode() != null ? node.getDecode() : node.getValue();
        out.write(utf8Encode("{"));
        // obj joins the object's T and P parts, e.g. T "CN" and P "COL" give "CNCOL"; with no
        // object it stays empty.
        String obj = "";
        if (node.getObj() != null) {
            obj = node.getObj().getT()+node.getObj().getP();
        }
        out.write(utf8Encode("\"obj\": \"" + escapeJson(obj) + "\""));
        // id always holds the raw value while value prefers the decode, so the two differ only
        // when a decode is set.
        out.write(utf8Encode(",\"id\": \"" + escapeJson(node.getValue()) + "\""));
        out.write(utf8Encode(",\"value\": \"" + escapeJson(value) + "\""));

        for (Map.Entry<String, TelbetixDataCell> entry : node.getCells().entrySet()) {
            String key = entry.getKey();
            TelbetixDataCell cell = entry.getValue();
            String cellValue = cell.getDecode() != null ? cell.getDecode() : cell.getValue();

            if (columnTitles.get(key) != null) {
                key = columnTitles.get(key);
            }

            out.write(utf8Encode(",\"" + escapeJson(key) + "\": \"" + escapeJson(cellValue) + "\""));
        }
        // The object is left without its closing brace so callers can add members, e.g. the
        // children array, before closing it.
        printChildNodes(out, node);
    }

    // Escapes a text for use inside a JSON string literal; null becomes the text "null"
    private String escapeJson(String text) throws Exception {
        // Jackson writes the text as a quoted, escaped JSON string and the outer quotes are cut
        // off, e.g. a"b becomes a\"b.
        String quoted = mapper.writeValueAsString(String.valueOf(text));
        return quoted.substring(1, quoted.length() - 1);
    }
}
