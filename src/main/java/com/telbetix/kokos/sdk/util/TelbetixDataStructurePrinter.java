package com.telbetix.kokos.sdk.util;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.telbetix.kokos.sdk.fun.Fun;
import com.telbetix.kokos.sdk.model.ExecutionContext;
import com.telbetix.kokos.sdk.model.data.TelbetixAction;
import com.telbetix.kokos.sdk.model.data.TelbetixDataColumn;
import com.telbetix.kokos.sdk.model.data.TelbetixDataNode;
import com.telbetix.kokos.sdk.model.data.TelbetixDataRow;
import com.telbetix.kokos.sdk.model.data.TelbetixDataStructureType;
import com.telbetix.kokos.sdk.model.data.TelbetixLayout;
import com.telbetix.kokos.sdk.model.data.TelbetixMessage;
import com.telbetix.kokos.sdk.model.data.TelbetixSch;
import com.telbetix.kokos.sdk.model.data.TelbetixSetup;
import com.telbetix.kokos.sdk.model.data.TelbetixVariable;
import com.telbetix.kokos.sdk.model.lang.Language;
import com.telbetix.kokos.sdk.util.exception.LocalizableException;
import com.telbetix.kokos.sdk.util.lang.UtilMessage;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Streams a fun's answer as one JSON object whose keys are the properties of the data structures
 * (type, columns, rows, children, messages, actions, setup, ...), so that it reads back into
 * {@link com.telbetix.kokos.sdk.model.data.TelbetixDataTable} or
 * {@link com.telbetix.kokos.sdk.model.data.TelbetixDataTree}. Columns, rows and nodes are written
 * as they come; messages and the other sections are buffered and written by {@link #printEnd}.
 */
public class TelbetixDataStructurePrinter {

    protected enum DATA_TYPE {
        COLUMN, ROW, NODE
    }

    /** Written by {@link #printEnd} for a section that never received an element. */
    protected String EMPTY_ROW_FIELD = ",\"rows\":[]";
    protected String EMPTY_COLUMN_FIELD = ",\"columns\":[]";
    protected String EMPTY_NODE_FIELD = ",\"children\":[]";

    /** The kind of the array left open by the last element, null when none is open. */
    protected DATA_TYPE lastElementWritten;
    /** True right after an array is opened, so no comma is needed. */
    protected boolean firstElement;
    protected boolean isRowWritten;
    protected boolean isColumnWritten;
    protected boolean isNodeWritten;
    /** True once raw data has closed an array of nodes, which then count as the data section. */
    private boolean isNodeArrayClosed;
    protected final ObjectMapper mapper = ObjectMapperWrapper.getMapper();

    private final ExecutionContext context;
    private boolean tree;
    private final List<TelbetixMessage> messages = new ArrayList<>();
    private final List<TelbetixAction> actions = new ArrayList<>();
    private final List<TelbetixDataNode> buttons = new ArrayList<>();
    private final List<TelbetixVariable> variables = new ArrayList<>();
    private TelbetixSetup setup;
    private TelbetixLayout layout;
    private TelbetixSch sch;
    private String redirectFun;

    /**
     * @param context gives the language of the printer's errors; may be null
     */
    public TelbetixDataStructurePrinter(ExecutionContext context) {
        this.context = context;
    }

    /**
     * Opens the object; the fun's component decides whether it is a tree.
     */
    public void printStart(OutputStream out, Fun fun) throws IOException {
        tree = TelbetixDataStructureType.getFromCode(fun.getComponent()) == TelbetixDataStructureType.TREE;
        out.write(utf8Encode("{\"type\":" + mapper.writeValueAsString(fun.getComponent())));
    }

    /**
     * Closes the open array, writes the empty sections and the buffered ones, and closes the
     * object. Rows and nodes share one data section: an empty one is written only when neither
     * was, as children for a tree and rows otherwise.
     */
    public void printEnd(OutputStream out) throws IOException {
        closeOpenArray(out);
        if (!isColumnWritten && !tree) {
            out.write(utf8Encode(EMPTY_COLUMN_FIELD));
        }
        if (!isRowWritten && lastElementWritten != DATA_TYPE.NODE && !isNodeArrayClosed) {
            out.write(utf8Encode(tree ? EMPTY_NODE_FIELD : EMPTY_ROW_FIELD));
        }
        if (!messages.isEmpty()) {
            writeField(out, "messages", messages);
        }
        _printActions(out);
        _printSetup(out);
        _printLayout(out);
        _printScheda(out);
        _printButtons(out);
        _printVariables(out);
        _printRedirectFun(out);
        out.write(utf8Encode("}"));
        out.flush();
    }

    public void printTelbetixDataColumns(OutputStream out, List<TelbetixDataColumn> columns) throws Exception {
        for (TelbetixDataColumn column : columns) {
            printTelbetixDataColumn(out, column);
        }
    }

    public void printTelbetixDataColumn(OutputStream out, TelbetixDataColumn column) throws Exception {
        if (isNodeWritten) {
            throw new LocalizableException(language(), UtilMessage.PRINTER_COLUMNS_AFTER_NODES);
        }
        if (isRowWritten) {
            throw new LocalizableException(language(), UtilMessage.PRINTER_COLUMNS_AFTER_ROWS);
        }
        writeElement(out, DATA_TYPE.COLUMN, "columns", mapper.writeValueAsString(column));
        isColumnWritten = true;
    }

    public void printTelbetixDataRow(OutputStream out, TelbetixDataRow row) throws Exception {
        writeElement(out, DATA_TYPE.ROW, "rows", mapper.writeValueAsString(row));
        isRowWritten = true;
    }

    /**
     * With hasChildren the node is left open on its children array, for the nodes that follow
     * until {@link #printTelbetixDataNodeClosure}.
     */
    public void printTelbetixDataNode(OutputStream out, TelbetixDataNode node, boolean hasChildren) throws Exception {
        if (isRowWritten) {
            throw new LocalizableException(language(), UtilMessage.PRINTER_NODES_AFTER_ROWS);
        }
        ObjectNode json = mapper.valueToTree(node);
        if (hasChildren) {
            json.remove("children");
            String open = mapper.writeValueAsString(json);
            writeElement(out, DATA_TYPE.NODE, "children", open.substring(0, open.length() - 1) + ",\"children\":[");
            firstElement = true;
        } else {
            writeElement(out, DATA_TYPE.NODE, "children", mapper.writeValueAsString(json));
        }
        isNodeWritten = true;
    }

    public void printTelbetixDataNodeClosure(OutputStream out) throws Exception {
        out.write(utf8Encode("]}"));
        firstElement = false;
    }

    /**
     * Closes the open array first: raw data is a field of the object.
     */
    public void printTelbetixRawData(OutputStream out, String rawData) throws Exception {
        closeOpenArray(out);
        isNodeArrayClosed |= lastElementWritten == DATA_TYPE.NODE;
        lastElementWritten = null;
        out.write(utf8Encode(",\"rawData\":" + mapper.writeValueAsString(rawData)));
    }

    public void printMessage(TelbetixMessage... messages) {
        this.messages.addAll(Arrays.asList(messages));
    }

    public void printButtons(List<TelbetixDataNode> buttons) {
        this.buttons.addAll(buttons);
    }

    public void printTelbetixSch(TelbetixSch sch) {
        this.sch = sch;
    }

    public void printTelbetixLayout(TelbetixLayout layout) {
        this.layout = layout;
    }

    public void printAction(TelbetixAction... actions) {
        this.actions.addAll(Arrays.asList(actions));
    }

    public void printSetup(TelbetixSetup setup) {
        this.setup = setup;
    }

    public void printVariable(TelbetixVariable... variables) {
        this.variables.addAll(Arrays.asList(variables));
    }

    /**
     * The fun the client runs next.
     */
    public void printRedirectFun(String fun) {
        this.redirectFun = fun;
    }

    protected void _printActions(OutputStream out) throws IOException {
        if (!actions.isEmpty()) {
            writeField(out, "actions", actions);
        }
    }

    protected void _printSetup(OutputStream out) throws IOException {
        writeField(out, "setup", setup);
    }

    protected void _printLayout(OutputStream out) throws IOException {
        writeField(out, "layout", layout);
    }

    protected void _printScheda(OutputStream out) throws IOException {
        writeField(out, "sch", sch);
    }

    protected void _printButtons(OutputStream out) throws IOException {
        if (!buttons.isEmpty()) {
            writeField(out, "buttons", buttons);
        }
    }

    protected void _printVariables(OutputStream out) throws IOException {
        if (!variables.isEmpty()) {
            writeField(out, "variables", variables);
        }
    }

    protected void _printRedirectFun(OutputStream out) throws IOException {
        writeField(out, "redirectFun", redirectFun);
    }

    protected byte[] utf8Encode(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    private void writeElement(OutputStream out, DATA_TYPE type, String section, String json) throws IOException {
        if (lastElementWritten != type) {
            closeOpenArray(out);
            out.write(utf8Encode(",\"" + section + "\":["));
            firstElement = true;
        }
        if (!firstElement) {
            out.write(utf8Encode(","));
        }
        out.write(utf8Encode(json));
        firstElement = false;
        lastElementWritten = type;
    }

    private void closeOpenArray(OutputStream out) throws IOException {
        if (lastElementWritten != null) {
            out.write(utf8Encode("]"));
        }
    }

    /** Writes ,"name":value unless the value is null. */
    private void writeField(OutputStream out, String name, Object value) throws IOException {
        if (value != null) {
            out.write(utf8Encode(",\"" + name + "\":" + mapper.writeValueAsString(value)));
        }
    }

    private Language language() {
        return context != null ? context.getLanguage() : null;
    }
}
