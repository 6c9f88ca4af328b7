/*
 * Sends a new username to the server in the background and, if the server reports success, starts
 * a user refresh so that the cached profile and its listeners see the change. The name goes as the
 * single HTTP_POST_KEY_VALUE field of a Set request for the Username resource.
 */
package at.jalbelix.scbracket.user.task;

import android.content.ContentValues;
import android.os.AsyncTask;
import android.util.Log;

import at.jalbelix.scbracket.http.ERequestType;
import at.jalbelix.scbracket.http.HttpResources;
import at.jalbelix.scbracket.http.HttpUtility;
import at.jalbelix.scbracket.user.User;

import org.json.JSONObject;

public class SetUsernameTask extends AsyncTask<Void, Void, JSONObject> {
    private static final String TAG = "HttpSignInTask";
    private String username;

    public SetUsernameTask(String username) {
        this.username = username;
    }

    @Override
    protected JSONObject doInBackground(Void... params) {
        try {
            ContentValues setContentValues = new ContentValues();
            setContentValues.put(
                    HttpUtility.HTTP_POST_KEY_VALUE,
                    username
            );

            // The provider is read from User at request time; it is Undefined if initialize has
            // not run.
            return HttpUtility.getJSONObjectFromHttpURLConnection(
                    HttpUtility.SERVER_API_USERS,
                    User.getProvider(),
                    ERequestType.Set,
                    HttpResources.Username,
                    setContentValues
            );
        }catch (Exception e) {
            Log.e(TAG, "Error in signin.php");
        }

        return null;
    }

    @Override
    protected void onPostExecute(JSONObject result) {
        Log.i(TAG, "Set username result: " + result);
        // The result can be null when the request threw; whether that counts as OK is decided by
        // isResultOK.
        if(!HttpUtility.isResultOK(result)) {
            return;
        }

        // This only starts a refresh when User already has a positive id; otherwise it logs and
        // the new name is not fetched.
        User.refreshUser();
    }
}
