/*
 * Completion hook for a BackgroundTask's future: a task that never reached doInBackground still
 * gets a result posted to the handler.
 */
package com.zenbevio.secure.async;

import com.zenbevio.secure.util.LogUtil;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

class TaskFuture extends FutureTask
{

    /**
     * get returns at once here because the future is done. A task cancelled before it started
     * posts null. A failure in doInBackground is rethrown on the pool thread with its original
     * cause, and an interrupt is only logged.
     */
    protected void done()
    {
        try
        {
            owner.postResultIfNotInvoked(get());
        }
        catch (InterruptedException e)
        {
            LogUtil
                    .logError("AsyncTask",
                            "An error occured while executing doInBackground()",
                            e);
        }
        catch (ExecutionException e)
        {
            throw new RuntimeException(
                    "An error occured while executing doInBackground()",
                    e.getCause());
        }
        catch (CancellationException e)
        {
            owner.postResultIfNotInvoked(null);
        }
    }

    final BackgroundTask owner;


    TaskFuture(BackgroundTask task, Callable callable)
    {
        super(callable);
        owner = task;
    }
}
