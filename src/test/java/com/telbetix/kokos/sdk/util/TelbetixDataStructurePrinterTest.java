/*
 * Streams a table and a tree through TelbetixDataStructurePrinter and
 * TelbetixDataStructureCorePrinter into one byte buffer, then parses the bytes as JSON. Printing
 * follows a fixed order: printStart with the fun, then columns, rows or nodes, a message and raw
 * data, then printEnd. Output from the full printer must read back as a TelbetixDataTable or
 * TelbetixDataTree. Output from the core printer must be an object with a data array and rawData.
 * The last test checks that the full printer refuses a node or a column once a row is out.
 */
package com.telbetix.kokos.sdk.util;

import com.fasterxml.jackson.databind.JsonNode;
import com.telbetix.kokos.sdk.fun.Fun;
import com.telbetix.kokos.sdk.model.data.TelbetixDataNode;
import com.telbetix.kokos.sdk.model.data.TelbetixDataTable;
import com.telbetix.kokos.sdk.model.data.TelbetixDataTree;
import com.telbetix.kokos.sdk.model.data.TelbetixMessage;
import com.telbetix.kokos.sdk.util.exception.LocalizableException;
import com.telbetix.kokos.sdk.util.lang.UtilMessage;

import java.io.ByteArrayOutputStream;
import java.util.List;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class TelbetixDataStructurePrinterTest {

    /**
     * JUnit creates a new instance, and so a new buffer, for each test method. The core test
     * prints several times in one method and calls reset in between.
     */
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    private static TelbetixDataNode node(String value) {
        // Each node carries object CN;COL and a fun naming its own value as object 1. For example,
        // node 2 has F(EXB;S;F) 1(CN;COL;2).
        return TelbetixDataNodeBuilder.builder().obj("CN", "COL").value(value).fun("F(EXB;S;F) 1(CN;COL;" + value + ")").build();
    }

    private void printTable(TelbetixDataStructurePrinter printer) throws Exception {
        // The EXB component makes this a table. Columns are printed first, since a column after a
        // row is refused.
        printer.printStart(out, Fun.fromString("F(EXB;S;F)"));
        printer.printTelbetixDataColumns(out, List.of(TelbetixDataColumnBuilder.builder().name("a").title("A").build(),
                TelbetixDataColumnBuilder.builder().name("b").title("B").build()));
        for (String value : List.of("1", "2")) {
            // Cell b holds x with decode X1 or X2, so the two rows can be told apart when read
            // back.
            printer.printTelbetixDataRow(out, TelbetixDataRowBuilder.builder()
                    .cell("a", TelbetixDataCellBuilder.builder().value(value).build())
                    .cell("b", TelbetixDataCellBuilder.builder().value("x").decode("X" + value).build()).build());
        }
        // printMessage takes no stream, yet the message is expected among the messages of the
        // output.
        printer.printMessage(TelbetixMessageBuilder.builder().message("done").gravity(TelbetixMessage.TelbetixMessageGravity.INFO).build());
        printer.printTelbetixRawData(out, "raw");
        printer.printEnd(out);
    }

    private void printTree(TelbetixDataStructurePrinter printer) throws Exception {
        printer.printStart(out, Fun.fromString("F(TRE;S;F)"));
        // true makes node 1 a parent. 1.1 and 1.2 are expected as its children until
        // printTelbetixDataNodeClosure, and 2 then comes at the top level.
        printer.printTelbetixDataNode(out, node("1"), true);
        printer.printTelbetixDataNode(out, node("1.1"), false);
        printer.printTelbetixDataNode(out, node("1.2"), false);
        printer.printTelbetixDataNodeClosure(out);
        printer.printTelbetixDataNode(out, node("2"), false);
        printer.printTelbetixRawData(out, "raw");
        printer.printEnd(out);
    }

    @Test
    void fullOutputReadsBackIntoATable() throws Exception {
        printTable(new TelbetixDataStructurePrinter(null));
        TelbetixDataTable table = ObjectMapperWrapper.getReader().readValue(out.toByteArray(), TelbetixDataTable.class);
        assertEquals("B", table.getColumns().get(1).getTitle());
        assertEquals("X2", table.getRows().get(1).getCells().get("b").getDecode());
        assertEquals("done", table.getMessages().getFirst().getMessage());
    }

    @Test
    void fullOutputReadsBackIntoATree() throws Exception {
        printTree(new TelbetixDataStructurePrinter(null));
        TelbetixDataTree tree = ObjectMapperWrapper.getReader().readValue(out.toByteArray(), TelbetixDataTree.class);
        // Two top-level nodes, 1 and 2, with 1.2 the second child of node 1.
        assertEquals(2, tree.getChildren().size());
        assertEquals("1.2", tree.getChildren().getFirst().getChildren().get(1).getValue());
        assertEquals("F(EXB;S;F) 1(CN;COL;2)", tree.getChildren().get(1).getFun());
    }

    @Test
    void coreOutputHasOneDataArray() throws Exception {
        printTable(new TelbetixDataStructureCorePrinter());
        JsonNode rows = ObjectMapperWrapper.getMapper().readTree(out.toByteArray());
        // Core rows are expected to be keyed by column title and to carry the decode when there is
        // one, so column b, titled B, gives X1 for the first row.
        assertEquals("X1", rows.get("data").get(0).get("B").asText());
        assertEquals("raw", rows.get("rawData").asText());

        out.reset();
        printTree(new TelbetixDataStructureCorePrinter());
        JsonNode nodes = ObjectMapperWrapper.getMapper().readTree(out.toByteArray());
        // In the core tree, the first data entry is node 1, and its first child is 1.1.
        assertEquals("1.1", nodes.get("data").get(0).get("children").get(0).get("value").asText());

        // Even with nothing printed between start and end, both components are expected to produce
        // an empty data array rather than omit it.
        for (String component : List.of("EXB", "TRE")) {
            out.reset();
            TelbetixDataStructureCorePrinter printer = new TelbetixDataStructureCorePrinter();
            printer.printStart(out, Fun.fromString("F(" + component + ";S;F)"));
            printer.printEnd(out);
            assertEquals(0, ObjectMapperWrapper.getMapper().readTree(out.toByteArray()).get("data").size());
        }
    }

    @Test
    void refusesNodesAfterRowsAndColumnsAfterData() throws Exception {
        TelbetixDataStructurePrinter printer = new TelbetixDataStructurePrinter(null);
        printer.printStart(out, Fun.fromString("F(EXB;S;F)"));
        // After a single row, both a node and a column are refused with their own message keys.
        printer.printTelbetixDataRow(out, TelbetixDataRowBuilder.builder().build());
        assertEquals(UtilMessage.PRINTER_NODES_AFTER_ROWS, assertThrows(LocalizableException.class,
                () -> printer.printTelbetixDataNode(out, node("1"), false)).getMessageKey());
        assertEquals(UtilMessage.PRINTER_COLUMNS_AFTER_ROWS, assertThrows(LocalizableException.class,
                () -> printer.printTelbetixDataColumn(out, TelbetixDataColumnBuilder.builder().build())).getMessageKey());
    }
}
