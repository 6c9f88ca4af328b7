/*
 * Tests the app's push-message service under Robolectric against the test backend. Each push
 * builds the service and hands it a data message as FCM would. The tests then check the
 * notifications posted, the game type made active, a tournament reloaded or left alone, or a token
 * upload. Setup starts the servers and Firebase, clears process state and resets User to id -1
 * with an undefined provider, so any test that needs a user signs in itself.
 */
package at.jalbelix.scbracket.gcm;

import static at.jalbelix.scbracket.TestSupport.app;
import static at.jalbelix.scbracket.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import at.jalbelix.scbracket.R;
import at.jalbelix.scbracket.StarSenseApplication;
import at.jalbelix.scbracket.TestSupport;
import at.jalbelix.scbracket.datamodel.Tournament;
import at.jalbelix.scbracket.datamodel.enums.EGameType;
import at.jalbelix.scbracket.http.HttpUtility;
import at.jalbelix.scbracket.navigation.MainActivity;
import at.jalbelix.scbracket.signin.ESignInProvider;
import at.jalbelix.scbracket.task.AbsAPICallback;
import at.jalbelix.scbracket.user.User;
import at.jalbelix.scbracket.util.StarSenseTaskManager;
import at.jalbelix.scbracket.view.compoundview.tournament.TournamentView;

import com.google.firebase.messaging.RemoteMessage;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MyFmcListenerServiceTest {

    /**
     * JUnit builds a new instance for each test method, so nanoTime gives every test its own
     * account id and never reuses a backend user created earlier.
     */
    private final String account = "push-" + System.nanoTime();

    @Before
    public void setUp() {
        TestSupport.startServers();
        TestSupport.initFirebase();
        TestSupport.resetProcessState();
        User.initialize(-1, ESignInProvider.Undefined);
    }

    /** What FCM does on a data message: builds the service and hands it the message. */
    private static void push(String type, String gameType, String... more) {
        // In these tests notificationType "0" posts a notification, "1" refreshes the tournament
        // named by id_tournament and "2" is ignored. Going by the assertions, game_type "1" is
        // handled as Starcraft2 and "2" as Broodwar.
        RemoteMessage.Builder message = new RemoteMessage.Builder("sender@fcm.googleapis.com")
                .addData("notificationType", type).addData("game_type", gameType);
        // The extra strings are read as key, value pairs, so more must have an even length.
        for (int i = 0; i < more.length; i += 2)
            message.addData(more[i], more[i + 1]);
        // Every push creates a fresh service instance and calls onMessageReceived on it directly.
        Robolectric.buildService(MyFmcListenerService.class).create().get().onMessageReceived(message.build());
    }

    private static NotificationManager notifications() {
        return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void tournamentNotificationShowsOnTheMainChannelForASubscribedGame() {
        // The username takes at most five digits from nanoTime, for example "Push42817", so
        // repeated runs rarely try a name already taken.
        TestSupport.signInWithUsername(account, "Push" + System.nanoTime() % 100000);
        // The app is marked as not running before the pushes; in that state this test expects
        // system notifications.
        StarSenseApplication.isRunning = false;
        // Only Broodwar is unsubscribed, so messages for game type "1" must still be shown.
        app().updateGameSubscription(EGameType.Broodwar, false);

        push("0", "1", "title", "Final tonight", "message", "Make your picks!");
        push("0", "1", "title", "Second", "message", "Another one");

        // The two pushes are read back under ids 1 and 2, so the second push has to add a
        // notification rather than replace the first.
        Notification first = shadowOf(notifications()).getNotification(1);
        // The channel the notification names must also be registered with the manager, or Android
        // would not show the notification on a channel-based system.
        assertNotNull(notifications().getNotificationChannel(first.getChannelId()));
        assertEquals("StarSense Channel #1", first.getChannelId());
        assertEquals("Final tonight", first.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Make your picks!", first.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("Second", shadowOf(notifications()).getNotification(2).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // Showing the message also makes its game the active game type.
        assertEquals(EGameType.Starcraft2, app().getActiveGameType());
    }

    @Test
    public void refreshMessageReloadsTheTournamentOnTheOpenList() throws Exception {
        MainActivity main = TestSupport.signInWithUsername(account, "Push" + System.nanoTime() % 100000);
        ViewGroup list = main.findViewById(R.id.tournamentOverviewContentLayout);
        // A one-element array lets the lambda below store the view it finds.
        TournamentView[] view = new TournamentView[1];
        waitFor(() -> {
            // Scans the list on each check until a TournamentView for tournament 5 appears; the
            // list fills as the background requests answer.
            for (int i = 0; i < list.getChildCount(); i++)
                if (list.getChildAt(i) instanceof TournamentView && ((TournamentView) list.getChildAt(i)).getTournament().getDBID() == 5)
                    view[0] = (TournamentView) list.getChildAt(i);
            return view[0] != null;
        });
        // The user picks both showmatches on another device: the backend changes, this app's copy does not.
        for (long[] pick : new long[][]{{501, 2005}, {502, 2008}}) {
            // A one-element flag that the anonymous callback can set, since the lambda and the
            // callback can only capture effectively final locals.
            boolean[] done = new boolean[1];
            StarSenseTaskManager.getInstance().startPickGroupTask(new AbsAPICallback() {
                @Override
                public void onResponse(JSONObject response) {
                    done[0] = true;
                }
            }, pick[0], pick[1], true);
            // Each pick must finish before the next one is started, so the two requests never
            // overlap.
            waitFor(() -> done[0]);
        }
        // The app's copy still allows more picks, because only the backend knows about the two new
        // picks.
        assertTrue(view[0].getTournament().canPickMore());

        // Type "1" with id_tournament "5" makes the service fetch tournament 5 again.
        push("1", "2", "id_tournament", "5");

        waitFor(() -> !view[0].getTournament().canPickMore());
        // Afterwards the view holds the very object the app keeps for id 5, so the list shows the
        // refreshed data.
        assertSame(app().getTournament(5), view[0].getTournament());
        ImageView icon = view[0].findViewById(R.id.image_view_tournament_icon);
        assertEquals(R.drawable.all_picks_made_indicator, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void newTokenIsStoredForTheSignedInUser() throws Exception {
        // Only a Google sign-in is needed here: uploading a token does not require a username.
        TestSupport.signInWithGoogle(account);

        MyFmcListenerService service = Robolectric.buildService(MyFmcListenerService.class).create().get();
        // onNewToken starts the upload as a task kept in the field sendFCMTokenTask, which the
        // test reads by reflection and blocks on for up to 20 seconds.
        service.onNewToken("token-" + account);

        AsyncTask<?, ?, JSONObject> upload = ReflectionHelpers.getField(service, "sendFCMTokenTask");
        assertTrue(HttpUtility.isResultOK(upload.get(20, TimeUnit.SECONDS)));
    }

    @Test
    public void mainActivityStartsRegistrationWhichRecordsTheTokenFlag() {
        TestSupport.signInWithUsername(account, "Push" + System.nanoTime() % 100000);
        Intent started;
        // Sign-in may start other services first; they are skipped until the
        // RegistrationIntentService intent turns up.
        do
            started = shadowOf(app()).getNextStartedService();
        while (!RegistrationIntentService.class.getName().equals(started.getComponent().getClassName()));
        boolean[] completed = new boolean[1];
        // The receiver is registered before the service runs, so the completion broadcast cannot
        // be sent before anyone is listening.
        LocalBroadcastManager.getInstance(app()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                completed[0] = true;
            }
        }, new IntentFilter(RegistrationIntentService.GCM_REGISTRATION_COMPLETE));

        // Robolectric only records started services, so the test builds this one from the recorded
        // intent and runs its start command by hand.
        Robolectric.buildService(RegistrationIntentService.class, started).create().startCommand(0, 1);

        waitFor(() -> completed[0]);
        // Completion alone is not enough: the sent-token flag must also have been stored as true
        // in the default preferences.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app()).getBoolean(RegistrationIntentService.SENT_TOKEN_TO_SERVER, false));
    }

    @Test
    public void unsubscribedGameShowsNothing() {
        // Broodwar is unsubscribed and every game is active, so a Broodwar message must neither
        // post anything nor change the active game type.
        app().updateGameSubscription(EGameType.Broodwar, false);
        app().setActiveGameType(EGameType.Starcraft_All, false);

        push("0", "2", "title", "Broodwar news", "message", "Not for you");

        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
        assertEquals(EGameType.Starcraft_All, app().getActiveGameType());
    }

    @Test
    public void unknownNotificationTypeIsDropped() {
        // An unknown type is dropped even though it carries a tournament id: nothing is posted,
        // and no tournament request is made.
        push("2", "1", "title", "Unknown", "message", "Dropped", "id_tournament", "1");

        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
        // The request slot stays null because resetProcessState cleared the task manager in setUp.
        assertNull(ReflectionHelpers.getField(StarSenseTaskManager.getInstance(), "getTournamentDataByIDTask"));
    }

    @Test
    public void refreshOfATournamentNotHeldOrAnErrorReplyKeepsTheAppsTournaments() {
        // The game type is set before signing in, so the sign-in loads that game's tournaments.
        app().setActiveGameType(EGameType.Starcraft2, false);
        TestSupport.signInWithGoogle(account);  // Starcraft 2 is shown: its tournaments are held
        // The tournament object and count are recorded before the pushes, so the test can check
        // afterwards that nothing was replaced or added.
        Tournament loaded = app().getTournament(1);
        int held = app().getLoadedTournamentCount();

        for (String id : new String[]{"4", "99"}) {  // a Brood War tournament, then one the backend doesn't know
            push("1", "2", "id_tournament", id);
            // Each push starts a new request in this slot, so the slot is read right after that
            // push.
            AsyncTask<?, ?, ?> request = ReflectionHelpers.getField(StarSenseTaskManager.getInstance(), "getTournamentDataByIDTask");
            // The test waits only for the request to finish, whether the backend answers with data
            // or with an error.
            waitFor(() -> request.getStatus() == AsyncTask.Status.FINISHED);
        }

        // The tournament already held stays the same object, tournament 4 is not added, and the
        // number of held tournaments is unchanged.
        assertSame(loaded, app().getTournament(1));
        assertNull(app().getTournament(4));
        assertEquals(held, app().getLoadedTournamentCount());
    }
}
