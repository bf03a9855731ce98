// Stand-in for Facebook's SDK class com.facebook.share.widget.ShareDialog (the screen's request and
// answer extras are listed in com/facebook/CallbackManager.java).
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhotoContent;

public class ShareDialog {

    private static final int REQUEST_CODE = 0xFB2;
    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    // Facebook's web dialogs are always there.
    public static boolean canShow(Class<?> contentType) {
        // In this stub, true for every content type, whereas the SDK's answer depends on the type
        // and on what the device supports.
        return true;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        callbackManager.register(REQUEST_CODE, callback, data -> new Sharer.Result());
    }

    public void show(ShareLinkContent content) {
        open(content.fields);
    }

    public void show(SharePhotoContent content) {
        open(content.fields);
    }

    private void open(Bundle fields) {
        activity.startActivityForResult(new Intent("com.facebook.stub.SHARE").putExtras(fields), REQUEST_CODE);
    }
}
