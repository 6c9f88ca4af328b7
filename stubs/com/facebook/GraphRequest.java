/*
 * Stand-in for the Facebook Login SDK (a sign-in service, not rebuilt): the me-request, answered
 * on the main thread with the requested fields of the account that the access token belongs to.
 * The account's fields are the system properties facebook.account.<field> (name, email).
 */
package com.facebook;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GraphRequest {
    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public GraphRequestAsyncTask executeAsync() {
        return new GraphRequestAsyncTask(() -> {
            GraphResponse response = answer();
            callback.onCompleted(response.getJSONObject(), response);
        });
    }

    private GraphResponse answer() {
        if (accessToken == null) {
            return new GraphResponse(null, new FacebookRequestError(
                    "An active access token must be used to query information about the current user."));
        }
        Map<String, String> me = new HashMap<>();
        for (String field : parameters.getString("fields", "id,name").split(",")) {
            String value = field.equals("id") ? accessToken.getUserId() : System.getProperty("facebook.account." + field);
            if (value != null) {
                me.put(field, value);
            }
        }
        return new GraphResponse(new JSONObject(me), null);
    }
}
