/*
 * Checks the tournament data model as the signed-in app holds it: stepping through brackets, stage
 * and group states, group order and pick limits, the way processServerResponse applies bracket,
 * group and whole-tournament replies, competitor data from JSON, and parcel round trips. The
 * @Before method signs in before each test, so app().getTournament returns loaded tournaments by
 * id. Replies are built as JSON text and passed straight to processServerResponse, which changes
 * the app state that all later steps in the same test read.
 */
package at.jalbelix.scbracket.tournament;

import static at.jalbelix.scbracket.TestSupport.app;
import static at.jalbelix.scbracket.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;
import android.os.Parcelable;

import at.jalbelix.scbracket.R;
import at.jalbelix.scbracket.TestSupport;
import at.jalbelix.scbracket.datamodel.Bracket;
import at.jalbelix.scbracket.datamodel.Competitor;
import at.jalbelix.scbracket.datamodel.EStageType;
import at.jalbelix.scbracket.datamodel.Group;
import at.jalbelix.scbracket.datamodel.GroupStage;
import at.jalbelix.scbracket.datamodel.Tournament;
import at.jalbelix.scbracket.datamodel.enums.EState;
import at.jalbelix.scbracket.datamodel.enums.ETournamentMetaData;
import at.jalbelix.scbracket.task.AbsAPICallback;
import at.jalbelix.scbracket.tournament.main.listener.ITournamentChangedListener;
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
        // JSONObject accepts the unquoted keys and single-quoted strings used here; winner and
        // both guessed players are -1, so the reply changes only the two players and the user's
        // pick.
        app().processServerResponse(new JSONObject("{type: 'Bracket', id_tournament: 1, brackets: [{id: " + id + ", position: " + position
                + ", points: 1, bestof: 3, roundof: " + roundof + ", stage: " + stage + ", is_groupstage: 0, is_winner_bracket: 1,"
                + " is_start_bracket: 1, winner: -1, player1: " + p1 + ", player2: " + p2 + ", player1_guessed: -1,"
                + " player2_guessed: -1, pick: " + pick + ", matchresults: []}]}"));
    }

    /**
     * Keeps list order, so the order of competitors can be compared with List.of.
     */
    private static List<Long> ids(List<Competitor> competitors) {
        List<Long> ids = new ArrayList<>();
        for (Competitor c : competitors)
            ids.add(c.getId());
        return ids;
    }

    @Test
    public void nextPreviousAndFirstUnpickedBracket() throws Exception {
        Tournament t = app().getTournament(1);
        Bracket first = t.getBracketByID(101), fourth = t.getBracketByID(104), semifinal = t.getBracketByID(105);
        // Brackets 101 to 104 make up stage 1 and 105 opens stage 2; next moves by position within
        // a stage, then on to the following stage.
        assertEquals(102, t.getNextBracket(first).getDbID());
        assertEquals(105, t.getNextBracket(fourth).getDbID());  // on to the next stage
        assertNull(t.getNextBracket(semifinal));  // nobody guessed into it yet
        // Bracket 101 is the first bracket, so it has no previous one; previous also steps back
        // across stages, from 105 to 104.
        assertNull(t.getPreviousBracket(101));
        assertEquals(104, t.getPreviousBracket(105).getDbID());
        assertEquals(101, t.getFirstUnpickedBracket().getDbID());

        // Stage 1, position 1, round of 8, players 1001 and 1002, pick 1002: bracket 101 becomes
        // picked, so the first unpicked bracket moves on to 102, and stage 1 has picks while stage
        // 2 still has none.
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
        // The label is in upper case: GROUP STAGE for the open tournament 2, and PLAYOFFS for the
        // concluded tournament 3, whose group stage no longer takes picks.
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
        // With every result in, the group reports match results and takes no more picks.
        assertTrue(played.hasMatchResults());
        assertFalse(played.canPickMore());

        // This group has no results yet, so its four competitors stay in id order, picks stay open
        // and two of them may be picked.
        Group open = app().getTournament(2).getGroup(1, 2);
        assertEquals(List.of(1013L, 1014L, 1015L, 1016L), ids(open.getCompetitors()));  // by id until played
        assertTrue(open.canPickMore());
        assertEquals(2, open.getAllowedCompetitorSize());
    }

    @Test
    public void processServerResponseAppliesBracketAndGroupReplies() throws Exception {
        // Bracket 105 has no players yet (-1 in both slots), and the pick of 1003 is applied all
        // the same.
        bracketReply(105, 2, 1, 4, -1, -1, 1003);
        Bracket applied = app().getTournament(1).getBracketByID(105);
        assertEquals(1003, applied.getPickedCompetitor().getId());
        // The bracket found by id is the same instance that the stage map holds, so a change
        // reached through one lookup shows through the other.
        assertSame(applied, app().getTournament(1).getWinnerBracketsByStage().get(2).get(0));

        // a showmatch group: the reply is read with the stage type of the group it replaces
        app().processServerResponse(new JSONObject("{type: 'Group', id_tournament: 5, changedGroup: {id: 501, group: 1, stage: 1,"
                + " points: 1, maxPickCount: 1, players: [2005, 2006], pickedPlayers: [2006], brackets: [], winners: []}}"));
        Group group = app().getTournament(5).getGroup(1, 1);
        assertEquals(EStageType.Regular_Bracket, group.getStageType());
        assertEquals(List.of(2006L), ids(group.getPickedCompetitors()));
        // With maxPickCount 1 and one player picked, the group is full, while the other group in
        // the stage still takes picks.
        assertFalse(group.canPickMore());
        assertTrue(app().getTournament(5).getGroupStages().get(0).canPickMore());  // the other showmatch
    }

    @Test
    public void anOutOfSyncReplyReplacesTheTournamentUnderItsOpenScreens() throws Exception {
        // The brackets screen is opened first, so the tournament is replaced while a screen shows
        // it.
        TournamentMainActivity brackets = BracketsScreenTest.openBrackets(3);
        // The old object is kept so the wait below can detect the replacement by identity.
        Tournament stale = app().getTournament(3);
        // a pick in the played group: the backend answers with the whole tournament
        JSONObject[] sync = new JSONObject[1];
        // Picks player 1006 in group 301 of the played group stage; the callback keeps the reply
        // so it can be applied again later, and it also applies the reply the way the app does.
        StarSenseTaskManager.getInstance().startPickGroupTask(new AbsAPICallback() {
            @Override
            public void onResponse(JSONObject reply) {
                sync[0] = reply;
                app().processServerResponse(reply);
            }
        }, 301, 1006, true);
        waitFor(() -> app().getTournament(3) != stale);
        assertEquals("Stub Masters", app().getTournament(3).getName());
        // The open screen still reads Picking closed after the tournament under it was replaced.
        assertEquals("Picking closed", BracketsScreenTest.text(brackets.findViewById(R.id.custom_actionbar_textview_lock_info)));

        // the screens hear of it when the tournament changed, here only in its start
        List<Tournament> told = new ArrayList<>();
        // Only the metadata callback records anything; the other three callbacks are left empty.
        app().addTournamentChangedListener(3, new ITournamentChangedListener() {
            public void tournamentChanged(ETournamentMetaData metaData, Tournament tournament) { told.add(tournament); }
            public void tournamentChanged(Tournament tournament, ArrayList<Bracket> brackets) { }
            public void tournamentChanged(Tournament tournament, Group group) { }
            public void playerInformationChanged() { }
        });
        app().processServerResponse(sync[0]);
        // Applying the same reply again changes nothing, so the listener is not told.
        assertEquals(List.of(), told);
        sync[0].getJSONObject("tournament").put("start", "2001-01-01 00:00:00");
        // An earlier start is a metadata change, so the listener hears of it once, with the
        // tournament the app now holds.
        app().processServerResponse(sync[0]);
        assertEquals(List.of(app().getTournament(3)), told);
        assertEquals("Picking closed", BracketsScreenTest.text(brackets.findViewById(R.id.custom_actionbar_textview_lock_info)));
    }

    @Test
    public void playerDataAndRatingsFromTheServer() throws Exception {
        // a team without a tag, with a player whose own data never came, applied twice as a restore and a fetch do
        JSONObject team = new JSONObject("{objects: [{id: 9001, is_team: true, name: 'Stub Team', players: [1001, 9002]}]}");
        Competitor.updateCompetitorFromJSON(team, false);
        Competitor.updateCompetitorFromJSON(team, false);
        // The text is the name, an empty line, the roster heading, then one line per player with
        // data: 1001 shows as Blink, 9002 is left out, and the second application does not add
        // Blink twice.
        assertEquals("Stub Team\n\nPlayer Roster\nBlink\n\n", Competitor.getCompetitor(9001).getInformationString());

        // a rating whose position can't be read resets the rank and keeps the name
        Competitor.updateRatingFromJSON(new JSONObject("{objects: [{player: {id: 1016}, position: 'n/a'}]}"), false);
        assertEquals("Ghost", Competitor.getCompetitor(1016).getName());
        // The unreadable position sets the rank to -1, and the name Ghost stays as it was.
        assertEquals(-1, Competitor.getCompetitor(1016).getRank());
    }

    /**
     * Writes the value, rewinds the parcel to position 0 and reads it back through the creator, so
     * the result is a new object built only from what writeToParcel stored.
     */
    private static <T extends Parcelable> T parcelled(T value, Parcelable.Creator<T> creator) {
        Parcel parcel = Parcel.obtain();
        value.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        return creator.createFromParcel(parcel);
    }

    @Test
    public void stagesGroupsAndTeamsKeepTheirRulesThroughAParcel() throws Exception {
        // After the round trip the round robin stage of tournament 3 keeps its label, its type and
        // its group results, so 1006 is still a winner.
        GroupStage stage = parcelled(app().getTournament(3).getGroupStages().get(0), GroupStage.CREATOR);
        assertEquals("Round Robin", stage.getLabel());
        assertEquals(EStageType.RoundRobin_Groupstage, stage.getStageType());
        Group played = stage.getGroups().get(0);
        assertTrue(played.allGamesArePlayed());
        assertTrue(played.isWinner(Competitor.getCompetitor(1006)));

        // The open GSL group keeps its pick limit of two and its stage type through the parcel.
        Group open = parcelled(app().getTournament(2).getGroup(1, 2), Group.CREATOR);
        assertTrue(open.canPickMore());
        assertEquals(2, open.getAllowedCompetitorSize());
        assertEquals(EStageType.GSL_Groupstage, open.getStageType());

        Competitor.updateCompetitorFromJSON(new JSONObject("{objects: [{id: 9003, is_team: true, name: 'Parcel Team', players: []}]}"), false);
        Competitor team = parcelled(Competitor.getCompetitor(9003), Competitor.CREATOR);
        // The team is created from JSON, then parcelled, and setBirthday stores the date on the
        // copy unchanged.
        team.setBirthday("2015-01-01");
        assertEquals("a team's founding date, not a player's age", "2015-01-01", team.getBirthday());
    }
}
