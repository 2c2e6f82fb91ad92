// Stand-in for the Facebook SDK (com.facebook.share.model.SharePhotoContent): photos to share.
package com.facebook.share.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Lacks the SDK's getPhotos and addPhotos; zero photos, or none with a bitmap, count as empty.
 */
public class SharePhotoContent extends ShareContent {
    private final List<SharePhoto> photos;

    private SharePhotoContent(List<SharePhoto> photos) {
        this.photos = photos;
    }

    @Override
    public boolean isEmpty() {
        for (SharePhoto photo : photos) {
            if (photo.bitmap != null) {
                return false;
            }
        }
        return true;
    }

    @Override
    public String toString() {
        return photos.size() + " photo(s)";
    }

    public static class Builder {
        private final List<SharePhoto> photos = new ArrayList<>();

        public Builder addPhoto(SharePhoto photo) {
            photos.add(photo);
            return this;
        }

        public SharePhotoContent build() {
            return new SharePhotoContent(new ArrayList<>(photos));
        }
    }
}
