package com.brabevia.kmlib.kmcommon.common;

import android.os.Handler;
import android.os.Message;

/**
 * Runs the task on the looper of the thread that created this handler; messages are unused, only
 * posted runnables.
 */
public class KMTimer extends Handler {
    private final Runnable mTask;
    private long mDelayMillis = 0;
    public KMTimer(Runnable task) {
        this.mTask = task;
    }

    public KMTimer(Runnable task, long delayMillis) {
        this.mTask = task;
        this.mDelayMillis = delayMillis;
    }

    /** Call the task once.
     * @param delayMillis delay time of millisecond(s)
     */
    public void start(long delayMillis) {//执行一次定时器
        // A null task makes start a no-op and also leaves the stored delay unchanged.
        if (mTask != null) {
            // Removing first keeps at most one pending run, so repeated starts push the run later
            // instead of stacking.
            cancel();
            this.mDelayMillis = delayMillis;
            postDelayed(mTask, delayMillis);
        }
    }

    public void cancel() {//取消定时器
        if (mTask != null) {
            removeCallbacks(mTask);
        }
    }

    /** Call the task again with the last delay time. */
    public void restart() {
        start(mDelayMillis);
    }

    @Override
    public void handleMessage(Message message) {
    }
}
