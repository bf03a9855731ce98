/*
 * Hosts the Cocos2d-x game: it loads the native library, registers itself with the helper
 * singletons and lays a full-screen TextureView over the game for an intro video. Once the view's
 * surface exists, onSurfaceTextureAvailable binds a MediaPlayer to it, and playVideo relies on
 * that player. The video ends when playback completes or the activity pauses; disableVideo then
 * fades the view, and hideVideo removes the overlay and tells native code on the GL thread.
 * GL-thread work is queued in runnables while sRunning is false and flushed in onResume, which
 * sets sRunning before dispatching.
 */
package com.renroto.wonderpark;

import android.animation.Animator;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.bradaza.lib.android.facebook.FacebookInterface;
import com.bradaza.tools.BigFatInterface;
import com.bradaza.tools.Device;
import com.bradaza.tools.IABInterface;
import com.bradaza.tools.Misc;
import com.bradaza.tools.NotificationInterface;
import com.loadLib.libLoader;
import com.renroto.tools.VideoInterface;

import java.util.ArrayList;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHandler;

public class MainActivity extends Cocos2dxActivity implements GameHelper.GameHelperListener, TextureView.SurfaceTextureListener {

    /**
     * True only between onResume and the next onPause or onStop; runOnGLThread forwards work only
     * while it is set.
     */
    static public boolean sRunning = false;

    /**
     * Created in onSurfaceTextureAvailable, so it stays null until the TextureView's surface
     * exists.
     */
    private MediaPlayer mMediaPlayer = null;
    private Surface mSurface = null;
    private VideoInterface _videoInterface = null;
    /**
     * Real display size including system bars, taken with getRealMetrics; used to choose the intro
     * video's scale.
     */
    private static Point screenSize;
    /**
     * Runnables held back while the activity is not running; onResume hands them to the GL thread
     * in insertion order.
     */
    public static ArrayList<Runnable> runnables;
    /**
     * Request code of the most recent onActivityResult, stored before the result is forwarded.
     */
    public static int requestCode;
    /**
     * Set by playVideo to block a second start, and cleared by hideVideo; disableVideo only fades
     * while it is true.
     */
    public static boolean sVideoRunning;
    private static boolean sShowSplash = false;
    private TextureView introVideo;

    protected void setFullscreen() {
        try {
            // Immersive sticky mode hides the status and navigation bars, and the layout flags
            // keep content sized to the full screen when the bars reappear.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void onNewIntent() {
        Log.d("SingleTop", "SingleTop " + "MainActivity this = '" + this.toString() + "'");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate, ahead of any base-class setup.
        libLoader.loadLib();
        super.onCreate(savedInstanceState);
        // keep the virtual keyboard hidden and resize the window when it shows
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Created before anything can call runOnGLThread, so early work has a queue to wait in.
        runnables = new ArrayList<Runnable>();
        // onResume dispatches queued work through this reference, so it must be this activity for
        // the overridden runOnGLThread to apply.
        Misc.ACTIVITY_CONTEXT    = this;
        Cocos2dxHandler.ACTIVITY_CONTEXT = this;
        BigFatInterface.init();
        BigFatInterface.initHelpShift();
        NotificationInterface.init(this);
        getWindow().getDecorView().setKeepScreenOn(true);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        screenSize = new Point(dm.widthPixels, dm.heightPixels);
        // Added on top of the base content, so the video covers the game view until
        // removeVideoLayout hides it.
        addContentView(getLayoutInflater().inflate(R.layout.video_layout, null), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        introVideo = findViewById(R.id.introVideo);
        introVideo.setSurfaceTextureListener(this);
        FacebookInterface.onCreate();

        VideoInterface.onCreate(this);
    }

    public static void initInAppBilling(){
        IABInterface.init();

        if(Misc.isAmazonIAP()) //IAB is handled on an Async manner on Amazon, so this gets done on onResume
            return;

        BigFatInterface.crashlyticsLog("onCreate, calling IABInterface start setup");
        IABInterface.startSetup();
    }

    public void playVideo() {

        if(sVideoRunning == true)
            return;

        sVideoRunning = true;
        try {
            // Goes through the overridden getResources, so the raw resource comes from
            // BigFatInterface's wrapped Resources.
            AssetFileDescriptor afd = getResources().openRawResourceFd(R.raw.intro);
            mMediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            afd.close();
            // Preparation finishes asynchronously; scaling and start happen in the prepared
            // listener below.
            mMediaPlayer.prepareAsync();
            mMediaPlayer.setLooping(false);

            mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    int vw = mp.getVideoWidth();
                    int vh = mp.getVideoHeight();
                    int w = screenSize.x;
                    int h = screenSize.y;

                    // x is the video height once scaled to the screen width, and y is the video
                    // width once scaled to the screen height; one of them overflows the screen and
                    // that axis is stretched so the video covers it and is cropped.
                    int x = (int)(vh * ((float)w / (float)vw));
                    int y = (int)(vw * ((float)h / (float)vh));

                    // Example: a 2340x1080 screen and a 1920x1080 video give x=1316 and y=1920;
                    // 1316 is not below 1080, but 1920 is below 2340, so scaleY becomes
                    // 1316/viewHeight, about 1.22 for a 1080-high view, cropping top and bottom.
                    if(x < h) { //fits height
                        float scale = (float)y / (float)introVideo.getWidth();
                        introVideo.setScaleX(scale);
                    } else if(y < w) { // fits width
                        float scale = (float)x / (float)introVideo.getHeight();
                        introVideo.setScaleY(scale);
                    }

                    mp.start();
                }
            });

            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    // The player is released here, before the fade, since playback has ended.
                    mediaPlayer.release();
                    disableVideo();
                }
            });

        } catch (Exception e) {
            Log.e("INTRO_VIDEO", "Something went wrong: " + e.getMessage());
        }

    }

    private void disableVideo() {

        if(sVideoRunning == true)
            introVideo.animate().alpha(0).setDuration(1000).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    hideVideo();
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                    hideVideo();
                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            }).start();
    }

    private void hideVideo() {
        removeVideoLayout();
        // Returns input focus to the game view now that the overlay is gone.
        mGLSurfaceView.requestFocus();
        // If the activity is paused, this is queued and only reaches native code after the next
        // onResume.
        runOnGLThread(new Runnable() {
            @Override
            public void run() {
            Misc.nativeOnVideoFinished();
            }
        });
        sVideoRunning = false;
    }

    public void removeVideoLayout() {

        introVideo.setVisibility(View.GONE);
        findViewById(R.id.videoLayout).setVisibility(View.GONE);
    }


    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        // The Surface and player live only as long as the texture; onSurfaceTextureDestroyed
        // releases both.
        mSurface = new Surface(surfaceTexture);
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setSurface(mSurface);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        mMediaPlayer.release();
        mSurface.release();
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

    }

    @Override
    public Resources getResources(){  return BigFatInterface.getResources(super.getResources()); }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        // The system can clear the immersive flags when focus is lost, so they are applied again
        // whenever focus returns.
        if (hasFocus)
            setFullscreen();
    }

    @Override
    protected void onPause() {
        super.onPause();
        sRunning = false;
        BigFatInterface.onPause();
        FacebookInterface.onPause();
        VideoInterface.onPause();
        // Pausing during the intro ends it instead of resuming it later.
        disableVideo();
        BigFatInterface.crashlyticsLog("onPause");
    }

    @Override
    protected void onStart() {
        super.onStart();
        Device.sendAppClassLoaderToC(GameApplication.APP_CONTEXT.getClassLoader());
        BigFatInterface.onStart();
        setFullscreen();
        BigFatInterface.crashlyticsLog("onStart");
    }

    @Override
    protected void onStop() {
        super.onStop();
        sRunning = false;
        BigFatInterface.onStop();
        BigFatInterface.crashlyticsLog("onStop");
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        setFullscreen();
        // Keeps the video overlay hidden when the activity comes back from being stopped.
        removeVideoLayout();
        BigFatInterface.crashlyticsLog("onRestart");
    }


    @Override
    protected void onResume() {
        super.onResume();
        BigFatInterface.onResume();
        BigFatInterface.crashlyticsLog("onResume");
        FacebookInterface.onResume();
        VideoInterface.onResume();
        // Must be set before the flush below; otherwise each dispatched runnable would go back
        // into the queue.
        sRunning = true;

        NotificationInterface.flushAllPendingNotifications();

        boolean isIAPReady = IABInterface.isInAppInterfaceReady();
        BigFatInterface.crashlyticsLog("isInAppInterfaceReady?" + isIAPReady);

        if(Misc.isAmazonIAP()) {
            BigFatInterface.crashlyticsLog("onResume, calling IABInterface start setup");
            IABInterface.startSetup();
        }

        setFullscreen();
        // The copy is dispatched after the shared list is cleared, so the loop does not walk a
        // list that calls can change.
        ArrayList<Runnable> copy = (ArrayList<Runnable>)runnables.clone();
        runnables.clear();
        for (int i = 0; i < copy.size(); i++) {
            ((Cocos2dxActivity)Misc.ACTIVITY_CONTEXT).runOnGLThread(copy.get(i));
        }
        copy.clear();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        FacebookInterface.onDestroy();
        if (IABInterface.mHelper != null)
        {
            IABInterface.mHelper.disposeWhenFinished();
            // Nulled so onActivityResult skips the disposed helper.
            IABInterface.mHelper = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        MainActivity.requestCode = requestCode;
        FacebookInterface.onActivityResult(requestCode, resultCode, data);

        if (IABInterface.mHelper == null)
        {
            return;
        }
        IABInterface.mHelper.handleActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void runOnGLThread(Runnable r) {
        // While not running, work waits in runnables until onResume dispatches it.
        if (sRunning)
            super.runOnGLThread(r);
        else
            runnables.add(r);
    }

    @Override
    public void setContentView(int layoutResID)
    {
        super.setContentView(layoutResID);
        BigFatInterface.setContentView(layoutResID);
    }


    @Override
    public void onSignInFailed() {
    }

    @Override
    public void onSignInSucceeded() {
    }
}
