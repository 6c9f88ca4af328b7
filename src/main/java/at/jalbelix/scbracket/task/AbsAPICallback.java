package at.jalbelix.scbracket.task;

import org.json.JSONObject;

/**
 * Receives null when the request threw an exception.
 */
public abstract class AbsAPICallback {

    /**
     * Called once a response from the API is received
     * @param response The response from the API call
     */
    public abstract void onResponse(JSONObject response);
}
