/*
 * Runs batches of Callables on one fixed pool created when the class loads, and reports each
 * outcome as a Result instead of throwing. AwsAdapter submits one task per graph context and keeps
 * only the successful Results. Callers block in runTasks until the whole batch has finished.
 */
package com.dorrerio.spi.adapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import lombok.AllArgsConstructor;
import lombok.Getter;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * One shared pool for the provider adapters' parallel calls.
 */
public class ConcurrentTaskExecutor {

    private static final Logger logger = LogManager.getLogger(ConcurrentTaskExecutor.class);

    private static final ConcurrentTaskExecutor instance = new ConcurrentTaskExecutor();

    /**
     * At least four threads, else twice the processor count: two processors give 4, eight give 16.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(
            Math.max(4, Runtime.getRuntime().availableProcessors() * 2), r -> {
                Thread t = new Thread(r, "cloud-task");
                // Daemon threads let the JVM exit while the pool still exists.
                t.setDaemon(true);
                return t;
            });

    private ConcurrentTaskExecutor() {}

    public static ConcurrentTaskExecutor getInstance() {
        return instance;
    }

    /**
     * Runs the tasks in parallel and returns once all have ended, one Result per task in task order.
     * A task that threw gives a failed Result; an interrupt of the caller gives no Results.
     */
    public <T> List<Result<T>> runTasks(List<Callable<T>> tasks) {
        List<Result<T>> results = new ArrayList<>();
        List<Future<T>> futures;
        try {
            // invokeAll returns only after every task has ended, so future.get below never waits.
            futures = executor.invokeAll(tasks);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so the caller can still see it.
            Thread.currentThread().interrupt();
            futures = Collections.emptyList();
        }
        for (Future<T> future : futures) {
            try {
                results.add(new Result<>(true, future.get()));
            } catch (Exception e) {
                // future.get wraps a task's exception in ExecutionException, so its cause is
                // logged; the Result keeps no exception, only success false and a null result.
                logger.error("Task failed", e.getCause() != null ? e.getCause() : e);
                results.add(new Result<>(false, null));
            }
        }
        return results;
    }

    /**
     * success false always comes with a null result, while a task that returned null gives success
     * true with a null result.
     */
    @Getter
    @AllArgsConstructor
    public static class Result<T> {
        private final boolean success;
        private final T result;
    }
}
