/*
 * Picks players on matchup screens opened from the brackets screen and checks both the screen and
 * the tournament data the application holds. The helpers form one path: signedIn signs in and
 * opens a tournament's brackets, open taps a group or bracket there and returns the next started
 * MatchupActivity, and tap, stripe and checkmark work on the player stripes below its title. Picks
 * are stored in the background, so each tap is followed by waitFor on a Bracket or a checkmark; a
 * checkmark alpha of 1 marks a picked player and 0 an unpicked one.
 */
package at.jalbelix.scbracket.tournament;

import static at.jalbelix.scbracket.TestSupport.app;
import static at.jalbelix.scbracket.TestSupport.startNext;
import static at.jalbelix.scbracket.TestSupport.waitFor;
import static at.jalbelix.scbracket.tournament.BracketsScreenTest.openBrackets;
import static at.jalbelix.scbracket.tournament.BracketsScreenTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import at.jalbelix.scbracket.R;
import at.jalbelix.scbracket.TestSupport;
import at.jalbelix.scbracket.datamodel.Bracket;
import at.jalbelix.scbracket.tournament.main.MatchupActivity;
import at.jalbelix.scbracket.tournament.main.navigation.TournamentMainActivity;
import at.jalbelix.scbracket.util.StarSenseTaskManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MatchupTest {

    /** Taps the index-th group or bracket on the page-th page of the brackets screen. */
    static MatchupActivity open(TournamentMainActivity brackets, int page, int index) {
        // Each page of the pager is a stage whose content layout lists its groups or brackets in
        // order.
        ViewPager pager = brackets.findViewById(R.id.tournament_main_pager);
        ((ViewGroup) pager.getChildAt(page).findViewById(R.id.tournamentStageContentLayout)).getChildAt(index).performClick();
        return startNext(MatchupActivity.class);
    }

    static TournamentMainActivity signedIn(String account, long idTournament) {
        TestSupport.signInWithGoogle(account);
        return openBrackets(idTournament);
    }

    /** The stripe of the index-th player (below the title). */
    static View stripe(MatchupActivity matchup, int index) {
        // Child 0 of the content is the title, so player 0's stripe is child 1.
        return ((ViewGroup) matchup.findViewById(R.id.activity_group_content)).getChildAt(index + 1);
    }

    static void tap(MatchupActivity matchup, int index) {
        stripe(matchup, index).performClick();
    }

    static float checkmark(MatchupActivity matchup, int index) {
        return stripe(matchup, index).findViewById(R.id.imageView_stripe_view_checkmark).getAlpha();
    }

    static Bracket bracket(long idTournament, long id) {
        // Reads the bracket from the tournament the application holds, so a pick shows here once
        // it is stored.
        return app().getTournament(idTournament).getBracketByID(id);
    }

    /**
     * Tournament 1, the one the first test picks in.
     */
    static Bracket bracket(long id) {
        return bracket(1, id);
    }

    @Test
    public void pickChangeWithConfirmationUnpickAndNext() {
        TournamentMainActivity brackets = signedIn("tour-pick", 1);
        MatchupActivity first = open(brackets, 0, 0);  // Blink vs Creep
        assertEquals("QUARTERFINALS - MATCH 1", text(first.findViewById(R.id.tv_activity_group_title)));
        assertEquals("Picks remaining", text(first.findViewById(R.id.custom_actionbar_textview_lock_info)));

        tap(first, 0);
        waitFor(() -> bracket(101).isPicked());
        // 1001 is Blink; the pick also carries him into semifinal 105 as its first player.
        assertEquals(1001, bracket(101).getPickedCompetitor().getId());
        assertEquals(1f, checkmark(first, 0), 0f);
        assertEquals(1001, bracket(105).getPlayer1Guessed().getId());  // the semifinal shows him

        tap(first, 1);  // changes to Creep: no later picks, no question
        waitFor(() -> bracket(101).getPickedCompetitor().getId() == 1002);
        assertEquals(0f, checkmark(first, 0), 0f);
        assertEquals(1f, checkmark(first, 1), 0f);

        // Next opens the stage's following matchup as a new activity.
        first.findViewById(R.id.activity_group_button_next_matchup).performClick();
        MatchupActivity second = startNext(MatchupActivity.class);  // Larva vs Probe
        assertEquals("QUARTERFINALS - MATCH 2", text(second.findViewById(R.id.tv_activity_group_title)));
        tap(second, 0);
        waitFor(() -> bracket(102).isPicked());
        second.findViewById(R.id.activity_group_button_back_matchup).performClick();
        // Back from the second quarterfinal returns to the first.
        assertEquals("QUARTERFINALS - MATCH 1", text(startNext(MatchupActivity.class).findViewById(R.id.tv_activity_group_title)));

        MatchupActivity semi = open(brackets, 1, 0);  // the guessed Creep vs Larva
        tap(semi, 0);
        waitFor(() -> bracket(105).isPicked());
        // In the semifinal the guessed Creep, 1002, is picked.
        assertEquals(1002, bracket(105).getPickedCompetitor().getId());

        tap(first, 0);  // back to Blink: the semifinal pick on Creep would go
        // Because the semifinal pick depends on Creep, the change asks for confirmation first; the
        // positive button accepts it.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> bracket(101).getPickedCompetitor().getId() == 1001);
        // Accepting drops the semifinal pick and puts Blink back into its first slot.
        assertNull(bracket(105).getPickedCompetitor());
        assertEquals(1001, bracket(105).getPlayer1Guessed().getId());

        tap(first, 0);  // unpicks Blink
        waitFor(() -> !bracket(101).isPicked());
        // A tap on the player already picked removes the pick.
        assertEquals(0f, checkmark(first, 0), 0f);
    }

    @Test
    public void groupPicksStayWithinMaxPickCount() {
        TournamentMainActivity brackets = signedIn("tour-group", 2);
        MatchupActivity group = open(brackets, 0, 0);  // GSL group A: two of four advance
        assertEquals("GROUP STAGE -  GROUP A", text(group.findViewById(R.id.tv_activity_group_title)));
        tap(group, 0);
        waitFor(() -> checkmark(group, 0) == 1f);
        tap(group, 1);
        waitFor(() -> checkmark(group, 1) == 1f);
        tap(group, 2);
        // With two players picked, a third tap is refused with a toast.
        assertEquals("Unselect another player first", ShadowToast.getTextOfLatestToast());
        tap(group, 0);  // unpicks
        waitFor(() -> checkmark(group, 0) == 0f);
        // The first group now holds only one picked competitor.
        assertEquals(1, app().getTournament(2).getGroup(1, 1).getPickedCompetitors().size());
        // With a pick missing, the banner stays at Picks remaining.
        assertEquals("Picks remaining", text(group.findViewById(R.id.custom_actionbar_textview_lock_info)));

        group.findViewById(R.id.activity_group_button_next_matchup).performClick();
        MatchupActivity second = startNext(MatchupActivity.class);
        assertEquals("GROUP STAGE -  GROUP B", text(second.findViewById(R.id.tv_activity_group_title)));
        tap(second, 0);
        waitFor(() -> checkmark(second, 0) == 1f);
        tap(second, 3);
        waitFor(() -> checkmark(second, 3) == 1f);
        // Back on group A the third player can now be picked, so both groups hold two picks each.
        tap(group, 2);
        waitFor(() -> checkmark(group, 2) == 1f);
        // Only with every group full does the banner read All picks made.
        assertEquals("All picks made", text(group.findViewById(R.id.custom_actionbar_textview_lock_info)));
    }

    /** Picks the double elimination tournament through to its grand final and opens the loser bracket's chooser there. */
    static MatchupActivity grandFinalChooser(String account) {
        MatchupActivity matchup = open(signedIn(account, 4), 0, 0);
        // The enhanced-for variable is effectively final in each pass, so the wait can capture id;
        // each pass picks the first stripe, waits for the store, and moves to the next matchup.
        for (long id : new long[]{401, 402, 403}) {  // Vulture, Dragoon, then Vulture in the final
            tap(matchup, 0);
            waitFor(() -> bracket(4, id).isPicked());
            matchup.findViewById(R.id.activity_group_button_next_matchup).performClick();
            matchup = startNext(MatchupActivity.class);
        }
        assertEquals("GRAND FINAL", text(matchup.findViewById(R.id.tv_activity_group_title)));
        assertEquals("Vulture", text(stripe(matchup, 0).findViewById(R.id.tv_view_group_playername)));
        // The grand final's second slot has no player yet and shows a placeholder.
        assertEquals("Pick here", text(stripe(matchup, 1).findViewById(R.id.tv_view_group_playername)));
        tap(matchup, 1);  // the chooser of the loser bracket's players
        // Returns the grand-final screen with the chooser dialog open over it.
        return matchup;
    }

    @Test
    public void doubleEliminationFinalPicksTheChosenLoserBracketPlayer() {
        MatchupActivity matchup = grandFinalChooser("tour-double");
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_select_loser_bracket_winner_listView);
        // populateItems creates the list's row views so the item click below has a row to click.
        shadowOf(list).populateItems();
        assertEquals(3, list.getCount());  // all first round players but the finalist
        assertEquals("Lurker", list.getItemAtPosition(0).toString());
        shadowOf(list).performItemClick(0);
        waitFor(() -> bracket(4, 404).isPicked());
        // Lurker is 2002; the choice both fills the second slot and picks him.
        assertEquals(2002, bracket(4, 404).getPlayer2Guessed().getId());
        assertEquals(2002, bracket(4, 404).getPickedCompetitor().getId());
        MatchupActivity grandFinal = matchup;
        // The stripe updates after the store, so the test waits for the name to change.
        waitFor(() -> text(stripe(grandFinal, 1).findViewById(R.id.tv_view_group_playername)).equals("Lurker"));
        assertEquals(1f, checkmark(grandFinal, 1), 0f);
    }

    @Test
    public void aFinalLeftBeforeItsChoiceIsStoredPicksNothing() {
        MatchupActivity matchup = grandFinalChooser("tour-double-left");
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_select_loser_bracket_winner_listView);
        shadowOf(list).populateItems();
        shadowOf(list).performItemClick(0);
        // The screen is destroyed right after the choice, before the background store has
        // answered.
        TestSupport.destroy(matchup);
        AsyncTask<?, ?, ?> guess = ReflectionHelpers.getField(StarSenseTaskManager.getInstance(), "setGuessedPlayerTask");
        // Waits for the guess task, read from the task manager, to finish so the check below sees
        // its final effect.
        waitFor(() -> guess.getStatus() == AsyncTask.Status.FINISHED);
        // Once the task has finished the final is still unpicked.
        assertFalse(bracket(4, 404).isPicked());
    }

    @Test
    public void aDecidedBracketIsLocked() {
        // The second page of tournament 3 holds its semifinals, which are already decided.
        MatchupActivity matchup = open(signedIn("tour-locked", 3), 1, 0);
        tap(matchup, 0);
        // A tap on a decided bracket is refused with a toast.
        assertEquals("Picking is locked!", ShadowToast.getTextOfLatestToast());
        assertEquals("Picking closed", text(matchup.findViewById(R.id.custom_actionbar_textview_lock_info)));
    }
}
