/*
 * Checks the brackets screen of several tournaments: the stage tabs and their names, the pages of
 * groups and brackets, the long-press matchups toast, the hold-to-show-picks button, the back
 * arrow's parent and the picking banner. openBrackets, text and tapTab are shared with
 * MatchupTest, which opens matchup screens from the screen they build.
 */
package at.jalbelix.scbracket.tournament;

import static at.jalbelix.scbracket.TestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.app.NavUtils;
import androidx.viewpager.widget.ViewPager;

import at.jalbelix.scbracket.R;
import at.jalbelix.scbracket.TestSupport;
import at.jalbelix.scbracket.tournament.main.navigation.TournamentMainActivity;
import at.jalbelix.scbracket.tournament.overview.navigation.OverviewMainActivity;

import com.google.android.material.tabs.TabLayout;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BracketsScreenTest {

    /** Opens the brackets screen as the overview's brackets button does. */
    static TournamentMainActivity openBrackets(long idTournament) {
        // The extras carry the tournament's id, the winner bracket and pick mode off.
        Intent intent = new Intent(app(), TournamentMainActivity.class).putExtra("idTournament", idTournament)
                .putExtra("isWinnerBracket", true).putExtra("isPickMode", false);
        return Robolectric.buildActivity(TournamentMainActivity.class, intent).setup().get();
    }

    /**
     * Reads the text of a view that is known to be a TextView.
     */
    static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    /** Taps the tab, then lets the pager settle on its page. */
    static void tapTab(TournamentMainActivity brackets, int position) {
        ((TabLayout) brackets.findViewById(R.id.tournament_main_tab_layout)).getTabAt(position).view.performClick();
        // Lets the tab's click reach the pager and start its scroll before the scroll is completed
        // by hand.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ViewPager pager = brackets.findViewById(R.id.tournament_main_pager);
        pager.computeScroll();  // the frames that end the pager's settling: its last step, then the end
        pager.computeScroll();
        // Runs the messages posted once the pager has settled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void tabsPagesBannerShowPicksAndMatchups() {
        TestSupport.signInWithGoogle("tour-brackets");
        TournamentMainActivity brackets = openBrackets(3);
        TabLayout tabs = brackets.findViewById(R.id.tournament_main_tab_layout);
        // Tournament 3 has three stages, one tab each, named by the stage's label.
        assertEquals(3, tabs.getTabCount());
        assertEquals("Round Robin", tabs.getTabAt(0).getText().toString());
        assertEquals("Semifinals", tabs.getTabAt(1).getText().toString());
        assertEquals("Final", tabs.getTabAt(2).getText().toString());
        // Tournament 3 is closed for picking from the start.
        assertEquals("Picking closed", text(brackets.findViewById(R.id.custom_actionbar_textview_lock_info)));

        ViewPager pager = brackets.findViewById(R.id.tournament_main_pager);
        ViewGroup groups = pager.getChildAt(0).findViewById(R.id.tournamentStageContentLayout);
        // The round robin page holds a single group.
        assertEquals(1, groups.getChildCount());
        groups.getChildAt(0).performLongClick();
        // A long press shows the group's matchups in a toast, one line per match.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Matchups\n\nMatch 1: Marine VS Creep\nMatch 2: Marine VS Larva\n"));
        ViewGroup semifinals = pager.getChildAt(1).findViewById(R.id.tournamentStageContentLayout);
        assertEquals(2, semifinals.getChildCount());
        // The second semifinal bracket lists Creep.
        assertEquals("Creep", text(semifinals.getChildAt(1).findViewById(R.id.tv_view_group_playername)));

        tapTab(brackets, 2);
        View show = brackets.findViewById(R.id.button_show_user_picks);
        assertEquals(View.VISIBLE, show.getVisibility());
        // Pressing the show-picks button turns the app-wide pick mode on and releasing it turns it
        // off, so picks show only while it is held; the banner is the same afterwards.
        show.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertTrue(app().isGlobalPickmode());
        show.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        assertFalse(app().isGlobalPickmode());
        assertEquals("Picking closed", text(brackets.findViewById(R.id.custom_actionbar_textview_lock_info)));

        brackets.findViewById(R.id.custom_actionbar_image_back).performClick();
        // The back arrow's parent is the overview screen.
        assertEquals(OverviewMainActivity.class.getName(), NavUtils.getParentActivityName(brackets));

        // the showmatches' group stage has no label: its tab is named by its number
        TabLayout unlabelled = openBrackets(5).findViewById(R.id.tournament_main_tab_layout);
        assertEquals("Group Stage 1", unlabelled.getTabAt(0).getText().toString());

        // a tap on a tab in another state turns the banner: the GSL groups are open, the round robin is not yet
        TournamentMainActivity gsl = openBrackets(2);
        tapTab(gsl, 1);
        assertEquals("Picking closed", text(gsl.findViewById(R.id.custom_actionbar_textview_lock_info)));
        // Tapping back to the first tab must turn the banner again, so the change is checked in
        // both directions.
        tapTab(gsl, 0);
        assertEquals("Picks remaining", text(gsl.findViewById(R.id.custom_actionbar_textview_lock_info)));
    }
}
