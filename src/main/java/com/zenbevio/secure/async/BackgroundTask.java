/*
 * Runs work off the calling thread and delivers the outcome through one shared Handler. execute or
 * executeOnExecutor calls onPreExecute on the caller's thread, then hands a FutureTask wrapping a
 * worker callable to an executor. The worker marks the task invoked, runs doInBackground at
 * background priority and posts the result. The handler then calls onPostExecute, or onCancelled
 * if cancel was called, and marks the task FINISHED. Each instance can run only once.
 */
package com.zenbevio.secure.async;

import android.os.Handler;
import android.os.Message;
import android.os.Process;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 通用异步任务执行类
 * <p>
 * Description: 通用异步任务执行类
 * </p>
 * 
 */
public abstract class BackgroundTask
{
    /**
     * Built with the no-argument Handler constructor in the static initializer, so it binds to the
     * looper of the thread that first initializes this class, and every result and progress
     * callback runs on that thread.
     */
    private static final InternalHandler sHandler;
    private static volatile Executor sDefaultExecutor;
    public static final Executor SERIAL_EXECUTOR;
    public static final Executor THREAD_POOL_EXECUTOR;
    private static final BlockingQueue sPoolWorkQueue;
    private static final ThreadFactory sThreadFactory;
    private final WorkerCallable mWorker;
    private final FutureTask mFuture;
    private volatile Status mStatus;
    /**
     * The worker sets this as soon as it starts. TaskFuture reads it and posts a result only when
     * doInBackground never ran, so finish is reached at most once per task.
     */
    final AtomicBoolean mTaskInvoked;
    private final AtomicBoolean mCancelled;

    static
    {
        sThreadFactory = new TaskThreadFactory();
        sPoolWorkQueue = new LinkedBlockingQueue(10);
        // With 5 core threads and a queue of 10, a burst of 20 tasks runs 5 at once, queues 10,
        // then adds 5 more threads. Once 128 threads are busy and the queue is full, new work is
        // rejected.
        THREAD_POOL_EXECUTOR = new ThreadPoolExecutor(5, 128, 1L,
                TimeUnit.SECONDS, sPoolWorkQueue, sThreadFactory);
        SERIAL_EXECUTOR = new SerialExecutor();
        sHandler = new InternalHandler();
        // The default is serial, so execute calls queue behind one another unless
        // executeOnExecutor is given THREAD_POOL_EXECUTOR.
        sDefaultExecutor = SERIAL_EXECUTOR;
    }

    public BackgroundTask()
    {
        mStatus = Status.PENDING;
        mCancelled = new AtomicBoolean();
        mTaskInvoked = new AtomicBoolean();
        mWorker = new TaskWorker(this);
        mFuture = new TaskFuture(this, mWorker);
    }

    public enum Status
    {
        PENDING, RUNNING, FINISHED
    }

    private static abstract class WorkerCallable implements Callable
    {
        Object[] mParams;

        WorkerCallable()
        {
        }
    }

    /**
     * Runs doInBackground on the pool thread at background priority and posts its result.
     */
    private static class TaskWorker extends WorkerCallable
    {
        final BackgroundTask owner;

        TaskWorker(BackgroundTask task)
        {
            owner = task;
        }

        public Object call() throws Exception
        {
            owner.mTaskInvoked.set(true);
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            return owner.postResult(owner.doInBackground(mParams));
        }
    }

    /**
     * Runs one queued task, then lets the SerialExecutor start the next, even if the task threw.
     */
    private static class SerialRunnable implements Runnable
    {
        final SerialExecutor executor;
        final Runnable runnable;

        SerialRunnable(SerialExecutor executor, Runnable runnable)
        {
            this.executor = executor;
            this.runnable = runnable;
        }

        public void run()
        {
            try
            {
                runnable.run();
            }
            finally
            {
                executor.scheduleNext();
            }
        }
    }

    private static class InternalHandler extends Handler
    {

        public void handleMessage(Message msg)
        {
            TaskMessage taskMsg = (TaskMessage) msg.obj;
            switch (msg.what)
            {
            // Message 1 carries the single result for finish; message 2 carries progress values.
            case 1:
                taskMsg.task.finish(taskMsg.data[0]);
                break;

            case 2:
                taskMsg.task.onProgressUpdate(taskMsg.data);
                break;
            }
        }

        InternalHandler()
        {
        }
    }

    private static class SerialExecutor implements Executor
    {

        /**
         * Both methods synchronize on the executor, so mActive and the queue change together. If
         * tasks A and B are submitted, A goes to the pool and B waits until A's SerialRunnable
         * calls scheduleNext. When the queue empties, mActive becomes null, so the next submission
         * starts at once.
         */
        public synchronized void execute(Runnable r)
        {
            mTasks.offer(new SerialRunnable(this, r));
            if (mActive == null)
            {
                scheduleNext();
            }
        }

        protected synchronized void scheduleNext()
        {
            if ((mActive = mTasks.poll()) != null)
            {
                BackgroundTask.THREAD_POOL_EXECUTOR.execute(mActive);
            }
        }

        Runnable mActive;
        final TaskQueue mTasks = new TaskQueue();

    }

    private static class TaskMessage
    {

        final Object[] data;
        final BackgroundTask task;

        TaskMessage(BackgroundTask task, Object... data)
        {
            this.task = task;
            this.data = data;
        }
    }

    protected abstract Object doInBackground(Object... params);

    protected void onPreExecute()
    {
    }

    protected void onProgressUpdate(Object... values)
    {
    }

    protected void onCancelled(Object result)
    {
        onTaskCancelled();
    }

    protected void onTaskCancelled(){
    }
    
    public final BackgroundTask execute(Object... params)
    {
        return executeOnExecutor(sDefaultExecutor, params);
    }

    public final BackgroundTask executeOnExecutor(Executor executor,
            Object... params)
    {
        // A task leaves PENDING on its first execution and never returns to it, so any second call
        // throws. The message depends on whether the first run has finished.
        if (mStatus != Status.PENDING)
        {
            switch (mStatus)
            {
            case RUNNING:
                throw new IllegalStateException(
                        "Cannot execute task: the task is already running.");

            case FINISHED:
                throw new IllegalStateException(
                        "Cannot execute task: the task has already been executed (a task can be executed only once)");
            }
        }
        // Params are stored before the future is submitted because the worker reads mParams on the
        // pool thread.
        mStatus = Status.RUNNING;
        onPreExecute();
        mWorker.mParams = params;
        executor.execute(mFuture);
        return this;
    }

    /**
     * Runs on the handler's thread. Cancellation takes precedence even when doInBackground
     * completed, and its result then goes to onCancelled.
     */
    private void finish(Object result)
    {
        if (isCancelled())
        {
            onCancelled(result);
        }
        else
        {
            onPostExecute(result);
        }
        mStatus = Status.FINISHED;
    }

    protected void onPostExecute(Object result)
    {
    }

    public final boolean isCancelled()
    {
        return mCancelled.get();
    }

    /**
     * The flag is set before the future is cancelled, so a result already waiting in the handler
     * is still routed to onCancelled.
     */
    public final boolean cancel(boolean mayInterruptIfRunning)
    {
        mCancelled.set(true);
        return mFuture.cancel(mayInterruptIfRunning);
    }

    void postResultIfNotInvoked(Object result)
    {
        if (!mTaskInvoked.get())
        {
            postResult(result);
        }
    }

    /**
     * Returns result unchanged so a caller can post and return the result in one expression.
     */
    final Object postResult(Object result)
    {
        Message message = sHandler
                .obtainMessage(1, new TaskMessage(this, new Object[]
                { result }));
        message.sendToTarget();
        return result;
    }
}
