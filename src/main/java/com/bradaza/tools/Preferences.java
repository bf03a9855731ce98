package com.bradaza.tools;

import android.content.Context;
import android.content.SharedPreferences;

import com.renroto.wonderpark.GameApplication;

/**
 * Keys in the engine's own user defaults file, so the native game reads what is saved here.
 */
public class Preferences {

    /**
     * The native game reads this same file, so renaming it hides every saved value from the game.
     */
    private static final String PREFS_NAME = "Cocos2dxPrefsFile";

    private static SharedPreferences prefs() {
        // Looked up on each call; Android hands back one shared instance per file name.
        return GameApplication.APP_CONTEXT.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static boolean inPreferences(String key) {
        return prefs().contains(key);
    }

    // commitNow writes at once; otherwise the write is applied in the background.
    public static void saveInPreferences(String key, String value, boolean commitNow) {
        SharedPreferences.Editor editor = prefs().edit().putString(key, value);
        if (commitNow)
            editor.commit();
        else
            editor.apply();
    }
}
