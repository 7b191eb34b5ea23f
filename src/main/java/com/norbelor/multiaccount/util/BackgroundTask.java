package com.norbelor.multiaccount.util;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayDeque;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Work in the background, like AsyncTask: onPreExecute runs on the calling thread,
 * doInBackground on a pool thread ("FLockerTask #n"), onPostExecute on the main looper. Tasks and
 * plain runnables run one after another, in the order they were handed in.
 */
public abstract class BackgroundTask<Params, Progress, Result> {
    private static final ExecutorService THREAD_POOL = Executors.newCachedThreadPool(new TaskThreadFactory());
    private static final SerialExecutor SERIAL_EXECUTOR = new SerialExecutor();

    final AtomicBoolean taskInvoked = new AtomicBoolean();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final WorkerCallable worker = new WorkerCallable(this);
    private final WorkerFuture future = new WorkerFuture(this, worker);

    protected abstract Result doInBackground(Params... params);

    protected void onPreExecute() {
    }

    protected void onPostExecute(Result result) {
    }

    @SafeVarargs
    public final BackgroundTask<Params, Progress, Result> execute(Params... params) {
        onPreExecute();
        worker.params = params;
        SERIAL_EXECUTOR.execute(future);
        return this;
    }

    public static void execute(Runnable runnable) {
        SERIAL_EXECUTOR.execute(runnable);
    }

    /** Hands the result to onPostExecute on the main looper. */
    Result postResult(final Result result) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                onPostExecute(result);
            }
        });
        return result;
    }

    /** For a task that ended before doInBackground ran. */
    void postResultIfNotInvoked(Result result) {
        if (!taskInvoked.get()) {
            postResult(result);
        }
    }

    abstract static class ParamsCallable<P, R> implements Callable<R> {
        P[] params;
    }

    static class SerialExecutor implements Executor {
        private final ArrayDeque<Runnable> tasks = new ArrayDeque<>();
        private Runnable active;

        @Override
        public synchronized void execute(Runnable runnable) {
            tasks.offer(new FinishingRunnable(this, runnable));
            if (active == null) {
                scheduleNext();
            }
        }

        synchronized void scheduleNext() {
            active = tasks.poll();
            if (active != null) {
                THREAD_POOL.execute(active);
            }
        }
    }
}
