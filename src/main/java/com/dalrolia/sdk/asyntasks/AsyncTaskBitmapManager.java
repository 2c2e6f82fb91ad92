/*
 * Holds one shared queue for image downloads, created on the first getInstance call; the
 * synchronized getter keeps concurrent first calls from creating two queues.
 */
package com.dalrolia.sdk.asyntasks;

/**
 * The queue of the image downloads (AsyncTaskBitmap).
 */
public class AsyncTaskBitmapManager extends AsyncTaskQueue<AsyncTaskBitmap> {
    private static AsyncTaskBitmapManager instance;

    public static synchronized AsyncTaskBitmapManager getInstance() {
        if (instance == null) {
            instance = new AsyncTaskBitmapManager();
        }
        return instance;
    }
}
