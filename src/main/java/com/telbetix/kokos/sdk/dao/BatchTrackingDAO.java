/*
 * Inserts one MongoDB document per reported fun state for funs run inside a batch job. The batch
 * ids and progress come from the execution context's batch context, and user and app come from its
 * user. All storage goes through MongoDatabaseProvider. probe lets a caller check the database
 * before tracking.
 */
package com.telbetix.kokos.sdk.dao;

import com.telbetix.kokos.sdk.db.MongoDatabaseProvider;
import com.telbetix.kokos.sdk.fun.Fun;
import com.telbetix.kokos.sdk.model.BatchContext;
import com.telbetix.kokos.sdk.model.ExecutionContext;
import com.telbetix.kokos.sdk.model.FunStatus;

import java.lang.reflect.InvocationTargetException;
import java.util.Date;

import org.bson.Document;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Tracking of the funs run in batch jobs: one document per state in the "batchTracking"
 * collection of the document database.
 */
public class BatchTrackingDAO implements TrackingDAO {

    private static final Logger LOGGER = LoggerFactory.getLogger(BatchTrackingDAO.class);
    public static final String COLLECTION = "batchTracking";

    /**
     * Whether the document database answers.
     */
    public boolean probe(ExecutionContext context) {
        // Pings the configured document database, waiting about two seconds for server selection
        // before answering false.
        return MongoDatabaseProvider.probe();
    }

    /**
     * A store failure is logged, so it never fails the fun.
     */
    @Override
    public void trackFun(String meId, ExecutionContext context, Fun fun, FunStatus status, Throwable error) {
        // A null batch context fails only when it is read inside the try below, so that failure is
        // logged too rather than thrown.
        BatchContext batch = context.getBatchContext();
        // Reflection wraps a fun's own exception in InvocationTargetException, so unwrapping
        // stores the fun's real failure instead of the wrapper.
        Throwable cause = error instanceof InvocationTargetException wrapper ? wrapper.getCause() : error;
        try {
            // The user and app fields are null when the context has no user. The error field is
            // null unless a failure was given.
            MongoDatabaseProvider.getDatabase().getCollection(COLLECTION).insertOne(new Document("meId", meId)
                    .append("batchJobId", batch.getBatchJobId())
                    .append("scheduledJobId", batch.getScheduledJobId())
                    .append("progress", batch.getProgress())
                    .append("user", context.getUser() != null ? context.getUser().getUsername() : null)
                    .append("app", context.getUser() != null ? context.getUser().getApp() : null)
                    .append("fun", fun.toString())
                    .append("status", status.name())
                    .append("error", cause != null ? cause.toString() : null)
                    .append("timestamp", new Date()));
        } catch (RuntimeException e) {
            // Catches RuntimeException, which covers MongoDB driver failures and the
            // IllegalStateException for a missing DOCUMENT_DATABASE data source.
            LOGGER.error("Unable to track fun {} as {}", fun, status, e);
        }
    }
}
