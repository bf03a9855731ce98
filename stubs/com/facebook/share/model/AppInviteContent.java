// Stand-in for Facebook's SDK class com.facebook.share.model.AppInviteContent.
package com.facebook.share.model;

import android.os.Bundle;

/**
 * The SDK's class offers getters such as getApplinkUrl in place of a public bundle.
 */
public class AppInviteContent {

    // What the builder was given, as the dialog's request extras.
    public final Bundle fields;

    private AppInviteContent(Bundle fields) {
        this.fields = fields;
    }

    public static class Builder {

        private final Bundle fields = new Bundle();

        public Builder setApplinkUrl(String applinkUrl) {
            fields.putString("applink_url", applinkUrl);
            return this;
        }

        public Builder setPreviewImageUrl(String previewImageUrl) {
            fields.putString("preview_image_url", previewImageUrl);
            return this;
        }

        public AppInviteContent build() {
            return new AppInviteContent(new Bundle(fields));
        }
    }
}
