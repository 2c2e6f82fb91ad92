package com.dalrolia.sdk.asyntasks;

import android.os.AsyncTask;

/**
 * The queue of the text requests (AsyncTaskEntry and AsyncTaskEntryAuthorization).
 */
public class AsyncTaskEntryManager extends AsyncTaskQueue<AsyncTask<Void, Void, String>> {
    private static AsyncTaskEntryManager instance;

    public static synchronized AsyncTaskEntryManager getInstance() {
        if (instance == null) {
            instance = new AsyncTaskEntryManager();
        }
        return instance;
    }
}
