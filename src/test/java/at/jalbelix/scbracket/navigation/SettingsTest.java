/*
 * Drives the profile settings of a signed-in user in one Robolectric test: a username change with
 * an empty, a taken and a free name, the Brood War subscription, the profile header, the language
 * spinner and logout. Every step acts on the same MainActivity and checks views, the latest dialog
 * or toast, or application state read through app(). The order matters: the header dialog must
 * show the name set just before it, and logout runs after the language change has already asked
 * the activity to finish.
 */
package at.jalbelix.scbracket.navigation;

import static at.jalbelix.scbracket.TestSupport.app;
import static at.jalbelix.scbracket.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import at.jalbelix.scbracket.R;
import at.jalbelix.scbracket.TestSupport;
import at.jalbelix.scbracket.datamodel.enums.EGameType;
import at.jalbelix.scbracket.signin.LauncherActivity;
import at.jalbelix.scbracket.signin.SignInSelectionActivity;
import at.jalbelix.scbracket.util.ELanguage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Puts the application language back to English after each test, undoing the German selection
     * that settings() stores.
     */
    @After
    public void englishAgain() {
        app().setSelectedLanguage(ELanguage.ENGLISH, false);
    }

    @Test
    public void settings() {
        MainActivity main = TestSupport.signInWithUsername("settings-user", "SettingsUser");
        TextView username = main.findViewById(R.id.tv_profile_username);
        assertEquals("SettingsUser", username.getText().toString());

        // change username: empty does nothing, a taken name toasts, a free one is set
        AlertDialog change = changeUsername(main, "");
        // An empty name opens nothing after the change dialog, so it is still the latest dialog; a
        // progress dialog for a request would have replaced it.
        assertSame(change, ShadowDialog.getLatestDialog());
        changeUsername(main, "ZergRush");
        // The backend is expected to report ZergRush as taken; waitFor polls until the toast with
        // that message appears.
        waitFor(() -> "The selected username is already in use!".equals(ShadowToast.getTextOfLatestToast()));
        changeUsername(main, "NewSettings");
        waitFor(() -> "NewSettings".equals(username.getText().toString()));
        for (Dialog shown : ShadowDialog.getShownDialogs())  // the progress dialogs are gone, not hidden
            assertTrue(!(shown instanceof ProgressDialog) || shadowOf(shown).hasBeenDismissed());

        // subscriptions persist
        main.findViewById(R.id.rl_subscribeBroodwar).performClick();
        // One tap on the Brood War row leaves its stored subscription off while StarCraft 2 stays
        // on.
        assertFalse(app().getGameSubscriptionStatus(EGameType.Broodwar));
        assertTrue(app().getGameSubscriptionStatus(EGameType.Starcraft2));

        // the header opens the own profile
        Dialog before = ShadowDialog.getLatestDialog();
        main.findViewById(R.id.rlProfileHeader).performClick();
        // The profile dialog opens asynchronously, so the test waits until the latest dialog is no
        // longer the one captured before the click.
        waitFor(() -> ShadowDialog.getLatestDialog() != before);
        assertEquals("NewSettings", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_user_profile_username)).getText().toString());
        ShadowDialog.getLatestDialog().dismiss();

        // a new language is stored and restarts the app
        Spinner language = main.findViewById(R.id.spinner_language_change);
        // Selecting by ordinal relies on the spinner listing the languages in ELanguage's
        // declaration order.
        language.setSelection(ELanguage.GERMAN.ordinal());
        waitFor(main::isFinishing);
        assertEquals(ELanguage.GERMAN, app().getSelectedLanguage());
        // getNextStartedActivity removes the intent it returns, so the check after logout sees the
        // next intent and not this launcher restart.
        assertEquals(LauncherActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // logout returns to the sign-in selection
        main.findViewById(R.id.profile_fragment_button_logout).performClick();
        assertEquals(SignInSelectionActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Logout resets the stored last login type to 0.
        assertEquals(0, app().getLastLoginType());
    }

    /**
     * Opens the change-username dialog, types the name into the EditText that is the first child
     * of the dialog's FrameLayout view, and presses the positive button; the dialog is returned so
     * a caller can compare it with the latest one.
     */
    private static AlertDialog changeUsername(MainActivity main, String name) {
        main.findViewById(R.id.buttonChangeUsername).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) ((FrameLayout) shadowOf(dialog).getView()).getChildAt(0)).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return dialog;
    }
}
