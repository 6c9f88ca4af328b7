/*
 * Runs one HTTP request for the given endpoint, request type, resource and values on a background
 * thread, using the current User's provider. The reply is handed to the callback in onPostExecute.
 * Any exception is logged and turned into null, and that null is still passed to the callback, so
 * every callback must cope with a null response.
 */
package at.jalbelix.scbracket.task;

import android.content.ContentValues;
import android.os.AsyncTask;
import android.util.Log;

import at.jalbelix.scbracket.http.ERequestType;
import at.jalbelix.scbracket.http.HttpResources;
import at.jalbelix.scbracket.http.HttpUtility;
import at.jalbelix.scbracket.user.User;

import org.json.JSONObject;

public class APICallTask extends AsyncTask<Void, Void, JSONObject>
{
    private static final String TAG = "APICallTask";

    private final AbsAPICallback callback;

    private ContentValues values;
    private String endpoint;
    private ERequestType requestType;
    private HttpResources resource;

    public APICallTask(AbsAPICallback callback, ContentValues values, String endpoint, ERequestType requestType, HttpResources resource)
    {
        this.callback = callback;
        this.values = values;
        this.endpoint = endpoint;
        this.requestType = requestType;
        this.resource = resource;
    }

    @Override
    protected JSONObject doInBackground(Void... params)
    {
        try
        {
            return HttpUtility.getJSONObjectFromHttpURLConnection(endpoint, User.getProvider(), requestType, resource, values);
        }
        catch(Exception e)
        {
            Log.e(TAG, "Error in API call ", e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(JSONObject result)
    {
        // A null result is only logged here; the callback is invoked either way.
        if(result == null)
        {
            Log.e(TAG, "Received invalid result on API call");
        }

        callback.onResponse(result);
    }
}
