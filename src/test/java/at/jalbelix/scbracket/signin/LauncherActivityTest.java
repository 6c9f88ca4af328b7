package at.jalbelix.scbracket.signin;

import static at.jalbelix.scbracket.TestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import at.jalbelix.scbracket.R;
import at.jalbelix.scbracket.TestSupport;
import at.jalbelix.scbracket.signin.google.GoogleSignInActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {

    @Test
    public void firstStartOpensSignInSelection() {
        Robolectric.buildActivity(LauncherActivity.class).setup();

        SignInSelectionActivity selection = TestSupport.startNext(SignInSelectionActivity.class);
        assertEquals("STARSENSE v.2.0.6 MUTALISK",
                ((TextView) selection.findViewById(R.id.tv_versionInfo)).getText().toString());
        for (int id : new int[]{R.id.button_login_with_google, R.id.button_login_with_facebook,
                R.id.tv_login_text1, R.id.tv_login_text2}) {
            assertEquals(View.VISIBLE, selection.findViewById(id).getVisibility());
            assertTrue(((TextView) selection.findViewById(id)).getText().length() > 0);
        }
    }

    @Test
    public void storedLoginTypeStartsThatProviderAboveSelection() {
        app().updateLastLoginType(ESignInProvider.Google.ordinal());

        Robolectric.buildActivity(LauncherActivity.class).setup();

        Intent top = shadowOf(app()).getNextStartedActivity();
        Intent below = shadowOf(app()).getNextStartedActivity();
        assertEquals(GoogleSignInActivity.class.getName(), top.getComponent().getClassName());
        assertEquals(SignInSelectionActivity.class.getName(), below.getComponent().getClassName());
    }
}
