/*
 * Runs background work on one shared executor of one to three threads with no waiting room. Calls
 * to execute hand tasks straight to a thread, cancel and cancelAll drop tasks still held in the
 * executor's queue, and stopThreadPool clears that queue, shuts the executor down and forgets the
 * singleton, so the next getInstance builds a fresh pool.
 */
package com.lenovo.policycenter.utils.dump;

import com.lenovo.policycenter.utils.ThrowReport;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class ThreadPool {
    private static final int MAX_COUNT = 3;

    private static final int MIN_COUNT = 1;

    private static ThreadPool mThreadPool = null;

    /**
     * SynchronousQueue stores no tasks, so a task runs only if a thread can take it at once; with
     * three threads busy, a fourth execute call is rejected.
     */
    private ThreadPoolExecutor mThreadPoolExecutor = new ThreadPoolExecutor(MIN_COUNT, MAX_COUNT, 60,
            TimeUnit.SECONDS, new SynchronousQueue<Runnable>());

    private ThreadPool() {
    }

    public static synchronized ThreadPool getInstance() {
        if (mThreadPool == null) {
            mThreadPool = new ThreadPool();
        }
        return mThreadPool;
    }

    public void execute(Runnable runnable) {
        if (runnable == null) {
            return;
        }
        if (mThreadPoolExecutor != null) {
            try {
                mThreadPoolExecutor.execute(runnable);
            } catch (RejectedExecutionException e) {
                ThrowReport.report(e);
            }
        }
    }

    public void cancel(Runnable runnable) {
        if (runnable == null) {
            return;
        }
        if (mThreadPoolExecutor != null) {
            BlockingQueue<Runnable> queue = mThreadPoolExecutor.getQueue();
            if (queue != null && queue.size() > 0) {
                queue.remove(runnable);
            }
        }
    }

    public void cancelAll() {
        if (mThreadPoolExecutor == null) {
            return;
        }
        BlockingQueue<Runnable> queue = mThreadPoolExecutor.getQueue();
        if (queue != null && queue.size() > 0) {
            queue.clear();
        }
    }

    private void shutdown() {
        if (mThreadPoolExecutor != null) {
            mThreadPoolExecutor.shutdown();
            // After this, execute and cancel on this instance do nothing if callers still hold it,
            // because each checks the executor for null.
            mThreadPoolExecutor = null;
        }
        mThreadPool = null;
    }

    public void stopThreadPool() {
        cancelAll();
        shutdown();
    }
}
