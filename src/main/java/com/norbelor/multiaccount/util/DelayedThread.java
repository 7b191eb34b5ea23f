package com.norbelor.multiaccount.util;

    class DelayedThread extends Thread
    {

        final DelayedAction owner;
        final long delayMillis;

        DelayedThread(DelayedAction action, long l)
        {
            owner = action;
            delayMillis = l;
        }

        public void run()
        {
            try
            {
                if (delayMillis > 0L)
                    Thread.sleep(delayMillis);
                owner.perform();
                return;
            } catch (Throwable throwable) { }
        }
    }
