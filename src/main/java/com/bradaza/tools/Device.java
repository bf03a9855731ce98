package com.bradaza.tools;

import java.io.File;

import com.renroto.wonderpark.GameApplication;

public class Device {

    // The engine's writable folder, with the Resources sub-folder that downloads are saved in.
    public static String getStoragePath() {
        // GameApplication.APP_CONTEXT is null until the application's onCreate has run.
        File dir = GameApplication.APP_CONTEXT.getFilesDir();
        // Creates the folder when it is missing; an existing folder is kept as it is.
        new File(dir, "Resources").mkdirs();
        return dir.getAbsolutePath();
    }

    public static native void sendAppClassLoaderToC(ClassLoader classLoader);
}
