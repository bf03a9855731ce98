/*
 * Immutable holder for one setting, whether Facebook attribution is on. EllenoConfigurationManager
 * builds a new one on each update.
 */
package com.elleno.asotracking;

final class EllenoConfiguration {

    private final boolean mFacebookAttributionEnabled;

    EllenoConfiguration(boolean facebookAttributionEnabled) {

        mFacebookAttributionEnabled = facebookAttributionEnabled;

    }

    boolean isFacebookAttributionEnabled() { return mFacebookAttributionEnabled; }

}
