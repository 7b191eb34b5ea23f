package com.norbelor.multiaccount.util;

    class FinishingRunnable
        implements Runnable
    {

        final BackgroundTask.SerialExecutor callback;
        final Runnable task;

        FinishingRunnable(BackgroundTask.SerialExecutor executor, Runnable runnable)
        {
            callback = executor;
            task = runnable;
        }

        public void run()
        {
            BackgroundTask.SerialExecutor executor = callback;
            Runnable runnable = task;
            try
            {
                runnable.run();
                return;
            } finally
            {
                executor.scheduleNext();
            }
        }
    }
