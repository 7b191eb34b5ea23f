/*
 * Wraps a BackgroundTask's callable as a FutureTask. When the future completes by any path, done()
 * reports the outcome to the owner through postResultIfNotInvoked.
 */
package com.norbelor.multiaccount.util;

import android.util.Log;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

    class WorkerFuture extends FutureTask
    {

        final BackgroundTask owner;

        WorkerFuture(BackgroundTask backgroundtask, Callable callable)
        {
            super(callable);
            owner = backgroundtask;
        }

        /**
         * FutureTask calls this once after a normal finish, an exception or a cancellation.
         */
        @Override
        protected void done()
        {
            try
            {
                // get() does not block here because the future has already completed; it returns
                // the value or throws the matching exception.
                owner.postResultIfNotInvoked(get());
                return;
            } catch (InterruptedException interruptedexception)
            {
                // An interrupt is only logged, and no result is posted.
                Log.w("AsyncTask", interruptedexception);
                return;
            } catch (ExecutionException executionexception)
            {
                // A failure inside the callable is rethrown unchecked with its original cause.
                throw new RuntimeException("An error occurred while executing doInBackground()", executionexception.getCause());
            } catch (CancellationException cancellationexception)
            {
                // A cancelled task is still reported, with null as the result.
                owner.postResultIfNotInvoked(null);
                return;
            }
        }
    }
