/*
 * Looks up the device's advertising id and its limit-ad-tracking flag by reflection, then hands
 * the result to a callback. create runs lookUp in an EllenoAsyncTask and passes the object it
 * returns on in onPostExecute. lookUp fills a fresh instance step by step, so its two flags show
 * how far the look-up got.
 */
package com.elleno.asotracking;

import android.content.Context;

/**
 * The advertising id, looked up by reflection since Google's ads-identifier library is optional.
 */
class EllenoAdvertisingConfiguration {

    abstract static class Callback {
        protected abstract void didRetrieveAdvertisingConfiguration(EllenoAdvertisingConfiguration configuration);
    }

    /**
     * Set to true as soon as the client class loads, even if the id call that follows then fails.
     */
    private boolean mGooglePlayLibraryPresent;
    /**
     * True only when the whole look-up, id and flag included, finished without an exception.
     */
    private boolean mGooglePlayServicesAvailable;
    private String mAdvertisingIdentifier;
    private boolean mLimitAdTracking;

    /**
     * The look-up blocks, so it runs off the main thread; the callback runs on the main thread.
     */
    static void create(final Context context, final Callback callback) {

        EllenoAsyncTask.executeTask(new EllenoAsyncTask() {

            @Override
            protected Object doInBackground() {

                return lookUp(context);

            }

            @Override
            protected void onPostExecute(Object configuration) {

                callback.didRetrieveAdvertisingConfiguration((EllenoAdvertisingConfiguration) configuration);

            }

        });
    }

    private static EllenoAdvertisingConfiguration lookUp(Context context) {

        EllenoAdvertisingConfiguration configuration = new EllenoAdvertisingConfiguration();

        // Any exception, from a missing class to a failing invoke or a null info object, is only
        // logged. The fields keep whatever was set before it.
        try {

            Class<?> client = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");

            configuration.mGooglePlayLibraryPresent = true;

            // The method is static, so invoke takes a null receiver. This call blocks, which is
            // why create runs the look-up in the background.
            Object info = client.getMethod("getAdvertisingIdInfo", Context.class).invoke(null, context);

            configuration.mAdvertisingIdentifier = (String) info.getClass().getMethod("getId").invoke(info);
            // If the flag comes back null, unboxing throws. The catch then leaves
            // mGooglePlayServicesAvailable false while the id stays set.
            configuration.mLimitAdTracking = (Boolean) info.getClass().getMethod("isLimitAdTrackingEnabled").invoke(info);
            configuration.mGooglePlayServicesAvailable = true;

        } catch (Exception e) {

            EllenoTrackingManager.logDebug("No advertising id: " + e);

        }

        // Never null: on failure the caller gets an instance with mGooglePlayServicesAvailable
        // false.
        return configuration;
    }

    boolean isGooglePlayLibraryPresent() { return mGooglePlayLibraryPresent; }

    boolean isGooglePlayServicesAvailable() { return mGooglePlayServicesAvailable; }

    String getAdvertisingIdentifier() { return mAdvertisingIdentifier; }

    boolean limitAdTracking() { return mLimitAdTracking; }

}
