package com.zenbevio.secure.async;

import java.util.ArrayDeque;

/**
 * FIFO of the tasks waiting in SerialExecutor. Not thread-safe by itself: SerialExecutor only
 * touches it under its own monitor.
 */
class TaskQueue extends ArrayDeque<Runnable>
{
    private static final long serialVersionUID = 1L;
}
