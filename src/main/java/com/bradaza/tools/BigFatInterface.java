package com.bradaza.tools;

import android.content.res.Resources;
import android.util.Log;

/**
 * The activity's hooks for outside services (crash reporting, HelpShift support, ads). None of
 * those services is part of this program, so each hook only leaves a line in the device log.
 */
public class BigFatInterface {

    /**
     * Every hook below only logs under this tag, so the device log records the order in which the
     * activity called them.
     */
    private static final String TAG = "BigFatInterface";

    public static void init() { Log.d(TAG, "init"); }

    public static void initHelpShift() { Log.d(TAG, "initHelpShift"); }

    public static void onStart() { Log.d(TAG, "onStart"); }

    public static void onResume() { Log.d(TAG, "onResume"); }

    public static void onPause() { Log.d(TAG, "onPause"); }

    public static void onStop() { Log.d(TAG, "onStop"); }

    public static void setContentView(int layoutResID) { Log.d(TAG, "setContentView " + layoutResID); }

    public static void crashlyticsLog(String message) { Log.i(TAG, message); }

    /**
     * Logged at error level with the stack trace; the exception is not thrown again.
     */
    public static void crashlyticsLogException(Exception e) { Log.e(TAG, "exception", e); }

    /**
     * Gives back the resources it is passed, unchanged.
     */
    public static Resources getResources(Resources resources) { return resources; }
}
