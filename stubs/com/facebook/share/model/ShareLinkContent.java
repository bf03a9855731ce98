// Stand-in for Facebook's SDK class com.facebook.share.model.ShareLinkContent.
package com.facebook.share.model;

import android.net.Uri;
import android.os.Bundle;

public class ShareLinkContent {

    // What the builder was given, as the dialog's request extras.
    public final Bundle fields;

    private ShareLinkContent(Bundle fields) {
        this.fields = fields;
    }

    public static class Builder {

        private final Bundle fields = new Bundle();

        public Builder setContentTitle(String contentTitle) {
            fields.putString("content_title", contentTitle);
            return this;
        }

        public Builder setContentDescription(String contentDescription) {
            fields.putString("content_description", contentDescription);
            return this;
        }

        /**
         * A null URL throws here in this stub, unlike the SDK's builder, which accepts null.
         */
        public Builder setContentUrl(Uri contentUrl) {
            fields.putString("content_url", contentUrl.toString());
            return this;
        }

        public Builder setImageUrl(Uri imageUrl) {
            fields.putString("image_url", imageUrl.toString());
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent(new Bundle(fields));
        }
    }
}
