// Stand-in for Facebook's SDK class com.facebook.share.model.SharePhoto.
package com.facebook.share.model;

import android.net.Uri;
import android.os.Bundle;

public class SharePhoto {

    final Bundle fields;

    private SharePhoto(Bundle fields) {
        this.fields = fields;
    }

    public static class Builder {

        private final Bundle fields = new Bundle();

        public Builder setImageUrl(Uri imageUrl) {
            // A null image URL throws in this stub, unlike the SDK's builder, which accepts null.
            fields.putString("image_url", imageUrl.toString());
            return this;
        }

        public Builder setUserGenerated(boolean userGenerated) {
            fields.putBoolean("user_generated", userGenerated);
            return this;
        }

        public Builder setCaption(String caption) {
            fields.putString("caption", caption);
            return this;
        }

        public SharePhoto build() {
            return new SharePhoto(new Bundle(fields));
        }
    }
}
