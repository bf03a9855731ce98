// Stand-in for Facebook's SDK class com.facebook.FacebookSdk.
package com.facebook;

import android.content.Context;

public class FacebookSdk {

    static Context context;

    public static void sdkInitialize(Context applicationContext) {
        context = applicationContext;
    }
}
