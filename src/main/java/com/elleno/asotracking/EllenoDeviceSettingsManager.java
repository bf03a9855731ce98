/*
 * Reads tracking settings from a private preferences file, with a default for each, writes the one
 * first-launch flag, and offers two static look-ups of device ids. Of all the settings, only
 * firstLaunchEventQueued is written by this class; an unset key gives the getter's default.
 */
package com.elleno.asotracking;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * Tracking settings, kept in a SharedPreferences file of their own.
 */
class EllenoDeviceSettingsManager {

    static final String PREFERENCES_NAME = "com.elleno.asotracking.settings";
    private final SharedPreferences mPreferences;

    EllenoDeviceSettingsManager(Context context) {

        mPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);

    }

    boolean getDisableGetDeviceId() { return mPreferences.getBoolean("disableGetDeviceId", false); }

    String getClientId() { return mPreferences.getString("clientId", ""); }

    /**
     * Tracking defaults to on. Every other flag defaults to off, and the client id defaults to an
     * empty string.
     */
    boolean isAppTrackingEnabled() { return mPreferences.getBoolean("appTrackingEnabled", true); }

    boolean isLifetimeEventsEnabled() { return mPreferences.getBoolean("lifetimeEventsEnabled", false); }

    boolean isFirstLaunchEventQueued() { return mPreferences.getBoolean("firstLaunchEventQueued", false); }

    void setFirstLaunchEventQueued(boolean queued) {

        // apply writes to disk in the background, but the in-memory preferences change at once, so
        // a read right after in this process sees the new value.
        mPreferences.edit().putBoolean("firstLaunchEventQueued", queued).apply();

    }

    /**
     * Returns null where the platform refuses the device id (newer Android, or no permission).
     */
    static String getDeviceId(Context context) {

        try {

            // The cast assumes the telephony service is present; only a SecurityException is
            // turned into null.
            return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();

        } catch (SecurityException e) {

            return null;

        }
    }

    static String getAndroidId(Context context) {

        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

    }

}
