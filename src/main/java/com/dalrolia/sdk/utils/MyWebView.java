/*
 * Extends the platform WebView so that each scroll position change, after the base class has
 * handled it, is passed to an optional callback along with the new and the previous horizontal and
 * vertical offsets.
 */
package com.dalrolia.sdk.utils;

import android.content.Context;
import android.webkit.WebView;

/**
 * A WebView that reports scroll changes to a callback.
 */
public class MyWebView extends WebView {
    private OnScrollChangedCallback mOnScrollChangedCallback;

    public MyWebView(Context context) {
        super(context);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // With no callback set, scrolling behaves as in a plain WebView.
        if (mOnScrollChangedCallback != null) {
            mOnScrollChangedCallback.onScroll(l, t, oldl, oldt);
        }
    }

    public void setOnScrollChangedCallback(OnScrollChangedCallback callback) {
        mOnScrollChangedCallback = callback;
    }

    public interface OnScrollChangedCallback {
        void onScroll(int l, int t, int oldl, int oldt);
    }
}
