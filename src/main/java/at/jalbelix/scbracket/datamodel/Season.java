/*
 * Represents one season, built either from explicit values or from a JSON object. The JSON
 * constructor reads the scalar fields and resolves tournament ids against the application's
 * already-loaded tournaments. It also builds Prize objects and turns leaderboard entries into
 * LeaderboardUser records, then sorts them and assigns ranking and position so that ties share
 * both. The date formatter is static state shared by every instance. A JSONException stops
 * parsing, is printed, and leaves the remaining fields at their defaults.
 */
package at.jalbelix.scbracket.datamodel;

import at.jalbelix.scbracket.StarSenseApplication;
import at.jalbelix.scbracket.navigation.fragments.season.LeaderboardUser;
import at.jalbelix.scbracket.navigation.fragments.season.LeaderboardUserComparator;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Season {

    /**
     * Shared by all instances; the JSON constructor sets its zone to UTC before any date is
     * parsed, so stored dates are read as UTC.
     */
    private static final DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);

    /**
     * Stays -1 unless read from "id_season"; seasons made by the value constructor keep -1.
     */
    private long id = -1;

    private String name;
    private String description;
    private String image;
    private String url;
    private ArrayList<Tournament> tournaments = new ArrayList<>();
    private ArrayList<Prize> prizes = new ArrayList<>();
    private Date start;
    private Date end;
    private boolean active;
    private ArrayList<LeaderboardUser> leaderboardUsers = new ArrayList<>();

    public Season(String name, String description, String image, String url, ArrayList<Tournament> tournaments,
                  ArrayList<Prize> prizes, Date start, Date end, boolean active) {
        // Stores the given lists by reference, so later changes by the caller show up in this
        // season.
        update(name, description, image, url, tournaments, prizes, start, end, active);
    }

    public Season(JSONObject jo) {
        df.setTimeZone(TimeZone.getTimeZone("UTC"));

        try {
            id = jo.getLong("id_season");
            name = jo.getString("name");
            description = jo.getString("description");
            // Turns literal backslash-n pairs from the JSON text into real line breaks.
            description = description.replace("\\n", "\n");
            image = jo.getString("image");
            url = jo.getString("url");
            start = getDateFromJSON(jo, "start");
            end = getDateFromJSON(jo, "end");
            // Any nonzero integer counts as active.
            active = jo.getInt("active") != 0;
            JSONArray tourIDs = jo.getJSONArray("tournaments");
            // Each id is checked against every loaded tournament, so ids with no match are skipped
            // and the list follows the JSON id order; the application's tournaments must already
            // be loaded.
            for (int j = 0; j < tourIDs.length(); j++) {
                for (Tournament t : StarSenseApplication.getInstance().getTournaments()) {
                    if (t.getDBID() == tourIDs.getLong(j)) {
                        tournaments.add(t);
                    }
                }
            }
            JSONArray prizeArray = jo.getJSONArray("prizes");
            for (int j = 0; j < prizeArray.length(); j++) {
                prizes.add(new Prize(prizeArray.getJSONObject(j)));
            }

            JSONArray leaderboardArray = jo.getJSONObject("leaderboard").getJSONArray("objects");

            for(int j = 0; j < leaderboardArray.length(); j++) {
                String username = leaderboardArray.getJSONObject(j).getString("name");
                double accuracy = leaderboardArray.getJSONObject(j).getDouble("accuracy");
                int points = leaderboardArray.getJSONObject(j).getInt("points");
                // Ranking and position start at -1 and are filled in by the loop after sorting.
                LeaderboardUser leaderboardUser = new LeaderboardUser(username, -1, -1, points, accuracy);
                leaderboardUsers.add(leaderboardUser);
            }

            // The tie handling below compares each user only with the one before, so equal users
            // must be adjacent after this sort.
            Collections.sort(leaderboardUsers, new LeaderboardUserComparator());

            // Users with equal points and accuracy share ranking and position
            long tmpPosition = 0;
            // tmpPosition counts rows from 1, position is the shared position of the current tie
            // group, and ranking counts distinct groups; for example points 10, 10, 8 with equal
            // accuracy give rankings 1, 1, 2 and positions 1, 1, 3.
            long position = 1;
            long ranking = 1;
            long previousPoints = -1;
            double previousAccuracy = -1;
            for(int j = 0; j < leaderboardUsers.size(); j++) {
                tmpPosition++;
                // previousPoints is -1 only before the first row, which always gets ranking 1 and
                // position 1.
                if(previousPoints == -1) {
                    leaderboardUsers.get(j).updateRanking(ranking);
                    leaderboardUsers.get(j).updatePosition(position);
                } else {
                    // A tie needs both exact point equality and exact double equality of accuracy.
                    if(leaderboardUsers.get(j).getPoints() == previousPoints && leaderboardUsers.get(j).getAccuracy() == previousAccuracy) {
                        leaderboardUsers.get(j).updateRanking(ranking);
                        leaderboardUsers.get(j).updatePosition(position);
                    } else {
                        ranking++;
                        leaderboardUsers.get(j).updateRanking(ranking);
                        leaderboardUsers.get(j).updatePosition(tmpPosition);

                        // The next tied row reuses this row's position instead of its own row
                        // count.
                        position = tmpPosition;
                    }
                }

                previousPoints = leaderboardUsers.get(j).getPoints();
                previousAccuracy = leaderboardUsers.get(j).getAccuracy();
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void update(String name, String description, String image, String url, ArrayList<Tournament> tournaments,
                       ArrayList<Prize> prizes, Date start, Date end, boolean active) {
        this.name = name;
        this.description = description;
        this.image = image;
        this.url = url;
        this.tournaments = tournaments;
        this.prizes = prizes;
        this.start = start;
        this.end = end;
        this.active = active;
    }

    /**
     * Returns null when the key is missing or the text does not match the format, after printing
     * the exception.
     */
    private Date getDateFromJSON(JSONObject jo, String id) {
        try {
            String dbdate = jo.getString(id);
            return df.parse(dbdate);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getImage() {
        return image;
    }

    public String getUrl() {
        return url;
    }

    public ArrayList<Tournament> getTournaments() {
        return tournaments;
    }

    public ArrayList<Prize> getPrizes() {
        return prizes;
    }

    public long getID() {
        return id;
    }

    @Override
    public String toString() {
        // Produces text such as "[3] Spring" for id 3 and name Spring.
        return "[" + id + "] " + name;
    }

    public Date getStart() {
        return start;
    }

    public Date getEnd() {
        return end;
    }

    public boolean isActive() {
        return active;
    }

    /**
     * Returns the live sorted list, already ranked by the JSON constructor, or an empty list for
     * seasons made from values.
     */
    public ArrayList<LeaderboardUser> getLeaderboardUsers() {
        return leaderboardUsers;
    }
}
