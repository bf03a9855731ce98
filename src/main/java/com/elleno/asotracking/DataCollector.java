/*
 * Gathers app, device, locale and advertising details into a string map, and turns an event plus
 * that map into a GET URL for the tracking endpoint. collectData first gets an advertising
 * configuration through a callback and runs the subclass hook didGetAdvertisingConfiguration. It
 * then builds the map with collectedData and hands it to the caller's Callback, with an empty map
 * as the fallback. buildURL later reads the map stored on an EllenoEvent, together with the
 * event's own parameters, and encodes both as the query string.
 */
package com.elleno.asotracking;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

class DataCollector {

    /**
     * Receives the collected map; collectData calls it once per retrieved advertising
     * configuration, with an empty map when nothing could be gathered.
     */
    abstract static class Callback {
        abstract void didCollectData(Map<String, String> collectedData);
    }

    /**
     * Each constant's name is both the map key used by collectedData and the query name in
     * buildURL, and the declaration order sets the order in which collected values appear in the
     * query.
     */
    private enum URLKey {

        appid,
        a_id,
        a_enabled,
        deviceiddisabled,
        deviceid,
        udid,
        device,
        clientid,
        fb_id,
        app_version,
        app_name,
        system_version,
        system_name,
        country,
        lang,
        timezone,
        gmtoffset,
        app_tracking_enabled

    }

    protected static final String ELLENO_ENDPOINT_1 = "https://a.elleno.com/";
    private final EllenoConfigurationManager mConfigurationManager;
    private final Context mApplicationContext;
    private final EllenoDeviceSettingsManager mDeviceSettingsManager;

    private boolean mTestHasBeenReset = false;

    DataCollector(Context context,
                  EllenoConfigurationManager configurationManager,
                  EllenoDeviceSettingsManager deviceSettingsManager) {

        mConfigurationManager = configurationManager;
        // The configuration manager is updated from the given context here, before collectedData
        // reads its configuration to decide on the attribution id.
        mConfigurationManager.updateConfiguration(context);
        // Only the application context is kept, so the collector does not hold on to the caller's
        // context.
        mApplicationContext = context.getApplicationContext();
        mDeviceSettingsManager = deviceSettingsManager;

    }

    void collectData(final Callback callback) {

        // With no application context, the callback gets an empty map at once and no advertising
        // lookup starts.
        if (mApplicationContext == null) {

            callback.didCollectData(new HashMap<String, String>());
            return;

        }
        EllenoAdvertisingConfiguration.create(
                mApplicationContext,
                new EllenoAdvertisingConfiguration.Callback() {

            @Override
            protected void didRetrieveAdvertisingConfiguration(EllenoAdvertisingConfiguration configuration) {

                if (mTestHasBeenReset) { return; }

                didGetAdvertisingConfiguration(configuration);

                Map<String, String> collectedData = null;

                try {

                    collectedData = collectedData(configuration);

                } finally {

                    // The callback is always invoked, with an empty map if collection failed.
                    if (collectedData == null) {

                        collectedData = new HashMap<String, String>();

                    }

                    callback.didCollectData(collectedData);

                }

            }

        });

    }

    /**
     * Builds the map keyed by URLKey names; optional entries such as a_id, clientid, fb_id,
     * app_version and app_name are simply absent when their condition fails.
     */
    protected Map<String, String> collectedData(
            EllenoAdvertisingConfiguration advertisingConfiguration) {

        Map<String, String> queryItems = new HashMap<String, String>();

        queryItems.put(URLKey.appid.toString(), mApplicationContext.getPackageName());

        // The advertising id and its flag are added only when the library is present and the
        // services are available; otherwise both keys are missing.
        if (advertisingConfiguration.isGooglePlayLibraryPresent() &&
            advertisingConfiguration.isGooglePlayServicesAvailable()) {

            queryItems.put(URLKey.a_id.toString(), advertisingConfiguration.getAdvertisingIdentifier());
            // The flag is inverted: a limit-ad-tracking setting of true is sent as a_enabled=0.
            queryItems.put(URLKey.a_enabled.toString(), advertisingConfiguration.limitAdTracking() ? "0" : "1");

        }

        // Exactly one of deviceiddisabled=1 or deviceid ends up in the map, depending on the
        // device setting.
        if (mDeviceSettingsManager.getDisableGetDeviceId()) {

            queryItems.put(URLKey.deviceiddisabled.toString(), "1");

        } else {

            queryItems.put(URLKey.deviceid.toString(), EllenoDeviceSettingsManager.getDeviceId(mApplicationContext));

        }

        queryItems.put(URLKey.udid.toString(), EllenoDeviceSettingsManager.getAndroidId(mApplicationContext));
        queryItems.put(URLKey.device.toString(), Build.MODEL);

        String clientId = mDeviceSettingsManager.getClientId();

        // An empty client id is treated as unset, and no clientid key is written.
        if (clientId.length() > 0) {

            queryItems.put(URLKey.clientid.toString(), clientId);

        }

        // The attribution id is read only when the configuration enables it, and is skipped if the
        // lookup returns null.
        if (mConfigurationManager.getEllenoConfiguration().isFacebookAttributionEnabled()) {

            String attributionId = FacebookAttribution.getAttributionId(mApplicationContext);

            if (attributionId != null) {

                queryItems.put(URLKey.fb_id.toString(), attributionId);

            }
        }

        String packageName = mApplicationContext.getPackageName();

        // Both package lookups share one try, so a failure in the first leaves out app_version and
        // app_name alike; the error is logged and collection continues.
        try {

            PackageManager manager = mApplicationContext.getPackageManager();
            PackageInfo info = manager.getPackageInfo(packageName, 0);

            queryItems.put(URLKey.app_version.toString(), info.versionName);

            ApplicationInfo applicationInfo = manager.getApplicationInfo(packageName, 0);

            String applicationTitle = applicationInfo.loadLabel(manager).toString();

            if (applicationTitle != null) {

                queryItems.put(URLKey.app_name.toString(), applicationTitle);

            }

        } catch (NameNotFoundException e) {

            Log.e("EllenoTracking", "Could not access package: " + packageName);

        } catch (Exception e) { Log.e("EllenoTracking", "Unexpected exception", e); }

        queryItems.put(URLKey.system_version.toString(), Build.VERSION.RELEASE);
        queryItems.put(URLKey.system_name.toString(), Build.PRODUCT);

        Resources resources = mApplicationContext.getResources();
        Configuration configuration = resources.getConfiguration();
        // Country and language are taken from the locale in the app's current resource
        // configuration.
        Locale locale = configuration.locale;

        queryItems.put(URLKey.country.toString(), locale.getCountry());
        queryItems.put(URLKey.lang.toString(), locale.getLanguage());
        queryItems.put(URLKey.timezone.toString(), TimeZone.getDefault().getDisplayName());
        // Seconds east of UTC without daylight saving: a raw offset of 3,600,000 ms becomes
        // "3600", and UTC-5 gives "-18000".
        queryItems.put(URLKey.gmtoffset.toString(), "" + TimeZone.getDefault().getRawOffset()/1000);

        queryItems.put(URLKey.app_tracking_enabled.toString(),
                       mDeviceSettingsManager.isAppTrackingEnabled() ? "1" : "0");

        return queryItems;
    }

    /**
     * Builds the event URL from the event's own parameters and the map attached to it; returns
     * null if the URL cannot be formed.
     */
    protected URL buildURL(EllenoEvent event) {

        Map <String, String> parameterMap = event.getParameters();
        Map <String, String> collectedData = event.getCollectedData();

        // Used only for the debug log below.
        String eventName = parameterMap.get(EllenoEvent.Parameter.EVENT.keyString());

        // Only these six event parameters reach the URL, in this order; any other key in the
        // parameter map is ignored.
        String[] keysForEventURL = new String[] {
                EllenoEvent.Parameter.EVENT.keyString(),
                EllenoEvent.Parameter.USERNAME.keyString(),
                EllenoEvent.Parameter.TVALUE.keyString(), EllenoEvent.Parameter.FVALUE.keyString(),
                EllenoEvent.Parameter.IVALUE.keyString(), EllenoEvent.Parameter.PURCHASE_RECEIPT_DATA.keyString()
        };

        EllenoTrackingManager.logDebug("Event: " + eventName);

        URL url = null;
        URLParameters parameters = new URLParameters();

        // The first pass adds collected values in URLKey declaration order, skipping missing keys
        // and holding back app_tracking_enabled.
        for (URLKey key : URLKey.values()) {

            String keyString = key.toString();

            if (keyString != URLKey.app_tracking_enabled.toString()) {

                // An event without collected data yields a query with event parameters only.
                if (collectedData != null) {

                    String value = collectedData.get(keyString);

                    if (value != null) {

                        safelyAddParameter(parameters, keyString, value);

                    }
                }
            }
        }

        for (String key : keysForEventURL) {

            String value = parameterMap.get(key);

            if (value != null) {

                safelyAddParameter(parameters, key, value);

            }
        }

        // app_tracking_enabled is appended after the event parameters.
        if (collectedData != null && collectedData.containsKey(URLKey.app_tracking_enabled.toString())) {

            safelyAddParameter(
                    parameters,
                    URLKey.app_tracking_enabled.toString(),
                    collectedData.get(URLKey.app_tracking_enabled.toString()));

        }

        try {

            // The package name in the path comes from the context, not from the appid entry in the
            // map.
            url = new URL(ELLENO_ENDPOINT_1 + "50024" +
                    "/android/" +
                    mApplicationContext.getPackageName() + "/event?" + parameters.queryString());

        } catch (MalformedURLException e) {


            // On failure the error is logged and null is returned.
            Log.e("EllenoTracking", "Problem creating URL", e);

        }

        return url;
    }

    /**
     * Adds one pair; on an encoding failure it logs and drops just that pair, so the rest of the
     * URL is still built.
     */
    protected static void safelyAddParameter(
            URLParameters parameters, String key, String value) {

        try {

            parameters.add(key, value);

        } catch (UnsupportedEncodingException e) {

            Log.e(
                    "EllenoTracking",
                    "Problem creating URL query key: " + key + " value:" + value,
                    e);

        }
    }

    /**
     * These accessors give subclasses the same context and managers that this collector uses.
     */
    protected Context context() {

        return mApplicationContext;

    }

    protected EllenoDeviceSettingsManager deviceSettingsManager() {

        return mDeviceSettingsManager;

    }

    protected EllenoConfigurationManager configurationManager() {

        return mConfigurationManager;

    }

    /**
     * Empty by default; collectData calls it with each retrieved configuration before building the
     * map.
     */
    protected void didGetAdvertisingConfiguration(
            EllenoAdvertisingConfiguration advertisingConfiguration) {

    }

}
