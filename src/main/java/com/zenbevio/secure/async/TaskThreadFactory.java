package com.zenbevio.secure.async;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Names the pool's threads "AsyncTask #1", "AsyncTask #2", ... in creation order.
 */
class TaskThreadFactory implements ThreadFactory
{
    private final AtomicInteger mCount = new AtomicInteger(1);

    public Thread newThread(Runnable r)
    {
        return new Thread(r, "AsyncTask #" + mCount.getAndIncrement());
    }
}
