/*
 * Checks the first start of the app: the launcher finishes itself and starts the sign-in
 * selection, which shows its version line, both provider buttons and its two texts.
 */
package at.jalbelix.scbracket.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import at.jalbelix.scbracket.R;
import at.jalbelix.scbracket.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {

    @Test
    public void firstStartOpensSignInSelection() {
        // setup runs the launcher through create, start and resume; with no earlier sign-in it
        // moves straight on to the selection.
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        assertTrue("Back from the selection leaves the app", launcher.isFinishing());

        SignInSelectionActivity selection = TestSupport.startNext(SignInSelectionActivity.class);
        assertEquals("STARSENSE v.2.0.6 MUTALISK",
                ((TextView) selection.findViewById(R.id.tv_versionInfo)).getText().toString());
        for (int id : new int[]{R.id.button_login_with_google, R.id.button_login_with_facebook,
                R.id.tv_login_text1, R.id.tv_login_text2}) {
            // Each of the four views must be shown and carry non-empty text; the two buttons are
            // read as TextViews as well.
            assertEquals(View.VISIBLE, selection.findViewById(id).getVisibility());
            assertTrue(((TextView) selection.findViewById(id)).getText().length() > 0);
        }
    }
}
