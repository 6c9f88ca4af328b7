/*
 * Background check that posts a username to the users API and hands the answer to the listener on
 * the UI thread. Any failure, including a null response or a missing or non-boolean answer field,
 * is reported as taken, so the caller keeps its continue button disabled.
 */
package at.jalbelix.scbracket.name.tasks;

import android.content.ContentValues;
import android.os.AsyncTask;
import android.util.Log;

import at.jalbelix.scbracket.http.ERequestType;
import at.jalbelix.scbracket.http.HttpResources;
import at.jalbelix.scbracket.http.HttpUtility;
import at.jalbelix.scbracket.name.ICheckUsernameExistsTaskListener;
import at.jalbelix.scbracket.user.User;

import org.json.JSONObject;

public class CheckUsernameExistsTask extends AsyncTask<Void, Void, Boolean> {

    private static final String TAG = "CheckUsernameExistsTask";
    private final ICheckUsernameExistsTaskListener caller;
    private String username;

    public CheckUsernameExistsTask(ICheckUsernameExistsTaskListener caller, String username) {
        this.caller = caller;
        this.username = username;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            // ask the api endpoint whether the username is already taken
            ContentValues contentValues = new ContentValues();
            contentValues.put(HttpUtility.HTTP_POST_KEY_VALUE, username);
            JSONObject response = HttpUtility.getJSONObjectFromHttpURLConnection(HttpUtility.SERVER_API_USERS, User.getProvider(), ERequestType.Ask, HttpResources.Username, contentValues);
            if (response != null) {
                // getBoolean throws if "answer" is absent or not a boolean; the catch below turns
                // that into true.
                return response.getBoolean("answer");
            } else {
                return true;  // Do not allow setting the username if error occurred
            }
        } catch (Exception e) {
            Log.e(TAG, "Error in signin,php");
            return true; // Do not allow setting the username if error occurred
        }
    }

    @Override
    protected void onPostExecute(Boolean usernameExists) {
        Log.i(TAG, "Response from Server: " + usernameExists);
        Log.i(TAG, "Starting Home Activity now");

        // onPostExecute runs on the main thread, so the listener may update its views directly.
        caller.usernameExistsValidationResult(username, usernameExists);
    }
}
