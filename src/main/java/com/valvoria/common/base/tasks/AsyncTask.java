package com.valvoria.common.base.tasks;

import com.valvoria.common.base.debug.DebugTrace;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Wrapper for Android's Async Class. Used to number and trace background tasks
 * 
 */
public abstract class AsyncTask<Params, Progress, Result> extends android.os.AsyncTask<Params, Progress, Result> {

    /**
     * Shared by all subclasses. Starts add one and finishes or cancels take one, so it is both a
     * running number and a live count.
     */
    private static AtomicInteger mCounter = new AtomicInteger();

    /**
     * Interface to which all delegates must implement to receive task progress
     */
    public interface TaskDelegate {

        /**
         * Called by the task when task begins
         * 
         * @param a_task
         * @param a_taskId
         */
        public void onTaskStarted(AsyncTask<?, ?, ?> a_task, int a_taskId);

        /**
         * Called by the task when task is finished
         * 
         * @param a_task
         * @param a_taskId
         */
        public void onTaskCompleted(AsyncTask<?, ?, ?> a_task, int a_taskId);

        public void onTaskCancelled(AsyncTask<?, ?, ?> a_task, int a_taskId);

    }

    /*********************************
     * Data Members
     ********************************/
    private int mTaskNumber;
    private final TaskDelegate mDelegate;
    private final int mReference;

    /*********************************
     * Constructors
     ********************************/
    /**
     * 
     * @param a_delegate
     * @param a_reference
     */
    public AsyncTask(TaskDelegate a_delegate, int a_reference) {
        super();
        mDelegate = a_delegate;
        mReference = a_reference;
        // Registers the subclass name so the log calls below pass the DebugTrace filter, if a tag
        // is already set.
        DebugTrace.registerToken(getClass());
    }

    @Override
    protected void onPreExecute() {
        // Numbers can repeat: tasks 1 and 2 start, task 1 finishes, and the next start gets 2
        // again.
        mTaskNumber = mCounter.incrementAndGet();
        DebugTrace.log(getClass(), String.format("%s[#%4d]() ", getClass().getSimpleName(), mTaskNumber));
        // The delegate is called without a null check, so every task needs a non-null delegate.
        super.onPreExecute();
        // Tell the delegate that we've started.
        mDelegate.onTaskStarted(this, mReference);
    }

    /**
     * Should not be overriden.
     */
    protected Result doInBackground(Params... params) {
        // The name uses this task's number, assigned in onPreExecute.
        Thread.currentThread().setName(String.format("%s[#%04d]", getClass().getSimpleName(), mTaskNumber));
        // Run the subclass's background work
        return onExecuteInBackground(params);
    }

    @Override
    protected void onPostExecute(Result result) {
        super.onPostExecute(result);

        // Tell the delegate that we've finished.
        mDelegate.onTaskCompleted(this, mReference);

        DebugTrace.log(getClass(), String.format("%s[#%4d]~() - finished'", getClass().getSimpleName(), mTaskNumber));
        // Each task decrements once, on either finish or cancel, keeping the live count.
        mCounter.decrementAndGet();
        DebugTrace.log(getClass(), String.format("%d task(s) remaining", mCounter.get()));

    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        DebugTrace.log(getClass(), String.format("%s[#%4d]~() - cancelled...", getClass().getSimpleName(), mTaskNumber));

        // Tell the delegate that we've been cancelled.
        mDelegate.onTaskCancelled(this, mReference);

        mCounter.decrementAndGet();
        DebugTrace.log(getClass(), String.format("%d task(s) remaining", mCounter.get()));
    }

    /**
     * A simple way to grab the current assigned task number.
     * 
     * @return
     */
    protected final int getTaskNumber() {
        return mTaskNumber;
    }

    /*********************************
     * Pure Virtual Methods
     ********************************/
    protected abstract Result onExecuteInBackground(Params... aParams);

}
