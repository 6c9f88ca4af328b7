package at.jalbelix.scbracket.tournament;

import static at.jalbelix.scbracket.TestSupport.app;
import static at.jalbelix.scbracket.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import at.jalbelix.scbracket.R;
import at.jalbelix.scbracket.TestSupport;
import at.jalbelix.scbracket.datamodel.Bracket;
import at.jalbelix.scbracket.datamodel.Competitor;
import at.jalbelix.scbracket.datamodel.EStageType;
import at.jalbelix.scbracket.datamodel.Group;
import at.jalbelix.scbracket.datamodel.Tournament;
import at.jalbelix.scbracket.datamodel.enums.EState;
import at.jalbelix.scbracket.task.AbsAPICallback;
import at.jalbelix.scbracket.tournament.main.navigation.TournamentMainActivity;
import at.jalbelix.scbracket.util.StarSenseTaskManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the tournament screens rest on, on the tournaments the backend stand-in serves. */
@RunWith(RobolectricTestRunner.class)
public class TournamentRulesTest {

    @Before
    public void signIn() {
        TestSupport.signInWithGoogle("tour-rules");
    }

    /** A backend reply to a pick in bracket id of tournament 1. */
    private static void bracketReply(long id, int stage, int position, int roundof, long p1, long p2, long pick) throws Exception {
        app().processServerResponse(new JSONObject("{type: 'Bracket', id_tournament: 1, brackets: [{id: " + id + ", position: " + position
                + ", points: 1, bestof: 3, roundof: " + roundof + ", stage: " + stage + ", is_groupstage: 0, is_winner_bracket: 1,"
                + " is_start_bracket: 1, winner: -1, player1: " + p1 + ", player2: " + p2 + ", player1_guessed: -1,"
                + " player2_guessed: -1, pick: " + pick + ", matchresults: []}]}"));
    }

    private static List<Long> ids(List<Competitor> competitors) {
        List<Long> ids = new ArrayList<>();
        for (Competitor c : competitors)
            ids.add(c.getId());
        return ids;
    }

    @Test
    public void nextPreviousAndFirstUnpickedBracket() throws Exception {
        Tournament t = app().getTournament(1);
        Bracket first = t.getBrackedByID(101), fourth = t.getBrackedByID(104), semifinal = t.getBrackedByID(105);
        assertEquals(102, t.getNextBracket(first).getDbID());
        assertEquals(105, t.getNextBracket(fourth).getDbID());  // on to the next stage
        assertNull(t.getNextBracket(semifinal));  // nobody guessed into it yet
        assertNull(t.getPreviousBracket(101));
        assertEquals(104, t.getPreviousBracket(105).getDbID());
        assertEquals(101, t.getFirstUnpickedBracket().getDbID());

        bracketReply(101, 1, 1, 8, 1001, 1002, 1002);
        assertEquals(102, t.getFirstUnpickedBracket().getDbID());
        assertTrue(t.hasPicksAtStage(1));
        assertFalse(t.hasPicksAtStage(2));
    }

    @Test
    public void stageStates() {
        Tournament open = app().getTournament(2), concluded = app().getTournament(3);
        assertEquals(EState.UPCOMING, open.getTournamentState());
        assertTrue(open.isPickmode());
        assertTrue(open.getGroupStages().get(0).isPickmode());
        assertEquals("GROUP STAGE", open.getActiveStageLabel());
        assertTrue(open.canPickMore());

        assertEquals(EState.CONCLUDED, concluded.getTournamentState());
        assertFalse(concluded.isPickmode());
        assertFalse(concluded.getGroupStages().get(0).isPickmode());
        assertEquals("PLAYOFFS", concluded.getActiveStageLabel());
    }

    @Test
    public void groupSortingAndPickingLimits() {
        Group played = app().getTournament(3).getGroup(1, 1);  // round robin, all played
        // by won minus lost sets, the two winners first; ties keep their order
        assertEquals(List.of(1006L, 1002L, 1004L, 1003L), ids(played.getCompetitors()));
        assertTrue(played.hasMatchResults());
        assertFalse(played.canPickMore());

        Group open = app().getTournament(2).getGroup(1, 2);
        assertEquals(List.of(1013L, 1014L, 1015L, 1016L), ids(open.getCompetitors()));  // by id until played
        assertTrue(open.canPickMore());
        assertEquals(2, open.getAllowedCompetitorSize());
    }

    @Test
    public void processServerResponseAppliesBracketAndGroupReplies() throws Exception {
        bracketReply(105, 2, 1, 4, -1, -1, 1003);
        Bracket applied = app().getTournament(1).getBrackedByID(105);
        assertEquals(1003, applied.getPickedCompetitor().getId());
        assertSame(applied, app().getTournament(1).getWinnerBracketsByStage().get(2).get(0));

        // a showmatch group: the reply is read with the stage type of the group it replaces
        app().processServerResponse(new JSONObject("{type: 'Group', id_tournament: 5, changedGroup: {id: 501, group: 1, stage: 1,"
                + " points: 1, maxPickCount: 1, players: [2005, 2006], pickedPlayers: [2006], brackets: [], winners: []}}"));
        Group group = app().getTournament(5).getGroup(1, 1);
        assertEquals(EStageType.Regular_Bracket, group.getStageType());
        assertEquals(List.of(2006L), ids(group.getPickedCompetitors()));
        assertFalse(group.canPickMore());
        assertTrue(app().getTournament(5).getGroupStages().get(0).canPickMore());  // the other showmatch
    }

    @Test
    public void anOutOfSyncReplyReplacesTheTournamentUnderItsOpenScreens() {
        TournamentMainActivity brackets = BracketsScreenTest.openBrackets(3);
        Tournament stale = app().getTournament(3);
        // a pick in the played group: the backend answers with the whole tournament
        StarSenseTaskManager.getInstance().startPickGroupTask(new AbsAPICallback() {
            @Override
            public void onResponse(JSONObject reply) {
                app().processServerResponse(reply);
            }
        }, 301, 1006, true);
        waitFor(() -> app().getTournament(3) != stale);
        assertEquals("Stub Masters", app().getTournament(3).getName());
        assertEquals("Picking closed", BracketsScreenTest.text(brackets.findViewById(R.id.custom_actionbar_textview_lock_info)));
    }
}
