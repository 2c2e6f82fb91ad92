package com.dalrolia.sdk.asyntasks;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * FIFO queue for the image downloads, the same pattern as AsyncTaskEntryManager: at most
 * MAX_RUNNING at once, started on the main Looper.
 */
public class AsyncTaskBitmapManager {
    private static final int MAX_RUNNING = 4;
    private static AsyncTaskBitmapManager instance;

    private final LinkedList<AsyncTaskBitmap> queue = new LinkedList<AsyncTaskBitmap>();
    private final List<AsyncTaskBitmap> running = new ArrayList<AsyncTaskBitmap>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized AsyncTaskBitmapManager getInstance() {
        if (instance == null) {
            instance = new AsyncTaskBitmapManager();
        }
        return instance;
    }

    public synchronized void push(AsyncTaskBitmap task) {
        queue.add(task);
        startNext();
    }

    /**
     * Called from the task's onPostExecute on every path.
     */
    public synchronized void didComplete(AsyncTaskBitmap task) {
        running.remove(task);
        startNext();
    }

    private void startNext() {
        while (running.size() < MAX_RUNNING && !queue.isEmpty()) {
            final AsyncTaskBitmap task = queue.poll();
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
