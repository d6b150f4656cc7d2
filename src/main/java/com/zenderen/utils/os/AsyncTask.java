package com.zenderen.utils.os;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

/**
 * The shared layer's background task: execute() runs onPreExecute on the calling thread,
 * doInBackground on one background thread shared by all tasks (tasks run one after another), and
 * then onPostExecute with its result on the main thread.
 */
public abstract class AsyncTask<Params, Progress, Result> {
    private static final ExecutorService SERIAL_EXECUTOR = Executors.newSingleThreadExecutor(
            r -> new Thread(r, "zenderen-AsyncTask"));
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());

    private FutureTask<Result> mFuture;

    protected void onPreExecute() {
    }

    protected abstract Result doInBackground(Params... params);

    protected void onPostExecute(Result result) {
    }

    public final boolean isCancelled() {
        return mFuture != null && mFuture.isCancelled();
    }

    /** Starts the task once; a second call throws IllegalStateException. */
    @SafeVarargs
    public final AsyncTask<Params, Progress, Result> execute(final Params... params) {
        return executeOn(SERIAL_EXECUTOR, params);
    }

    private AsyncTask<Params, Progress, Result> executeOn(Executor executor, final Params[] params) {
        if (mFuture != null) {
            throw new IllegalStateException("Cannot execute task: the task has already been executed");
        }
        onPreExecute();
        mFuture = new FutureTask<Result>(new Callable<Result>() {
            @Override
            public Result call() {
                final Result result = doInBackground(params);
                MAIN_HANDLER.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isCancelled()) {
                            onPostExecute(result);
                        }
                    }
                });
                return result;
            }
        });
        executor.execute(mFuture);
        return this;
    }
}
