// Stand-in for Facebook's SDK class com.facebook.appevents.AppEventsLogger: Facebook's app-events
// analytics is not part of this program, so the calls are only logged.
package com.facebook.appevents;

import android.app.Application;
import android.content.Context;
import android.util.Log;

public class AppEventsLogger {

    public static void activateApp(Application application) {
        Log.i("AppEventsLogger", "activateApp");
    }

    public static void deactivateApp(Context context) {
        Log.i("AppEventsLogger", "deactivateApp");
    }
}
