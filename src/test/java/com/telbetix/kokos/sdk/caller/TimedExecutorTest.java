/*
 * Checks TimedExecutor.execute. A task longer than its timeout ends in a TimeoutException. A
 * failing task surfaces as a RuntimeException whose cause is the business exception. The MDC of
 * the caller is visible on the worker thread, and a timeout of 0 runs the task on the calling
 * thread instead.
 */
package com.telbetix.kokos.sdk.caller;

import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.Test;
import org.slf4j.MDC;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

class TimedExecutorTest {

    @Test
    void runsTasksWithinTheirTimeout() throws Exception {
        TimeoutException timeout = assertThrows(TimeoutException.class, () -> TimedExecutor.execute(() -> {
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                // Keeps the interrupt flag set when the sleep is interrupted.
                Thread.currentThread().interrupt();
            }
        }, 100));
        assertEquals("Timeout of 100 ms expired for FUN execution", timeout.getMessage());

        RuntimeException failure = assertThrows(RuntimeException.class, () -> TimedExecutor.execute(() -> {
            throw new RuntimeException(new InvocationTargetException(new IllegalStateException("business")));
        }, 1000));
        // The RuntimeException and InvocationTargetException wrappers are expected to be removed,
        // leaving the IllegalStateException with message business as the cause.
        assertEquals("business", failure.getCause().getMessage());

        AtomicReference<Thread> thread = new AtomicReference<>();
        AtomicReference<String> user = new AtomicReference<>();
        MDC.put("user", "mdc-user");
        try {
            TimedExecutor.execute(() -> {
                thread.set(Thread.currentThread());
                user.set(MDC.get("user"));
            }, 1000);
            assertNotSame(Thread.currentThread(), thread.get());
            assertEquals("mdc-user", user.get());
            // With a timeout of 0, no worker thread is used, which assertSame checks.
            TimedExecutor.execute(() -> thread.set(Thread.currentThread()), 0);
            assertSame(Thread.currentThread(), thread.get());
        } finally {
            // MDC is thread-local, so clearing it keeps mdc-user from leaking into later tests
            // that run on this thread.
            MDC.clear();
        }
    }
}
