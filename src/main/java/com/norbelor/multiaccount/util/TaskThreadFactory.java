/*
 * Creates threads named with a fixed prefix and a running number, so that a pool's workers can be
 * told apart.
 */
package com.norbelor.multiaccount.util;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

final class TaskThreadFactory implements ThreadFactory
{
    private final AtomicInteger threadNumber = new AtomicInteger(1);

    TaskThreadFactory()
    {
    }

    public Thread newThread(Runnable runnable)
    {
        // getAndIncrement is atomic and starts at 1, so concurrent calls get distinct names:
        // "FLockerTask #1", "#2", and so on.
        return new Thread(runnable, (new StringBuilder()).append("FLockerTask #").append(threadNumber.getAndIncrement()).toString());
    }
}
