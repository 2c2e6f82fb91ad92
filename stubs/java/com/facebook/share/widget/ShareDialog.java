// Stand-in for the Facebook SDK's share dialog (com.facebook.share.widget.ShareDialog): shows any
// link, photo or video content and answers the registered callback on the main thread, with
// onSuccess when the content has something to share and onError when it is empty.
package com.facebook.share.widget;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;

public class ShareDialog {
    private final Activity activity;
    private FacebookCallback<Sharer.Result> callback;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public static boolean canShow(Class<?> contentType) {
        return ShareContent.class.isAssignableFrom(contentType);
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        this.callback = callback;
    }

    public void show(final ShareContent content) {
        new Handler(activity.getMainLooper()).post(() -> {
            if (callback == null) {
                return;
            }
            if (content.isEmpty()) {
                Log.d("ShareDialog", "nothing to share in " + content);
                callback.onError(new FacebookException("Nothing to share: the content has no link, photo or video"));
            } else {
                Log.d("ShareDialog", "shared " + content);
                callback.onSuccess(new Sharer.Result());
            }
        });
    }
}
