// Stand-in for Facebook's SDK class com.facebook.AccessTokenTracker.
package com.facebook;

import java.util.ArrayList;

public abstract class AccessTokenTracker {

    static final ArrayList<AccessTokenTracker> tracking = new ArrayList<>();

    /**
     * No startTracking here, so a stopped tracker stays stopped.
     */
    public AccessTokenTracker() {
        tracking.add(this);
    }

    protected abstract void onCurrentAccessTokenChanged(AccessToken oldToken, AccessToken newToken);

    public void stopTracking() {
        tracking.remove(this);
    }
}
