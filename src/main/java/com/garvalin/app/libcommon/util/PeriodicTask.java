/*
 * Repeats a Runnable on the thread whose Looper was current at construction. start posts this
 * object, run executes the task and reposts itself after interval, and stop clears the flag and
 * removes pending posts. The gap is counted from the end of each run, so with a 1000 ms interval
 * and a 200 ms task, runs begin about 1200 ms apart.
 */
package com.garvalin.app.libcommon.util;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class PeriodicTask implements Runnable {

    private static final String TAG = PeriodicTask.class.getSimpleName();

    private final Handler handler;

    private final Runnable task;
    private final long interval;
    /**
     * volatile, so a stop() called from another thread is seen by the next run.
     */
    private volatile boolean running = false;

    public PeriodicTask(Runnable task, long interval) {
        if (task == null || interval <= 0) {
            throw new IllegalArgumentException();
        }
        handler = new Handler(Looper.myLooper());
        this.task = task;
        this.interval = interval;
    }

    private void runTask() {
        task.run();
    }

    @Override
    public void run() {
        // A run already queued when stop() cleared the flag does nothing, so calling stop from
        // inside the task also ends the loop.
        if (running) {
            runTask();
            // 重新调度自身，实现周期执行
            handler.postDelayed(this, interval);
        }
    }

    public void start() {
        if (!running) {
            Log.d(TAG, "start()");
            running = true;
            handler.post(this);
        }
    }

    public boolean isRunning() {
        return running;
    }

    public void stop() {
        if (running) {
            Log.d(TAG, "stop()");
            running = false;
            handler.removeCallbacks(this);
        }
    }
}
