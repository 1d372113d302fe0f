package com.yx.basic.common;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shared executors: a cached pool, one single thread for ordered work, one for computing.
 */
public class ThreadPool {

    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final ExecutorService single = Executors.newSingleThreadExecutor();
    private final ExecutorService computeSingle = Executors.newSingleThreadExecutor();

    public void execute(Runnable r) {
        pool.execute(r);
    }

    public void executeInSingle(Runnable r) {
        single.execute(r);
    }

    public Executor getComputeSingleExecutor() {
        return computeSingle;
    }
}
