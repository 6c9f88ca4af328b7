package at.jalbelix.scbracket;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import at.jalbelix.scbracket.signin.LauncherActivity;
import at.jalbelix.scbracket.signin.SignInSelectionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start (build/start.sh runs it against the stand-in servers): the app's launcher
 * under Robolectric, following every screen the app opens and printing it. With a Google
 * account set (google.account.id), it taps "Sign in with Google" and answers the account chooser.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        TestSupport.initFirebase();
        boolean signIn = System.getProperty("google.account.id") != null;
        Activity screen = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        for (Intent next = waitForNextScreen(); next != null; next = waitForNextScreen()) {
            if (next.getComponent() == null) {
                // the account chooser is answered; other outside screens (a permission request) stay open
                boolean chooser = "com.google.android.gms.auth.GOOGLE_SIGN_IN".equals(next.getAction());
                System.out.println("Outside screen " + next.getAction() + (chooser ? ": answered OK" : ": left open"));
                if (chooser) {
                    shadowOf(screen).receiveResult(next, Activity.RESULT_OK, new Intent());
                }
                continue;
            }
            screen = TestSupport.start(next);
            System.out.println("Screen: " + screen.getClass().getSimpleName());
            if (signIn && screen instanceof SignInSelectionActivity) {
                signIn = false;
                screen.findViewById(R.id.button_login_with_google).performClick();
            }
        }
        System.out.println("Reached: " + screen.getClass().getSimpleName());
    }

    private static Intent waitForNextScreen() throws InterruptedException {
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(TestSupport.app()).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(20);
        }
        return null;
    }
}
