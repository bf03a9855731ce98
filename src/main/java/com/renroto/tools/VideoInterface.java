package com.renroto.tools;

import android.app.Activity;
import android.util.Log;

/**
 * Hooks for a video service that is not part of this program; each only leaves a log line.
 */
public class VideoInterface {

    private static final String TAG = "VideoInterface";
    /**
     * Holds the activity last passed to onCreate.
     */
    private static Activity activity = null;

    public static void onCreate(Activity a) {
        activity = a;
        Log.d(TAG, "onCreate");
    }

    public static void onPause() { Log.d(TAG, "onPause"); }

    public static void onResume() { Log.d(TAG, "onResume"); }
}
