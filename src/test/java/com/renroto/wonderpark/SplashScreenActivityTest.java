/*
 * Tests how SplashScreenActivity starts MainActivity after a delay and, for installs from the
 * Amazon store, moves an old save file from external storage into the Cocos2dxPrefsFile
 * preferences. Each test launches the splash, advances the main looper's clock and reads the next
 * started intent. Migration needs READ_EXTERNAL_STORAGE; on success the id is stored under
 * "pogid", "_migration_done" is set, the old file is gone and a .data_tmp file sits beside it,
 * while a missing file leaves no marker so the next launch tries again.
 */
package com.renroto.wonderpark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.renroto.tools.XOREncryption;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {

    private Application app;
    private File saveFile;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        saveFile = new File(Environment.getExternalStorageDirectory(), ".peanuts_migration_save");
        // The flag is static and only ever set, as in one run of the app; each test is a new install.
        Field skip = SplashScreenActivity.class.getDeclaredField("skipPogIdRead");
        skip.setAccessible(true);
        // Set through reflection because the field is private; the null target works since it is
        // static.
        skip.set(null, false);
    }

    private void installFromAmazon() {
        // This installer name is what sends the splash down the migration path in these tests.
        app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.amazon.venezia");
    }

    private SharedPreferences prefs() {
        return app.getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE);
    }

    // Launches the splash and runs its delay; returns the activity started from it, or null.
    private Intent launch(ActivityController<SplashScreenActivity> splash) {
        splash.setup();
        // Three simulated seconds, enough for the delay that the first test pins between 2.9 and 3
        // seconds.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        return shadowOf(splash.get()).getNextStartedActivity();
    }

    private void assertGameStarted(SplashScreenActivity splash, Intent started) {
        // The default given here is true, so a false result proves the splash put false in the
        // intent.
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertFalse(started.getBooleanExtra(SplashScreenActivity.INTENT_EXTRA_COPPA_SHOWN, true));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void launchStartsTheGameAfterTheDelay() {
        ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class).setup();
        // At 2900 ms nothing has started and at 3000 ms the game has, so the delay lies in (2900,
        // 3000] ms.
        ShadowLooper.idleMainLooper(2900, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertGameStarted(splash.get(), shadowOf(splash.get()).getNextStartedActivity());

        // An Amazon install that was already migrated asks nothing and reads no file.
        installFromAmazon();
        prefs().edit().putString("_migration_done", "yes").putString("_migration_first_time", "yes").commit();
        splash = Robolectric.buildActivity(SplashScreenActivity.class);
        assertGameStarted(splash.get(), launch(splash));
        assertNull(shadowOf(splash.get()).getLastRequestedPermission());
    }

    @Test
    public void migrationMovesTheOldSaveIntoTheGamesPreferences() throws Exception {
        installFromAmazon();
        // Granted up front so the launch reads the file instead of asking for the permission.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);

        // No file yet: the game still starts, and the next launch tries again.
        ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class);
        assertGameStarted(splash.get(), launch(splash));
        // No marker is stored, which is what makes the next launch retry.
        assertFalse(prefs().contains("_migration_done"));

        try (FileOutputStream out = new FileOutputStream(saveFile)) {
            // The migration must undo this encryption to get back "player-4711", as asserted
            // below.
            out.write(XOREncryption.encryptDecrypt("RENROTO", "player-4711").getBytes());
        }
        splash = Robolectric.buildActivity(SplashScreenActivity.class);
        assertGameStarted(splash.get(), launch(splash));
        assertEquals("player-4711", prefs().getString("pogid", null));
        assertEquals("yes", prefs().getString("_migration_done", null));
        assertFalse(saveFile.exists());
        assertTrue(new File(saveFile.getParentFile(), ".data_tmp").exists());
    }

    @Test
    public void migrationAsksForStorageAndStartsTheGameWhenRefused() {
        installFromAmazon();
        ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class);
        // Without the permission, the first intent the splash sends is the system's permission
        // request, not the game.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, launch(splash).getAction());
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(splash.get()).getLastRequestedPermission().requestedPermissions[0]);

        // The request code is read back, not assumed, so the reply matches whatever code the
        // splash used.
        int requestCode = shadowOf(splash.get()).getLastRequestedPermission().requestCode;
        splash.get().onRequestPermissionsResult(requestCode, new String[] {Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[] {PackageManager.PERMISSION_DENIED});
        // A refusal starts the game at once, with no looper idle needed.
        assertGameStarted(splash.get(), shadowOf(splash.get()).getNextStartedActivity());
    }
}
