// Stand-in for Facebook's SDK class com.facebook.share.widget.AppInviteDialog (the screen's request
// and answer extras are listed in com/facebook/CallbackManager.java).
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.model.AppInviteContent;

public class AppInviteDialog {

    private static final int REQUEST_CODE = 0xFB1;
    private final Activity activity;

    public static class Result {
    }

    public AppInviteDialog(Activity activity) {
        this.activity = activity;
    }

    // Facebook's web dialogs are always there.
    public static boolean canShow() {
        return true;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
        // Answer extras are dropped; the SDK's Result exposes them via getData.
        callbackManager.register(REQUEST_CODE, callback, data -> new Result());
    }

    public void show(AppInviteContent content) {
        activity.startActivityForResult(new Intent("com.facebook.stub.APP_INVITE").putExtras(content.fields), REQUEST_CODE);
    }
}
