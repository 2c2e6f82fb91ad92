package com.dalrolia.sdk.asyntasks;

import android.graphics.Bitmap;

/**
 * Callbacks of AsyncTaskBitmap, all on the main thread.
 */
public interface AsyncTaskBitmapDelegate {
    void onStart(int requestId, int index);

    void onSuccess(int requestId, int index, Bitmap bm, String name);

    void onFailure(int requestId, int index, String message);
}
