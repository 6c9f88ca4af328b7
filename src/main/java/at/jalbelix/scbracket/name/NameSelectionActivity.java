/*
 * Lets the user pick a username. Each edit of the text field starts a server check, and the
 * continue button is enabled only while the latest delivered result says the name is free.
 * Pressing the button starts the set-username task with the field's text. The outcome arrives
 * through userChanged, which opens the main screen when a non-empty username is set, or disables
 * the button and colours the field red when it is empty. The activity listens for user changes
 * from onCreate until it navigates away or is destroyed.
 */
package at.jalbelix.scbracket.name;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import at.jalbelix.scbracket.R;
import at.jalbelix.scbracket.StarSenseApplication;
import at.jalbelix.scbracket.activity.AbsGuardedActivity;
import at.jalbelix.scbracket.layout.ETypeFace;
import at.jalbelix.scbracket.navigation.MainActivity;
import at.jalbelix.scbracket.user.IUserChangedListener;
import at.jalbelix.scbracket.user.User;
import at.jalbelix.scbracket.user.UserChangedEvent;
import at.jalbelix.scbracket.util.StarSenseTaskManager;
import at.jalbelix.scbracket.util.Utility;

public class NameSelectionActivity extends AbsGuardedActivity implements ICheckUsernameExistsTaskListener, IUserChangedListener {

    private static final String TAG = "NameSelectionActivity";
    private ImageButton bChangeUsername;
    private TextView tvChangeUsername;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without the application's static data the method returns before inflating the layout, so
        // the views, their listeners and the user listener are never set up.
        if (!StarSenseApplication.getInstance().hasStaticVariables()) {
            return;
        }

        setContentView(R.layout.activity_name_selection);

        bChangeUsername = findViewById(R.id.button_select_username_continue);
        // Dimmed to 0.2 alpha and disabled until a check reports the name as free;
        // usernameExistsValidationResult switches between this state and full opacity.
        bChangeUsername.setAlpha(0.2f);
        bChangeUsername.setEnabled(false);
        addButtonListener(bChangeUsername);

        tvChangeUsername = findViewById(R.id.textview_select_username);
        addTextViewListener(tvChangeUsername);

        ((TextView) findViewById(R.id.textview_select_username)).setTypeface(((StarSenseApplication) getApplication()).getTypeface(ETypeFace.Roboto_Black));
        Utility.applyKerning(findViewById(R.id.textview_select_username), Utility.KERNING_2);

        ((TextView) findViewById(R.id.textViewLabelSelectUsername)).setTypeface(((StarSenseApplication) getApplication()).getTypeface(ETypeFace.Roboto_Black));
        Utility.applyKerning(findViewById(R.id.textViewLabelSelectUsername), Utility.KERNING_2);

        // Stays registered until a username is set or the screen is destroyed.
        User.addUserChangedListener(this);
    }

    @Override
    protected void onDestroy() {
        User.removeUserChangedListener(this);
        super.onDestroy();
    }

    private void addButtonListener(ImageButton b) {
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the field at click time, so the submitted name is whatever is typed now,
                // not necessarily the last name that was checked.
                StarSenseTaskManager.getInstance().startSetUsernameTask(tvChangeUsername.getText().toString());
            }
        });
    }

    private void addTextViewListener(TextView t) {
        t.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every change, so each keystroke starts its own check; whichever
                // result is delivered last decides the button state.
                StarSenseTaskManager.getInstance().startCheckUsernameExistsTask(NameSelectionActivity.this, tvChangeUsername.getText().toString());
            }
        });
    }

    @Override
    public void usernameExistsValidationResult(String username, boolean usernameExists) {
        // Only the flag matters; the reported username is not compared with the field's current
        // text.
        if (!usernameExists) {
            bChangeUsername.setEnabled(true);
            bChangeUsername.setAlpha(1f);
        } else {
            bChangeUsername.setEnabled(false);
            bChangeUsername.setAlpha(0.2f);
        }
    }

    @Override
    public void userChanged(UserChangedEvent event) {
        // An empty username after the set task is treated as a failed set: the button is disabled
        // while the user stays on this screen.
        if (User.getUsername().isEmpty()) {
            Log.e(TAG, "The username is empty?");
            bChangeUsername.setEnabled(false);
            tvChangeUsername.setBackgroundColor(Color.RED);
        } else {
            Intent intent = new Intent(this, MainActivity.class);
            finish();
            startActivity(intent);
            // Unregistering right after navigating stops further user changes from starting
            // another MainActivity; onDestroy removes the listener again.
            User.removeUserChangedListener(this);
        }
    }
}
