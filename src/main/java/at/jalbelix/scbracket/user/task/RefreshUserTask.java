/*
 * Fetches the signed-in user's record from the server off the UI thread and hands it to User.
 * doInBackground sends a Get request for the User resource with the given provider and returns
 * null on any exception. onPostExecute runs on the UI thread. It first passes the response's
 * server_time to the application's server-time delta, then calls User.updateFromJSON, which stores
 * the fields and notifies listeners.
 */
package at.jalbelix.scbracket.user.task;

import android.os.AsyncTask;
import android.util.Log;

import at.jalbelix.scbracket.StarSenseApplication;
import at.jalbelix.scbracket.http.ERequestType;
import at.jalbelix.scbracket.http.HttpResources;
import at.jalbelix.scbracket.http.HttpUtility;
import at.jalbelix.scbracket.signin.ESignInProvider;
import at.jalbelix.scbracket.user.User;

import org.json.JSONException;
import org.json.JSONObject;

public class RefreshUserTask extends AsyncTask<Void, Void, JSONObject> {

    private static final String TAG = "RefreshUserTask";
    private ESignInProvider provider;

    public RefreshUserTask(ESignInProvider provider) {
        this.provider = provider;
    }

    @Override
    protected JSONObject doInBackground(Void... params) {

        try {
            return HttpUtility.getJSONObjectFromHttpURLConnection(
                    HttpUtility.SERVER_API_USERS,
                    provider,
                    ERequestType.Get,
                    HttpResources.User,
                    null
            );
        }catch (Exception e) {
            Log.e(TAG, "Error in signin.php");
        }

        return null;
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        // A null here means the request threw, so User keeps its previous values and no listener
        // fires.
        if(result == null) {
            Log.e(TAG, "Recived invalid result when requesting User json ressource");
            return;
        }

        try {
            // A missing server_time is only printed, and the user update below still runs.
            StarSenseApplication.getInstance().initServerTimeDelta(result.getLong("server_time"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        User.updateFromJSON(result);
    }
}
