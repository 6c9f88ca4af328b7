package at.jalbelix.scbracket;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import at.jalbelix.scbracket.navigation.MainActivity;
import at.jalbelix.scbracket.signin.google.GoogleSignInActivity;
import at.jalbelix.scbracket.user.IUserChangedListener;
import at.jalbelix.scbracket.user.User;
import at.jalbelix.scbracket.util.StarSenseTaskManager;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.firebase.FirebaseApp;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.Socket;
import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * What Android and the push service do around the app under Robolectric: the stand-in servers
 * (stubs/), Firebase's default app, the start of each activity the app asks for, and waiting for
 * the app's background requests.
 */
public final class TestSupport {

    private TestSupport() {
    }

    public static StarSenseApplication app() {
        return (StarSenseApplication) RuntimeEnvironment.getApplication();
    }

    /**
     * Starts the backend and Aligulac stand-ins on the ports the build reserved, once per JVM (a
     * port that already answers counts as started). They are loaded outside Robolectric's sandbox,
     * so they run on the real clock like real servers.
     */
    public static void startServers() {
        for (String server : new String[]{"backend.BackendServer:backend.port", "aligulac.AligulacServer:aligulac.port"}) {
            String[] nameAndPort = server.split(":");
            String port = System.getProperty(nameAndPort[1]);
            try (Socket served = new Socket("127.0.0.1", Integer.parseInt(port))) {
                continue;
            } catch (IOException notYetServed) {
                // started below
            }
            try {
                ClassLoader.getSystemClassLoader().loadClass(nameAndPort[0])
                        .getMethod("main", String[].class).invoke(null, (Object) new String[]{port});
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** What FirebaseInitProvider does when Android starts the app. */
    public static void initFirebase() {
        if (FirebaseApp.getApps(app()).isEmpty()) {
            FirebaseApp.initializeApp(app());
        }
    }

    /** Starts the activity that the app asked for last, as Android would, and returns it. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T startNext(Class<T> expected) {
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertNotNull("no activity was started", intent);
        if (!expected.getName().equals(intent.getComponent().getClassName())) {
            fail("started " + intent.getComponent().getClassName() + ", expected " + expected.getName());
        }
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /**
     * What a new process starts with: free task slots in StarSenseTaskManager and no user-changed
     * listeners. Under Robolectric, a previous test's tasks would otherwise block their slots or
     * deliver their answers to its screens in this test (they are cancelled, so they deliver
     * nothing), and its screens would still listen to User.
     */
    public static void resetProcessState() {
        StarSenseTaskManager tasks = ReflectionHelpers.getStaticField(StarSenseTaskManager.class, "instance");
        for (Field slot : tasks == null ? new Field[0] : StarSenseTaskManager.class.getDeclaredFields()) {
            Object task = ReflectionHelpers.getField(tasks, slot.getName());
            if (task instanceof AsyncTask) {
                ((AsyncTask<?, ?, ?>) task).cancel(false);
            }
        }
        ReflectionHelpers.setStaticField(StarSenseTaskManager.class, "instance", null);
        ReflectionHelpers.setStaticField(User.class, "userChangedListeners", new ArrayList<IUserChangedListener>());
        ReflectionHelpers.setStaticField(User.class, "fireLock", false);
    }

    /** Answers the screen that the activity started for a result (account chooser, Facebook login). */
    public static void answer(Activity activity, int resultCode) {
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, resultCode, new Intent());
    }

    /**
     * Signs in through the app's own GoogleSignInActivity with the device's Google account
     * accountId (the chooser answers OK), then starts and returns the activity the app opens next:
     * NameSelectionActivity for a user without a username, MainActivity for one with a username.
     */
    public static Activity signInWithGoogle(String accountId) {
        System.setProperty("google.account.id", accountId);
        System.setProperty("google.account.email", accountId + "@example.org");
        System.setProperty("google.account.name", "Player " + accountId);
        startServers();
        initFirebase();
        resetProcessState();
        GoogleSignInActivity signIn = Robolectric.buildActivity(GoogleSignInActivity.class).setup().get();
        answer(signIn, Activity.RESULT_OK);
        waitFor(signIn::isFinishing);
        return start(shadowOf(app()).getNextStartedActivity());
    }

    /** Starts the activity that the intent names, as Android would. */
    public static Activity start(Intent intent) {
        try {
            return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Signs in as signInWithGoogle does and, for a new user, chooses username on the name selection
     * screen; returns the MainActivity that the app opens then.
     */
    public static MainActivity signInWithUsername(String accountId, String username) {
        Activity next = signInWithGoogle(accountId);
        if (!(next instanceof MainActivity)) {
            ((TextView) next.findViewById(R.id.textview_select_username)).setText(username);
            View proceed = next.findViewById(R.id.button_select_username_continue);
            waitFor(proceed::isEnabled);
            proceed.performClick();
            waitFor(next::isFinishing);
            next = startNext(MainActivity.class);
        }
        assertFalse("MainActivity closed itself: its onCreate failed", next.isFinishing());
        return (MainActivity) next;
    }

    /** Leaves the activity as Back does: it finishes and Android pauses, stops and destroys it. */
    public static void destroy(Activity activity) {
        Instrumentation android = InstrumentationRegistry.getInstrumentation();
        activity.finish();
        android.callActivityOnPause(activity);
        android.callActivityOnStop(activity);
        android.callActivityOnDestroy(activity);
    }

    /** Runs the main looper until the condition holds (background requests answer meanwhile). */
    public static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 20000;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    fail("condition not met in time");
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
