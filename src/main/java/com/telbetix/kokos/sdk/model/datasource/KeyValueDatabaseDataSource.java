/*
 * Holds the connection settings of a key-value source, which Jackson's default deserializer reads,
 * with defaults that apply whenever the input omits a field.
 */
package com.telbetix.kokos.sdk.model.datasource;

import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

/**
 * A Redis server; password may be null and database is the Redis database index.
 */
@JsonDeserialize(using = JsonDeserializer.None.class)
public class KeyValueDatabaseDataSource extends DataSource {

    /**
     * Defaults to the local host and to port 6379, the standard Redis port.
     */
    private String host = "127.0.0.1";
    private int port = 6379;
    private String password;
    /**
     * An int, so an omitted index reads as 0, the first Redis database.
     */
    private int database;

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getDatabase() {
        return database;
    }

    public void setDatabase(int database) {
        this.database = database;
    }
}
