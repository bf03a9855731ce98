// Stand-in for Facebook's SDK class com.facebook.GraphRequest.
//
// The Graph address is the Java system property "facebook.graph.url", by default
// "https://graph.facebook.com".
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

public class GraphRequest {

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONArrayCallback {
        void onCompleted(JSONArray array, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final String graphPath;
    private Bundle parameters;
    private final Callback callback;

    /**
     * The method is ignored and every request is a GET, unlike the SDK.
     */
    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.parameters = parameters;
        this.callback = callback;
    }

    // Hands on the answer's "data" array.
    public static GraphRequest newMyFriendsRequest(AccessToken accessToken, GraphJSONArrayCallback callback) {
        return new GraphRequest(accessToken, "/me/friends", null, HttpMethod.GET, response ->
                callback.onCompleted(response.getJSONObject() == null ? null : response.getJSONObject().optJSONArray("data"), response));
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    // GETs <graph address><path>?<parameters>&access_token=<token> on a background thread; an HTTP
    // error status (openStream throws on it), a failed connection or an answer that is not JSON
    // gives an error. The callback runs on the main thread.
    public void executeAsync() {
        // Returns nothing, unlike the SDK's, which returns the task it started.
        new Thread(() -> {
            GraphResponse response;
            try {
                StringBuilder query = new StringBuilder();
                if (parameters != null)
                    for (String key : parameters.keySet())
                        query.append(URLEncoder.encode(key, "UTF-8")).append('=')
                                .append(URLEncoder.encode(String.valueOf(parameters.get(key)), "UTF-8")).append('&');
                query.append("access_token=").append(URLEncoder.encode(accessToken.token, "UTF-8"));
                URL url = new URL(System.getProperty("facebook.graph.url", "https://graph.facebook.com") + graphPath + "?" + query);
                try (InputStream in = url.openStream()) {
                    response = new GraphResponse(new JSONObject(new String(in.readAllBytes(), "UTF-8")), null);
                }
            } catch (Exception e) {
                response = new GraphResponse(null, new FacebookException(e.toString()));
            }
            GraphResponse answer = response;
            new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(answer));
        }).start();
    }
}
