/*
 * Uploads a Firebase registration token on a background thread to the users endpoint, as a Set
 * request for the GcmToken resource under the current user's sign-in provider. Any exception
 * becomes a null result, which onPostExecute logs.
 */
package at.jalbelix.scbracket.gcm.tasks;

import android.content.ContentValues;
import android.os.AsyncTask;
import android.util.Log;

import at.jalbelix.scbracket.gcm.ISendFCMTokenTaskListener;
import at.jalbelix.scbracket.http.ERequestType;
import at.jalbelix.scbracket.http.HttpResources;
import at.jalbelix.scbracket.http.HttpUtility;
import at.jalbelix.scbracket.user.User;

import org.json.JSONObject;

public class SendFCMTokenTask extends AsyncTask<Void,Void,JSONObject>
{
    private static final String TAG = "GcmTokenTask";

    /**
     * Stays null when the task is built with the token-only constructor.
     */
    private ISendFCMTokenTaskListener caller;
    private String token;

    public SendFCMTokenTask(ISendFCMTokenTaskListener caller, String token)
    {
        this.token=token;
        this.caller=caller;
    }

    public SendFCMTokenTask(String token)
    {
        this.token = token;
    }

    @Override
    protected JSONObject doInBackground(Void... voids)
    {
        try
        {
            ContentValues parameters = new ContentValues();
            // Sent as the gcmToken field next to the default fields that HttpUtility adds.
            parameters.put("gcmToken", token);

            return HttpUtility.getJSONObjectFromHttpURLConnection(HttpUtility.SERVER_API_USERS, User.getProvider(), ERequestType.Set, HttpResources.GcmToken, parameters);

        } catch (Exception e)
        {
            // handle exception above, signifying that the server could not be contacted.
            Log.e(TAG, "Error requesting a bracket pick", e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(JSONObject result)
    {
        if (result == null)
            Log.e(TAG, "Received (null) invalid result when sending GCM Token");
    }

}
