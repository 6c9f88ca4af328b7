// Stands in for Aligulac's public API (http://aligulac.com/api/v1/): answers player/set/<id;id>/
// and rating/set/<id;id>/ from stubs/data/aligulac.json; other paths give 404. The app reaches it as
// its HTTP proxy (http.proxyHost=127.0.0.1, http.proxyPort=<port>), so only the path is read.
// Start: java aligulac.AligulacServer <port> [data file]
package aligulac;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AligulacServer
{
    private static final String DATA = "stubs/data/aligulac.json";
    private static final Pattern SET = Pattern.compile("/api/v1/(player|rating)/set/([0-9;]+)/");

    private final JSONArray players;

    public static void main(String[] args) throws Exception
    {
        start(Integer.parseInt(args[0]), args.length > 1 ? args[1] : DATA);
    }

    private static void start(int port, String dataFile) throws Exception
    {
        AligulacServer aligulac = new AligulacServer(new JSONObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8)));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", aligulac::handle);
        server.start();
    }

    private AligulacServer(JSONObject data) throws JSONException
    {
        players = data.getJSONArray("players");
    }

    private void handle(HttpExchange exchange)
    {
        try
        {
            Matcher matcher = SET.matcher(exchange.getRequestURI().getPath());
            // The stub only checks that an apikey parameter is present, so any value passes; the
            // public Aligulac API also rejects keys that it has not issued.
            String query = exchange.getRequestURI().getRawQuery();
            if (!matcher.matches())
                send(exchange, 404, new JSONObject().put("error", "Not found"));
            else if (query == null || !query.matches("(.*&)?apikey=[^&]+(&.*)?"))
                send(exchange, 401, new JSONObject().put("error", "An API key is required"));
            else
                send(exchange, 200, new JSONObject().put("objects", objects(matcher.group(1).equals("player"), matcher.group(2).split(";"))));
        }
        catch (Exception e)
        {
            e.printStackTrace();
            exchange.close();
        }
    }

    /** Players by player id, or ratings by rating id, in the order asked; unknown ids are left out. */
    private JSONArray objects(boolean player, String[] ids) throws JSONException
    {
        JSONArray objects = new JSONArray();
        for (String id : ids)
            for (int i = 0; i < players.length(); i++)
            {
                JSONObject p = players.getJSONObject(i);
                if (!id.equals(String.valueOf(p.getLong(player ? "id" : "rating_id"))))
                    continue;
                JSONObject rating = new JSONObject().put("id", p.getLong("rating_id"))
                        .put("resource_uri", "/api/v1/rating/" + p.getLong("rating_id") + "/");
                JSONObject playerRef = new JSONObject().put("id", p.getLong("id")).put("tag", p.getString("tag"))
                        .put("resource_uri", "/api/v1/player/" + p.getLong("id") + "/");
                if (!player)
                {
                    objects.put(rating.put("player", playerRef).put("position", p.getInt("position")));
                    continue;
                }
                JSONArray teams = new JSONArray();
                for (int t = 0; t < p.getJSONArray("teams").length(); t++)
                    teams.put(new JSONObject().put("team", new JSONObject().put("name", p.getJSONArray("teams").getString(t))));
                objects.put(playerRef.put("name", p.getString("name")).put("romanized_name", p.get("romanized_name"))
                        .put("birthday", p.getString("birthday")).put("country", p.getString("country")).put("race", p.getString("race"))
                        .put("total_earnings", p.getLong("total_earnings")).put("current_teams", teams).put("current_rating", rating));
            }
        return objects;
    }

    private static void send(HttpExchange exchange, int status, JSONObject body) throws Exception
    {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
