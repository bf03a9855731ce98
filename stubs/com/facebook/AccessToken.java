// Stand-in for Facebook's SDK class com.facebook.AccessToken.
package com.facebook;

import java.util.Set;

public class AccessToken {

    private static AccessToken current = null;

    final String token;
    private final String userId;
    private final Set<String> permissions;

    public AccessToken(String token, String userId, Set<String> permissions) {
        this.token = token;
        this.userId = userId;
        this.permissions = permissions;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    // Tells every tracker still tracking.
    public static void setCurrentAccessToken(AccessToken token) {
        AccessToken old = current;
        // Held only in memory here, unlike the SDK, which also caches the token on the device.
        current = token;
        for (AccessTokenTracker tracker : AccessTokenTracker.tracking)
            tracker.onCurrentAccessTokenChanged(old, token);
    }

    public String getUserId() {
        return userId;
    }

    public Set<String> getPermissions() {
        return permissions;
    }
}
