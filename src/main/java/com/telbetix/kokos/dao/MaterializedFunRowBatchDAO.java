package com.telbetix.kokos.dao;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectReader;
import com.fasterxml.jackson.databind.ObjectWriter;
import com.mongodb.client.FindIterable;
import com.mongodb.client.MongoCollection;
import com.mongodb.client.MongoCursor;
import com.mongodb.client.model.Filters;
import com.mongodb.client.model.Sorts;
import com.telbetix.kokos.sdk.db.MongoDatabaseProvider;
import com.telbetix.kokos.sdk.model.data.TelbetixDataRow;
import com.telbetix.kokos.sdk.model.data.TelbetixDataTable;
import com.telbetix.kokos.sdk.util.ObjectMapperWrapper;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.function.Consumer;

import org.bson.Document;

/**
 * The rows of tables too large for one document: JSON arrays of rows in ordered batches
 * (jobKey, batchIndex, rows) of the "materializedFunRowBatches" collection.
 */
public class MaterializedFunRowBatchDAO {

    public static final String COLLECTION = "materializedFunRowBatches";
    /** Half the 16 MiB document cap of MongoDB, leaving room for the other fields. */
    static final int MAX_BATCH_BYTES = 8 * 1024 * 1024;

    private MongoCollection<Document> batches() {
        return MongoDatabaseProvider.getDatabase().getCollection(COLLECTION);
    }

    /**
     * Throws when the store does not answer.
     */
    public void probe() {
        MongoDatabaseProvider.ping();
    }

    /**
     * Replaces the key's batches with the table's rows.
     */
    public void persistTableResult(String jobKey, TelbetixDataTable table) throws JsonProcessingException {
        deleteBatchesByJobKey(jobKey);
        ObjectWriter writer = ObjectMapperWrapper.getWriter();
        StringBuilder rows = new StringBuilder();
        int bytes = 0;
        int batchIndex = 0;
        for (TelbetixDataRow row : table.getRows()) {
            String json = writer.writeValueAsString(row);
            int size = json.getBytes(StandardCharsets.UTF_8).length + 1;
            if (bytes > 0 && bytes + size > MAX_BATCH_BYTES) {
                insertBatch(jobKey, batchIndex++, rows);
                rows.setLength(0);
                bytes = 0;
            }
            rows.append(bytes == 0 ? '[' : ',').append(json);
            bytes += size;
        }
        if (bytes > 0) {
            insertBatch(jobKey, batchIndex, rows);
        }
    }

    private void insertBatch(String jobKey, int batchIndex, StringBuilder rows) {
        batches().insertOne(new Document("jobKey", jobKey).append("batchIndex", batchIndex).append("rows", rows.append(']').toString()));
    }

    /**
     * The key's batches in order.
     */
    public FindIterable<Document> findBatchesByJobKey(String jobKey) {
        return batches().find(Filters.eq("jobKey", jobKey)).sort(Sorts.ascending("batchIndex"));
    }

    /**
     * Feeds the key's rows to the consumer in their original order.
     */
    public void streamRows(String jobKey, Consumer<TelbetixDataRow> consumer) throws IOException {
        ObjectReader reader = ObjectMapperWrapper.getReader().forType(TelbetixDataRow[].class);
        try (MongoCursor<Document> cursor = findBatchesByJobKey(jobKey).iterator()) {
            while (cursor.hasNext()) {
                TelbetixDataRow[] rows = reader.readValue(cursor.next().getString("rows"));
                for (TelbetixDataRow row : rows) {
                    consumer.accept(row);
                }
            }
        }
    }

    public void deleteBatchesByJobKey(String jobKey) {
        batches().deleteMany(Filters.eq("jobKey", jobKey));
    }
}
