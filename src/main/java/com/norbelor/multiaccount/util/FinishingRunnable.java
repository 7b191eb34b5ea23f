/*
 * Wraps a task so that the owning SerialExecutor is told to move on to its next task once this one
 * ends.
 */
package com.norbelor.multiaccount.util;

    class FinishingRunnable
        implements Runnable
    {

        final BackgroundTask.SerialExecutor executor;
        final Runnable task;

        FinishingRunnable(BackgroundTask.SerialExecutor executor, Runnable runnable)
        {
            this.executor = executor;
            task = runnable;
        }

        public void run()
        {
            try
            {
                task.run();
                return;
            } finally
            {
                // Because this call sits in the finally block, it runs even when the task throws.
                executor.scheduleNext();
            }
        }
    }
