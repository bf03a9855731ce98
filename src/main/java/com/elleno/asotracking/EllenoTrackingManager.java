/*
 * Two logging helpers under one tag, one at debug level and one at info level.
 */
package com.elleno.asotracking;

import android.util.Log;

final class EllenoTrackingManager {

    private static final String TAG = "EllenoTracking";

    static void logDebug(String message) {

        Log.d(TAG, message);

    }

    static void logInfo(String message) {

        Log.i(TAG, message);

    }

}
