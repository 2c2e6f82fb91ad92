// Stand-in for the Facebook SDK (com.facebook.share.model.ShareContent): what a share dialog
// shows; empty content has no link, photo or video to share.
package com.facebook.share.model;

public abstract class ShareContent {
    public abstract boolean isEmpty();
}
