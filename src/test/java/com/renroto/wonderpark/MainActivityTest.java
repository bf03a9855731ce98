/*
 * Drives MainActivity through its lifecycle under Robolectric, with Misc.nativeOnVideoFinished and
 * Device.sendAppClassLoaderToC replaced by shadows that append to nativeCalls. Each test builds
 * the activity from the intent the splash screen would send, then checks one behavior: the
 * starting view tree, runnables held for the GL thread while the activity is not running, the
 * intro video's scaling, fade-out and report to the game, billing setup by installer, and clearing
 * of notifications on resume. nativeCalls and MainActivity's static flags outlive a test, so setUp
 * resets the list and sRunning.
 */
package com.renroto.wonderpark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import com.bradaza.tools.Device;
import com.bradaza.tools.IABInterface;
import com.bradaza.tools.Misc;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.cocos2dx.lib.Cocos2dxHandler;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {MainActivityTest.ShadowMisc.class, MainActivityTest.ShadowDevice.class})
public class MainActivityTest {

    // The native game's side, which is not built here: records what reaches it.
    static final List<String> nativeCalls = new ArrayList<>();

    @Implements(Misc.class)
    public static class ShadowMisc {
        @Implementation
        public static void nativeOnVideoFinished() { nativeCalls.add("videoFinished"); }
    }

    @Implements(Device.class)
    public static class ShadowDevice {
        @Implementation
        public static void sendAppClassLoaderToC(ClassLoader loader) { nativeCalls.add("classLoader " + loader); }
    }

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        nativeCalls.clear();
        // A new process: the last test's activity may not have paused.
        MainActivity.sRunning = false;
    }

    // Builds, without starting, a controller whose intent has the COPPA-shown extra set to false,
    // as the splash passes it; each call yields a new activity.
    private ActivityController<MainActivity> fromSplash() {
        Intent intent = new Intent(app, MainActivity.class).putExtra(SplashScreenActivity.INTENT_EXTRA_COPPA_SHOWN, false);
        return Robolectric.buildActivity(MainActivity.class, intent);
    }

    private void idle() {
        // Runs the main looper's tasks that are due now without moving the clock, so delayed posts
        // stay pending.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void gameStartShowsTheEngineViewWithTheVideoOverlayAbove() {
        MainActivity activity = fromSplash().setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Later children draw on top, so the focusable engine view at index 0 lies under the video
        // layout at index 1.
        assertEquals(2, content.getChildCount());
        assertTrue(content.getChildAt(0).isFocusable());
        assertEquals(R.id.videoLayout, content.getChildAt(1).getId());
        assertTrue(content.getChildAt(1).findViewById(R.id.introVideo) instanceof TextureView);
        assertSame(activity, Misc.ACTIVITY_CONTEXT);
        assertSame(activity, Cocos2dxHandler.ACTIVITY_CONTEXT);
        // The class-loader call must be the first native call made during setup.
        assertEquals("classLoader " + app.getClassLoader(), nativeCalls.get(0));
    }

    @Test
    public void glThreadRunnablesWaitWhileTheActivityIsNotRunning() {
        // Created and started but not resumed, so runnables posted now must wait.
        ActivityController<MainActivity> controller = fromSplash().create().start();
        MainActivity activity = controller.get();
        List<String> ran = new ArrayList<>();
        activity.runOnGLThread(() -> ran.add("first"));
        activity.runOnGLThread(() -> ran.add("second"));
        idle();
        assertEquals(2, MainActivity.runnables.size());
        assertTrue(ran.isEmpty());

        // Resuming flushes the queue in the order the runnables were posted.
        controller.resume();
        idle();
        assertEquals(List.of("first", "second"), ran);
        assertTrue(MainActivity.runnables.isEmpty());

        activity.runOnGLThread(() -> ran.add("running"));
        assertTrue(MainActivity.runnables.isEmpty());
        controller.pause();
        activity.runOnGLThread(() -> ran.add("paused"));
        idle();
        // The runnable posted while running was not queued and still runs after the pause; only
        // the one posted after the pause is held back.
        assertEquals(List.of("first", "second", "running"), ran);
        assertEquals(1, MainActivity.runnables.size());
    }

    private MainActivity startVideo(ActivityController<MainActivity> controller) {
        // Every source reports a 2000 ms duration with no preparation delay, which fixes when
        // completion fires.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        MainActivity activity = controller.setup().get();
        // Calls the TextureView callback by hand, as the view would once its surface is ready.
        activity.onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 180);
        // The shadow has no setter for the video's size, which a real player reads from the file.
        ShadowMediaPlayer player = shadowOf((MediaPlayer) ReflectionHelpers.getField(activity, "mMediaPlayer"));
        ReflectionHelpers.setField(player, "videoWidth", 160);
        ReflectionHelpers.setField(player, "videoHeight", 90);
        activity.playVideo();
        idle();
        assertTrue(MainActivity.sVideoRunning);
        return activity;
    }

    @Test
    public void introVideoPlaysThenFadesOutAndTellsTheGame() {
        MainActivity activity = startVideo(fromSplash());
        View layout = activity.findViewById(R.id.videoLayout);
        assertEquals(View.VISIBLE, layout.getVisibility());
        // A 16:9 video on a taller screen fills its height: the view is stretched across.
        TextureView video = activity.findViewById(R.id.introVideo);
        int screenHeight = activity.getWindowManager().getCurrentWindowMetrics().getBounds().height();
        // The video is scaled to the screen height and stretched sideways: with a 1920-high
        // screen, 1920 / 90 = 21.33 and (int) (160 * 21.33) = 3413, which divided by the view's
        // width gives scaleX, checked to within 0.001.
        assertEquals((int) (160 * (screenHeight / 90f)) / (float) video.getWidth(), video.getScaleX(), 0.001);
        assertEquals(1f, video.getScaleY(), 0);

        // The first 2000 ms reach the video's end; the next 1000 ms let the fade-out finish.
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        assertEquals(View.GONE, layout.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.introVideo).getVisibility());
        assertTrue(((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0).hasFocus());
        // Index 0 holds the class-loader call, so everything after it must be exactly one
        // video-finished call.
        assertEquals(List.of("videoFinished"), nativeCalls.subList(1, nativeCalls.size()));
        assertFalse(MainActivity.sVideoRunning);
        // A released ShadowMediaPlayer reports END.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf((MediaPlayer) ReflectionHelpers.getField(activity, "mMediaPlayer")).getState());
    }

    @Test
    public void pausingDuringTheIntroVideoFadesItOut() {
        ActivityController<MainActivity> controller = fromSplash();
        MainActivity activity = startVideo(controller);
        controller.pause();
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        assertEquals(View.GONE, activity.findViewById(R.id.videoLayout).getVisibility());
        assertFalse(MainActivity.sVideoRunning);
        // Leaving the screen takes the video's surface; its player goes with it.
        MediaPlayer player = ReflectionHelpers.getField(activity, "mMediaPlayer");
        activity.onSurfaceTextureDestroyed(null);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        // The game hears of it once it runs again.
        assertEquals(1, nativeCalls.size());
        controller.resume();
        idle();
        assertEquals("videoFinished", nativeCalls.get(1));
    }

    @Test
    public void inAppBillingIsSetUpAtOnceOnGooglePlayAndAtResumeOnAmazon() {
        ActivityController<MainActivity> controller = fromSplash().setup();
        MainActivity.initInAppBilling();
        // The IabHelper in this program answers setup at once with success, so readiness can be
        // checked without idling.
        assertTrue(IABInterface.isInAppInterfaceReady());
        controller.pause().stop().destroy();
        assertNull(IABInterface.mHelper);
        assertFalse(IABInterface.isInAppInterfaceReady());

        // With Amazon as installer, a new activity leaves billing setup to onResume, so
        // initInAppBilling alone does not make it ready.
        app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.amazon.venezia");
        controller = fromSplash().setup();
        MainActivity.initInAppBilling();
        assertFalse(IABInterface.isInAppInterfaceReady());
        controller.pause().resume();
        assertTrue(IABInterface.isInAppInterfaceReady());
        controller.pause().stop().destroy();
    }

    @Test
    public void resumingClearsTheGamesNotifications() {
        ActivityController<MainActivity> controller = fromSplash().setup();
        controller.pause();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posted after the pause, so the clearing seen next comes from onResume, not from setup.
        manager.notify(7, new Notification.Builder(app, "game").setContentTitle("Come back").build());
        assertEquals(1, shadowOf(manager).size());
        controller.resume();
        assertEquals(0, shadowOf(manager).size());
    }
}
