/*
 * Picks the tracking DAO for an execution and schedules delayed program runs through the service
 * layer. getTrackingDAO keeps its choice in a shared static field. The first batch call probes a
 * BatchTrackingDAO and stores it only if the probe succeeds, otherwise it stores the fallback.
 * executeProgramAfterDelay wraps a program fun inside a delayed fun and dispatches it.
 */
package com.telbetix.kokos.sdk.util.batch;

import com.telbetix.kokos.sdk.caller.ServiceCaller;
import com.telbetix.kokos.sdk.dao.BatchTrackingDAO;
import com.telbetix.kokos.sdk.dao.FallbackTrackingDAO;
import com.telbetix.kokos.sdk.dao.TrackingDAO;
import com.telbetix.kokos.sdk.fun.Fun;
import com.telbetix.kokos.sdk.fun.FunCatalogue;
import com.telbetix.kokos.sdk.model.BatchContext;
import com.telbetix.kokos.sdk.model.ExecutionContext;

import java.io.ByteArrayOutputStream;
import java.util.LinkedHashMap;
import java.util.concurrent.atomic.AtomicReference;

public class BatchUtils {

    /**
     * Set once, by the first batch call, and never reset, so the probe runs at most once for the
     * life of the class.
     */
    private static TrackingDAO trackingDAO;
    private static final FallbackTrackingDAO fallbackTrackingDAO = new FallbackTrackingDAO();

    public static TrackingDAO getTrackingDAO(ExecutionContext executionContext) {
        // A non-batch context never triggers the probe, so nothing is stored until a batch context
        // arrives; once a DAO is stored, non-batch callers also get it.
        if (!isBatch(executionContext) && (trackingDAO == null)) {
            return fallbackTrackingDAO;
        } else {
            if(trackingDAO == null) {
                var mongoDao = new BatchTrackingDAO();
                trackingDAO =  mongoDao.probe(executionContext) ? mongoDao : fallbackTrackingDAO;
            }
            return trackingDAO;
        }
    }

    public static boolean isBatch(ExecutionContext context) {
        BatchContext batchContext = context.getBatchContext();
        // A batch needs a job id that is neither null nor empty; an empty id counts as non-batch.
        return (batchContext.getBatchJobId() != null) && (!batchContext.getBatchJobId().isEmpty());
    }

    public static void executeProgramAfterDelay(String programName, LinkedHashMap<String, String> programParams, ExecutionContext context, int delay) throws Exception {
        // The lambda needs an effectively final holder. Each entry is appended as "name(value) "
        // in insertion order, so {A=1, B=2} gives "A(1) B(2) ", with a trailing space.
        AtomicReference<String> paramsString = new AtomicReference<>("");
        programParams.forEach((paramName, paramValue) -> {
            paramsString.set(paramsString.get() + paramName + "(" + paramValue + ") ");
        });
        // The inner program fun is formatted first and then embedded, with the delay, in the
        // delayed-fun template.
        String funToFire = String.format(FunCatalogue.EXECUTE_PROGRAM_FUN.getFun(), programName, paramsString.get());
        String fun = String.format(FunCatalogue.EXECUTE_PROGRAM_AFTER_DELAY_FUN.getFun(), funToFire, delay);
        ServiceCaller serviceCaller = new ServiceCaller();
        // Output goes to a new in-memory stream that is then dropped, so any response body is
        // discarded.
        serviceCaller.dispatch(Fun.fromString(fun), context, new ByteArrayOutputStream(), false);
    }

}
