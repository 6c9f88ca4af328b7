// Stands in for the app's backend server: api_user.php, api_tournament.php, api_contest.php and
// /resources/images/. One JDK HTTP server on 127.0.0.1 keeps users, picks and seasons in memory,
// seeded from stubs/data/backend.json. Start: java backend.BackendServer <port> [data file]
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BackendServer
{
    private static final String DATA = "stubs/data/backend.json";
    private static final long DAY = 86400000L;
    private static final String[] TITLES = {"Rookie", "Caster", "Analyst", "Oracle"};
    private static final int[] TITLE_POINTS = {0, 5, 15, 30};

    private static class User
    {
        long id, registered;
        String username = "", idGoogle = "", idFacebook = "", email = "", providerUsername = "", gcmToken = "";
        Tournaments.Picks picks;
    }

    private final Tournaments tournaments;
    private final List<User> users = new ArrayList<>();
    private final List<JSONObject> players, seasons;
    private final File images;

    public static void main(String[] args) throws Exception
    {
        start(Integer.parseInt(args[0]), args.length > 1 ? args[1] : DATA);
    }

    private static void start(int port, String dataFile) throws Exception
    {
        BackendServer backend = new BackendServer(new File(dataFile));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", backend::handle);
        server.start();
    }

    private BackendServer(File dataFile) throws Exception
    {
        JSONObject data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
        images = new File(dataFile.getAbsoluteFile().getParentFile(), "images");
        tournaments = new Tournaments(data.getJSONArray("tournaments"));
        players = Tournaments.list(data.getJSONArray("players"));
        seasons = Tournaments.list(data.getJSONArray("seasons"));
        for (JSONObject seed : Tournaments.list(data.getJSONArray("users")))
        {
            User user = newUser(seed.getString("id_google"), seed.getString("id_facebook"), seed.getString("email"), seed.getString("provider_username"));
            user.id = seed.getLong("id");
            user.username = seed.getString("username");
            user.registered = tournaments.loaded + seed.getLong("reg_days") * DAY;
            tournaments.seed(user.picks, seed.getJSONObject("picks"), seed.getJSONObject("group_picks"));
        }
    }

    private void handle(HttpExchange exchange)
    {
        try
        {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/resources/images/"))
            {
                String name = path.substring("/resources/images/".length());
                File file = new File(images, name);
                if (name.matches("\\w[\\w.-]*") && file.isFile())
                    send(exchange, 200, name.endsWith(".png") ? "image/png" : "application/octet-stream", Files.readAllBytes(file.toPath()));
                else
                    send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            }
            else if (path.matches("/api_(user|tournament|contest)\\.php") && exchange.getRequestMethod().equals("POST"))
            {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                JSONObject reply;
                try
                {
                    synchronized (this)
                    {
                        reply = answer(path.substring(1), new JSONArray(body).getJSONObject(0));
                    }
                }
                catch (JSONException | NumberFormatException e)
                {
                    reply = error("Bad request: " + e.getMessage());
                }
                send(exchange, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
            }
            else
                send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
        }
        catch (Exception e)
        {
            e.printStackTrace();
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws Exception
    {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    static JSONObject ok() throws JSONException
    {
        return new JSONObject().put("result", "OK");
    }

    static JSONObject error(String message) throws JSONException
    {
        return new JSONObject().put("result", "error").put("error", message);
    }

    private JSONObject answer(String endpoint, JSONObject request) throws JSONException
    {
        String call = endpoint + " " + request.optString("type") + " " + request.optString("ressource");
        User user = null;
        for (User u : users)
            if (u.id == request.optLong("id", -1))
                user = u;
        Tournaments.Picks picks = user == null ? new Tournaments.Picks() : user.picks;

        switch (call)
        {
            case "api_user.php SignIn User":
                return signIn(request);
            case "api_user.php Ask Username":
                return ok().put("answer", request.getString("value").trim().isEmpty() || userByName(request.getString("value"), user) != null);
            case "api_user.php Get Profile":
                return profile(request.getString("username"));
            case "api_tournament.php Get Tournament":
                return getTournaments(request, picks);
            case "api_tournament.php Get Leaderboard":
                List<Long> ids = request.has("id_tournament") ? Collections.singletonList(request.getLong("id_tournament")) : idsOfGameType(request.getInt("game_type"));
                return ok().put("objects", leaderboard(ids, request.optInt("offset"), request.optInt("limit", 100)));
            case "api_tournament.php Get PlayerData":
                return ok().put("objects", playerData(request.getInt("game_type")));
            case "api_contest.php Get Season":
                return getSeasons(request);
        }
        if (user == null)
            return error("Unknown user");
        switch (call)
        {
            case "api_user.php Get User":
                return ok().put("server_time", System.currentTimeMillis()).put("id", user.id).put("username", user.username)
                        .put("id_google", user.idGoogle).put("id_facebook", user.idFacebook).put("reg_date", tournaments.date(user.registered))
                        .put("points", tournaments.score(user.picks, tournaments.byId.keySet())[0])
                        .put("email", user.email).put("provider_username", user.providerUsername);
            case "api_user.php Set Username":
                String name = request.getString("value").trim();
                if (name.isEmpty())
                    return error("Invalid username");
                if (userByName(name, user) != null)
                    return error("Username is taken");
                user.username = name;
                return ok();
            case "api_user.php Set GcmToken":
                user.gcmToken = request.getString("gcmToken");
                return ok();
            case "api_tournament.php Set Bracket":
                if (request.has("id_guessed_player"))
                    return tournaments.guessBracket(request.getLong("id_tournament"), request.getLong("id_bracket"),
                            request.getLong("id_guessed_player"), request.getInt("position"), picks);
                return tournaments.pickBracket(request.getLong("id_bracket"), request.getLong("id_player"),
                        request.getBoolean("set"), request.optBoolean("toggle"), picks);
            case "api_tournament.php Set Group":
                return tournaments.pickGroup(request.getLong("id_group"), request.getLong("id_player"), request.getBoolean("set"), picks);
        }
        return error("Unknown request: " + call);
    }

    private User newUser(String idGoogle, String idFacebook, String email, String providerUsername)
    {
        User user = new User();
        for (User u : users)
            user.id = Math.max(user.id, u.id);
        user.id++;
        user.idGoogle = idGoogle;
        user.idFacebook = idFacebook;
        user.email = email;
        user.providerUsername = providerUsername;
        user.registered = System.currentTimeMillis();
        user.picks = tournaments.newPicks();
        users.add(user);
        return user;
    }

    /** Finds the user by the provider's id, or creates one without a username. */
    private JSONObject signIn(JSONObject request) throws JSONException
    {
        String google = request.optString("id_google"), facebook = request.optString("id_facebook");
        if (google.isEmpty() && facebook.isEmpty())
            return error("Missing provider id");
        for (User u : users)
            if (google.isEmpty() ? facebook.equals(u.idFacebook) : google.equals(u.idGoogle))
                return ok().put("id", u.id);
        return ok().put("id", newUser(google, facebook, request.optString("email"), request.optString("provider_username")).id);
    }

    /** A chosen username is unique regardless of case; except is left out of the search. */
    private User userByName(String name, User except)
    {
        for (User u : users)
            if (u != except && !u.username.isEmpty() && u.username.equalsIgnoreCase(name.trim()))
                return u;
        return null;
    }

    private List<Long> idsOfGameType(int gameType) throws JSONException
    {
        List<Long> ids = new ArrayList<>();
        // Game type 3 (Starcraft_All) covers every game.
        for (JSONObject t : tournaments.byId.values())
            if (gameType == 3 || t.getInt("game_type") == gameType)
                ids.add(t.getLong("id"));
        return ids;
    }

    private static <T> List<T> page(List<T> list, int offset, int limit)
    {
        int from = Math.min(Math.max(offset, 0), list.size());
        return list.subList(from, Math.min(from + Math.max(limit, 0), list.size()));
    }

    private JSONObject getTournaments(JSONObject request, Tournaments.Picks picks) throws JSONException
    {
        List<Long> ids = new ArrayList<>();
        if (request.has("id_tournament"))
        {
            if (!tournaments.byId.containsKey(request.getLong("id_tournament")))
                return error("Unknown tournament");
            ids.add(request.getLong("id_tournament"));
        }
        else if (request.has("id_tournament_list"))
        {
            for (String id : request.getString("id_tournament_list").split(","))
                if (!id.trim().isEmpty() && tournaments.byId.containsKey(Long.valueOf(id.trim())))
                    ids.add(Long.valueOf(id.trim()));
        }
        else
            ids = page(idsOfGameType(request.getInt("game_type")), request.optInt("offset"), request.optInt("limit", 20));

        JSONArray objects = new JSONArray();
        for (long id : ids)
            objects.put(tournaments.render(tournaments.byId.get(id), picks));
        return ok().put("objects", objects);
    }

    /** Users with a username and a pick in the tournaments, best points first, then best accuracy. */
    private JSONArray leaderboard(List<Long> ids, int offset, int limit) throws JSONException
    {
        List<JSONObject> rows = new ArrayList<>();
        for (User u : users)
        {
            boolean played = false;
            for (long id : ids)
                played |= tournaments.byId.containsKey(id) && tournaments.hasPicks(u.picks, tournaments.byId.get(id));
            if (u.username.isEmpty() || !played)
                continue;
            long[] score = tournaments.score(u.picks, ids);
            rows.add(new JSONObject().put("name", u.username).put("points", score[0]).put("accuracy", Tournaments.accuracy(score)));
        }
        rows.sort(Comparator.comparingLong((JSONObject row) -> -row.optLong("points")).thenComparingDouble(row -> -row.optDouble("accuracy")));
        return new JSONArray(page(rows, offset, limit));
    }

    private JSONArray playerData(int gameType) throws JSONException
    {
        Set<Long> ids = new HashSet<>();
        for (long id : idsOfGameType(gameType))
            ids.addAll(tournaments.players(tournaments.byId.get(id)));
        JSONArray objects = new JSONArray();
        for (JSONObject player : players)
            if (ids.contains(player.getLong("id")))
                objects.put(player);
        return objects;
    }

    private JSONObject getSeasons(JSONObject request) throws JSONException
    {
        long id = request.optLong("id_season", -1);
        JSONArray objects = new JSONArray();
        for (JSONObject s : seasons)
        {
            if (id > 0 ? s.getLong("id_season") != id : s.getInt("game_type") != request.getInt("game_type"))
                continue;
            List<Long> ids = new ArrayList<>();
            for (int i = 0; i < s.getJSONArray("tournaments").length(); i++)
                ids.add(s.getJSONArray("tournaments").getLong(i));
            objects.put(new JSONObject().put("id_season", s.getLong("id_season")).put("name", s.getString("name"))
                    .put("description", s.getString("description")).put("image", s.getString("image")).put("url", s.getString("url"))
                    .put("start", tournaments.date(tournaments.loaded + s.getLong("start_days") * DAY))
                    .put("end", tournaments.date(tournaments.loaded + s.getLong("end_days") * DAY))
                    .put("active", s.getInt("active")).put("tournaments", s.getJSONArray("tournaments")).put("prizes", s.getJSONArray("prizes"))
                    .put("leaderboard", new JSONObject().put("objects", leaderboard(ids, request.optInt("offset"), request.optInt("limit", 1000)))));
        }
        return ok().put("objects", objects);
    }

    /** Points and accuracy over every tournament; the title and progress follow the points. */
    private JSONObject profile(String username) throws JSONException
    {
        User user = userByName(username, null);
        if (user == null)
            return error("Unknown user");
        long[] score = tournaments.score(user.picks, tournaments.byId.keySet());
        int level = 0;
        while (level + 1 < TITLES.length && score[0] >= TITLE_POINTS[level + 1])
            level++;

        Map<Long, Integer> counts = new HashMap<>();
        for (long player : user.picks.brackets.values())
            counts.merge(player, 1, Integer::sum);
        for (List<Long> picked : user.picks.groups.values())
            for (long player : picked)
                counts.merge(player, 1, Integer::sum);
        List<Long> favorites = new ArrayList<>(counts.keySet());
        favorites.sort(Comparator.comparingInt((Long player) -> -counts.get(player)).thenComparing(player -> player));

        JSONArray achievements = new JSONArray();
        if (!counts.isEmpty())
            achievements.put("First pick");
        if (score[1] > 0)
            achievements.put(score[1] + " correct picks");
        if (score[2] > 0 && score[1] == score[2])
            achievements.put("Every decided pick correct");

        double accuracy = Tournaments.accuracy(score);
        return ok().put("name", user.username).put("title", TITLES[level])
                .put("score", new JSONObject().put("points", score[0]).put("accuracy", accuracy))
                .put("favorite_players", new JSONArray(favorites.subList(0, Math.min(3, favorites.size()))))
                .put("achievements", achievements)
                .put("progress_bar_max_value", level + 1 < TITLES.length ? TITLE_POINTS[level + 1] : score[0])
                .put("progress_bar_current_value", score[0])
                .put("share_message", user.username + " has " + score[0] + " points and " + accuracy + "% accuracy on StarSense!");
    }
}
