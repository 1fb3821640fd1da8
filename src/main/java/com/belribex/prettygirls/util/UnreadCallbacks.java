/*
 * Runs repeating callbacks on the main looper. Each Task, once added, posts itself with
 * postDelayed. When it runs, it hands its type to the owner's listener and posts itself again one
 * period later. The running flag is the shared switch: resume posts every task once, pause and
 * removeTask pull pending posts, and addTask posts at once only while running. A task must go
 * through addTask before it runs, because run reads owner.
 */
package com.belribex.prettygirls.util;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Calls its listener back on the main thread every task's period, with the task's type, while
 * resumed.
 */
public class UnreadCallbacks {
    public interface UnreadCallbackListener {
        void onUnreadCallback(int type);
    }

    /**
     * A repeated callback: type is handed to the listener every period milliseconds.
     */
    public static final class Task implements Runnable {
        final int type;
        final long period;
        UnreadCallbacks owner;

        public Task(int type, long period) {
            this.type = type;
            this.period = period;
        }

        @Override
        public void run() {
            owner.listener.onUnreadCallback(type);
            // Posting again after the callback is what keeps the cycle going, and pause stops it
            // by removing this same Runnable.
            owner.handler.postDelayed(this, period);
        }
    }

    private final UnreadCallbackListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Task> tasks = new ArrayList<>();
    private boolean running;

    public UnreadCallbacks(UnreadCallbackListener listener) {
        this.listener = listener;
    }

    public void addTask(Task task) {
        task.owner = this;
        tasks.add(task);
        if (running) {
            handler.postDelayed(task, task.period);
        }
    }

    public void removeTask(Task task) {
        tasks.remove(task);
        handler.removeCallbacks(task);
    }

    public void resume() {
        // The guard stops a second resume from posting each task again, which would double its
        // rate.
        if (!running) {
            running = true;
            for (Task task : tasks) {
                handler.postDelayed(task, task.period);
            }
        }
    }

    public void pause() {
        running = false;
        for (Task task : tasks) {
            handler.removeCallbacks(task);
        }
    }

    public void release() {
        pause();
        tasks.clear();
    }
}
