package com.telbetix.kokos.dao;

import com.telbetix.kokos.sdk.db.MongoDatabaseProvider;
import com.telbetix.kokos.sdk.model.ExecutionContext;
import com.telbetix.kokos.sdk.model.FlowContext;
import com.telbetix.kokos.sdk.model.FunStatus;

import java.util.Date;

import org.bson.Document;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The event log of flow steps: one document per step state in the "flowTracking" collection,
 * with the flow of the context.
 */
public class FlowTrackingDAO {

    private static final Logger LOGGER = LoggerFactory.getLogger(FlowTrackingDAO.class);
    public static final String COLLECTION = "flowTracking";

    /**
     * Whether the document database answers.
     */
    public boolean probe(ExecutionContext context) {
        return MongoDatabaseProvider.probe();
    }

    /**
     * A store failure is logged, so it never fails the flow.
     *
     * @param message the error of a FAILED step, else null
     */
    public void trackFun(ExecutionContext context, String fun, FunStatus status, String message) {
        FlowContext flow = context.getFlowContext();
        try {
            MongoDatabaseProvider.getDatabase().getCollection(COLLECTION).insertOne(new Document("flowId", flow.getFlowId())
                    .append("flowName", flow.getFlowName())
                    .append("flowFun", flow.getFun())
                    .append("funToExecute", flow.getFunToExecute())
                    .append("user", context.getUser() != null ? context.getUser().getUsername() : null)
                    .append("app", context.getUser() != null ? context.getUser().getApp() : null)
                    .append("batchJobId", context.getBatchContext().getBatchJobId())
                    .append("fun", fun)
                    .append("status", status.name())
                    .append("message", message)
                    .append("timestamp", new Date()));
        } catch (RuntimeException e) {
            LOGGER.error("Unable to track flow step {} as {}", fun, status, e);
        }
    }
}
