/*
 * Runs the owning BackgroundTask's doInBackground with the params held by the parent callable,
 * then passes the result to postResult.
 */
package com.norbelor.multiaccount.util;

import android.os.Process;

    class WorkerCallable extends BackgroundTask.ParamsCallable
    {

        final BackgroundTask owner;

        WorkerCallable(BackgroundTask backgroundtask)
        {
            super();
            owner = backgroundtask;
        }

        @Override
        public Object call()
        {
            // The flag is set before any work, so it is already true even if doInBackground
            // throws.
            owner.taskInvoked.set(true);
            // Lowers this worker thread's priority for the duration of the work.
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            return owner.postResult(owner.doInBackground(params));
        }
    }
