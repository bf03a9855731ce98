/*
 * Static helpers the game calls: a check of which store installed the app, opening a URL through
 * the running activity, and a native callback for a finished video.
 */
package com.bradaza.tools;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.renroto.wonderpark.GameApplication;

public class Misc {

    private static final String AMAZON_INSTALLER = "com.amazon.venezia";

    // The running game activity; MainActivity sets it in onCreate.
    public static Activity ACTIVITY_CONTEXT = null;

    public static boolean isAmazonIAP() {
        String installer = GameApplication.APP_CONTEXT.getPackageManager()
                .getInstallerPackageName(GameApplication.APP_CONTEXT.getPackageName());
        // equals is called on the constant, so a null installer name gives false rather than an
        // exception.
        return AMAZON_INSTALLER.equals(installer);
    }

    public static void openUrl(String url) {
        ACTIVITY_CONTEXT.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public static native void nativeOnVideoFinished();
}
