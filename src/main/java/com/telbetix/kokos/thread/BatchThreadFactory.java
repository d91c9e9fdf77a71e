/*
 * Names each new thread with a number from one counter shared by every factory instance.
 */
package com.telbetix.kokos.thread;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Threads of the in-process one-shot jobs, named batch-thread-1, batch-thread-2, ...
 */
public class BatchThreadFactory implements ThreadFactory {

    /**
     * The counter is static and atomic, so numbers never repeat across factories or concurrent
     * calls; the first thread gets 1.
     */
    private static final AtomicInteger COUNT = new AtomicInteger();

    @Override
    public Thread newThread(Runnable runnable) {
        return new Thread(runnable, "batch-thread-" + COUNT.incrementAndGet());
    }
}
