package com.renroto.wonderpark;

import android.app.Application;
import android.content.Context;

public class GameApplication extends Application {

    // Read by code that runs before any activity exists (Preferences, Misc).
    public static Context APP_CONTEXT = null;

    @Override
    public void onCreate() {
        super.onCreate();
        // Application.onCreate runs before any activity is created; until then this field is null.
        APP_CONTEXT = this;
    }
}
