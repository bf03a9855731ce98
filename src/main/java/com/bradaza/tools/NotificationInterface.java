package com.bradaza.tools;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;

public class NotificationInterface {

    private static Context context = null;

    public static void init(Activity activity) {
        // flushAllPendingNotifications dereferences this, so init must run first.
        context = activity;
    }

    // The player is back in the game, so the notifications that the game posted are cleared.
    public static void flushAllPendingNotifications() {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // cancelAll removes only notifications that this app posted.
        manager.cancelAll();
    }
}
