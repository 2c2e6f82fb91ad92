package com.dalrolia.sdk.asyntasks;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * FIFO queue for the text requests. At most MAX_RUNNING tasks run at once, so one stalled request
 * does not hold up the others. Tasks are always started on the main Looper.
 */
public class AsyncTaskEntryManager {
    private static final int MAX_RUNNING = 4;
    private static AsyncTaskEntryManager instance;

    private final LinkedList<AsyncTask<Void, Void, String>> queue = new LinkedList<AsyncTask<Void, Void, String>>();
    private final List<AsyncTask<Void, Void, String>> running = new ArrayList<AsyncTask<Void, Void, String>>();
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized AsyncTaskEntryManager getInstance() {
        if (instance == null) {
            instance = new AsyncTaskEntryManager();
        }
        return instance;
    }

    public synchronized void push(AsyncTask<Void, Void, String> task) {
        queue.add(task);
        startNext();
    }

    /**
     * Called from the task's onPostExecute on every path.
     */
    public synchronized void didComplete(AsyncTask<Void, Void, String> task) {
        running.remove(task);
        startNext();
    }

    private void startNext() {
        while (running.size() < MAX_RUNNING && !queue.isEmpty()) {
            final AsyncTask<Void, Void, String> task = queue.poll();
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
