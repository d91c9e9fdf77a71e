/*
 * Holds the connection settings of a document database source, which Jackson's default
 * deserializer reads in place of the inherited DataSource one.
 */
package com.telbetix.kokos.sdk.model.datasource;

import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

/**
 * A MongoDB database: uri is a connection string such as mongodb://127.0.0.1:27017.
 */
@JsonDeserialize(using = JsonDeserializer.None.class)
public class DocumentDatabaseDataSource extends DataSource {

    private String uri;
    /**
     * Defaults to "kokos" when the input omits database; uri has no default and stays null.
     */
    private String database = "kokos";

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public String getDatabase() {
        return database;
    }

    public void setDatabase(String database) {
        this.database = database;
    }
}
