// Stand-in for the Facebook SDK (com.facebook.share.model.ShareVideoContent): a video to share.
package com.facebook.share.model;

/**
 * Lacks the SDK's getVideo, title and preview photo; it is empty without a video file URL.
 */
public class ShareVideoContent extends ShareContent {
    private final ShareVideo video;

    private ShareVideoContent(ShareVideo video) {
        this.video = video;
    }

    @Override
    public boolean isEmpty() {
        return video == null || video.localUrl == null;
    }

    @Override
    public String toString() {
        return "video " + (video == null ? null : video.localUrl);
    }

    public static class Builder {
        private ShareVideo video;

        public Builder setVideo(ShareVideo video) {
            this.video = video;
            return this;
        }

        public ShareVideoContent build() {
            return new ShareVideoContent(video);
        }
    }
}
