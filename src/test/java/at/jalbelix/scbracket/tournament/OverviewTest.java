/*
 * Drives the tournament overview screen under Robolectric: each test signs in, opens
 * OverviewMainActivity with a tournament id as the "idTournament" extra, and checks the texts, the
 * leaderboard and the buttons that start other activities or show toasts. The first test makes a
 * pick through the brackets screen before it opens the overview, so the open cup's leaderboard has
 * a row for the signed-in user. It then reads a private field of the task manager singleton to
 * wait for a profile load that ends after the screen is gone. The second test moves the app's
 * server clock and puts it back in a finally block.
 */
package at.jalbelix.scbracket.tournament;

import static at.jalbelix.scbracket.TestSupport.app;
import static at.jalbelix.scbracket.TestSupport.startNext;
import static at.jalbelix.scbracket.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import at.jalbelix.scbracket.R;
import at.jalbelix.scbracket.TestSupport;
import at.jalbelix.scbracket.datamodel.enums.EGameType;
import at.jalbelix.scbracket.navigation.MainActivity;
import at.jalbelix.scbracket.tournament.main.navigation.TournamentMainActivity;
import at.jalbelix.scbracket.tournament.overview.navigation.OverviewMainActivity;
import at.jalbelix.scbracket.util.StarSenseTaskManager;
import at.jalbelix.scbracket.util.Utility;

import androidx.core.app.NavUtils;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class OverviewTest {

    /**
     * Throws ClassCastException if the view with this id is not a TextView, and
     * NullPointerException if the activity has no such view.
     */
    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void overviewShowsTheTournamentItsLeaderboardAndOpensTheBrackets() throws Exception {
        TestSupport.signInWithUsername("tour-overview", "TiePicker");
        waitFor(() -> app().getTournament(1) != null);  // the main screen reloads the list
        // a pick in the open cup puts TiePicker on its leaderboard, level with the seeded ProbeRush
        MatchupTest.tap(MatchupTest.open(BracketsScreenTest.openBrackets(1), 0, 0), 0);
        // The pick is applied asynchronously, so the test polls bracket 101 until it reports
        // isPicked; the leaderboard read below relies on that pick being in place.
        waitFor(() -> app().getTournament(1).getBracketByID(101).isPicked());

        // Tournament 1 has not started, so its status line shows a countdown; setup() takes the
        // activity through create, start and resume, so the views are filled before they are read.
        OverviewMainActivity upcoming = Robolectric.buildActivity(OverviewMainActivity.class,
                new Intent(app(), OverviewMainActivity.class).putExtra("idTournament", 1L)).setup().get();
        // Just under 72 hours remain by the time the screen opens, so the day part reads 2 and the
        // rest is close to 23:59:59; a start exactly 72 hours away would read 3D instead.
        String countdown = text(upcoming, R.id.tournament_main_overview_tv_tournamentStatusTimeLeft);
        assertTrue(countdown.matches("2D \\d\\d:\\d\\d:\\d\\d"));  // it starts in 72 hours
        Thread.sleep(1000);  // a second on the clock the countdown reads, then the timer's tick
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNotEquals(countdown, text(upcoming, R.id.tournament_main_overview_tv_tournamentStatusTimeLeft));
        ViewGroup tied = upcoming.findViewById(R.id.ll_leaderboard_root);
        // The rows are added after an asynchronous load, so the test waits for the two tied
        // entries, the signed-in user and ProbeRush, before it reads their ranks.
        waitFor(() -> tied.getChildCount() >= 2);
        for (int i = 0; i < tied.getChildCount(); i++)  // nobody has points yet: all share rank 1
            assertEquals("1", ((TextView) tied.getChildAt(i).findViewById(R.id.tv_leaderboard_rank)).getText().toString());

        // as TournamentView starts it
        Intent intent = new Intent(app(), OverviewMainActivity.class).putExtra("idTournament", 3L);
        // Tournament 3 is concluded in its playoff stage, which fixes the values below: the status
        // reads PLAYOFFS, the time slot reads Concluded instead of a countdown, and six players
        // are counted.
        OverviewMainActivity overview = Robolectric.buildActivity(OverviewMainActivity.class, intent).setup().get();

        assertEquals("Stub Masters", text(overview, R.id.custom_actionbar_textview_title));
        assertEquals("PLAYOFFS", text(overview, R.id.tournament_main_overview_tv_tournamentStatusText));
        assertEquals("Concluded", text(overview, R.id.tournament_main_overview_tv_tournamentStatusTimeLeft));
        assertEquals("6", text(overview, R.id.fragment_overview_tournament_tv_player_count));
        assertEquals("$20.000", text(overview, R.id.fragment_overview_tournament_tv_prizepool_amount));
        TableLayout format = overview.findViewById(R.id.fragment_overview_tournament_format_table);
        // The format table has two rows, and the second one describes the playoff stage as best of
        // three.
        assertEquals(2, format.getChildCount());
        assertEquals("Playoffs", ((TextView) ((TableRow) format.getChildAt(1)).getChildAt(0)).getText().toString());
        assertEquals("Bo3", ((TextView) ((TableRow) format.getChildAt(1)).getChildAt(1)).getText().toString());

        overview.findViewById(R.id.fragment_overview_tournament_button_go_to_default_stream).performClick();
        // The stream button hands the tournament's stream address to the system as an ACTION_VIEW
        // intent and does not open a screen of its own; the shadow application records that
        // intent, so it can be read here.
        Intent stream = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, stream.getAction());
        assertEquals("https://stream.example.org/stubmasters", stream.getDataString());

        // the leaderboard tab: the seeded players ranked by points
        ((com.google.android.material.tabs.TabLayout) overview.findViewById(R.id.tab_layout)).getTabAt(1).select();
        ViewGroup rows = overview.findViewById(R.id.ll_leaderboard_root);
        // Ranks then run 1, 2, 3 in the order of the names, so unlike the tied open cup, no two of
        // these players share a rank.
        waitFor(() -> rows.getChildCount() == 3);
        String[] names = {"ZergRush", "BronzeLeaguer", "ProbeRush"};
        for (int i = 0; i < 3; i++) {
            assertEquals(names[i], ((TextView) rows.getChildAt(i).findViewById(R.id.tv_leaderboard_name)).getText().toString());
            assertEquals(String.valueOf(i + 1), ((TextView) rows.getChildAt(i).findViewById(R.id.tv_leaderboard_rank)).getText().toString());
        }

        overview.findViewById(R.id.tournament_main_overview_button_brackets).performClick();
        TournamentMainActivity brackets = startNext(TournamentMainActivity.class);
        // The default of -1 makes a missing extra fail this assertion instead of passing by
        // chance.
        assertEquals(3L, brackets.getIntent().getLongExtra("idTournament", -1));

        overview.findViewById(R.id.custom_actionbar_image_back).performClick();  // NavUtils up, to:
        // The back button navigates up, so where it leads depends on the parent activity declared
        // for OverviewMainActivity; this checks that it is MainActivity.
        assertEquals(MainActivity.class.getName(), NavUtils.getParentActivityName(overview));

        // a row tapped, then the screen left before the profile came: no dialog
        Dialog shown = ShadowDialog.getLatestDialog();
        // Tapping a row starts a profile load, and destroying the screen straight away means the
        // reply arrives after the activity is gone.
        rows.getChildAt(0).performClick();
        TestSupport.destroy(overview);
        // The running task is read from a private field by reflection, so renaming
        // getPlayerProfileTask breaks this test at run time, not at compile time.
        AsyncTask<?, ?, ?> profile = ReflectionHelpers.getField(StarSenseTaskManager.getInstance(), "getPlayerProfileTask");
        waitFor(() -> profile.getStatus() == AsyncTask.Status.FINISHED);
        // assertSame against the dialog recorded before the tap proves that no new dialog appeared
        // once the task finished; shown may be null if no dialog was shown before.
        assertSame(shown, ShadowDialog.getLatestDialog());
    }

    @Test
    public void anInvalidStreamUrlToastsAndLivePickingShowsTheLiveButtonByState() {
        TestSupport.signInWithGoogle("tour-stream");
        OverviewMainActivity classic = Robolectric.buildActivity(OverviewMainActivity.class,
                new Intent(app(), OverviewMainActivity.class).putExtra("idTournament", 6L)).setup().get();
        // Clearing the recorded starts drops anything started during setup, so the null check
        // below only sees what the click itself started.
        shadowOf(app()).clearNextStartedActivities();
        classic.findViewById(R.id.fragment_overview_tournament_button_go_to_default_stream).performClick();
        assertEquals("This tournament has no valid stream", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app()).getNextStartedActivity());

        // the double elimination picks live: not live before its start, live once the server's clock passes it
        ActivityController<OverviewMainActivity> liveScreen = Robolectric.buildActivity(OverviewMainActivity.class,
                new Intent(app(), OverviewMainActivity.class).putExtra("idTournament", 4L)).setup();
        OverviewMainActivity live = liveScreen.get();
        View onAir = live.findViewById(R.id.fragment_overview_tournament_button_live);
        View offAir = live.findViewById(R.id.fragment_overview_tournament_button_not_live);
        assertEquals(View.GONE, onAir.getVisibility());
        // Before the tournament's start, only the not-live button is visible.
        assertEquals(View.VISIBLE, offAir.getVisibility());
        try {
            // The server time passed in is 61 hours ahead of the device clock, which is past the
            // start of tournament 4; the next tick of the countdown then swaps the buttons and the
            // status text.
            app().initServerTimeDelta(System.currentTimeMillis() + 61 * Utility.HOUR);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));  // the countdown's tick
            assertEquals(View.VISIBLE, onAir.getVisibility());
            assertEquals(View.GONE, offAir.getVisibility());
            assertEquals("Live picking", text(live, R.id.tournament_main_overview_tv_tournamentStatusTimeLeft));
        } finally {
            // Passing the current device time puts the server clock back even when an assertion
            // above fails, so the rest of the test does not run 61 hours ahead.
            app().initServerTimeDelta(System.currentTimeMillis());
        }

        // without a stream address the live buttons toast as the stream button does
        ReflectionHelpers.setField(app().getTournament(4), "streamURL", null);
        int toasts = ShadowToast.shownToastCount();
        offAir.performClick();
        // Counting toasts before and after, instead of reading the latest text, shows that the
        // click produced exactly one new toast and no activity.
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertNull(shadowOf(app()).getNextStartedActivity());

        // the tournament dropped from the app while the screen was away: it resumes as it was
        liveScreen.pause();
        app().setActiveGameType(EGameType.Starcraft2, true);
        liveScreen.resume();
        // The title read after resume shows that the screen neither blanked nor closed when its
        // tournament left the app's list.
        assertEquals("Stub Double Elimination", text(live, R.id.custom_actionbar_textview_title));
    }
}
