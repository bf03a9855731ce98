// Stand-in for Facebook's SDK class com.facebook.share.Sharer.
package com.facebook.share;

public interface Sharer {

    /**
     * Empty; the SDK's Result carries the post id.
     */
    class Result {
    }
}
