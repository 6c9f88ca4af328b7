/*
 * Shows the provider selection screen and starts the Google or Facebook sign-in activity for the
 * button that was clicked. Before that, it styles its labels and buttons with the application's
 * typefaces, kerning and ripple effects, and prints the installed version name. onCreate also
 * stores the application context in a static field exposed by getContext, and sets the
 * application's static isRunning flag. Both provider activities are started with plain intents, so
 * this screen stays below them in the back stack.
 */
package at.jalbelix.scbracket.signin;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import at.jalbelix.scbracket.R;
import at.jalbelix.scbracket.StarSenseApplication;
import at.jalbelix.scbracket.layout.ETypeFace;
import at.jalbelix.scbracket.signin.facebook.FacebookSignInActivity;
import at.jalbelix.scbracket.signin.google.GoogleSignInActivity;
import at.jalbelix.scbracket.util.EPosition;
import at.jalbelix.scbracket.util.ERippleType;
import at.jalbelix.scbracket.util.Utility;

/**
 * User can choose sign in provider
 */
public class SignInSelectionActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = "SignInSelection";

    /**
     * Holds the application context rather than the activity; it stays null until onCreate first
     * runs in this process.
     */
    private static Context context;

    // create method - entry point of activity

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        SignInSelectionActivity.context = getApplicationContext();
        Log.d(TAG, "Created SignInSelection Activity");
        super.onCreate(savedInstanceState);

        StarSenseApplication.getInstance().setLocale(this);
        // isRunning is a static field of the application class, so this sets it process-wide each
        // time the screen is created.
        StarSenseApplication.isRunning = true;

        setContentView(R.layout.activity_sign_in_selection);
        // Both buttons share this activity as their listener, and onClick tells them apart by view
        // id.
        findViewById(R.id.button_login_with_google).setOnClickListener(this);
        findViewById(R.id.button_login_with_facebook).setOnClickListener(this);

        Utility.applyRippleEffect(this, findViewById(R.id.button_login_with_google), ERippleType.Button, EPosition.Back);
        Utility.applyRippleEffect(this, findViewById(R.id.button_login_with_facebook), ERippleType.Button, EPosition.Back);

        ((TextView) findViewById(R.id.tv_login_text2)).setTypeface(((StarSenseApplication) getApplication()).getTypeface(ETypeFace.Roboto_Black));
        Utility.applyKerning(findViewById(R.id.tv_login_text2), Utility.KERNING_2);

        ((Button) findViewById(R.id.button_login_with_google)).setTypeface(((StarSenseApplication) getApplication()).getTypeface(ETypeFace.Roboto_Bold));
        Utility.applyKerning(findViewById(R.id.button_login_with_google), Utility.KERNING_1);

        ((Button) findViewById(R.id.button_login_with_facebook)).setTypeface(((StarSenseApplication) getApplication()).getTypeface(ETypeFace.Roboto_Bold));
        Utility.applyKerning(findViewById(R.id.button_login_with_facebook), Utility.KERNING_1);

        ((TextView) findViewById(R.id.tv_login_text1)).setTypeface(((StarSenseApplication) getApplication()).getTypeface(ETypeFace.Roboto_Bold));
        Utility.applyKerning(findViewById(R.id.tv_login_text1), Utility.KERNING_1);

        // Reads this app's own package info; a NameNotFoundException is only printed, which leaves
        // the version label unchanged.
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String version = pInfo.versionName;

            ((TextView) findViewById(R.id.tv_versionInfo)).setText("STARSENSE v." + version + " MUTALISK");
            ((TextView) findViewById(R.id.tv_versionInfo)).setTypeface(((StarSenseApplication) getApplication()).getTypeface(ETypeFace.Roboto_Medium));
            Utility.applyKerning(findViewById(R.id.tv_versionInfo), Utility.KERNING_1);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    // region Sign in method chooser

    // check which button is pressed
    @Override
    public void onClick(View v) {
        // Ids other than the two sign-in buttons fall through and do nothing.
        switch (v.getId()) {
            case R.id.button_login_with_facebook:
                signInWithFacebook();
                break;
            case R.id.button_login_with_google:
                signInWithGoogle();
                break;
        }
    }

    private void signInWithFacebook() {
        Log.i(TAG, "Started: SignIn with Facebook");
        Intent intent = new Intent(this, FacebookSignInActivity.class);
        // Started without flags, so this screen remains beneath and shows again when the provider
        // activity finishes.
        startActivity(intent);
    }

    private void signInWithGoogle() {
        Log.i(TAG, "Started: SignIn with Google");
        Intent intent = new Intent(this, GoogleSignInActivity.class);
        startActivity(intent);
    }

    // endregion Sign in method chooser

    public static Context getContext() {
        // Returns null if no SignInSelectionActivity has been created yet in this process.
        return SignInSelectionActivity.context;
    }
}
