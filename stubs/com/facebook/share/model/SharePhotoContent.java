// Stand-in for Facebook's SDK class com.facebook.share.model.SharePhotoContent.
package com.facebook.share.model;

import android.os.Bundle;

import java.util.ArrayList;

public class SharePhotoContent {

    // What the builder was given, as the dialog's request extras.
    public final Bundle fields;

    private SharePhotoContent(Bundle fields) {
        this.fields = fields;
    }

    public static class Builder {

        private final ArrayList<Bundle> photos = new ArrayList<>();

        /**
         * A null photo throws; the SDK skips it.
         */
        public Builder addPhoto(SharePhoto photo) {
            photos.add(photo.fields);
            return this;
        }

        public SharePhotoContent build() {
            Bundle fields = new Bundle();
            fields.putParcelableArrayList("photos", new ArrayList<>(photos));
            return new SharePhotoContent(fields);
        }
    }
}
