package com.telbetix.kokos.thread;

import com.telbetix.kokos.sdk.caller.CallerUtils;
import com.telbetix.kokos.sdk.fun.Fun;
import com.telbetix.kokos.sdk.model.ExecutionContext;
import com.telbetix.kokos.util.BatchFireFunUtils;

import java.util.UUID;
import java.util.concurrent.Callable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Fires a one-shot fun in this process, as FireFunJob does for Quartz: in a new batch context of
 * the requesting user and app. Failures are logged, since nobody waits for the result.
 */
public class FireFunCallable implements Callable<Void> {

    private static final Logger LOGGER = LoggerFactory.getLogger(FireFunCallable.class);

    private final Fun fun;
    private final ExecutionContext context;

    public FireFunCallable(Fun fun, ExecutionContext context) {
        this.fun = fun;
        this.context = context;
    }

    @Override
    public Void call() {
        try {
            ExecutionContext executionContext = CallerUtils.buildExecutionContext(context.getUser().getUsername(), context.getUser().getApp());
            BatchFireFunUtils.addBatchToExecutionContext(executionContext, BatchFireFunUtils.getFunName(fun) + "+" + UUID.randomUUID());
            LOGGER.info("Firing fun: {} for user: {} in env: {}", fun, context.getUser().getUsername(), context.getUser().getApp());
            executionContext.executeFun(fun);
        } catch (Exception e) {
            LOGGER.error("Error firing fun {}", fun, e);
        }
        return null;
    }
}
