/*
 * Keeps the latest EllenoConfiguration. updateConfiguration replaces it from the manifest
 * meta-data, and getEllenoConfiguration returns whatever was set last.
 */
package com.elleno.asotracking;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Reads the configuration the app ships as meta-data in its manifest; absent entries are false.
 */
class EllenoConfigurationManager {

    static final String FACEBOOK_ATTRIBUTION_ENABLED = "com.elleno.asotracking.FacebookAttributionEnabled";

    /**
     * Attribution stays off until an update succeeds, so a read before updateConfiguration gets
     * false.
     */
    private EllenoConfiguration mConfiguration = new EllenoConfiguration(false);

    void updateConfiguration(Context context) {

        try {

            Bundle metaData = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA).metaData;

            mConfiguration = new EllenoConfiguration(
                    metaData != null && metaData.getBoolean(FACEBOOK_ATTRIBUTION_ENABLED, false));

        } catch (PackageManager.NameNotFoundException e) {

            // If the package can't be found, the previous configuration is kept rather than reset.
            EllenoTrackingManager.logInfo("Could not read configuration: " + e);

        }
    }

    EllenoConfiguration getEllenoConfiguration() { return mConfiguration; }

}
