// Stand-in for the in-app billing helper (in the shape of Google's IabHelper): the store's billing
// service is not part of this program. It answers unpaid: setup succeeds with nothing bought.
package com.android.vending.billing;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class IabHelper {

    public static final int BILLING_RESPONSE_RESULT_OK = 0;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public static class IabResult {
        private final int mResponse;

        public IabResult(int response) {
            mResponse = response;
        }

        public boolean isSuccess() {
            return mResponse == BILLING_RESPONSE_RESULT_OK;
        }
    }

    // The store's service would be bound through this context; there is none to bind here.
    public IabHelper(Context context) {
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        // Reports success at once; Google's IabHelper first binds the billing service.
        listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK));
    }

    // No purchase is ever started here, so no result belongs to this helper.
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void disposeWhenFinished() {
        Log.d("IabHelper", "disposed");
    }
}
