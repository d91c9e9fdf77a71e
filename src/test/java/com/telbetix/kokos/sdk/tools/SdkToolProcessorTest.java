/*
 * Compiles a small annotated class with the javac of the running JDK, running only annotation
 * processing with SdkToolProcessor taken from the test class path. It then reads the JSON
 * description the processor writes. Only the method carrying SdkToolMethod is expected in that
 * description.
 */
package com.telbetix.kokos.sdk.tools;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.assertEquals;

class SdkToolProcessorTest {

    @Test
    void writesTheDescriptionOfAnSdkTool(@TempDir Path folder) throws Exception {
        Files.writeString(folder.resolve("OrdersTool.java"), """
                import com.telbetix.kokos.sdk.tools.annotations.SdkTool;
                import com.telbetix.kokos.sdk.tools.annotations.SdkToolMethod;

                @SdkTool(name = "orders", description = "Orders of a customer")
                public class OrdersTool {
                    @SdkToolMethod(description = "Finds an order", returns = "Order",
                            params = {@SdkToolMethod.Param(name = "id", description = "Order id", type = "int")})
                    public Object find(int id) { return null; }

                    public void notATool() { }
                }
                """);
        // -proc:only runs the processor without generating class files. The process runs in the
        // temporary folder, and the JSON read below is found under that folder.
        Process javac = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "javac").toString(), "-proc:only",
                "-processor", "com.telbetix.kokos.sdk.tools.processor.SdkToolProcessor",
                "-cp", System.getProperty("java.class.path"), "OrdersTool.java")
                .directory(folder.toFile()).inheritIO().start();
        // Exit code 0 means compilation and processing succeeded. inheritIO sends javac's messages
        // to the test output.
        assertEquals(0, javac.waitFor());

        // The file is named after the tool name orders, not after the class.
        JsonNode tool = new ObjectMapper().readTree(folder.resolve("src/main/resources/orders.json").toFile());
        assertEquals("Orders of a customer", tool.get("description").asText());
        // notATool has no annotation, so the methods array is expected to hold one entry.
        assertEquals(1, tool.get("methods").size());
        JsonNode method = tool.get("methods").get(0);
        assertEquals("find", method.get("name").asText());
        assertEquals("Order", method.get("returns").asText());
        assertEquals("int", method.get("params").get(0).get("type").asText());
    }
}
