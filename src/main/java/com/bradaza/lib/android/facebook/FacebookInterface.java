/*
 * Connects native game code to the Facebook Android SDK. Native code calls the public static
 * methods, and most of them post their work to the UI thread through Misc.ACTIVITY_CONTEXT. SDK
 * callbacks and Graph request completions update shared static state (token, profile, friends
 * table) and send result codes back through the DidFinish methods, which run the native methods on
 * the GL thread. onCreate resets state and starts the SDK, and initInterface then builds the
 * callback manager, dialogs and trackers. onActivityResult must forward activity results so the
 * login and dialog callbacks fire.
 */
package com.bradaza.lib.android.facebook;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.bradaza.tools.BigFatInterface;
import com.bradaza.tools.Misc;
import com.facebook.AccessToken;
import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.ShareDialog;
import com.renroto.wonderpark.MainActivity;

import java.util.Arrays;
import java.util.Hashtable;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookInterface
{

    /******************************************************
     *
     * Members/Variables
     *
     ******************************************************/

    static CallbackManager         callbackManager        = null;
    static AppInviteDialog         inviteDialog           = null;
    static ShareDialog             shareDialog            = null;
    static ProfileTracker          profileTracker         = null;
    static AccessTokenTracker      accessTokenTracker     = null;

    /**
     * Cached copies of the SDK's current token and profile; a non-null accessToken is what
     * isLoggedIn treats as being logged in.
     */
    static AccessToken             accessToken            = null;
    static Profile                 profile                = null;

    /**
     * Set by initialize and cleared only by a full reset; initInterface reads it to decide whether
     * to tear down first.
     */
    static boolean                 initialized            = false;
    /**
     * Maps friend id to name, filled page by page by requestFriendsInfo and flattened by
     * getFriendList; a repeated id overwrites the earlier name.
     */
    static Hashtable<String,String> friendsTable           = null;

    // Login result codes passed to native code
    static public final int FBLoginFailed = 0;
    static public final int FBLoginCancelled = 1;
    static public final int FBLoginSuccessful = 2;

    // Share result codes passed to native code
    static public final int FBShareCompleted = 0;
    /**
     * These share codes are also reused for app invite results, through
     * facebookInviteFriendsDidFinish.
     */
    static public final int FBShareCancelled = 1;
    static public final int FBShareFailed = 2;

    // Like check result codes passed to native code
    static public final int FBLikeCheckFound = 0;
    static public final int FBLikeCheckNotFound = 1;
    static public final int FBLikeCheckFailed = 2;

    /******************************************************
     *
     * Methods
     *
     ******************************************************/

    public static void onCreate()
    {
        // The full reset runs before sdkInitialize, so state left in these static fields from an
        // earlier run is dropped; onCreate does not register any callbacks, which waits for
        // initInterface.
        reset(true);
        FacebookSdk.sdkInitialize(Misc.ACTIVITY_CONTEXT);

    }

    public static void initialize()
    {
        // All three registrations below share this one manager, so results reach them only through
        // onActivityResult forwarding into it.
        callbackManager = CallbackManager.Factory.create();

        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>()
                {
                    @Override
                    public void onSuccess(LoginResult loginResult)
                    {
                        // The token is re-read from the SDK instead of being taken from
                        // loginResult.
                        accessToken = AccessToken.getCurrentAccessToken();
                        // Profile may be null if it wasn't downloaded at this point.
                        profile = Profile.getCurrentProfile();

                        // Fire off a message to the engine
                        facebookLoginDidFinish(FBLoginSuccessful);
                    }

                    @Override
                    public void onCancel()
                    {
                        // Fire off a message to the engine
                        facebookLoginDidFinish(FBLoginCancelled);
                    }

                    @Override
                    public void onError(FacebookException exception)
                    {
                        // Fire off a message to the engine
                        facebookLoginDidFinish(FBLoginFailed);
                    }
                });

        // Both dialogs are built with Misc.ACTIVITY_CONTEXT as it is at this moment.
        inviteDialog = new AppInviteDialog(Misc.ACTIVITY_CONTEXT);
        inviteDialog.registerCallback(callbackManager,
                new FacebookCallback<AppInviteDialog.Result>()
                {
                    @Override
                    public void onSuccess(AppInviteDialog.Result result)
                    {
                        facebookInviteFriendsDidFinish(FBShareCompleted);
                    }

                    @Override
                    public void onCancel()
                    {
                        facebookInviteFriendsDidFinish(FBShareCancelled);
                    }

                    @Override
                    public void onError(FacebookException exception)
                    {
                        facebookInviteFriendsDidFinish(FBShareFailed);
                    }

                });

        shareDialog = new ShareDialog(Misc.ACTIVITY_CONTEXT);
        shareDialog.registerCallback(callbackManager,
                new FacebookCallback<Sharer.Result>()
                {
                    @Override
                    public void onSuccess(Sharer.Result result)
                    {
                        facebookShareDidFinish(FBShareCompleted);
                    }

                    @Override
                    public void onCancel()
                    {
                        facebookShareDidFinish(FBShareCancelled);
                    }

                    @Override
                    public void onError(FacebookException exception)
                    {
                        facebookShareDidFinish(FBShareFailed);
                    }

                });

        // Creating a tracker starts it tracking at once; reset and onDestroy are what stop them.
        profileTracker = new ProfileTracker()
                    {
                        @Override
                        protected void onCurrentProfileChanged(Profile oldProfile, Profile newProfile)
                        {
                            profile = newProfile;

                            // profile may become null when a user logs out. We only want
                            // to tell the native world when we actually have a profile.
                            if (profile != null)
                                facebookProfileDidBecomeAvailable();
                        }
                    };

        accessTokenTracker = new AccessTokenTracker()
                        {
                            @Override
                            protected void onCurrentAccessTokenChanged(AccessToken oldToken, AccessToken newToken)
                            {
                                // Reads the SDK's current token rather than newToken; after a
                                // logout this becomes null, which makes isLoggedIn false.
                                accessToken = AccessToken.getCurrentAccessToken();
                            }
                        };

        // Seeds the cache from any session the SDK already restored, so a user logged in on an
        // earlier launch counts as logged in without a new login.
        accessToken = AccessToken.getCurrentAccessToken();
        profile = Profile.getCurrentProfile();

        initialized = true;
    }

    /**
     * With fullReset false (used by logout) only the session data and the friends table are
     * cleared. With true it also drops the callback manager, dialogs and trackers and clears
     * initialized, after which initialize must run again before login, invite or share results can
     * arrive.
     */
    public static void reset(boolean fullReset)
    {
        accessToken = null;
        profile = null;

        if (friendsTable != null)
            friendsTable.clear();

        // A fresh table is created on every call, which also covers the first call, when
        // friendsTable is still null.
        friendsTable = new Hashtable<>();

        if (!fullReset)
            return;

        initialized = false;
        callbackManager = null;
        inviteDialog = null;
        shareDialog = null;

        if (profileTracker != null)
        {
            profileTracker.stopTracking();
            profileTracker = null;
        }

        if (accessTokenTracker != null)
        {
            accessTokenTracker.stopTracking();
            accessTokenTracker = null;
        }
    }

    /**
     * App event logging is switched on and off in step with the activity's resume and pause.
     */
    public static void onResume()
    {
        AppEventsLogger.activateApp(Misc.ACTIVITY_CONTEXT.getApplication());
    }

    public static void onPause()
    {
        AppEventsLogger.deactivateApp(Misc.ACTIVITY_CONTEXT);
    }

    /**
     * Stops the trackers but keeps their references and the initialized flag, so a later
     * initInterface still does a full reset before rebuilding.
     */
    public static void onDestroy()
    {
        if (profileTracker != null)
            profileTracker.stopTracking();

        if (accessTokenTracker != null)
            accessTokenTracker.stopTracking();
    }

    /**
     * Without this forwarding the login, invite and share callbacks registered in initialize never
     * fire; a result arriving before initialize has run is dropped.
     */
    public static void onActivityResult(final int requestCode, final int resultCode, final Intent data)
    {
        if (FacebookInterface.callbackManager != null)
            FacebookInterface.callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /******************************************************
     *
     * Private Methods
     *
     ******************************************************/

    private static void requestProfilePictureUrl(final String userId, final int width, final int height, final boolean callDelegate)
    {
        // With redirect false, the Graph picture edge answers with JSON whose data.url holds the
        // image address rather than the image itself. That address is then handed to a
        // DownloadImageTask, which downloads it and saves the image. For example, userId 42
        // requests /42/picture.
        String requestString = "/" + userId + "/picture";

        Bundle parameters = new Bundle();
        parameters.putString("fields", "url");
        parameters.putBoolean("redirect", false);
        parameters.putString("type", "normal");
        parameters.putInt("width", width);
        parameters.putInt("height", height);

        GraphRequest request = new GraphRequest(  accessToken,
                                                  requestString,
                                                  parameters,
                                                  HttpMethod.GET,
                                                  new GraphRequest.Callback()
                                                  {
                                                      @Override
                                                      public void onCompleted(GraphResponse response)
                                                      {
                                                          // Each failure path reports false only when
                                                          // callDelegate is set, matching DownloadImageTask,
                                                          // so a request made with callDelegate false produces
                                                          // no notification either way.
                                                          if (response.getError() != null)
                                                          {
                                                              if (callDelegate)
                                                                  FacebookInterface.facebookProfilePictureDidFinishDownloading(userId, false);
                                                              return;
                                                          }

                                                          JSONObject jsonResult = response.getJSONObject();

                                                          try
                                                          {
                                                              if (jsonResult != null)
                                                              {
                                                                  JSONObject jsonImage = jsonResult.getJSONObject("data");
                                                                  String    url = jsonImage.getString("url");
                                                                  // Both the image download and the file save happen
                                                                  // inside the task; this callback returns straight
                                                                  // after starting it.
                                                                  new DownloadImageTask(userId, width, height, callDelegate).execute(url);
                                                              }
                                                              else if(callDelegate)
                                                                  FacebookInterface.facebookProfilePictureDidFinishDownloading(userId, false);
                                                          }
                                                          catch (JSONException e)
                                                          {
                                                              if (callDelegate)
                                                                  FacebookInterface.facebookProfilePictureDidFinishDownloading(userId, false);
                                                          }
                                                      }
                                                  });

        request.executeAsync();
    }

    /**
     * Pages through the friend list. Each page adds its entries to friendsTable. A full page
     * (exactly limit items) requests the next page at offset + limit, while a shorter page ends
     * with a success notification. For example, limit 25 with 60 friends requests offsets 0, 25
     * and 50, getting 25, 25 and 10 entries. With exactly 50 friends, a third, empty page at
     * offset 50 ends it.
     */
    private static void requestFriendsInfo(final int offset, final int limit)
    {
        GraphRequest request = GraphRequest.newMyFriendsRequest(accessToken, new GraphRequest.GraphJSONArrayCallback()
        {
            @Override
            public void onCompleted(JSONArray array, GraphResponse response)
            {
                if (response.getError() != null)
                {
                    FacebookInterface.facebookFriendListDidFinishDownloading(false);
                    return;
                }

                try
                {
                    for (int i = 0; i < array.length(); i++)
                    {
                        JSONObject jsonFriend = array.getJSONObject(i);
                        String id = jsonFriend.getString("id");
                        String name = jsonFriend.getString("name");

                        friendsTable.put(id, name);
                    }

                    if (array.length() == limit)
                        requestFriendsInfo(offset + limit, limit);  // Request more friends
                    else
                        FacebookInterface.facebookFriendListDidFinishDownloading(true); // Call function when done getting all friends
                }
                catch (Exception ex)
                {
                    // A parse failure is logged to Crashlytics and reported as false; entries
                    // added before the failure stay in friendsTable.
                    BigFatInterface.crashlyticsLogException(ex);
                    FacebookInterface.facebookFriendListDidFinishDownloading(false);
                }
            }
        });

        // Offset and limit go out as query parameters and select which page of friends the request
        // returns.
        Bundle parameters = new Bundle();
        parameters.putInt("offset", offset);
        parameters.putInt("limit", limit);

        request.setParameters(parameters);

        request.executeAsync();
    }

    /**
     * Asks /me/likes/<pageId>; a non-empty data array means the user likes that page. For example,
     * pageId 123 requests /me/likes/123, and one returned entry gives FBLikeCheckFound while an
     * empty array gives FBLikeCheckNotFound.
     */
    private static void requestLikes( final String pageId)
    {
        String requestString = "/me/likes/" +  pageId;

        GraphRequest request = new GraphRequest(accessToken, requestString, null, HttpMethod.GET, new GraphRequest.Callback(){
            @Override
            public void onCompleted(GraphResponse response)
            {
                if(response.getError() != null)
                {
                    FacebookInterface.facebookLikeCheckDidFinish(FBLikeCheckFailed);
                    return;
                }

                JSONObject jsonResult = response.getJSONObject();
                try
                {
                    JSONArray data = jsonResult.getJSONArray("data");
                    if( data.length() > 0)
                    {
                        FacebookInterface.facebookLikeCheckDidFinish(FBLikeCheckFound);
                    }
                    else
                    {
                        FacebookInterface.facebookLikeCheckDidFinish(FBLikeCheckNotFound);
                    }

                }
                catch ( JSONException e )
                {
                    FacebookInterface.facebookLikeCheckDidFinish(FBLikeCheckFailed);
                }
            }
        });

        request.executeAsync();
    }

    /******************************************************
     *
     * Public Functions
     *
     ******************************************************/

    public static void initInterface()
    {
        // Tearing down first means a second call replaces the callback manager, dialogs and
        // trackers rather than adding another set.
        if (initialized == true)
            reset(true);

        initialize();
    }

    /**
     * The outcome arrives later as an FBLogin code through the callback registered in initialize,
     * so initInterface and onActivityResult forwarding must be in place for native code to hear
     * back.
     */
    public static void login( final String[] perms )
    {
        Misc.ACTIVITY_CONTEXT.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                LoginManager.getInstance().logInWithReadPermissions(Misc.ACTIVITY_CONTEXT, Arrays.asList(perms));
            }
        });
    }

    public static void logout()
    {
        // The cached token, profile and friends are cleared at once, so isLoggedIn is false even
        // before the SDK logout runs on the UI thread.
        reset(false);

        Misc.ACTIVITY_CONTEXT.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                LoginManager.getInstance().logOut();
            }
        });
    }

    public static boolean isLoggedIn()
    {
        return (accessToken != null);
    }

    /**
     * Checks only the permissions granted on the cached token, and returns false whenever no token
     * is cached.
     */
    public static boolean hasPermission(String permission)
    {
        if(isLoggedIn())
        {
            return accessToken.getPermissions().contains(permission);
        }

        return false;
    }

    /**
     * Native code gets an empty string rather than null when no token is cached.
     */
    public static String getUserId()
    {
        if (isLoggedIn() == true)
            return accessToken.getUserId();

        return "";
    }

    /**
     * Empty until a profile is known; a successful login may leave profile null until the profile
     * tracker fills it in.
     */
    public static String getUserName()
    {
        String name = "";
        if( profile != null)
        {
            name = profile.getName();
        }
        return name;
    }

    public static void inviteFriend(final String appLinkUrl, final String previewImageUrl)
    {
        Misc.ACTIVITY_CONTEXT.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {

                // When the dialog cannot be shown, or initialize has not run, nothing is shown and
                // no invite result is sent.
                if (AppInviteDialog.canShow() && inviteDialog != null)
                {
                    AppInviteContent content = new AppInviteContent.Builder()
                            .setApplinkUrl(appLinkUrl)
                            .setPreviewImageUrl(previewImageUrl)
                            .build();

                    inviteDialog.show(content);
                }
            }
        });
    }

    /**
     * The outcome comes back as an FBLikeCheck code through facebookLikeCheckDidFinish on the GL
     * thread.
     */
    public static void checkLikes(final String facebookPageId)
    {
        Misc.ACTIVITY_CONTEXT.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                requestLikes(facebookPageId);
            }
        });
    }

    public static void shareLink(final String title, final String description, final String contentURL, final String imageURL)
    {
        Misc.ACTIVITY_CONTEXT.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {

                // When the link dialog cannot be shown, or initialize has not run, nothing is
                // shown and no share result is sent.
                if (ShareDialog.canShow(ShareLinkContent.class) && shareDialog != null)
                {
                    ShareLinkContent content = new ShareLinkContent.Builder()
                            .setContentTitle(title)
                            .setContentDescription(description)
                            .setContentUrl(Uri.parse(contentURL))
                            .setImageUrl(Uri.parse(imageURL))
                            .build();
                    shareDialog.show(content);
                }
            }
        });
    }

    public static void shareImage( final String caption, final String imagename )
    {
        Misc.ACTIVITY_CONTEXT.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {

                // If the check fails nothing is shown and no result is sent.
                if (ShareDialog.canShow(SharePhotoContent.class) && shareDialog != null)
                {
                    // The imagename string is parsed as a URI and used as the photo's image URL,
                    // not read as a local path.
                    SharePhoto photo = new SharePhoto.Builder()
                            .setImageUrl(Uri.parse(imagename))
                            .setUserGenerated(true)
                            .setCaption(caption)
                            .build();
                    SharePhotoContent content = new SharePhotoContent.Builder().addPhoto(photo).build();
                    shareDialog.show(content);
                }
            }
        });
    }

    public static void openFacebookPage( final String pageId, final String pageURL)
    {
        Misc.ACTIVITY_CONTEXT.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                String facebookUrl = "fb://profile/" + pageId;
                Intent facebookIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(facebookUrl));
                if(facebookIntent.resolveActivity(Misc.ACTIVITY_CONTEXT.getPackageManager()) != null)
                    Misc.ACTIVITY_CONTEXT.startActivity(facebookIntent);
                else
                    Misc.openUrl(pageURL);
            }
        });
    }

    /**
     * Entries build up in friendsTable across calls until a reset, so native code reads them with
     * getFriendList after the success notification.
     */
    public static void downloadFriends( final int offset, final int limit)
    {
        Misc.ACTIVITY_CONTEXT.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                requestFriendsInfo(offset, limit);
            }
        });
    }

    public static String[] getFriendList()
    {
        // Returns a flat array of id and name pairs, twice the table size: two friends give [id1,
        // name1, id2, name2], in the Hashtable's key order, not download order. An empty table
        // gives an empty array.
        String[] ret = new String[friendsTable.size() * 2];

        int i = 0;
        Set<String> keys = friendsTable.keySet();
        for( String key: keys)
        {
            ret[i++] = key;
            ret[i++] = friendsTable.get(key);
        }
        return ret;
    }

    /**
     * The image ends up in a file under the storage path's Resources folder named
     * userId_widthxheight. With callDelegate false, no notification is sent on either success or
     * failure.
     */
    public static void downloadProfileImage( final String userId, final int width, final int height, final boolean callDelegate)
    {
        Misc.ACTIVITY_CONTEXT.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                requestProfilePictureUrl(userId, width, height, callDelegate);
            }
        });
    }

    /******************************************************
     *
     * Result notifications, forwarded to native code on the GL thread
     *
     ******************************************************/

    public static void facebookLoginDidFinish(final int result)
    {
        ((MainActivity)Misc.ACTIVITY_CONTEXT).runOnGLThread(new Runnable()
        {
            // Each of these wrappers captures its arguments and runs the native call on
            // MainActivity's GL thread, not on the thread the SDK callback or task arrived on.
            public void run()
            {
                nativeFacebookLoginDidFinish(result);
            }
        });
    }

    /**
     * Called both from the Graph request failure paths here and from DownloadImageTask once its
     * save step ends.
     */
    public static void facebookProfilePictureDidFinishDownloading(final String userId, final boolean result)
    {
        ((MainActivity)Misc.ACTIVITY_CONTEXT).runOnGLThread(new Runnable()
        {
            public void run()
            {
                nativeFacebookProfilePictureDidFinishDownloading(userId, result);
            }
        });
    }

    /**
     * Fed by the invite dialog callback with the FBShare codes.
     */
    public static void facebookInviteFriendsDidFinish(final int result)
    {
        ((MainActivity)Misc.ACTIVITY_CONTEXT).runOnGLThread(new Runnable()
        {
            public void run()
            {
                nativeFacebookInviteFriendsDidFinish(result);
            }
        });

    }

    /**
     * Fed by requestFriendsInfo: true once a short page ends the paging, false on a request error
     * or a parse failure.
     */
    public static void facebookFriendListDidFinishDownloading(final boolean result)
    {
        ((MainActivity)Misc.ACTIVITY_CONTEXT).runOnGLThread(new Runnable()
        {
            public void run()
            {
                nativeFacebookFriendListDidFinishDownloading(result);
            }
        });

    }

    /**
     * Fed by requestLikes with one of the three FBLikeCheck codes.
     */
    public static void facebookLikeCheckDidFinish( final int result )
    {
        ((MainActivity)Misc.ACTIVITY_CONTEXT).runOnGLThread(new Runnable()
        {
            public void run()
            {
                nativeFacebookLikeCheckDidFinish(result);
            }
        });
    }

    /**
     * Fed by the share dialog callback for both link and photo shares.
     */
    public static void facebookShareDidFinish( final int result )
    {
        ((MainActivity)Misc.ACTIVITY_CONTEXT).runOnGLThread(new Runnable()
        {
            public void run()
            {
                nativeFacebookShareDidFinish(result);
            }
        });
    }

    /**
     * Fired only when the profile tracker sees a non-null profile, including the case where login
     * succeeded before the profile was known.
     */
    public static void facebookProfileDidBecomeAvailable()
    {
        ((MainActivity)Misc.ACTIVITY_CONTEXT).runOnGLThread(new Runnable()
        {
            public void run()
            {
                nativeFacebookProfileDidBecomeAvailable();
            }

        });
    }

    /******************************************************
     *
     * Native callbacks
     *
     ******************************************************/

    public native static void nativeFacebookLoginDidFinish( final int result );

    /**
     * Declared native: each one needs a matching JNI implementation in a loaded library, or
     * calling it throws UnsatisfiedLinkError.
     */
    public native static void nativeFacebookFriendListDidFinishDownloading(final boolean result );

    public native static void nativeFacebookInviteFriendsDidFinish( final int result );

    public native static void nativeFacebookProfilePictureDidFinishDownloading(final String userId, final boolean result );

    public native static void nativeFacebookLikeCheckDidFinish( final int result );

    public native static void nativeFacebookShareDidFinish( final int result );

    public native static void nativeFacebookProfileDidBecomeAvailable();
}
