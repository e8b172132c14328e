// Stand-in for the Facebook SDK's GraphRequest (not rebuilt here): a plain Graph client that sends
// each request over HTTP to the address in the system property facebook.graph.url (default
// http://localhost:8080/) and calls the callback, on the calling thread, before executeAsync returns.
package com.facebook;

import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class GraphRequest {
    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    public interface GraphJSONArrayCallback {
        void onCompleted(JSONArray objects, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final String graphPath;
    private final HttpMethod httpMethod;
    private final Callback callback;
    private Bundle parameters;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.parameters = parameters == null ? new Bundle() : parameters;
        this.httpMethod = httpMethod == null ? HttpMethod.GET : httpMethod;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, final GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, "me", null, HttpMethod.GET, new Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                callback.onCompleted(response.getJSONObject(), response);
            }
        });
    }

    public static GraphRequest newMyFriendsRequest(AccessToken accessToken, final GraphJSONArrayCallback callback) {
        return new GraphRequest(accessToken, "me/friends", null, HttpMethod.GET, new Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                JSONObject object = response.getJSONObject();
                callback.onCompleted(object == null ? null : object.optJSONArray("data"), response);
            }
        });
    }

    public static GraphRequest newGraphPathRequest(AccessToken accessToken, String graphPath, Callback callback) {
        return new GraphRequest(accessToken, graphPath, null, HttpMethod.GET, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /**
     * Here the request runs to completion before this returns and the method returns nothing,
     * unlike the Facebook SDK, whose executeAsync runs the request in the background and returns a
     * GraphRequestAsyncTask.
     */
    public void executeAsync() {
        GraphResponse response = execute();
        if (callback != null) {
            callback.onCompleted(response);
        }
    }

    private GraphResponse execute() {
        // The Facebook SDK builds its URL from its own Graph domain and API version; this stub
        // takes the address from a system property instead.
        String base = System.getProperty("facebook.graph.url", "http://localhost:8080/");
        String url = (base.endsWith("/") ? base : base + "/")
                + (graphPath.startsWith("/") ? graphPath.substring(1) : graphPath);
        try {
            String query = encodedParameters();
            HttpURLConnection connection = (HttpURLConnection) new URL(
                    httpMethod == HttpMethod.GET ? url + "?" + query : url).openConnection();
            connection.setRequestMethod(httpMethod.name());
            if (httpMethod == HttpMethod.POST) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(query.getBytes("UTF-8"));
                }
            }
            int status = connection.getResponseCode();
            String body = read(status >= 400 ? connection.getErrorStream() : connection.getInputStream());
            connection.disconnect();
            if (status >= 400) {
                // An HTTP error here gives a FacebookException carrying only the status, whereas
                // the Facebook SDK's response reports a FacebookRequestError read from the error
                // body.
                return new GraphResponse(status, body, null, new FacebookException("HTTP status " + status));
            }
            try {
                return new GraphResponse(status, body, new JSONObject(body), null);
            } catch (JSONException e) {
                return new GraphResponse(status, body, null, new FacebookException("not a JSON object: " + e.getMessage()));
            }
        } catch (IOException e) {
            return new GraphResponse(0, null, null, new FacebookException("no connection to " + url + ": " + e));
        }
    }

    private String encodedParameters() throws IOException {
        StringBuilder query = new StringBuilder();
        for (String key : parameters.keySet()) {
            append(query, key, String.valueOf(parameters.get(key)));
        }
        if (accessToken != null) {
            append(query, "access_token", accessToken.getToken());
        }
        return query.toString();
    }

    private static void append(StringBuilder query, String key, String value) throws IOException {
        if (query.length() > 0) {
            query.append('&');
        }
        query.append(URLEncoder.encode(key, "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try (InputStream stream = in) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = stream.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            return bytes.toString("UTF-8");
        }
    }
}
