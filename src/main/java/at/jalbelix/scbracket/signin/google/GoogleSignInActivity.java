/*
 * Signs the user in with Google through the application's shared GoogleApiClient and passes the
 * account id to the HTTP sign-in task. onCreate initializes Google sign-in on the application,
 * then launches the account chooser once. The chooser's result arrives in onActivityResult, which
 * on anything but cancellation runs silentSignIn to obtain the GoogleSignInResult.
 * handleSignInResult stores the account in a static field read by getAccount, then either starts
 * the sign-in task or finishes the activity.
 */
package at.jalbelix.scbracket.signin.google;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;

import at.jalbelix.scbracket.R;
import at.jalbelix.scbracket.StarSenseApplication;
import at.jalbelix.scbracket.signin.ESignInProvider;
import at.jalbelix.scbracket.util.StarSenseTaskManager;
import at.jalbelix.scbracket.util.Utility;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.ResultCallback;

public class GoogleSignInActivity extends Activity implements
		GoogleApiClient.OnConnectionFailedListener {

	private static final String TAG = "T1_GSignInActivity";

	public static final int REQUEST_AUTHORIZATION = 1;
	/**
	 * Request code that onActivityResult matches to recognize the chooser's result.
	 */
	private static final int RC_SIGN_IN = 9001;
	private static GoogleSignInAccount account = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		super.onCreate(savedInstanceState);
		Log.d(TAG, "Created GoogleSignInActivity");

		StarSenseApplication.getInstance().setLocale(this);
		
		setContentView(R.layout.splash);
		Utility.applyKerning(findViewById(R.id.tv_splash_authenticating), Utility.KERNING_1);

		// Has to run before signIn, which takes the client from the application.
		StarSenseApplication.getInstance().initGoogleSignIn(this);

		// once per sign-in: a restart, as on the return from the chooser, brings its result instead
		if (savedInstanceState == null) {
			signIn();
		}
	}

	private void signIn() {
		Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(StarSenseApplication.getInstance().getGoogleApiClient());
		startActivityForResult(signInIntent, RC_SIGN_IN);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == RC_SIGN_IN) {
			// Any code other than RESULT_CANCELED counts as a go-ahead; the sign-in result itself
			// is fetched by silentSignIn rather than read from data.
			if (resultCode != RESULT_CANCELED) {
				silentSignIn();
			}
			else
			{
				// Finishing reveals whatever lies below, which is the selection page when started
				// from LauncherActivity or SignInSelectionActivity.
				finish();
			}
		}
	}

	private void silentSignIn() {
		OptionalPendingResult<GoogleSignInResult> opr = Auth.GoogleSignInApi.silentSignIn(StarSenseApplication.getInstance().getGoogleApiClient());
		if (opr.isDone()) {
			// If the user's cached credentials are valid, the OptionalPendingResult will be "done"
			// and the GoogleSignInResult will be available instantly.
			Log.i(TAG, "User is still logged in!");
			Log.d(TAG, "Got cached sign-in");
			GoogleSignInResult result = opr.get();
			handleSignInResult(result);
		} else {
			Log.i(TAG, "Trying to log in user via callback");
			// otherwise wait for the asynchronous silent sign-in result
			opr.setResultCallback(new ResultCallback<GoogleSignInResult>() {
				@Override
				public void onResult(GoogleSignInResult result) {
					handleSignInResult(result);
				}
			});
		}
	}

	private void handleSignInResult(GoogleSignInResult result) {
		Log.d(TAG, "handleSignInResult:" + result.isSuccess());
		if (result.isSuccess()) {
			// Signed in successfully
			account = result.getSignInAccount();
			Log.d(TAG, "Recived google ID: " + account.getId());
			// The Google account id is the key sent to the sign-in task.
			StarSenseTaskManager.getInstance().startHttpSignInTask(this, ESignInProvider.Google, account.getId(), true);
		} else {
			// On failure the stored account is replaced with whatever the result carries, which
			// may be null, and the activity closes without signing in.
			account = result.getSignInAccount();
			finish();
		}
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		// There was an error establishing connection to Play Services
		Log.d(TAG, "onConnectionFailed:" + connectionResult);
	}

	/**
	 * Returns the account from the last handled result, or null before any result has been
	 * handled.
	 */
	public static GoogleSignInAccount getAccount() {
		return account;
	}

}
