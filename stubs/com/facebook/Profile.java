// Stand-in for Facebook's SDK class com.facebook.Profile.
package com.facebook;

public class Profile {

    private static Profile current = null;

    private final String name;

    public Profile(String name) {
        this.name = name;
    }

    public static Profile getCurrentProfile() {
        return current;
    }

    // Tells every tracker still tracking.
    public static void setCurrentProfile(Profile profile) {
        Profile old = current;
        // Kept only in memory; the SDK also caches the profile.
        current = profile;
        for (ProfileTracker tracker : ProfileTracker.tracking)
            tracker.onCurrentProfileChanged(old, profile);
    }

    public String getName() {
        return name;
    }
}
