/*
 * Lazily creates one single-thread executor for the whole process, so tasks submitted to it run
 * one at a time in submission order and a query queued after an insert sees that insert.
 */
package com.fentedex.extendedipscanner.database;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The one background thread on which all database queries run, in order.
 */
public class QueryExecutors {

    private static QueryExecutors sInstance;
    private final ExecutorService mSingleExecutor;

    private QueryExecutors(ExecutorService singleExecutor) {
        mSingleExecutor = singleExecutor;
    }

    /**
     * synchronized so that callers racing on the first call still end up with the same executor.
     */
    public static synchronized QueryExecutors getInstance() {
        if (sInstance == null) {
            sInstance = new QueryExecutors(Executors.newSingleThreadExecutor());
        }
        return sInstance;
    }

    public ExecutorService singleExecutor() {
        return mSingleExecutor;
    }
}
