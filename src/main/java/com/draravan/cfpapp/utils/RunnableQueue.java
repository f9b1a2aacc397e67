package com.draravan.cfpapp.utils;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

// Runs runnables one after another; call onFinish() when a runnable is done so the next one starts

public class RunnableQueue {
    private Queue<Runnable> mRunnablesQueue = new ConcurrentLinkedQueue<>();
    private boolean mIsRunning = false;

    /**
     * Only an idle, empty queue runs the runnable at once, on the caller's thread and while
     * holding this lock. Otherwise it waits for onFinish().
     */
    public synchronized void add(Runnable runnable) {
        if (mRunnablesQueue.size() == 0 && !mIsRunning) {
            mRunnablesQueue.add(runnable);
            runNext();
        } else{
            mRunnablesQueue.add(runnable);
        }
    }

    /**
     * Callers must ensure the queue is not empty; poll() would return null here.
     */
    private synchronized void runNext() {
        mIsRunning = true;
        mRunnablesQueue.poll().run();
    }

    /**
     * Call once per finished runnable. A call from inside a runnable starts the next one on the
     * same stack, because the lock is reentrant.
     */
    public synchronized void onFinish() {
        if (mRunnablesQueue.size() > 0) {
            runNext();
        } else {
            mIsRunning = false;
        }
    }
}
