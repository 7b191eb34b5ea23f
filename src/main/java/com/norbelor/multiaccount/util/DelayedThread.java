/*
 * Runs a DelayedAction's perform() on its own thread after an optional sleep, and logs any
 * Throwable instead of letting it propagate.
 */
package com.norbelor.multiaccount.util;

import android.util.Log;

    class DelayedThread extends Thread
    {

        final DelayedAction owner;
        final long delayMillis;

        DelayedThread(DelayedAction action, long delayMillis)
        {
            owner = action;
            this.delayMillis = delayMillis;
        }

        public void run()
        {
            try
            {
                // A zero or negative delay skips the sleep and runs the action at once.
                if (delayMillis > 0L)
                    Thread.sleep(delayMillis);
                owner.perform();
                return;
            } catch (Throwable throwable) {
                // This also catches an interrupt during the sleep, which logs and drops the
                // action.
                Log.w("DelayedThread", "delayed action failed", throwable);
            }
        }
    }
