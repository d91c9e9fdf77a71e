package com.telbetix.kokos.sdk.db;

import com.mongodb.ConnectionString;
import com.mongodb.MongoClientSettings;
import com.mongodb.client.MongoClient;
import com.mongodb.client.MongoClients;
import com.mongodb.client.MongoDatabase;
import com.telbetix.kokos.sdk.configuration.MicroExecutorBaseConfiguration;
import com.telbetix.kokos.sdk.model.datasource.DocumentDatabaseDataSource;

import java.util.concurrent.TimeUnit;

import org.bson.Document;
import org.bson.codecs.configuration.CodecRegistries;
import org.bson.codecs.configuration.CodecRegistry;
import org.bson.codecs.pojo.PojoCodecProvider;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The MongoDB database of the DOCUMENT_DATABASE data source, one client per URI. An unreachable
 * server fails each call after two seconds.
 */
public final class MongoDatabaseProvider {

    private static final CodecRegistry CODECS = CodecRegistries.fromRegistries(MongoClientSettings.getDefaultCodecRegistry(),
            CodecRegistries.fromProviders(PojoCodecProvider.builder().automatic(true).build()));

    private static final Logger LOGGER = LoggerFactory.getLogger(MongoDatabaseProvider.class);

    private static MongoClient client;
    private static String clientUri;

    private MongoDatabaseProvider() {
    }

    /**
     * The database, whose codecs also map plain Java beans.
     *
     * @throws IllegalStateException when no DOCUMENT_DATABASE data source is configured
     */
    public static synchronized MongoDatabase getDatabase() {
        DocumentDatabaseDataSource dataSource = MicroExecutorBaseConfiguration.getInstance().getDataDocumentDBDataSource();
        if (dataSource == null) {
            throw new IllegalStateException("No DOCUMENT_DATABASE data source is configured");
        }
        if (client == null || !dataSource.getUri().equals(clientUri)) {
            if (client != null) {
                client.close();
            }
            client = MongoClients.create(MongoClientSettings.builder()
                    .applyConnectionString(new ConnectionString(dataSource.getUri()))
                    .applyToClusterSettings(cluster -> cluster.serverSelectionTimeout(2, TimeUnit.SECONDS))
                    .build());
            clientUri = dataSource.getUri();
        }
        return client.getDatabase(dataSource.getDatabase()).withCodecRegistry(CODECS);
    }

    /**
     * Throws when the database does not answer.
     */
    public static void ping() {
        getDatabase().runCommand(new Document("ping", 1));
    }

    /**
     * Whether the database answers; a failure is logged.
     */
    public static boolean probe() {
        try {
            ping();
            return true;
        } catch (RuntimeException e) {
            LOGGER.warn("Document database not available: {}", e.getMessage());
            return false;
        }
    }
}
