// Stand-in for Facebook's SDK class com.facebook.CallbackManager.
//
// The stand-in's login and dialog screens are opened with startActivityForResult and answer
// through onActivityResult. What they are asked (intent action, extras):
//   login   "com.facebook.stub.LOGIN"       "permissions" (String ArrayList, asked)
//   invite  "com.facebook.stub.APP_INVITE"  "applink_url", "preview_image_url"
//   share   "com.facebook.stub.SHARE"       a link: "content_title", "content_description",
//           "content_url", "image_url"; photos: "photos" (Bundle ArrayList, each "image_url",
//           "caption", "user_generated" boolean)
// The answer: an "error" extra (String) gives onError; else RESULT_OK gives onSuccess and any
// other code onCancel. A login's RESULT_OK carries "access_token", "user_id", "name" (Strings)
// and "permissions" (String ArrayList, granted).
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;
import java.util.function.BiConsumer;
import java.util.function.Function;

public class CallbackManager {

    private final HashMap<Integer, BiConsumer<Integer, Intent>> handlers = new HashMap<>();

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    // Used by the stand-in's login and dialogs: the answer to requestCode goes to callback.
    public <T> void register(int requestCode, FacebookCallback<T> callback, Function<Intent, T> success) {
        handlers.put(requestCode, (resultCode, data) -> {
            if (data != null && data.hasExtra("error"))
                callback.onError(new FacebookException(data.getStringExtra("error")));
            else if (resultCode == Activity.RESULT_OK)
                callback.onSuccess(success.apply(data));
            else
                callback.onCancel();
        });
    }

    /**
     * Returns nothing, unlike the SDK, which reports whether the request code was handled.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (handlers.containsKey(requestCode))
            handlers.get(requestCode).accept(resultCode, data);
    }
}
