// Stand-in for Facebook's SDK class com.facebook.ProfileTracker.
package com.facebook;

import java.util.ArrayList;

public abstract class ProfileTracker {

    static final ArrayList<ProfileTracker> tracking = new ArrayList<>();

    /**
     * No startTracking here; stopping is final.
     */
    public ProfileTracker() {
        tracking.add(this);
    }

    protected abstract void onCurrentProfileChanged(Profile oldProfile, Profile newProfile);

    public void stopTracking() {
        tracking.remove(this);
    }
}
