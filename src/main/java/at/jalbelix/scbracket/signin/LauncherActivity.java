/*
 * Routes app start to a sign-in screen after applying the locale, initializing the Facebook SDK
 * and reading the last login type stored by the application. An undefined type opens only the
 * provider selection page. A Google or Facebook type opens that provider's sign-in activity
 * directly, with the selection page stacked beneath it in a single startActivities call.
 */
package at.jalbelix.scbracket.signin;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import at.jalbelix.scbracket.StarSenseApplication;
import at.jalbelix.scbracket.signin.facebook.FacebookSignInActivity;
import at.jalbelix.scbracket.signin.google.GoogleSignInActivity;

import com.facebook.FacebookSdk;

public class LauncherActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		super.onCreate(savedInstanceState);
		Log.d("LauncherActivity", "Created LauncherActivity");

		StarSenseApplication.getInstance().setLocale(this);

		// Initialized here, before any Facebook sign-in activity can be started below.
		FacebookSdk.sdkInitialize(this);

		int lastLoginType = StarSenseApplication.getInstance().getLastLoginType();
		Intent startIntent;

		// the selection page stays below the provider activity in the back stack
		Intent signInSelectionIntent = new Intent(this, SignInSelectionActivity.class);
		signInSelectionIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// The stored int is used as an ordinal: 0 selects Undefined, 1 Google and 2 Facebook, and
		// a value outside 0..2 throws ArrayIndexOutOfBoundsException.
		switch (ESignInProvider.values()[lastLoginType])
		{
			case Undefined:
				// Undefined opens only the selection page, with the same flags as
				// signInSelectionIntent.
				startIntent = new Intent(this, SignInSelectionActivity.class);
				startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(startIntent);
				break;
			case Google:
				startIntent = new Intent(this, GoogleSignInActivity.class);
				startActivities(new Intent[]{signInSelectionIntent, startIntent});
				break;
			case Facebook:
				startIntent = new Intent(this, FacebookSignInActivity.class);
				startActivities(new Intent[]{signInSelectionIntent, startIntent});
				break;
		}
		// the launcher only hands on, so Back from the screens it opened leaves the app
		finish();
	}
}
