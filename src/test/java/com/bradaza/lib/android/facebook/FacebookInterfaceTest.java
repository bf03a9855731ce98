/*
 * Robolectric tests of FacebookInterface, run through MainActivity. Each test calls the
 * interface's static methods and checks what reaches the native game, recorded by a shadow. Login
 * and dialog screens are answered by hand through the activity's shadow, and Graph requests go to
 * a local HttpServer. Each test picks the server's reply through graph, and every request the
 * server gets is logged in asked. Background work is waited for by polling nativeCalls while
 * running the main looper, and each test starts with a cleared record, a fresh activity and a
 * fresh server.
 */
package com.bradaza.lib.android.facebook;

import static android.app.Activity.RESULT_CANCELED;
import static android.app.Activity.RESULT_OK;
import static com.bradaza.lib.android.facebook.FacebookInterface.*;
import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.bradaza.tools.Device;
import com.renroto.wonderpark.MainActivity;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowResolveInfo;

/**
 * The shadow stands in for the interface's native methods in every test of the class, so no native
 * library has to load.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FacebookInterfaceTest.ShadowFacebookInterface.class)
public class FacebookInterfaceTest {

    // The native game's side, which is not built here: records what reaches it.
    static final List<String> nativeCalls = new ArrayList<>();

    /**
     * Each native callback is recorded as a name word plus its arguments, in call order. The tests
     * compare the int codes with the interface's own constants, so they don't depend on the
     * constants' values.
     */
    @Implements(FacebookInterface.class)
    public static class ShadowFacebookInterface {
        @Implementation public static void nativeFacebookLoginDidFinish(int r) { nativeCalls.add("login " + r); }
        @Implementation public static void nativeFacebookFriendListDidFinishDownloading(boolean r) { nativeCalls.add("friends " + r); }
        @Implementation public static void nativeFacebookInviteFriendsDidFinish(int r) { nativeCalls.add("invite " + r); }
        @Implementation public static void nativeFacebookProfilePictureDidFinishDownloading(String id, boolean r) { nativeCalls.add("picture " + id + " " + r); }
        @Implementation public static void nativeFacebookLikeCheckDidFinish(int r) { nativeCalls.add("like " + r); }
        @Implementation public static void nativeFacebookShareDidFinish(int r) { nativeCalls.add("share " + r); }
        @Implementation public static void nativeFacebookProfileDidBecomeAvailable() { nativeCalls.add("profile"); }
    }

    private ActivityController<MainActivity> controller;
    private HttpServer server;
    // The Graph server's answer (null: an error status); what it was asked, parameters sorted.
    private volatile Function<URI, String> graph;
    /**
     * Synchronized because the server's handler threads add to it while the test thread reads it.
     */
    private final List<String> asked = Collections.synchronizedList(new ArrayList<>());

    @Before
    public void setUp() throws Exception {
        // nativeCalls is static and shared by all tests, so it is emptied before each one.
        nativeCalls.clear();
        controller = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
        initInterface();
        // Port 0 lets the system pick a free port, which is read back below for the property.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            URI uri = exchange.getRequestURI();
            // String.valueOf turns a missing query into the text null instead of throwing. The
            // pairs are sorted so entries in asked don't depend on the order in which the
            // interface adds its parameters.
            String[] query = String.valueOf(uri.getRawQuery()).split("&");
            Arrays.sort(query);
            asked.add(uri.getPath() + "?" + String.join("&", query));
            String body = graph.apply(uri);
            // A null answer still sends a body, {} with status 500, so the client sees an HTTP
            // error rather than a dropped connection. ISO_8859_1 maps each character 0 to 255 to
            // one byte, so the PNG bytes that the picture test holds as a string go out unchanged.
            byte[] bytes = (body == null ? "{}" : body).getBytes(ISO_8859_1);
            exchange.sendResponseHeaders(body == null ? 500 : 200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        // Points the interface's Graph requests at the local server. Every asked assertion relies
        // on this, and tearDown clears it so it can't reach other tests.
        System.setProperty("facebook.graph.url", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void tearDown() {
        System.clearProperty("facebook.graph.url");
        server.stop(0);
    }

    private void idle() {
        // Runs the tasks now waiting on the main looper, so callbacks posted to the main thread
        // are delivered before the next check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Waits, bounded, until the native side has n calls, then a little longer for any extra one.
    private void await(int n) throws InterruptedException {
        // Up to 200 rounds of 50 ms, about 10 seconds. After that it returns even if fewer calls
        // came, and the assertion that follows reports the shortfall.
        for (int i = 0; i < 200 && nativeCalls.size() < n; i++) {
            Thread.sleep(50);
            idle();
        }
        // The extra 200 ms gives an unwanted second report time to arrive, so tests that expect
        // exactly one report can catch a duplicate.
        Thread.sleep(200);
        idle();
    }

    // Answers the login or dialog screen last opened; returns what it was asked.
    private Intent answer(int resultCode, Intent data) {
        // Takes the next started-for-result intent off the shadow's queue; each test answers right
        // after the call that opened the screen, so the two pair up.
        Intent request = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
        // Delivers the result to the activity with the request's code; idle then runs any
        // main-thread work that the result posts.
        shadowOf(controller.get()).receiveResult(request, resultCode, data);
        idle();
        return request;
    }

    private Intent logInAnn() {
        login(new String[] {"public_profile", "user_friends"});
        return answer(RESULT_OK, new Intent().putExtra("access_token", "tok").putExtra("user_id", "42")
                .putExtra("name", "Ann Lee").putStringArrayListExtra("permissions", new ArrayList<>(List.of("public_profile"))));
    }

    private static Intent error() {
        // An answer carrying an error extra. Together with RESULT_CANCELED, the tests expect it to
        // count as a failure rather than a cancel.
        return new Intent().putExtra("error", "no network");
    }

    @Test
    public void loginSetsTheSessionReportsCancelAndErrorAndLogoutClearsIt() {
        // The permissions asked for are read back from the intent of the login screen.
        assertEquals(List.of("public_profile", "user_friends"), logInAnn().getStringArrayListExtra("permissions"));
        // The profile report arrives before the login result.
        assertEquals(List.of("profile", "login " + FBLoginSuccessful), nativeCalls);
        assertTrue(isLoggedIn());
        assertEquals(List.of("42", "Ann Lee"), List.of(getUserId(), getUserName()));
        assertTrue(hasPermission("public_profile"));
        // Permissions come from the answer, not the request: user_friends was asked for but not
        // granted.
        assertFalse(hasPermission("user_friends"));

        nativeCalls.clear();
        login(new String[] {"public_profile"});
        // A cancel with no data counts as a cancel; the next one, carrying an error extra, counts
        // as a failure.
        answer(RESULT_CANCELED, null);
        login(new String[] {"public_profile"});
        answer(RESULT_CANCELED, error());
        assertEquals(List.of("login " + FBLoginCancelled, "login " + FBLoginFailed), nativeCalls);

        logout();
        // Initializing again after logout checks that the session isn't restored from anything
        // kept.
        initInterface();
        assertFalse(isLoggedIn());
        // When logged out, the id and the name read as empty strings, not null.
        assertEquals(List.of("", ""), List.of(getUserId(), getUserName()));
    }

    @Test
    public void inviteFriendReportsCompletedCancelledOrFailed() {
        inviteFriend("https://fb.me/park", "https://x.org/p.png");
        // RESULT_OK with no data still counts as completed.
        Intent request = answer(RESULT_OK, null);
        assertEquals(List.of("https://fb.me/park", "https://x.org/p.png"),
                List.of(request.getStringExtra("applink_url"), request.getStringExtra("preview_image_url")));
        inviteFriend("https://fb.me/park", "https://x.org/p.png");
        answer(RESULT_CANCELED, null);
        inviteFriend("https://fb.me/park", "https://x.org/p.png");
        answer(RESULT_CANCELED, error());
        assertEquals(List.of("invite " + FBShareCompleted, "invite " + FBShareCancelled, "invite " + FBShareFailed), nativeCalls);
    }

    @Test
    public void shareLinkAndShareImageReportCompletedCancelledOrFailed() {
        shareLink("Park", "My park", "https://x.org/park", "https://x.org/park.png");
        Bundle link = answer(RESULT_OK, null).getExtras();
        assertEquals(List.of("Park", "My park", "https://x.org/park", "https://x.org/park.png"), List.of(link.getString("content_title"),
                link.getString("content_description"), link.getString("content_url"), link.getString("image_url")));
        shareImage("My ride", "file:///sdcard/ride.png");
        // The image share puts its photo in a list of bundles, and the test reads the first one.
        Bundle photo = answer(RESULT_OK, null).<Bundle>getParcelableArrayListExtra("photos").get(0);
        assertEquals(List.of("My ride", "file:///sdcard/ride.png"), List.of(photo.getString("caption"), photo.getString("image_url")));
        shareImage("My ride", "file:///sdcard/ride.png");
        answer(RESULT_CANCELED, null);
        shareLink("Park", "My park", "https://x.org/park", "https://x.org/park.png");
        answer(RESULT_CANCELED, error());
        assertEquals(List.of("share " + FBShareCompleted, "share " + FBShareCompleted, "share " + FBShareCancelled, "share " + FBShareFailed), nativeCalls);
    }

    @Test
    public void checkLikesReportsFoundNotFoundOrFailed() throws Exception {
        logInAnn();
        nativeCalls.clear();
        // Three rounds: a page holding the checked id, an empty page, and a server error. Each
        // round waits for one more native call than is recorded so far.
        for (String body : new String[] {"{\"data\":[{\"id\":\"777\"}]}", "{\"data\":[]}", null}) {
            graph = uri -> body;
            checkLikes("777");
            await(nativeCalls.size() + 1);
        }
        assertEquals(List.of("like " + FBLikeCheckFound, "like " + FBLikeCheckNotFound, "like " + FBLikeCheckFailed), nativeCalls);
        // Only the first request is checked; the token from the login answer goes out as
        // access_token.
        assertEquals("/me/likes/777?access_token=tok", asked.get(0));
    }

    @Test
    public void openFacebookPageUsesTheFacebookAppWhereThereIsOneElseThePageUrl() {
        openFacebookPage("777", "https://www.facebook.com/park");
        assertEquals(Uri.parse("https://www.facebook.com/park"), shadowOf(controller.get()).getNextStartedActivity().getData());

        shadowOf(controller.get().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("fb://profile/777")),
                ShadowResolveInfo.newResolveInfo("Facebook", "com.facebook.katana", "com.facebook.katana.ProfileActivity"));
        openFacebookPage("777", "https://www.facebook.com/park");
        assertEquals(Uri.parse("fb://profile/777"), shadowOf(controller.get()).getNextStartedActivity().getData());
    }

    @Test
    public void downloadFriendsAsksEveryPageThenReportsTrueAndAGraphErrorReportsFalseOnce() throws Exception {
        logInAnn();
        nativeCalls.clear();
        // With limit 2, the offsets 0, 2 and 4 get pages of 2, 2 and 1 friends, and asked shows
        // that no request follows the short third page.
        graph = uri -> { // 5 friends, ids 1 to 5: the page of 2 from the offset asked
            // Pulls the offset out of the query with a regex; a query without an offset would make
            // parseInt throw here.
            int from = Integer.parseInt(uri.getQuery().replaceAll(".*offset=(\\d+).*", "$1"));
            List<String> page = new ArrayList<>();
            for (int id = from + 1; id <= Math.min(from + 2, 5); id++)
                page.add("{\"id\":\"" + id + "\",\"name\":\"Friend " + id + "\"}");
            return "{\"data\":[" + String.join(",", page) + "]}";
        };
        downloadFriends(0, 2);
        await(1);
        assertEquals(List.of("friends true"), nativeCalls);
        assertEquals(List.of("/me/friends?access_token=tok&limit=2&offset=0", "/me/friends?access_token=tok&limit=2&offset=2",
                "/me/friends?access_token=tok&limit=2&offset=4"), asked);
        // Five friends, stored as alternating id and name, give 10 entries.
        String[] list = getFriendList();
        assertEquals(10, list.length);
        // Each even index holds an id and the next index its name, which the server built as
        // Friend plus the id.
        for (int i = 0; i < list.length; i += 2)
            assertEquals("Friend " + list[i], list[i + 1]);

        // Every request now fails; the test expects one false report, not one per page.
        graph = uri -> null;
        downloadFriends(0, 2);
        // await(2) waits for the second report overall, and its extra wait would catch a duplicate
        // false.
        await(2);
        assertEquals(List.of("friends true", "friends false"), nativeCalls);
    }

    @Test
    public void downloadProfileImageSavesAPngAndReportsTrueAndFailuresReportFalseOnce() throws Exception {
        logInAnn();
        nativeCalls.clear();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A real 50 by 50 PNG, compressed at quality 100, is served as the picture's bytes.
        Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        String at = System.getProperty("facebook.graph.url");
        // The Graph server's answers with the picture's URL at url: the picture is served at /pic.png.
        Function<String, Function<URI, String>> pictureAt = url -> uri -> uri.getPath().equals("/pic.png") ? png.toString(ISO_8859_1)
                : uri.getPath().equals("/42/picture") ? "{\"data\":{\"url\":\"" + url + "\"}}" : null;
        // The picture URL points at the same local server, so both the Graph call and the download
        // are answered there.
        graph = pictureAt.apply(at + "/pic.png");
        downloadProfileImage("42", 50, 50, true);
        await(1);
        assertEquals(List.of("picture 42 true"), nativeCalls);
        // The sorted parameters: the size from the call, plus fields, redirect and type as the
        // interface sends them.
        assertEquals("/42/picture?access_token=tok&fields=url&height=50&redirect=false&type=normal&width=50", asked.get(0));
        // The file is named from the user id and the size, under the Resources folder that
        // Device.getStoragePath creates.
        byte[] saved = Files.readAllBytes(Paths.get(Device.getStoragePath(), "Resources", "42_50x50"));
        // The first four bytes of every PNG file, checked to show that the saved file holds the
        // image bytes.
        assertEquals("\u0089PNG", new String(saved, 0, 4, ISO_8859_1));

        // Two failures: a picture URL that the server answers with 500, and a Graph call that
        // fails outright. Each must give exactly one false report.
        for (Function<URI, String> failing : List.of(pictureAt.apply(at + "/missing.png"), (Function<URI, String>) uri -> null)) {
            nativeCalls.clear();
            graph = failing;
            downloadProfileImage("42", 50, 50, true);
            await(1);
            assertEquals(List.of("picture 42 false"), nativeCalls);
        }
    }

    @Test
    public void onResumeAndOnPauseReachAppEvents() {
        // setup already resumed the activity, so pausing it now completes the resume and pause
        // pair.
        controller.pause();
        List<String> calls = new ArrayList<>();
        // ShadowLog keeps log lines by tag, and the messages under AppEventsLogger are the calls
        // that were reported.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppEventsLogger"))
            calls.add(item.msg);
        assertEquals(List.of("activateApp", "deactivateApp"), calls);
    }
}
