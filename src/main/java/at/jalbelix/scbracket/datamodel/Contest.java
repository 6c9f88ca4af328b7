/*
 * Holds a contest built either from explicit values or from a JSON object. The JSON path reads the
 * scalar fields, matches each tournament ID against the application's loaded tournaments, and
 * builds a Prize from each prize object. Because tournaments are looked up in that shared list,
 * tournaments must be loaded before a contest is parsed from JSON; otherwise the contest's
 * tournament list comes out short. update replaces every field except id, so it serves both the
 * first constructor and later edits.
 */
package at.jalbelix.scbracket.datamodel;

import at.jalbelix.scbracket.StarSenseApplication;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Contest {
    /**
     * Stays -1 for contests built by the value constructor, because update never assigns id.
     */
    private long id = -1;
    private String name;
    private String description;
    private String image;
    private String url;

    private boolean active;

    private ArrayList<Tournament> tournaments = new ArrayList<>();
    private ArrayList<Prize> prizes = new ArrayList<>();


    /**
     * Static formatter shared by all instances; the JSON constructor sets its zone to UTC on every
     * call.
     */
    private static final DateFormat df = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss", Locale.ENGLISH);



    public Contest(String name, String description, String image, String url, ArrayList<Tournament> tournaments, ArrayList<Prize> prizes, boolean active) {
        // The caller's lists are stored as they are, not copied, so later changes by the caller
        // show through getTournaments and getPrizes.
        this.update(name, description, image, url, tournaments, prizes, active);

    }

    public Contest(JSONObject contest) {
        df.setTimeZone(TimeZone.getTimeZone("UTC"));

        try {

            this.id = contest.getLong("id_contest");
            this.name = contest.getString("name");
            this.description = contest.getString("description");
            this.image = contest.getString("image");
            this.url = contest.getString("url");
            // Any nonzero value counts as active, so 2 gives true and 0 gives false.
            this.active = contest.getInt("active") != 0;

            JSONArray jsonArrayTournaments = contest.getJSONArray("tournaments");

            for(int i = 0; i<jsonArrayTournaments.length(); i++) {
                // find tournament by dbID
                long dbID = jsonArrayTournaments.getLong(i);

                // An ID with no matching loaded tournament is skipped without notice; each loaded
                // tournament with that DB ID is added.
                for (Tournament tournament : StarSenseApplication.getInstance().getTournaments()) {
                    if (tournament.getDBID() == dbID) {
                        tournaments.add(tournament);
                    }
                }
            }

            JSONArray jsonArrayPrizes = contest.getJSONArray("prizes");
            for(int i = 0; i<jsonArrayPrizes.length(); i++) {
                this.prizes.add(new Prize(jsonArrayPrizes.getJSONObject(i)));
            }

        } catch (JSONException e) {
            // Fields parsed before the failing key keep their values, later ones keep their
            // defaults, and the half-filled object is still returned.
            e.printStackTrace();
        }
    }

    public void update(String name, String description, String image, String url, ArrayList<Tournament> tournaments, ArrayList<Prize> prizes, boolean active) {
        this.name = name;
        this.description = description;
        this.image = image;
        this.url = url;
        this.tournaments = tournaments;
        this.prizes = prizes;
        this.active = active;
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
        return "[" + id + "] " + name;
    }

    public boolean isActive() {
        return active;
    }
}
