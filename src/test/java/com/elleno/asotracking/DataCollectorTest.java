/*
 * Robolectric tests of DataCollector. Two tests collect device and app data under different
 * settings and check the map the callback receives on the main thread; one checks the event URL
 * built from collected data and an event. Inputs are set through shadows and the platform's own
 * stores: manifest meta-data for attribution, a test provider registered under the Facebook
 * authority, telephony and secure settings, and the tracking preferences file.
 */
package com.elleno.asotracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataCollectorTest {

    /** Plays the Facebook app's attribution-id provider. */
    public static class AttributionProvider extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Ignores its arguments and always answers one row with aid set to fb-1.
         */
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            MatrixCursor cursor = new MatrixCursor(new String[] { "aid" });
            cursor.addRow(new Object[] { "fb-1" });
            return cursor;
        }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    private static final String FACEBOOK = "com.facebook.katana.provider.AttributionIdProvider";
    private final Application app = RuntimeEnvironment.getApplication();
    private final TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);

    private void setAttribution(boolean enabled) {
        Bundle metaData = new Bundle();
        metaData.putBoolean(EllenoConfigurationManager.FACEBOOK_ATTRIBUTION_ENABLED, enabled);
        // Writes the meta-data straight into the package info Robolectric keeps, where a
        // getApplicationInfo call with GET_META_DATA reads it.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = metaData;
    }

    private DataCollector collector() {
        // New managers on each call, so every collect starts from fresh objects after settings
        // change.
        return new DataCollector(app, new EllenoConfigurationManager(), new EllenoDeviceSettingsManager(app));
    }

    private Map<String, String> collect() throws InterruptedException {
        final Map<String, String> result = new HashMap<>();
        // An array, so the anonymous callback can record the thread it ran on.
        final Thread[] callbackThread = { null };
        collector().collectData(new DataCollector.Callback() {
            @Override void didCollectData(Map<String, String> data) {
                callbackThread[0] = Thread.currentThread();
                result.putAll(data);
            }
        });
        // Up to 500 rounds of 10 ms, about five seconds, running main-looper tasks so the result
        // from the background gets delivered.
        for (int i = 0; i < 500 && callbackThread[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Fails if the callback never ran, since null is not the main thread, or if it ran on
        // another thread.
        assertSame(Looper.getMainLooper().getThread(), callbackThread[0]);
        return result;
    }

    @Test
    public void collectsDataOnMainThread() throws Exception {
        setAttribution(true);
        Robolectric.setupContentProvider(AttributionProvider.class, FACEBOOK);
        // The device id and the Android id get different values, so the test can tell deviceid
        // apart from udid.
        shadowOf(telephony).setDeviceId("dev-1");
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "and-1");

        Map<String, String> expected = new HashMap<>();
        expected.put("appid", "com.renroto.wonderpark");
        expected.put("deviceid", "dev-1");
        expected.put("udid", "and-1");
        expected.put("device", Build.MODEL);
        expected.put("fb_id", "fb-1");
        expected.put("app_version", "1.0");
        expected.put("app_name", "Park Game");
        expected.put("system_version", Build.VERSION.RELEASE);
        expected.put("system_name", Build.PRODUCT);
        expected.put("country", "US");
        expected.put("lang", "en");
        expected.put("timezone", TimeZone.getDefault().getDisplayName());
        // getRawOffset is in milliseconds, and dividing by 1000 gives seconds: 3600000 becomes
        // 3600.
        expected.put("gmtoffset", "" + TimeZone.getDefault().getRawOffset() / 1000);
        // Tracking is on by default, since no settings file has been written.
        expected.put("app_tracking_enabled", "1");
        // Map equality also shows that no other keys, such as deviceiddisabled or clientid, appear
        // while the settings are unset.
        assertEquals(expected, collect());
    }

    @Test
    public void settingsAttributionAndRefusedDeviceIdShapeTheData() throws Exception {
        // Attribution on but no Facebook app; device id refused by the platform.
        setAttribution(true);
        // Without the phone-state permission, the telephony call throws a SecurityException, which
        // EllenoDeviceSettingsManager.getDeviceId turns into null.
        shadowOf(telephony).setReadPhoneStatePermission(false);
        Map<String, String> data = collect();
        // No provider is registered yet, so the attribution query finds nothing and fb_id is left
        // out.
        assertFalse(data.containsKey("fb_id"));
        // assertNull passes whether deviceid is missing or present with a null value.
        assertNull(data.get("deviceid"));

        // Facebook app present but attribution off; settings written by the app.
        setAttribution(false);
        // Now the provider exists but attribution is off, so its fb-1 must not appear.
        Robolectric.setupContentProvider(AttributionProvider.class, FACEBOOK);
        // commit writes synchronously, so these values are in place before collect reads them
        // through a new manager.
        app.getSharedPreferences(EllenoDeviceSettingsManager.PREFERENCES_NAME, Context.MODE_PRIVATE).edit()
                .putBoolean("disableGetDeviceId", true).putString("clientId", "c-1")
                .putBoolean("appTrackingEnabled", false).commit();
        data = collect();
        assertFalse(data.containsKey("fb_id"));
        // With disableGetDeviceId set, the key is dropped altogether, and deviceiddisabled reports
        // 1 instead.
        assertFalse(data.containsKey("deviceid"));
        assertEquals("1", data.get("deviceiddisabled"));
        assertEquals("c-1", data.get("clientid"));
        assertEquals("0", data.get("app_tracking_enabled"));
    }

    @Test
    public void buildsEventURL() {
        Map<String, String> collected = new HashMap<>();
        collected.put("app_tracking_enabled", "1");
        collected.put("timezone", "Central European Time");
        // A client id holding & and = checks that values are URL-encoded, as %26 and %3D.
        collected.put("clientid", "a&b=c");
        collected.put("appid", "com.renroto.wonderpark");
        EllenoEvent event = new EllenoEvent(EllenoEvent.Type.PURCHASE);
        event.put(EllenoEvent.Parameter.IVALUE, "3");
        event.put(EllenoEvent.Parameter.USERNAME, "Ann Lee");
        event.setCollectedData(collected);

        // The expected URL puts the collected keys first, then event, then the event's parameters,
        // with app_tracking_enabled last; spaces are encoded as +.
        assertEquals("https://a.elleno.com/50024/android/com.renroto.wonderpark/event?appid=com.renroto.wonderpark"
                + "&clientid=a%26b%3Dc&timezone=Central+European+Time&event=Purchase&username=Ann+Lee&ivalue=3"
                + "&app_tracking_enabled=1", collector().buildURL(event).toString());
    }

}
