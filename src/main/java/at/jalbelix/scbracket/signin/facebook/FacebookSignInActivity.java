/*
 * Signs the user in through the Facebook SDK and hands the Facebook id to the app's HTTP sign-in
 * task. onCreate first registers the login callback, then either uses an existing profile or
 * starts the SDK login asking for public_profile and email; the SDK's result returns through
 * onActivityResult into the callback manager. A successful login, or an existing profile, leads to
 * a Graph me request whose name, email and id are stored before startHttpSignInTask runs.
 * Cancellation, SDK errors, Graph errors or a missing field send the user back to a fresh
 * selection page.
 */
package at.jalbelix.scbracket.signin.facebook;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import at.jalbelix.scbracket.R;
import at.jalbelix.scbracket.StarSenseApplication;
import at.jalbelix.scbracket.signin.ESignInProvider;
import at.jalbelix.scbracket.signin.SignInSelectionActivity;
import at.jalbelix.scbracket.util.StarSenseTaskManager;
import at.jalbelix.scbracket.util.Utility;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphRequestAsyncTask;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;

import org.json.JSONObject;

public class FacebookSignInActivity extends Activity {

    private static final String TAG = "T1_FSignInActivity";

    /**
     * Static and public, so the last fetched values stay readable by other classes after this
     * activity is gone; both remain null until a Graph response has been parsed.
     */
    public static String providerUsername = null;
    public static String providerEmail = null;
    private String id_facebook;
    /**
     * Kept so a later call to makeGraphRequest can cancel a request still in flight.
     */
    private GraphRequestAsyncTask graphRequestAsyncTask;

    /**
     * Set in registerFacebookCallback and fed every activity result in onActivityResult.
     */
    private CallbackManager callbackManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);
        Log.d(TAG, "Created FacebookSignInActivity");

        StarSenseApplication.getInstance().setLocale(this);

        setContentView(R.layout.splash);
        Utility.applyKerning(findViewById(R.id.tv_splash_authenticating), Utility.KERNING_1);

        // Order matters: the callback has to exist before trySilentFacebookLogin starts an SDK
        // login whose result arrives through it.
        registerFacebookCallback();
        trySilentFacebookLogin();
    }

    public void registerFacebookCallback() {
        callbackManager = CallbackManager.Factory.create();

        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        // The login only yields a token; the user details come from the Graph
                        // request, which reads AccessToken.getCurrentAccessToken().
                        makeGraphRequest();
                    }

                    @Override
                    public void onCancel() {
                        // Cancel and error both restart the selection page as a new, cleared task,
                        // which removes this activity.
                        loadSignInSelectionPage();
                        Log.d(TAG, "Error connecting to Facebook: CANCEL");
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        loadSignInSelectionPage();
                        Log.e(TAG, "Error connecting to Facebook", exception);
                    }
                });
    }

    public void trySilentFacebookLogin() {
        // already logged into facebook
        if (Profile.getCurrentProfile() != null) {
            Log.d(TAG, "Facebook logging: OK");
            Log.i(TAG, "Started: SignIn with Facebook");
            // With a cached profile no login screen is shown, and the Graph request uses the
            // current access token directly.
            makeGraphRequest();
        } else {
            // Opens the SDK login; its outcome comes back through onActivityResult to the
            // registered callback.
            LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email"));
        }
    }

    private void makeGraphRequest() {
        // Cancels any earlier request before issuing a new one, since this method is reached from
        // both the silent path and the login callback.
        if (graphRequestAsyncTask != null) {
            graphRequestAsyncTask.cancel(true);
        }

        GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(),
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject jsonObject, GraphResponse response) {
                        try {
                            Log.d(TAG, "onCompleted jsonObject: " + jsonObject);
                            Log.d(TAG, "onCompleted response: " + response);

                            // parse response JSON data
                            if (response.getError() != null) {
                                // A Graph error shows a toast with the SDK's message and returns
                                // to selection, skipping the HTTP sign-in.
                                Toast.makeText(FacebookSignInActivity.this, "An error occurred while connecting to facebook, I'm really sorry :(\n" + response.getError().getErrorMessage(), Toast.LENGTH_LONG).show();
                                loadSignInSelectionPage();
                                return;
                            } else {
                                // A missing field or a null body throws here, and the catch below
                                // handles it like a Graph error.
                                providerUsername = response.getJSONObject().getString("name");
                                providerEmail = response.getJSONObject().getString("email");
                                id_facebook = response.getJSONObject().getString("id");
                            }
                        } catch (Exception e) {
                            Toast.makeText(FacebookSignInActivity.this, "An error occurred while connecting to facebook, I'm really sorry :(\n " + e.getMessage(), Toast.LENGTH_LONG).show();
                            loadSignInSelectionPage();
                            return;
                        }
                        // Reached only when all three fields were read; the Facebook id, not the
                        // email, identifies the user to the sign-in task.
                        StarSenseTaskManager.getInstance().startHttpSignInTask(FacebookSignInActivity.this, ESignInProvider.Facebook, id_facebook, true);
                    }
                });

        Bundle parameters = new Bundle();
        // More fields are requested than are read: only id, name and email are used in
        // onCompleted.
        parameters.putString("fields", "id,name,link,gender,birthday,email");
        request.setParameters(parameters);
        // The request runs asynchronously, and the returned task is kept so it can be cancelled.
        graphRequestAsyncTask = request.executeAsync();
    }

    // handle result of the Facebook SDK mobile login activity
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result to the SDK, which routes its own login result to the callback
        // registered in onCreate.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    public static String getProviderUsername() {
        return FacebookSignInActivity.providerUsername;
    }

    public static String getProviderEmail() {
        return FacebookSignInActivity.providerEmail;
    }

    private void loadSignInSelectionPage() {
        Intent intent = new Intent(this, SignInSelectionActivity.class);
        // CLEAR_TASK together with NEW_TASK empties the task before the selection page starts, so
        // this activity is removed and Back cannot return to it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

}
