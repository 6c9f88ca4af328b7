/*
 * Sends the user back to the launcher screen when the application singleton has lost its shared
 * state, so that every screen built on this base starts from a known state. Screens are also
 * locked to portrait.
 */
package at.jalbelix.scbracket.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import at.jalbelix.scbracket.StarSenseApplication;
import at.jalbelix.scbracket.signin.LauncherActivity;

/**
 * Base for activities that need the state held by StarSenseApplication; onCreate checks for it,
 * and restartAPP is the manual way back to LauncherActivity.
 */
public abstract class AbsGuardedActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onCreate(savedInstanceState);

        // finish() does not end onCreate, so subclass code after super.onCreate still runs, and it
        // must cope with the missing state.
        if(!(StarSenseApplication.getInstance().hasStaticVariables())) {
            Intent intent = new Intent(this, LauncherActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Restarts the APP to the Login-Screen
     */
    public void restartAPP() {
        Log.e("AbsGuardedActivity", "Restarting app!!!");
        Intent intent = new Intent(this, LauncherActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
