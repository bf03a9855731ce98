// Stand-in for Facebook's SDK class com.facebook.login.LoginManager (the screen's request and
// answer extras are listed in com/facebook/CallbackManager.java).
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.Profile;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

public class LoginManager {

    private static final int REQUEST_CODE = 0xFB0;
    private static final LoginManager instance = new LoginManager();

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.register(REQUEST_CODE, callback, data -> {
            AccessToken.setCurrentAccessToken(new AccessToken(data.getStringExtra("access_token"),
                    data.getStringExtra("user_id"), new HashSet<>(data.getStringArrayListExtra("permissions"))));
            Profile.setCurrentProfile(new Profile(data.getStringExtra("name")));
            // The result carries nothing here; the SDK's LoginResult holds the token and the
            // granted and declined permissions.
            return new LoginResult();
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent("com.facebook.stub.LOGIN").putStringArrayListExtra("permissions", new ArrayList<>(permissions));
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }
}
