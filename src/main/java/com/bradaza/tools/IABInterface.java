/*
 * Holds one billing helper for the game and tracks whether its setup has succeeded. init creates
 * the helper and clears the ready flag, startSetup runs the asynchronous setup, and
 * isInAppInterfaceReady turns true only once a successful result has come back.
 */
package com.bradaza.tools;

import com.android.vending.billing.IabHelper;

public class IABInterface {

    public static IabHelper mHelper = null;
    private static boolean ready = false;

    public static void init() {
        ready = false;
        mHelper = new IabHelper(Misc.ACTIVITY_CONTEXT);
    }

    // On Amazon installs onResume may come before the native game's initInAppBilling.
    public static void startSetup() {
        // Before init there is no helper to set up, so the call does nothing.
        if (mHelper == null)
            return;
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabHelper.IabResult result) {
                BigFatInterface.crashlyticsLog("IAB setup finished: " + result.isSuccess());
                ready = result.isSuccess();
            }
        });
    }

    public static boolean isInAppInterfaceReady() {
        return mHelper != null && ready;
    }
}
