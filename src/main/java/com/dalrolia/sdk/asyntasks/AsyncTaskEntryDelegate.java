package com.dalrolia.sdk.asyntasks;

/**
 * Callbacks of AsyncTaskEntry and AsyncTaskEntryAuthorization, all on the main thread.
 */
public interface AsyncTaskEntryDelegate {
    void onStart(int requestId);

    void onSuccess(int requestId, String response);

    void onFailure(int requestId, String message);
}
