package com.renroto.wonderpark;

/**
 * Only the listener of the games sign-in helper; the sign-in service itself is not part of this
 * program.
 */
public class GameHelper {

    /**
     * The two outcomes of a sign-in attempt; implementers must handle both.
     */
    public interface GameHelperListener {
        void onSignInFailed();

        void onSignInSucceeded();
    }
}
