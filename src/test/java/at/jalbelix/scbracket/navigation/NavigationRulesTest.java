/*
 * Checks ordering rules on JSON data built locally, without any server: leaderboard ranks and
 * positions with ties, the order in which the application lists tournaments, and which game types
 * count as subscribed. Tournaments are added to the application object, which Robolectric builds
 * afresh for each test.
 */
package at.jalbelix.scbracket.navigation;

import static at.jalbelix.scbracket.TestSupport.app;
import static org.junit.Assert.assertEquals;

import at.jalbelix.scbracket.datamodel.Season;
import at.jalbelix.scbracket.datamodel.Tournament;
import at.jalbelix.scbracket.datamodel.enums.EGameType;
import at.jalbelix.scbracket.navigation.fragments.season.LeaderboardUser;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class NavigationRulesTest {

    @Test
    public void leaderboardTiesShareRankAndPosition() throws JSONException {
        JSONArray rows = new JSONArray();
        // The rows are deliberately unsorted: c 8/50, a 10/90, b 10/90, d 8/40, e 7/95 as
        // points/accuracy.
        for (Object[] row : new Object[][]{{"c", 8, 50.0}, {"a", 10, 90.0}, {"b", 10, 90.0}, {"d", 8, 40.0}, {"e", 7, 95.0}}) {
            rows.put(new JSONObject().put("name", row[0]).put("points", row[1]).put("accuracy", row[2]));
        }
        // The leaderboard rows go under leaderboard.objects; the season needs no tournaments or
        // prizes.
        Season season = new Season(new JSONObject().put("id_season", 1).put("name", "S").put("description", "")
                .put("image", "").put("url", "").put("start", "2024-01-01 00:00:00").put("end", "2024-03-01 00:00:00")
                .put("active", 1).put("tournaments", new JSONArray()).put("prizes", new JSONArray())
                .put("leaderboard", new JSONObject().put("objects", rows)));
        List<String> shown = new ArrayList<>();
        for (LeaderboardUser user : season.getLeaderboardUsers()) {
            shown.add(user.getName() + user.getRanking() + "/" + user.getPosition());
        }
        // Sorted by points, then accuracy: a and b tie at 10/90 and share rank 1 and position 1. c
        // gets rank 2 but position 3, d rank 3 and position 4, and e ends last despite 95 accuracy
        // because it has the fewest points. Rank counts distinct scores, while position skips past
        // a tie.
        assertEquals(Arrays.asList("a1/1", "b1/1", "c2/3", "d3/4", "e4/5"), shown);
    }

    @Test
    public void tournamentListByWeightThenOngoingUpcomingConcludedThenStart() throws JSONException {
        app().addTournament(tournament(1, 1, -10, false)); // concluded
        app().addTournament(tournament(2, 1, 50, true));   // upcoming, later
        app().addTournament(tournament(3, 1, 5, false));   // ongoing (picking closed before the start), later
        app().addTournament(tournament(4, 0, -10, false)); // lighter weight comes first
        app().addTournament(tournament(5, 1, 5, true));    // upcoming, sooner
        app().addTournament(tournament(6, 1, -10, true));  // ongoing, sooner
        List<Long> order = new ArrayList<>();
        for (Tournament tournament : app().getTournaments()) {
            order.add(tournament.getDBID());
        }
        // Trace: 4 has weight 0 and comes first. Of the weight-1 tournaments, the ongoing ones
        // come next, 6 (started, open) before 3 (closed before its start), sooner first. Then the
        // upcoming ones, 5 before 2, and last the concluded 1 (started and closed).
        assertEquals(Arrays.asList(4L, 6L, 3L, 5L, 2L, 1L), order);
    }

    @Test
    public void everyGameIsSubscribedUntilTurnedOff() {
        // With nothing turned off, the subscribed list equals all game types in declaration order.
        assertEquals(Arrays.asList(EGameType.values()), app().getSubscribedGames());
        app().updateGameSubscription(EGameType.Broodwar, false);
        // Turning off Broodwar removes only that entry and keeps the order of the rest.
        assertEquals(Arrays.asList(EGameType.None, EGameType.Starcraft2, EGameType.Starcraft_All), app().getSubscribedGames());
    }

    private static Tournament tournament(long id, int weight, int hoursFromNow, boolean open) throws JSONException {
        // Start times are written in UTC; hoursFromNow is an offset from now, so -10 means a start
        // ten hours ago.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Every tournament has game type 1 and one round; only id, weight, start time and is_open
        // differ, which are the fields the ordering test varies.
        return new Tournament(new JSONObject().put("id", id).put("name", "T" + id).put("description", "")
                .put("stream_url", "").put("rounds", 1).put("is_open", open ? 1 : 0).put("participants", 2)
                .put("game_type", 1).put("image", "").put("image_small", "")
                .put("start", format.format(new Date(System.currentTimeMillis() + hoursFromNow * 3600000L)))
                .put("double_elimination", 0).put("groupstages", new JSONArray()).put("brackets_winner", new JSONArray())
                .put("brackets_looser", new JSONArray()).put("weight", weight).put("live_picking", 0));
    }
}
