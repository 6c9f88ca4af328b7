// Part of the stand-in for the app's backend (see BackendServer): the tournaments of
// stubs/data/backend.json, every user's picks on them, and the points those picks earn.
package backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Tournaments
{
    /** One user's picks: bracket id to picked player, bracket id to guessed top and bottom player, group id to picked players. */
    static class Picks
    {
        final Map<Long, Long> brackets = new HashMap<>();
        final Map<Long, long[]> guesses = new HashMap<>();
        final Map<Long, List<Long>> groups = new HashMap<>();
    }

    /** Data times are hours (or days) relative to the moment the data was loaded. */
    final long loaded = System.currentTimeMillis();
    final Map<Long, JSONObject> byId = new LinkedHashMap<>();
    private final Map<Long, JSONObject> brackets = new HashMap<>(), owner = new HashMap<>();
    private final Map<Long, JSONObject> groups = new HashMap<>(), stageOfGroup = new HashMap<>(), groupOwner = new HashMap<>();
    private final List<Picks> allPicks = new ArrayList<>();

    Tournaments(JSONArray data) throws JSONException
    {
        for (int i = 0; i < data.length(); i++)
        {
            JSONObject t = data.getJSONObject(i);
            byId.put(t.getLong("id"), t);
            for (JSONObject b : list(t.getJSONArray("brackets_winner")))
            {
                brackets.put(b.getLong("id"), b);
                owner.put(b.getLong("id"), t);
            }
            for (JSONObject gs : list(t.getJSONArray("groupstages")))
                for (JSONObject g : list(gs.getJSONArray("groups")))
                {
                    groups.put(g.getLong("id"), g);
                    stageOfGroup.put(g.getLong("id"), gs);
                    groupOwner.put(g.getLong("id"), t);
                }
        }
    }

    static List<JSONObject> list(JSONArray array) throws JSONException
    {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++)
            list.add(array.getJSONObject(i));
        return list;
    }

    String date(long ms)
    {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(ms));
    }

    long start(JSONObject o) throws JSONException
    {
        return loaded + o.getLong("start_hours") * 3600000L;
    }

    Picks newPicks()
    {
        Picks picks = new Picks();
        allPicks.add(picks);
        return picks;
    }

    /** Seeds a user's picks from the data file, earlier stages first so that picks carry on. */
    void seed(Picks p, JSONObject bracketPicks, JSONObject groupPicks) throws JSONException
    {
        List<JSONObject> order = new ArrayList<>();
        for (Iterator<String> ids = bracketPicks.keys(); ids.hasNext(); )
            order.add(brackets.get(Long.valueOf(ids.next())));
        order.sort(Comparator.comparingInt(b -> b.optInt("stage")));
        for (JSONObject b : order)
            setPick(b, bracketPicks.getLong(b.optString("id")), p, new LinkedHashSet<JSONObject>());
        for (Iterator<String> ids = groupPicks.keys(); ids.hasNext(); )
        {
            String id = ids.next();
            for (int i = 0; i < groupPicks.getJSONArray(id).length(); i++)
                p.groups.computeIfAbsent(Long.valueOf(id), k -> new ArrayList<>()).add(groupPicks.getJSONArray(id).getLong(i));
        }
    }

    // region Rendering, as Tournament(JSONObject), GroupStage, Group and Bracket read it

    JSONObject render(JSONObject t, Picks p) throws JSONException
    {
        JSONArray stages = new JSONArray(), winners = new JSONArray(), losers = new JSONArray();
        for (JSONObject gs : list(t.getJSONArray("groupstages")))
        {
            JSONArray groupsArray = new JSONArray();
            for (JSONObject g : list(gs.getJSONArray("groups")))
                groupsArray.put(renderGroup(g, p));
            stages.put(new JSONObject().put("stage", gs.getInt("stage")).put("stage_type", gs.getInt("stage_type"))
                    .put("label", gs.getString("label")).put("is_open", gs.getInt("is_open"))
                    .put("start", date(start(gs))).put("groups", groupsArray));
        }
        Set<Integer> rounds = new LinkedHashSet<>();
        for (JSONObject b : list(t.getJSONArray("brackets_winner")))
        {
            winners.put(renderBracket(b, false, true, p));
            rounds.add(b.getInt("stage"));
        }
        for (JSONObject b : list(t.getJSONArray("brackets_looser")))
            losers.put(renderBracket(b, false, false, p));
        int participants = 0;
        for (Picks other : allPicks)
            participants += hasPicks(other, t) ? 1 : 0;
        // "result" sits in every tournament, since HttpSignInTask checks it on the first one.
        return new JSONObject().put("result", "OK").put("id", t.getLong("id")).put("name", t.getString("name"))
                .put("description", t.getString("description")).put("stream_url", t.getString("stream_url"))
                .put("rounds", rounds.size()).put("is_open", t.getInt("is_open")).put("participants", participants)
                .put("game_type", t.getInt("game_type")).put("image", t.getString("image")).put("image_small", t.getString("image_small"))
                .put("start", date(start(t))).put("double_elimination", t.getInt("double_elimination"))
                .put("groupstages", stages).put("brackets_winner", winners).put("brackets_looser", losers)
                .put("weight", t.getInt("weight")).put("live_picking", t.getInt("live_picking")).put("data_v2", t.getJSONObject("data_v2"));
    }

    JSONObject renderGroup(JSONObject g, Picks p) throws JSONException
    {
        JSONArray groupBrackets = new JSONArray();
        for (JSONObject b : list(g.getJSONArray("brackets")))
            groupBrackets.put(renderBracket(b, true, true, p));
        List<Long> picked = p.groups.get(g.getLong("id"));
        return new JSONObject().put("id", g.getLong("id")).put("group", g.getInt("group"))
                .put("stage", stageOfGroup.get(g.getLong("id")).getInt("stage")).put("points", g.getInt("points"))
                .put("maxPickCount", g.getInt("maxPickCount")).put("players", g.getJSONArray("players"))
                .put("pickedPlayers", new JSONArray(picked == null ? new ArrayList<Long>() : picked))
                .put("brackets", groupBrackets).put("winners", g.getJSONArray("winners"));
    }

    JSONObject renderBracket(JSONObject b, boolean groupstage, boolean winnerSide, Picks p) throws JSONException
    {
        long[] guess = p.guesses.getOrDefault(b.getLong("id"), new long[]{-1, -1});
        return new JSONObject().put("id", b.getLong("id")).put("position", b.getInt("position"))
                .put("points", b.optInt("points", 1)).put("bestof", b.optInt("bestof", 3)).put("roundof", b.optInt("roundof", 0))
                .put("stage", b.getInt("stage")).put("is_groupstage", groupstage ? 1 : 0).put("is_winner_bracket", winnerSide ? 1 : 0)
                .put("is_start_bracket", b.getInt("stage") == 1 ? 1 : 0).put("winner", b.optLong("winner", -1))
                .put("player1", b.optLong("player1", -1)).put("player2", b.optLong("player2", -1))
                .put("player1_guessed", guess[0]).put("player2_guessed", guess[1])
                .put("pick", p.brackets.getOrDefault(b.getLong("id"), -1L))
                .put("matchresults", b.has("matchresults") ? b.getJSONArray("matchresults") : new JSONArray());
    }

    // endregion

    // region Picking

    /** Replies with the changed brackets, or with the whole tournament when picking is closed. */
    JSONObject pickBracket(long idBracket, long player, boolean set, boolean toggle, Picks p) throws JSONException
    {
        JSONObject b = brackets.get(idBracket);
        if (b == null)
            return BackendServer.error("Unknown bracket");
        JSONObject t = owner.get(idBracket);
        long picked = p.brackets.getOrDefault(idBracket, -1L);
        // A first pick (no toggle) while another pick is stored means the app's copy is stale.
        if (!bracketOpen(t, b) || (set && !toggle && picked != -1 && picked != player))
            return outOfSync(t, p);
        if (set && (player == -1 || (player != visible(b, 1, p) && player != visible(b, 2, p))))
            return BackendServer.error("Player is not in this bracket");
        Set<JSONObject> changed = new LinkedHashSet<>();
        setPick(b, set ? player : -1, p, changed);
        return changedBrackets(t, changed, p);
    }

    /** Sets the guessed player of a later stage slot, as the double elimination final's loser bracket winner. */
    JSONObject guessBracket(long idTournament, long idBracket, long player, int position, Picks p) throws JSONException
    {
        JSONObject b = brackets.get(idBracket);
        if (b == null || owner.get(idBracket).getLong("id") != idTournament || b.getInt("stage") == 1 || (position != 1 && position != 2))
            return BackendServer.error("Unknown bracket");
        JSONObject t = owner.get(idBracket);
        if (!bracketOpen(t, b))
            return outOfSync(t, p);
        boolean known = false;
        for (JSONObject first : list(t.getJSONArray("brackets_winner")))
            known |= first.getInt("stage") == 1 && (first.optLong("player1", -1) == player || first.optLong("player2", -1) == player);
        if (!known)
            return BackendServer.error("Player is not in this tournament");
        Set<JSONObject> changed = new LinkedHashSet<>();
        setGuess(b, position, player, p, changed);
        return changedBrackets(t, changed, p);
    }

    JSONObject pickGroup(long idGroup, long player, boolean set, Picks p) throws JSONException
    {
        JSONObject g = groups.get(idGroup);
        if (g == null)
            return BackendServer.error("Unknown group");
        JSONObject t = groupOwner.get(idGroup), gs = stageOfGroup.get(idGroup);
        if (!groupOpen(t, gs, g))
            return outOfSync(t, p);
        if (!contains(g.getJSONArray("players"), player))
            return BackendServer.error("Player is not in this group");
        List<Long> picked = p.groups.computeIfAbsent(idGroup, k -> new ArrayList<>());
        if (!set)
            picked.remove(player);
        else if (!picked.contains(player))
        {
            if (picked.size() >= g.getInt("maxPickCount"))
            {
                // A regular bracket match swaps its single pick; other groups must unpick first.
                if (gs.getInt("stage_type") != 3)
                    return BackendServer.error("Unselect another player first");
                picked.clear();
            }
            picked.add(player);
        }
        return new JSONObject().put("result", "OK").put("type", "Group").put("id_tournament", t.getLong("id"))
                .put("changedGroup", renderGroup(g, p));
    }

    private JSONObject changedBrackets(JSONObject t, Set<JSONObject> changed, Picks p) throws JSONException
    {
        JSONArray array = new JSONArray();
        for (JSONObject b : changed)
            array.put(renderBracket(b, false, true, p));
        return new JSONObject().put("result", "OK").put("type", "Bracket").put("id_tournament", t.getLong("id")).put("brackets", array);
    }

    private JSONObject outOfSync(JSONObject t, Picks p) throws JSONException
    {
        return BackendServer.error("SYNC TOURNAMENT").put("tournament", render(t, p));
    }

    private boolean bracketOpen(JSONObject t, JSONObject b) throws JSONException
    {
        return t.getInt("is_open") == 1 && (start(t) > System.currentTimeMillis() || t.getInt("live_picking") == 1)
                && b.optLong("winner", -1) == -1 && !b.has("matchresults");
    }

    private boolean groupOpen(JSONObject t, JSONObject gs, JSONObject g) throws JSONException
    {
        boolean played = g.getJSONArray("winners").length() > 0;
        for (JSONObject b : list(g.getJSONArray("brackets")))
            played |= b.has("matchresults");
        return !played && gs.getInt("is_open") == 1 && (start(gs) > System.currentTimeMillis() || t.getInt("live_picking") == 1);
    }

    /** The player the user sees in a slot: the actual one in the first stage, later the user's guess if any. */
    private long visible(JSONObject b, int slot, Picks p) throws JSONException
    {
        long[] guess = p.guesses.get(b.getLong("id"));
        if (b.getInt("stage") > 1 && guess != null && guess[slot - 1] != -1)
            return guess[slot - 1];
        return b.optLong("player" + slot, -1);
    }

    /** The winner of stage s position n moves on to stage s + 1 position (n + 1) / 2, top slot for odd n. */
    private JSONObject next(JSONObject b) throws JSONException
    {
        for (JSONObject c : list(owner.get(b.getLong("id")).getJSONArray("brackets_winner")))
            if (c.getInt("stage") == b.getInt("stage") + 1 && c.getInt("position") == (b.getInt("position") + 1) / 2)
                return c;
        return null;
    }

    private void setPick(JSONObject b, long player, Picks p, Set<JSONObject> changed) throws JSONException
    {
        long id = b.getLong("id");
        if (p.brackets.getOrDefault(id, -1L) == player)
            return;
        if (player == -1)
            p.brackets.remove(id);
        else
            p.brackets.put(id, player);
        changed.add(b);
        JSONObject next = next(b);
        if (next != null)
            setGuess(next, b.getInt("position") % 2 == 1 ? 1 : 2, player, p, changed);
    }

    /** A later pick on the player who left the slot relied on the removed pick, so it goes too. */
    private void setGuess(JSONObject b, int slot, long player, Picks p, Set<JSONObject> changed) throws JSONException
    {
        long before = visible(b, slot, p);
        long[] guess = p.guesses.computeIfAbsent(b.getLong("id"), k -> new long[]{-1, -1});
        if (guess[slot - 1] == player)
            return;
        guess[slot - 1] = player;
        changed.add(b);
        if (before != visible(b, slot, p) && p.brackets.getOrDefault(b.getLong("id"), -1L) == before)
            setPick(b, -1, p, changed);
    }

    // endregion

    // region Scores

    /** Points, correct picks and decided picks of p over the given tournaments. */
    long[] score(Picks p, Iterable<Long> ids) throws JSONException
    {
        long[] score = new long[3];
        for (long id : ids)
        {
            JSONObject t = byId.get(id);
            if (t == null)
                continue;
            for (JSONObject b : list(t.getJSONArray("brackets_winner")))
            {
                Long pick = p.brackets.get(b.getLong("id"));
                if (pick != null && b.optLong("winner", -1) != -1)
                    count(score, pick == b.getLong("winner"), b.optInt("points", 1));
            }
            for (JSONObject gs : list(t.getJSONArray("groupstages")))
                for (JSONObject g : list(gs.getJSONArray("groups")))
                    if (p.groups.containsKey(g.getLong("id")) && g.getJSONArray("winners").length() > 0)
                        for (long pick : p.groups.get(g.getLong("id")))
                            count(score, contains(g.getJSONArray("winners"), pick), g.getInt("points"));
        }
        return score;
    }

    private static void count(long[] score, boolean correct, int points)
    {
        score[0] += correct ? points : 0;
        score[1] += correct ? 1 : 0;
        score[2]++;
    }

    static double accuracy(long[] score)
    {
        return score[2] == 0 ? 0 : Math.round(10000.0 * score[1] / score[2]) / 100.0;
    }

    boolean hasPicks(Picks p, JSONObject t) throws JSONException
    {
        for (JSONObject b : list(t.getJSONArray("brackets_winner")))
            if (p.brackets.containsKey(b.getLong("id")))
                return true;
        for (JSONObject gs : list(t.getJSONArray("groupstages")))
            for (JSONObject g : list(gs.getJSONArray("groups")))
                if (p.groups.containsKey(g.getLong("id")) && !p.groups.get(g.getLong("id")).isEmpty())
                    return true;
        return false;
    }

    /** Every player id named in the tournament's groups and brackets. */
    Set<Long> players(JSONObject t) throws JSONException
    {
        Set<Long> ids = new HashSet<>();
        List<JSONObject> all = list(t.getJSONArray("brackets_winner"));
        all.addAll(list(t.getJSONArray("brackets_looser")));
        for (JSONObject gs : list(t.getJSONArray("groupstages")))
            for (JSONObject g : list(gs.getJSONArray("groups")))
            {
                all.addAll(list(g.getJSONArray("brackets")));
                for (int i = 0; i < g.getJSONArray("players").length(); i++)
                    ids.add(g.getJSONArray("players").getLong(i));
            }
        for (JSONObject b : all)
        {
            ids.add(b.optLong("player1", -1));
            ids.add(b.optLong("player2", -1));
        }
        ids.remove(-1L);
        return ids;
    }

    static boolean contains(JSONArray array, long value) throws JSONException
    {
        for (int i = 0; i < array.length(); i++)
            if (array.getLong(i) == value)
                return true;
        return false;
    }

    // endregion
}
