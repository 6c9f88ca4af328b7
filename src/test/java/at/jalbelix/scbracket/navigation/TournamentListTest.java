/*
 * Checks the tournament list on the main screen in one Robolectric test, from the first load to
 * opening a tournament. The content layout holds two children per tournament, and the texts helper
 * reads every other child from index 0 to collect one value per tournament. The steps share one
 * activity and run in order: the first-start game-type dialog narrows both games' list to
 * StarCraft 2, then the countdown, the pull-to-refresh reload, the switch to Brood War and the tap
 * that starts the overview screen are checked against the list as it stands at that point.
 */
package at.jalbelix.scbracket.navigation;

import static at.jalbelix.scbracket.TestSupport.app;
import static at.jalbelix.scbracket.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import at.jalbelix.scbracket.R;
import at.jalbelix.scbracket.TestSupport;
import at.jalbelix.scbracket.datamodel.enums.EGameType;
import at.jalbelix.scbracket.tournament.overview.navigation.OverviewMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TournamentListTest {

    @Test
    public void tournamentList() throws InterruptedException {
        MainActivity main = TestSupport.signInWithUsername("tour-list", "TourLister");
        LinearLayout content = main.findViewById(R.id.tournamentOverviewContentLayout);
        // Twelve children are six tournaments, both games' lists before a game type is chosen.
        waitFor(() -> content.getChildCount() == 12); // both games' tournaments, the first load answered
        // the very first start asks for the game type
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView gameTypes = dialog.findViewById(R.id.dialog_selectGameType_listView);
        // The game-type list fills its rows after layout, so the test waits for its three rows
        // before tapping the first.
        waitFor(() -> gameTypes.getChildCount() == 3);
        shadowOf(gameTypes).performItemClick(0);
        assertFalse(dialog.isShowing());
        assertFalse(app().isFirstStart());
        assertEquals(EGameType.Starcraft2, app().getActiveGameType());
        // Choosing StarCraft 2 closes the dialog, clears the first-start flag and rebuilds the
        // list with its three tournaments, six children.
        waitFor(() -> content.getChildCount() == 6);
        assertEquals(Arrays.asList("Stub GSL Season", "Stub Masters", "Stub Open Cup"), texts(content, R.id.tv_view_tournament_title));
        assertEquals("STARCRAFT 2", ((TextView) main.findViewById(R.id.top_navigation_banner_generic_tv)).getText().toString());

        // status with countdown, ticking; the pick indicator only where a tournament calls for one
        TextView status = content.getChildAt(4).findViewById(R.id.tv_view_tournament_status);
        String before = status.getText().toString();
        // Child 4 is the third tournament; its status reads like "PLAYOFFS IN 2D 04:05:06": one
        // digit of days, then two digits each of hours, minutes and seconds.
        assertTrue(before, before.matches("PLAYOFFS IN \\dD \\d\\d:\\d\\d:\\d\\d"));
        Thread.sleep(1100); // the countdown reads the wall clock, the tick comes from the looper's clock
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After a second of wall clock and a second of looper time the text has changed, which
        // shows the countdown ticks.
        assertNotEquals(before, status.getText().toString());
        // The second tournament shows Concluded in place of a countdown.
        assertEquals("Concluded", texts(content, R.id.tv_view_tournament_status).get(1));
        assertEquals(View.VISIBLE, content.getChildAt(0).findViewById(R.id.image_view_tournament_icon).getVisibility());
        // The first tournament shows its pick icon; the second keeps the icon's space in the
        // layout but hides it.
        assertEquals(View.INVISIBLE, content.getChildAt(2).findViewById(R.id.image_view_tournament_icon).getVisibility());

        // pull to refresh: the pull starts the spinner; its end animation (not run by Robolectric) calls the listener
        SwipeRefreshLayout refresh = main.findViewById(R.id.fragment_tournament_list_refreshLayout);
        long t = SystemClock.uptimeMillis();
        // A drag from y 10 down to y 400 in steps of 40, all with the same timestamps, pulls the
        // layout far enough to start refreshing.
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 40; y <= 400; y += 40) {
            refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        refresh.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 400, 0));
        assertTrue(refresh.isRefreshing());
        View first = content.getChildAt(0);
        // Calls the listener that the end animation would call, read from the layout's private
        // mListener field.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(refresh, "mListener").onRefresh();
        // The reload replaces the row views, so the wait ends once the first child is a new view
        // and the spinner has stopped.
        waitFor(() -> content.getChildAt(0) != first && !refresh.isRefreshing());
        TextView discarded = first.findViewById(R.id.tv_view_tournament_status);
        discarded.setText("discarded");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Text set on the replaced row's status survives another second of ticks only if its
        // countdown no longer writes to it.
        assertEquals("a discarded item's countdown stops", "discarded", discarded.getText().toString());

        // the spinner switches to Brood War and reloads
        Spinner spinner = main.findViewById(R.id.top_navigation_banner_spinner);
        // Position 1 of the banner spinner is Brood War; the wait ends once the reloaded titles
        // include Stub Classic.
        spinner.setSelection(1);
        waitFor(() -> texts(content, R.id.tv_view_tournament_title).contains("Stub Classic"));
        assertEquals(EGameType.Broodwar, app().getActiveGameType());
        // Two children per tournament give three Brood War tournaments.
        assertEquals(3, content.getChildCount() / 2);

        // a tap opens the tournament
        content.getChildAt(0).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(OverviewMainActivity.class.getName(), intent.getComponent().getClassName());
        // The extra must carry the first loaded tournament's database id; the default -1 comes
        // back only if the extra is missing.
        assertEquals(app().getTournaments().get(0).getDBID(), intent.getLongExtra("idTournament", -1));
    }

    /**
     * Collects the text of the view with the given id from children 0, 2, 4 and so on; with six
     * children it returns three texts, one per tournament.
     */
    private static List<String> texts(LinearLayout content, int id) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < content.getChildCount(); i += 2) {
            texts.add(((TextView) content.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }
}
