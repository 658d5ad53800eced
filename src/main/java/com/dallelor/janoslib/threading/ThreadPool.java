/*
 * Runs tasks on one shared cached pool that reuses idle threads and starts new ones without a
 * fixed limit.
 */
package com.dallelor.janoslib.threading;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPool {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    public static void execute(Runnable runnable) {
        EXECUTOR.execute(runnable);
    }
}
