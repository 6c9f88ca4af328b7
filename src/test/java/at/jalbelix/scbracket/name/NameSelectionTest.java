/*
 * Tests the username screen shown after a Google sign-in by an account without a username.
 * Continue is enabled only for a non-empty name the backend accepts, choosing a name opens the
 * main screen, and a screen left by Back stops reacting to later username changes. Each test signs
 * in with its own account id.
 */
package at.jalbelix.scbracket.name;

import static at.jalbelix.scbracket.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import at.jalbelix.scbracket.R;
import at.jalbelix.scbracket.TestSupport;
import at.jalbelix.scbracket.user.User;
import at.jalbelix.scbracket.util.StarSenseTaskManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NameSelectionTest {

    @Test
    public void aFreeNameEnablesContinueWhichStoresItAndOpensTheMainScreen() {
        // types the name, waits for continue to be enabled, taps it and starts MainActivity
        TestSupport.signInWithUsername("name-free", "FreshPicker");

        assertEquals("FreshPicker", User.getUsername());  // as the user refresh brought it back
    }

    @Test
    public void aTakenOrEmptiedNameNeverEnablesContinue() {
        // The cast holds because this account has no username yet, so signInWithGoogle returns the
        // name screen.
        NameSelectionActivity name = (NameSelectionActivity) TestSupport.signInWithGoogle("name-taken");
        TextView field = name.findViewById(R.id.textview_select_username);
        field.setText("StillFree");
        waitFor(() -> name.findViewById(R.id.button_select_username_continue).isEnabled());
        field.setText("");  // an emptied field is no name
        waitFor(() -> !name.findViewById(R.id.button_select_username_continue).isEnabled());
        field.setText("StillFree");
        waitFor(() -> name.findViewById(R.id.button_select_username_continue).isEnabled());

        field.setText("zergrush");  // the seeded ZergRush, in another case
        waitFor(() -> !name.findViewById(R.id.button_select_username_continue).isEnabled());
        // A disabled continue button is also dimmed to exactly 0.2 alpha; the delta of 0 requires
        // an exact match.
        assertEquals(0.2f, name.findViewById(R.id.button_select_username_continue).getAlpha(), 0f);
        // A rejected name leaves the screen open.
        assertFalse(name.isFinishing());
    }

    @Test
    public void aScreenLeftByBackNoLongerFollowsTheUser() {
        // destroy finishes the screen and then pauses, stops and destroys it, as Back does.
        TestSupport.destroy(TestSupport.signInWithGoogle("name-left"));
        // Activities started so far are cleared, so the null check at the end only sees what the
        // username change started.
        shadowOf(TestSupport.app()).clearNextStartedActivities();
        StarSenseTaskManager.getInstance().startSetUsernameTask("LeftBehind");  // a username set elsewhere
        waitFor(() -> "LeftBehind".equals(User.getUsername()));
        // Nothing was started, which shows the destroyed screen no longer reacted to the username
        // change.
        assertNull(shadowOf(TestSupport.app()).getNextStartedActivity());
    }
}
