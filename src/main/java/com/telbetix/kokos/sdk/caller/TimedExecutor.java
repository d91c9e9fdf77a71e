package com.telbetix.kokos.sdk.caller;

import com.telbetix.kokos.sdk.configuration.MicroExecutorBaseConfiguration;

import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.slf4j.MDC;

/**
 * Runs a task under a time limit in milliseconds on a shared static cached thread pool, carrying
 * the caller's logging MDC into the worker thread. A limit of 0 runs the task directly on the
 * calling thread with no limit. The one-argument execute takes the limit from the micro executor
 * configuration.
 */
public class TimedExecutor {

    private static final String threadPrefix = "timed-thread-";
    /**
     * The pool is built when the class first loads, so the configuration must be available by
     * then, and the thread kind chosen there holds for the life of the process.
     */
    private static final ExecutorService executors = Executors.newCachedThreadPool(createFactory());


    private static ThreadFactory createFactory() {
        var useVirtualThreads = MicroExecutorBaseConfiguration.getInstance().getUseVirtualThreads();
        if (useVirtualThreads) {
            // Threads are named timed-thread-0, timed-thread-1 and so on.
            return Thread.ofVirtual().name(threadPrefix, 0).factory();
        }
        return Thread.ofPlatform().name(threadPrefix, 0).factory();
    }

    private static Runnable wrapWithMDCContext(Runnable runnable) {
        // The MDC map is copied on the submitting thread, installed in the worker and cleared
        // afterwards, so pooled threads do not carry it into the next task.
        Map<String, String> contextMap = MDC.getCopyOfContextMap();
        return () -> {
            if (contextMap != null)
                MDC.setContextMap(contextMap);
            try {
                runnable.run();
            } finally {
                MDC.clear();
            }

        };
    }

    public static void execute(Runnable task) throws Exception {
        int funExecutionTimeout = MicroExecutorBaseConfiguration.getInstance().getFunExecutionTimeout();
        execute(task, funExecutionTimeout);
    }

    public static void execute(Runnable task, int timeout) throws Exception {
        if (timeout==0) {
            task.run();
        } else {
            Future<?> future = executors.submit(wrapWithMDCContext(task));
            try {
                future.get(timeout, TimeUnit.MILLISECONDS);
            } catch (TimeoutException e) {
                // cancel(true) interrupts the worker; the task stops only if it responds to
                // interruption.
                future.cancel(true);
                throw new TimeoutException("Timeout of " + timeout + " ms expired for FUN execution");
            } catch (ExecutionException e) {
                Throwable cause = e.getCause();
                // The deepest cause, up to two levels below the task's exception, is rethrown
                // wrapped in a RuntimeException. A task throwing RuntimeException(A(B)) surfaces
                // as RuntimeException(B).
                if (cause.getCause() != null) {
                    if (cause.getCause().getCause() != null)
                        throw new RuntimeException(cause.getCause().getCause());
                    else
                        throw new RuntimeException(cause.getCause());
                } else {
                    throw new RuntimeException(cause);
                }
            }
        }
    }
}
