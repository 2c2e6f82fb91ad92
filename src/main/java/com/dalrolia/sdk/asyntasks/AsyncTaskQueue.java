package com.dalrolia.sdk.asyntasks;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * FIFO queue behind AsyncTaskEntryManager and AsyncTaskBitmapManager. At most MAX_RUNNING tasks run
 * at once, so one stalled request does not hold up the others. Tasks are always started on the
 * main Looper.
 */
class AsyncTaskQueue<T extends AsyncTask<Void, Void, ?>> {
    private static final int MAX_RUNNING = 4;

    private final LinkedList<T> queue = new LinkedList<T>();
    private final List<T> running = new ArrayList<T>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public synchronized void push(T task) {
        queue.add(task);
        startNext();
    }

    /**
     * Called from the task's onPostExecute on every path.
     */
    public synchronized void didComplete(T task) {
        running.remove(task);
        startNext();
    }

    private void startNext() {
        while (running.size() < MAX_RUNNING && !queue.isEmpty()) {
            final T task = queue.poll();
            running.add(task);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            });
        }
    }
}
