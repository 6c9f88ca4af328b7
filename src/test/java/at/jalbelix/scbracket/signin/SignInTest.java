/*
 * Runs the sign-in flows against servers that setUp starts before each test: Google and Facebook
 * accounts are described through system properties, the provider's result is answered, and the
 * test checks the next screen and what User holds. New accounts land on the name selection, an
 * account with a username on the main screen, and cancelled or refused sign-ins back on the
 * selection, some with a toast. Two tests reach into HttpSignInTask and StarSenseTaskManager by
 * reflection to check that the sign-in moves on only once its tournament, season, player and
 * Aligulac loads have answered.
 */
package at.jalbelix.scbracket.signin;

import static at.jalbelix.scbracket.TestSupport.answer;
import static at.jalbelix.scbracket.TestSupport.app;
import static at.jalbelix.scbracket.TestSupport.startNext;
import static at.jalbelix.scbracket.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Looper;

import at.jalbelix.scbracket.R;
import at.jalbelix.scbracket.TestSupport;
import at.jalbelix.scbracket.datamodel.enums.EGameType;
import at.jalbelix.scbracket.name.NameSelectionActivity;
import at.jalbelix.scbracket.navigation.MainActivity;
import at.jalbelix.scbracket.signin.facebook.FacebookSignInActivity;
import at.jalbelix.scbracket.signin.google.GoogleSignInActivity;
import at.jalbelix.scbracket.signin.tasks.HttpSignInTask;
import at.jalbelix.scbracket.task.AbsAPICallback;
import at.jalbelix.scbracket.user.User;
import at.jalbelix.scbracket.util.StarSenseTaskManager;

import com.facebook.login.LoginManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /**
     * Starts the servers and Firebase before clearing the process state, and logs out of Facebook,
     * so each test begins from the same state.
     */
    @Before
    public void setUp() {
        TestSupport.startServers();
        TestSupport.initFirebase();
        TestSupport.resetProcessState();
        LoginManager.getInstance().logOut();
    }

    /** Taps a provider's button on the sign-in selection and returns the provider's screen. */
    private static <T extends Activity> T choose(int button, Class<T> provider) {
        // A fresh selection screen is built for each choice, since earlier screens in the same
        // test may already have finished.
        Robolectric.buildActivity(SignInSelectionActivity.class).setup().get().findViewById(button).performClick();
        return startNext(provider);
    }

    private static void googleAccount(String id) {
        System.setProperty("google.account.id", id);
        System.setProperty("google.account.email", id + "@example.org");
        System.setProperty("google.account.name", "Player " + id);
    }

    @Test
    public void googleSignInOfNewUserOpensNameSelection() {
        googleAccount("google-new");
        GoogleSignInActivity google = choose(R.id.button_login_with_google, GoogleSignInActivity.class);
        answer(google, Activity.RESULT_OK);
        waitFor(google::isFinishing);

        NameSelectionActivity name = startNext(NameSelectionActivity.class);
        // A new user's username is empty and the continue button starts disabled.
        assertFalse(name.findViewById(R.id.button_select_username_continue).isEnabled());
        assertEquals(ESignInProvider.Google, User.getProvider());
        assertEquals("", User.getUsername());
        assertEquals("google-new@example.org", User.getEmail());
        // Tournaments are already loaded by the time the name selection opens.
        assertTrue(app().getLoadedTournamentCount() > 0);
    }

    @Test
    public void facebookSignInOpensNameSelectionAndACancelOrAnErrorReturnsToTheSelection() {
        System.setProperty("facebook.account.id", "facebook-new");
        System.setProperty("facebook.account.name", "Facebook Player");
        FacebookSignInActivity facebook = choose(R.id.button_login_with_facebook, FacebookSignInActivity.class);
        // A cancelled Facebook result returns to the selection screen.
        answer(facebook, Activity.RESULT_CANCELED);
        startNext(SignInSelectionActivity.class);

        System.clearProperty("facebook.account.email");  // the email permission declined
        facebook = choose(R.id.button_login_with_facebook, FacebookSignInActivity.class);
        answer(facebook, Activity.RESULT_OK);
        // Without an email the sign-in fails with a toast and returns to the selection.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        startNext(SignInSelectionActivity.class);

        System.setProperty("facebook.account.email", "facebook-new@example.org");
        facebook = choose(R.id.button_login_with_facebook, FacebookSignInActivity.class);
        answer(facebook, Activity.RESULT_OK);
        // With an email set the same account signs in, and the provider's id and display name are
        // kept on User.
        waitFor(facebook::isFinishing);

        startNext(NameSelectionActivity.class);
        assertEquals(ESignInProvider.Facebook, User.getProvider());
        assertEquals("facebook-new", User.getIdFacebook());
        assertEquals("Facebook Player", User.getProviderUsername());
    }

    @Test
    public void anErrorReplyReturnsToTheSelectionWithItsToast() {
        googleAccount("");  // an account without an id: the backend refuses the sign-in
        GoogleSignInActivity google = choose(R.id.button_login_with_google, GoogleSignInActivity.class);
        answer(google, Activity.RESULT_OK);
        waitFor(google::isFinishing);

        // The backend's error message reaches the toast shown on the selection screen.
        startNext(SignInSelectionActivity.class);
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("Missing provider id"));

        System.clearProperty("google.account.id");  // no account on the device: Google refuses
        google = choose(R.id.button_login_with_google, GoogleSignInActivity.class);
        answer(google, Activity.RESULT_OK);
        // Here the activity is already finishing right after the answer, without a wait.
        assertTrue("the splash stays", google.isFinishing());
    }

    @Test
    public void theNextStartGoesStraightToTheProviderUsedLast() {
        TestSupport.signInWithGoogle("return-path");

        // A second launch after the Google sign-in reads the provider stored by it.
        Robolectric.buildActivity(LauncherActivity.class).setup();
        // getNextStartedActivity takes intents off the application's queue in start order: first
        // the provider's screen, then the selection.
        assertEquals(GoogleSignInActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        // the selection stays below the provider's screen
        assertEquals(SignInSelectionActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aUserWithAUsernameGoesToTheMainScreen() {
        // This account already has a username, so the sign-in ends on MainActivity.
        assertTrue(TestSupport.signInWithGoogle("seed-google-3") instanceof MainActivity);
        assertFalse(User.getUsername().isEmpty());
    }

    @Test
    public void aTournamentReplyThatFailsItsCheckStillLetsTheSignInMoveOn() throws Exception {
        TestSupport.signInWithGoogle("failed-check");
        // A task built directly for the same account gives access to its tournament callback
        // without running the whole sign-in again.
        HttpSignInTask signIn = new HttpSignInTask(Robolectric.buildActivity(GoogleSignInActivity.class).get(), ESignInProvider.Google, "failed-check", false);
        AbsAPICallback tournaments = ReflectionHelpers.getField(signIn, "tournamentDataCallback");
        tournaments.onResponse(new JSONObject("{objects: [{id: 9}]}"));  // its first tournament has no result
        // Even though the check failed, the callback marks the tournament load as ready, so the
        // sign-in is not held up by it.
        assertTrue((Boolean) ReflectionHelpers.getField(signIn, "taskGetTournamentReady"));
    }

    @Test
    public void signInMovesOnOnlyWhenAllItsLoadsHaveAnswered() throws InterruptedException {
        app().setActiveGameType(EGameType.Starcraft2, false);  // StarCraft 2 also loads Aligulac data
        googleAccount("all-loads");
        GoogleSignInActivity google = Robolectric.buildActivity(GoogleSignInActivity.class).setup().get();
        answer(google, Activity.RESULT_OK);

        // one main-looper message at a time, so the check below sees the moment it moved on
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // A wall-clock deadline of 20 seconds ends the loop if the sign-in never finishes.
        long end = System.currentTimeMillis() + 20000;
        while (!google.isFinishing() && System.currentTimeMillis() < end) {
            // While the looper is idle the background loads are still running, so the loop sleeps
            // 5 ms; otherwise it runs exactly one queued message and checks again.
            if (looper.isIdle()) {
                Thread.sleep(5);
            } else {
                looper.runOneTask();
            }
        }
        assertTrue("the sign-in did not move on", google.isFinishing());
        // Each of the five loads must be finished at the moment the activity finishes, not just
        // some of them.
        for (String load : new String[]{"getTournamentDataTask", "getSeasonTask", "getStarsensePlayerDataTask",
                "getAligulacPlayerInformationTask", "getAligulacRatingInformationTask"}) {
            AsyncTask<?, ?, ?> task = ReflectionHelpers.getField(StarSenseTaskManager.getInstance(), load);
            assertEquals(load, AsyncTask.Status.FINISHED, task.getStatus());
        }
        // The account is new, so the next screen is the name selection.
        assertEquals(NameSelectionActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
    }
}
