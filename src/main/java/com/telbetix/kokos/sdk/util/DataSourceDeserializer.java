package com.telbetix.kokos.sdk.util;

import com.fasterxml.jackson.core.JacksonException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.ObjectCodec;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.telbetix.kokos.sdk.model.datasource.AS400LibrariesDataSource;
import com.telbetix.kokos.sdk.model.datasource.DataSource;
import com.telbetix.kokos.sdk.model.datasource.DataSourceType;
import com.telbetix.kokos.sdk.model.datasource.DocumentDatabaseDataSource;
import com.telbetix.kokos.sdk.model.datasource.KeyValueDatabaseDataSource;
import com.telbetix.kokos.sdk.model.datasource.ODataServiceDataSource;
import com.telbetix.kokos.sdk.model.datasource.ProgramDataSource;
import com.telbetix.kokos.sdk.model.datasource.RelationalDatabaseDataSource;
import com.telbetix.kokos.sdk.model.datasource.ServiceDataSource;
import com.telbetix.kokos.sdk.model.datasource.WebServiceDataSource;

import java.io.IOException;

/**
 * Deserializer for {@link DataSource} objects.
 * This class is used by Jackson to convert JSON payloads into instances of {@link DataSource} subclasses.
 */
public class DataSourceDeserializer extends JsonDeserializer<DataSource> {

    /**
     * Deserializes a JSON payload into a {@link DataSource} object.
     * This method determines the specific {@link DataSource} subclass based on the "type"
     * property in the JSON and deserializes the payload into the appropriate class.
     *
     * @param jp   The parser for the JSON input.
     * @param ctxt The context for deserialization.
     * @return The deserialized {@link DataSource} object.
     * @throws IOException     If an I/O error occurs during parsing.
     * @throws JacksonException If the JSON payload is invalid.
     */
    @Override
    public DataSource deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException, JacksonException {
        ObjectCodec codec = jp.getCodec();

        // Parse the JSON into a tree structure
        JsonNode node = codec.readTree(jp);

        // Extract the "type" property to determine the subclass
        DataSourceType type;
        try {
            type = DataSourceType.valueOf(node.path("type").asText());
        } catch (IllegalArgumentException e) {
            throw new JsonMappingException(jp, "Invalid value for the \"type\" property", e);
        }

        // Deserialize based on the type
        return switch (type) {
            // Each branch reuses the same codec so the subclass's own annotations and settings
            // apply.
            case RELATIONAL_DATABASE ->
                    codec.treeToValue(node, RelationalDatabaseDataSource.class); // Deserialize to RelationalDatabaseDataSource
            case DOCUMENT_DATABASE -> codec.treeToValue(node, DocumentDatabaseDataSource.class); // Deserialize to DocumentDatabaseDataSource
            case KEY_VALUE_DATABASE ->
                    codec.treeToValue(node, KeyValueDatabaseDataSource.class); // Deserialize to KeyValueDatabaseDataSource
            case AS400_LIBRARIES ->
                    codec.treeToValue(node, AS400LibrariesDataSource.class); // Deserialize to AS400LibrariesDataSource
            case WEB_SERVICE -> codec.treeToValue(node, WebServiceDataSource.class); // Deserialize to WebServiceDataSource
            case SERVICE -> codec.treeToValue(node, ServiceDataSource.class); // Deserialize to ServiceDataSource
            case PROGRAM -> codec.treeToValue(node, ProgramDataSource.class); // Deserialize to ProgramDataSource
            case ODATA_SERVICE ->
                    codec.treeToValue(node, ODataServiceDataSource.class); // Deserialize to ODataServiceDataSource
            // Reached only by an enum constant with no case above.
            default -> throw new JsonMappingException(jp, "Invalid value for the \"type\" property");
        };
    }
}
