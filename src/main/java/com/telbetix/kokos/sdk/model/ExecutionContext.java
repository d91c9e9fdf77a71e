/*
 * Carries per-run state and lets a running service call further funs. Each executeFun variant goes
 * through execute, which hands the fun, this context and a fresh byte buffer to the service
 * caller. The caller then either returns the raw bytes or reads them with the shared object reader
 * into the requested type. executeFunAsync does the same on a virtual thread and only logs
 * failures. Language, batch, flow and caller start with defaults, while user and app stay null
 * until set.
 */
package com.telbetix.kokos.sdk.model;

import com.telbetix.kokos.sdk.caller.IServiceCaller;
import com.telbetix.kokos.sdk.caller.ServiceCaller;
import com.telbetix.kokos.sdk.fun.Fun;
import com.telbetix.kokos.sdk.model.lang.Language;
import com.telbetix.kokos.sdk.util.ObjectMapperWrapper;

import java.io.ByteArrayOutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Who runs a fun and where: user, app, language, batch and flow, and the caller that dispatches
 * the funs the running service calls in turn.
 */
public class ExecutionContext {

    private static final Logger LOGGER = LoggerFactory.getLogger(ExecutionContext.class);

    private KokosUser user;
    private App app;
    private Language language = Language.getDefault();
    /**
     * Empty batch and flow contexts, rather than null, let callers read their ids without first
     * checking the context for null.
     */
    private BatchContext batchContext = new BatchContext();
    private FlowContext flowContext = new FlowContext();
    /**
     * Every fun run through this context goes through this caller; setServiceCaller replaces it
     * for all later calls.
     */
    private IServiceCaller serviceCaller = new ServiceCaller();

    /**
     * Runs the fun and answers the bytes of its full data structure.
     */
    public byte[] executeFun(Fun fun) throws Exception {
        return execute(fun, null);
    }

    public <T> T executeFun(Fun fun, Class<T> type) throws Exception {
        // Reading fails with an exception if the returned bytes do not map onto the requested
        // type.
        return ObjectMapperWrapper.getReader().readValue(execute(fun, null), type);
    }

    /**
     * @param timeout in milliseconds
     */
    public <T> T executeFunWithTimeout(Fun fun, Class<T> type, int timeout) throws Exception {
        return ObjectMapperWrapper.getReader().readValue(execute(fun, timeout), type);
    }

    /**
     * Runs the fun in the background; a failure is logged.
     */
    public void executeFunAsync(Fun fun) {
        // The thread is started and never joined, so the caller gets no result and no exception.
        // This same context object is then used from the new thread while the caller carries on.
        Thread.ofVirtual().start(() -> {
            try {
                executeFun(fun);
            } catch (Exception e) {
                LOGGER.error("Error executing fun {}", fun, e);
            }
        });
    }

    private byte[] execute(Fun fun, Integer timeout) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The non-timeout paths pass a null timeout. The whole response is collected in memory
        // before it is returned.
        serviceCaller.dispatchWithTimeout(fun, this, out, false, timeout);
        return out.toByteArray();
    }

    public KokosUser getUser() {
        return user;
    }

    public void setUser(KokosUser user) {
        this.user = user;
    }

    public App getApp() {
        return app;
    }

    public void setApp(App app) {
        this.app = app;
    }

    public Language getLanguage() {
        return language;
    }

    public void setLanguage(Language language) {
        this.language = language;
    }

    public BatchContext getBatchContext() {
        return batchContext;
    }

    public void setBatchContext(BatchContext batchContext) {
        this.batchContext = batchContext;
    }

    public FlowContext getFlowContext() {
        return flowContext;
    }

    public void setFlowContext(FlowContext flowContext) {
        this.flowContext = flowContext;
    }

    public void setServiceCaller(IServiceCaller serviceCaller) {
        this.serviceCaller = serviceCaller;
    }
}
