/*
 * Keeps player and team records keyed by a numeric aligulac id in a static cache, and turns them
 * into display text. When the class loads, a static block reads id-to-name pairs from the
 * "aligulac.sql" asset, and the private id constructor uses them to give each new record its
 * starting name. updateCompetitorFromJSON and updateRatingFromJSON fill records from the "objects"
 * array of a JSON result and can save that result through PreferenceManager; restoreFromCache
 * later replays the saved results without saving them again. The accessors for name, birthday,
 * country, rank and earnings read or write either the team fields or the player fields, chosen by
 * the isTeam flag, so that flag must be set before those values are stored.
 */
package at.jalbelix.scbracket.datamodel;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import at.jalbelix.scbracket.R;
import at.jalbelix.scbracket.StarSenseApplication;
import at.jalbelix.scbracket.util.PreferenceManager;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.joda.time.LocalDate;
import org.joda.time.Period;
import org.joda.time.PeriodType;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Competitor implements Parcelable {

    /**
     * Shared fallback that getCompetitor returns for ids not in the cache. It is created lazily
     * with id -1, so isValid reports false for it.
     */
    private static Competitor defaultCompetitor = null;
    /**
     * Shared by all instances. The static block sets a dollar symbol, '.' as the group separator
     * and no fraction digits, so earnings of 1234567 show their digit groups as 1.234.567 with no
     * cents.
     */
    private static NumberFormat formatter = NumberFormat.getCurrencyInstance();

    private int rank;
    /**
     * -1 marks the default competitor; isValid tests for exactly this value.
     */
    private long id = -1;
    private long totalEarnings;
    private String race;
    private String role;
    private String realName;
    private String birthday;
    private String country;
    private String team;
    /**
     * Chooses which side of the paired player and team fields the name, birthday, country, rank
     * and earnings accessors use.
     */
    private boolean isTeam;

    /* Variables for team */
    private String team_captain;
    private String team_birthday;
    private String team_country;
    private String team_trivia;
    private String team_location;
    private String team_tag;
    private int team_worldRank;
    private long team_totalEarnings;

    /**
     * Roster of a team, filled from the "players" id array. Each member is the shared cached
     * instance for that id, so later updates to a player show up here.
     */
    private ArrayList<Competitor> team_competitors = new ArrayList<Competitor>();

    /**
     * Filled once by readAligulacIDs when the class loads; it supplies the starting name of each
     * competitor built from an id.
     */
    private static HashMap<Long, String> mapCompetitorNames = new HashMap<Long, String>();
    /**
     * Cache of competitors built from ids, keyed by id. Lookups, the JSON updates and roster
     * building all go through it.
     */
    private static HashMap<Long, Competitor> competitors = new HashMap<Long, Competitor>();
    /**
     * Parses birthdays in year-month-day form for getAgeAsString.
     */
    SimpleDateFormat dfBirthday = new SimpleDateFormat("yyyy-MM-dd");

    private String player_name;
    private String team_name;

    /**
     * Reads in the aligulac database to translate the aligulac-ids into player names
     */
    static
    {
        // Runs at class load, before any competitor can be built from an id. If the asset cannot
        // be opened, the map stays empty and names start as "".
        readAligulacIDs();
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        symbols.setCurrencySymbol("$");
        symbols.setGroupingSeparator('.');
        ((DecimalFormat) formatter).setDecimalFormatSymbols(symbols);
        // Earnings are whole dollars, so fraction digits are dropped.
        formatter.setMaximumFractionDigits(0);
    }
    
    /**
     * If the id is already cached, copies the cached record's fields into this new instance and
     * does not register it. Otherwise, both name fields start from the name map, with "" for an
     * unknown id, and the instance registers itself in the cache.
     */
    private Competitor(long aligulacID) {
        if (competitors.containsKey(aligulacID)) {
            Competitor competitor = competitors.get(aligulacID);
            initFromExistingCompetitor(competitor);
            return;
        }

        this.id = aligulacID;
        this.player_name = mapCompetitorNames.get(aligulacID);
        if (player_name == null) {
            player_name = "";
        }

        this.team_name = mapCompetitorNames.get(aligulacID);
        if (team_name == null) {
            team_name = "";
        }

        if(aligulacID < -1) {
            competitors.put(aligulacID, this);
        }

        competitors.put(aligulacID, this);
    }

    /**
     * Copies through setters, so isTeam is copied first: the birthday, country, name, rank and
     * earnings setters branch on it. The getters return only the source's active-side values, so
     * the other side's fields stay unset here. The tag and the roster are not copied.
     */
    private void initFromExistingCompetitor(Competitor competitor) {
        this.setId(competitor.getId());
        this.setIsTeam(competitor.isTeam());
        this.setBirthday(competitor.getBirthday());
        this.setCountry(competitor.getCountry());
        this.setName(competitor.getName());
        this.setRace(competitor.getRace());
        this.setRole(competitor.getRole());
        this.setRanking(competitor.getRank());
        this.setRealName(competitor.getRealName());
        this.setTeam(competitor.getRace());
        this.setTotalEarnings(competitor.totalEarnings);

        this.setTeamCaptain(competitor.getTeamCaptain());
        this.setTeamTrivia(competitor.getTeamTrivia());
        this.setTeamLocation(competitor.getTeamLocation());

    }

    /**
     * Builds one shared instance with id -1 on the first call; later calls return the same object.
     */
    public static Competitor createDefaultCompetitor() {
        if (defaultCompetitor == null) {
            defaultCompetitor = new Competitor(-1);
        }
        return defaultCompetitor;
    }

    public long getId() {
        return id;
    }

    @Override
    public String toString() {
        return "AligulacID: " +id;
    }

    /**
     * Returns the tag of the player, or the team's name if this competitor is a team.
     */
    public String getName() {
        return isTeam() ? team_name : player_name;
    }

    private boolean isTeam() {
        return isTeam;
    }

    /**
     * Only the default id -1 counts as invalid. Every other id, including other negative ones, is
     * valid.
     */
    public boolean isValid() {
        return id == -1 ? false : true;
    }

    /**
     * Each line is split on ';', and its first two fields give the id and the name, so "123;Name"
     * maps 123 to "Name". An IOException stops the loop but keeps the pairs already read. A line
     * without ';' or with a non-numeric id throws an unchecked exception, which neither catch
     * clause handles.
     */
    private static void readAligulacIDs() {
        BufferedReader reader;
        try {
            reader = new BufferedReader(new InputStreamReader(StarSenseApplication.getInstance().getAssets().open("aligulac.sql")));
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }

        String line;
        // The resource form closes the reader whether the loop ends normally or by an exception.
        try (reader) {
            while ((line = reader.readLine()) != null) {
                String[] mapping = line.split(";");
                String aligulacID = mapping[0];
                String playerName = mapping[1];

                mapCompetitorNames.put(Long.valueOf(aligulacID), playerName);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores into the team rank or the player rank according to isTeam, so the flag must already
     * be set.
     */
    private void setRanking(int ranking) {
        if(isTeam()) {
            team_worldRank = ranking;
        }
        else {
            rank = ranking;
        }
    }

    /**
     * Treats "" and the literal text "null" as missing. Callers wrap each use in try/catch.
     */
    private static boolean isValidInformation(String information) {
        return !information.isEmpty() && !information.equals("null");
    }

    public String getRealName() {
        return realName;
    }

    /**
     * For a team, returns the creation date unchanged. For a player, returns the stored date
     * followed by " (Age N)" when an age can be computed, and the bare date otherwise.
     */
    public String getBirthday() {

        if (isTeam()) {
            return team_birthday;
        } else {
            // get age
            String age = getAgeAsString();
            return birthday + (age.isEmpty() ? "" : " (Age "+getAgeAsString()+")");
        }
    }

    /**
     * Counts the whole years between the parsed birthday and today using a year-month-day period,
     * so leftover months and days are dropped. A birthday twenty years and eleven months ago gives
     * "20". An unparsable date gives "".
     */
    public String getAgeAsString() {

        // only the full years of the age are returned
        if (birthday == null || birthday.isEmpty()) {
            return "";
        }

        Period period = null;

        try {
            LocalDate eventDate = LocalDate.fromDateFields(dfBirthday.parse(birthday));
            LocalDate nowDate = LocalDate.now();
            period = new Period(eventDate, nowDate, PeriodType.yearMonthDay());
        } catch (Exception e) {
            return "";
        }

        return String.valueOf(period.getYears());
    }

    public String getCountry() {
        return isTeam ? team_country : country;
    }

    public String getTeamTrivia() {
        return team_trivia;
    }

    public String getTeamCaptain() {
        return team_captain;
    }

    public String getTeamLocation() {
        return team_location;
    }

    public String getRace() {
        return race;
    }

    public String getRole() {
        return role;
    }

    public void setName(String name) {
        if (isTeam()) {
            this.team_name = name;
        }
        else {
            this.player_name = name;
        }
    }

    public void setIsTeam(boolean isTeam) {
        this.isTeam = isTeam;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public void setBirthday(String birthday) {
        if (isTeam()) {
            this.team_birthday = birthday;
        }
        else {
            this.birthday = birthday;
        }
    }

    public void setCountry(String country) {
        if (isTeam()) {
            this.team_country = country;
        }
        else {
            this.country = country;
        }
    }

    public void setRace(String race) {
        this.race = race;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public void setTotalEarnings(long earnings) {
        if (isTeam()) {
            this.team_totalEarnings = earnings;
        }
        else {
            this.totalEarnings = earnings;
        }
    }

    /**
     * Returns the team world rank or the player rank according to isTeam. An unset rank is 0, and
     * updateRatingFromJSON stores -1 for a missing position.
     */
    public int getRank() {

        if (isTeam()) {
            return team_worldRank;
        }

        return rank;
    }

    /**
     * Formats with the shared formatter, so a value of 0 comes back as a formatted zero, not "".
     */
    public String getTotalEarnings() {
        if (isTeam()) {
            return formatter.format(team_totalEarnings);
        }

        return formatter.format(totalEarnings);
    }

    public String getTeam() {
        return team;
    }

    public void setTeam(String team) {
        this.team = team;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getDisplayName() {
        return getName();
    }

    /**
     * Chooses between the team layout and the player layout according to isTeam.
     */
    public String getInformationString() {

        if (isTeam()) {
            return getTeamInformationString();
        }

        return getPlayerInformationString();
    }

    /**
     * Builds multi-line text: the tag and race (a dash when the race is null), then the real name,
     * team, rank, country, birthday and earnings, each only when present. The rank appears only
     * when positive, which hides both 0 and -1. Earnings are tested on the player field, so 0 is
     * left out.
     */
    private String getPlayerInformationString() {

        String text = "";

        text += getName();
        text += " (" + (getRace() != null ? getRace() : "-") + ")";

        if (getRealName() != null && !getRealName().isEmpty()) {
            text += "\n" + getRealName();
        }

        if (getTeam() != null && !getTeam().isEmpty()) {
            text += "\n" + StarSenseApplication.getInstance().getString(R.string.Team) + ": " + getTeam();
        }

        if(getRank() > 0) {
            text += "\n\nWorld Rank "+getRank();
        }

        if (getCountry() != null && !getCountry().isEmpty()) {
            text += "\n\n" + getCountry();
        }

        if (getBirthday() != null && !getBirthday().isEmpty()) {
            text += "\nBirthday: " + getBirthday();
        }

        if(totalEarnings > 0) {
            text += "\n\nEarnings\t"+getTotalEarnings();
        }

        return text;
    }

    /**
     * team_tag must already be set, which updateCompetitorFromJSONObjects does for teams. A roster
     * member without a role, such as one whose own data was never loaded, is listed by name only.
     */
    private String getTeamInformationString() {

        String text = "";

        // team name / tag
        text += team_name;
        // Only the tag gets parentheses; an empty tag leaves the name on its own.
        if(!team_tag.isEmpty()) {
            text += " ("+team_tag+")";
        }

        // team ranking
        if(getRank() > 0) {
            text += "\n\nWorld Rank "+getRank();
        }

        // team location / country
        if (getCountry() != null && !getCountry().isEmpty()) {
            text += "\n" + getCountry();
        }
        if (getTeamLocation() != null && !getTeamLocation().isEmpty()) {
            text += " (" + getTeamLocation() + ")";
        }

        // team captain
        if (getTeamCaptain() != null && !getTeamCaptain().isEmpty()) {
            text += "\n\nCaptain: " + getTeamCaptain();
        }

        // team creation
        if (getBirthday() != null && !getBirthday().isEmpty()) {
            text += "\n\nCreated\t " + getBirthday();
        }

        // team earnings
        if(team_totalEarnings > 0) {
            // Adds a blank line before the earnings only when a creation date is shown with no
            // captain. With a captain, the earnings follow the date directly.
            if ((getTeamCaptain() == null || getTeamCaptain().isEmpty()) &&
                    (getBirthday() != null && !getBirthday().isEmpty())) {
                text += "\n";
            }
            text += "\nEarnings\t"+getTotalEarnings();
        }

        if (!team_competitors.isEmpty()) {
            text += "\n\nPlayer Roster\n";
        }

        // Each member prints on its own line, with its role in parentheses when set. The names
        // come from the shared cached instances, so they show whatever data those players have
        // loaded.
        for (Competitor competitor : team_competitors) {
            text += competitor.getName();
            if (competitor.getRole() != null && !competitor.getRole().isEmpty()) {
                text += " (" + competitor.getRole() + ")\n";
            } else {
                text += "\n";
            }
        }

        if(getTeamTrivia() != null && !getTeamTrivia().isEmpty()) {
            text += "\n\n\n "+getTeamTrivia();
        }

        return text;
    }

    /**
     * Lookup only. An unknown id returns the shared default competitor with id -1 rather than
     * null, and nothing is added to the cache.
     */
    public static Competitor getCompetitor(long aligulacID) {
        if(!competitors.containsKey(aligulacID)) {
            return createDefaultCompetitor();
        }

        return competitors.get(aligulacID);
    }

    /**
     * An unknown id gets a new cached instance whose name starts from the name map. The put
     * repeats the registration the constructor already made, with the same object.
     */
    public static Competitor getOrCreateCompetitor(long aligulacID) {
        if(!competitors.containsKey(aligulacID)) {
            Competitor competitor = new Competitor(aligulacID);
            competitors.put(aligulacID, competitor);
            return competitor;
        }

        return competitors.get(aligulacID);
    }

    /**
     * Truncates the id to int. equals compares these values, so two competitors are equal when
     * their ids match in the low 32 bits.
     */
    @Override
    public int hashCode() {
        return (int) id;
    }

    /**
     * Two competitors are equal when they have the same class and the same truncated id; no other
     * field is compared.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }

        final Competitor other = (Competitor) obj;
        if (this.hashCode() != other.hashCode()) {
            return false;
        }

        return true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Expects the result to hold an "objects" array. A null result or a missing array returns
     * without any change and without saving. The raw result is saved only when asked, which lets
     * restoreFromCache pass false and avoid rewriting what it just read.
     */
    public static void updateCompetitorFromJSON(JSONObject result, boolean savetoPreferences) {
        if (result == null) {
            return;
        }

        JSONArray objects;
        try {
            objects = result.getJSONArray("objects");
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        updateCompetitorFromJSONObjects(objects);

        if(savetoPreferences) {
            PreferenceManager.savePlayerInformationJSONResult(result);
        }
    }

    /**
     * An entry without a readable "id" is skipped. isTeam is set first because the setters below
     * route by it. Each field has its own try/catch, so a missing or malformed field falls back to
     * "" or 0 without stopping the rest, and the literal "null" counts as missing.
     */
    private static void updateCompetitorFromJSONObjects(JSONArray objects) {
        for (int index = 0; index < objects.length(); index++) {
            JSONObject playerObject;
            long aligulacID;

            try {
                playerObject = objects.getJSONObject(index);
                aligulacID = playerObject.getLong("id");

            } catch (JSONException e) {
                e.printStackTrace();
                continue;
            }

            Competitor competitor = Competitor.getOrCreateCompetitor(aligulacID);
            try { competitor.setIsTeam(playerObject.getBoolean("is_team"));} catch (Exception e) { competitor.setIsTeam(false); }

            if(competitor.isTeam()) {
                try { competitor.setName(isValidInformation(playerObject.getString("name")) ? playerObject.getString("name") : "") ;} catch (Exception e) { competitor.setName(""); }
                try { competitor.setTag(isValidInformation(playerObject.getString("tag")) ? playerObject.getString("tag") : "") ;} catch (Exception e) { competitor.setTag(""); }
                try { competitor.setRanking(isValidInformation(playerObject.getString("world_rank")) ? Integer.valueOf(playerObject.getString("world_rank")) : 0) ;} catch (Exception e) { competitor.setRanking(0); }
                try { competitor.setTotalEarnings(isValidInformation(playerObject.getString("total_earnings")) ? Long.valueOf(playerObject.getString("total_earnings")) : 0) ;} catch (Exception e) { competitor.setTotalEarnings(0); }
                try { competitor.setCountry(isValidInformation(playerObject.getString("region")) ? playerObject.getString("region") : "") ;} catch (Exception e) { competitor.setCountry(""); }
                try { competitor.setBirthday(isValidInformation(playerObject.getString("team_create_date")) ? playerObject.getString("team_create_date") : "") ;} catch (Exception e) { competitor.setBirthday(""); }
                try { competitor.setTeamLocation(isValidInformation(playerObject.getString("location")) ? playerObject.getString("location") : "") ;} catch (Exception e) { competitor.setTeamLocation(""); }
                try { competitor.setTeamTrivia(isValidInformation(playerObject.getString("trivia")) ? playerObject.getString("trivia") : "") ;} catch (Exception e) { competitor.setTeamTrivia(""); }
                try { competitor.setTeamCaptain(isValidInformation(playerObject.getString("captain")) ? playerObject.getString("captain") : ""); } catch (Exception e) { competitor.setTeamCaptain(""); }

                try {
                    JSONArray players = playerObject.getJSONArray("players");
                    // The old roster is cleared only after the "players" array is found; if the
                    // array is missing, the previous roster stays. Member ids not yet cached get
                    // new entries, which later entries in the same array can fill in.
                    competitor.team_competitors.clear();
                    for (int i = 0; i < players.length(); i++) {
                        competitor.addTeamCompetitor(Competitor.getOrCreateCompetitor(players.getLong(i)));
                    }
                } catch (Exception e) {
                    Log.e("Competitor", "unable to process team competitors");
                }
            }
            else {
                /* Player information */
                try { competitor.setName(isValidInformation(playerObject.getString("tag")) ? playerObject.getString("tag") : ""); } catch (Exception e) { competitor.setName(""); }
                // Unlike the other fields, a missing or invalid position leaves the previous rank
                // in place instead of resetting it.
                try { if(isValidInformation(playerObject.getString("position"))) competitor.setRanking(Integer.valueOf(playerObject.getString("position"))); } catch (Exception e) { }
                try { competitor.setRealName(isValidInformation(playerObject.getString("name")) ? playerObject.getString("name") : ""); } catch (Exception e) { competitor.setRealName(""); }
                // Overwrites the real name set just above. When a romanized name exists, it is
                // appended, so a name A with romanized name B becomes "A( B)".
                try {
                    String realName = playerObject.getString("name");
                    if (isValidInformation(realName)) {
                        String romanizedName = playerObject.getString("romanized_name");
                        if (isValidInformation(romanizedName)) {
                            realName += "( " + romanizedName + ")";
                        }
                        competitor.setRealName(realName);
                    }
                    else {
                        competitor.setRealName("");
                    }
                }
                catch (Exception e) {
                    competitor.setRealName("");
                }
                try { competitor.setBirthday(isValidInformation(playerObject.getString("birthday")) ? playerObject.getString("birthday") : ""); } catch (Exception e) { competitor.setBirthday(""); }
                try { competitor.setRole(isValidInformation(playerObject.getString("role")) ? playerObject.getString("role") : ""); } catch (Exception e) { competitor.setRole(""); }
                // Treats the country field as a region code for Locale and stores its display name
                // in the device language, so "KR" becomes "South Korea" in English. For an unknown
                // code, Locale gives back the code itself.
                try { competitor.setCountry(new Locale("", playerObject.getString("country")).getDisplayCountry()); } catch (Exception e) { competitor.setCountry(""); }
                try {
                    // Maps single-letter race codes to names. Any other letter leaves the previous
                    // race unchanged; only a missing field resets it to "".
                    switch (playerObject.getString("race")) {
                        case "T":
                            competitor.setRace("Terran");
                            break;
                        case "Z":
                            competitor.setRace("Zerg");
                            break;
                        case "P":
                            competitor.setRace("Protoss");
                            break;
                        case "R":
                            competitor.setRace("Random");
                            break;
                        case "S":
                            competitor.setRace("Switcher");
                            break;
                    }
                } catch (Exception e) {
                    competitor.setRace("");
                }
                try { competitor.setTotalEarnings(isValidInformation(playerObject.getString("total_earnings")) ? Long.valueOf(playerObject.getString("total_earnings")) : 0) ;} catch (Exception e) { competitor.setTotalEarnings(0); }
                // Joins the names of all current teams with commas, so two teams give "A,B", and
                // the trailing comma is cut at its last occurrence. A team with an invalid name
                // still adds its comma, which leaves an empty slot. An empty array stores "".
                try {
                    String teamString = "";
                    JSONArray teamsArray = playerObject.getJSONArray("current_teams");
                    if(teamsArray.length() != 0) {
                        for(int i=0; i<teamsArray.length(); i++) {
                            JSONObject o = teamsArray.getJSONObject(i);
                            JSONObject team = o.getJSONObject("team");
                            teamString += (isValidInformation(team.getString("name")) ? team.getString("name") : "") + ",";
                        }
                        if(teamString.contains(",")) {
                            teamString = teamString.substring(0, teamString.lastIndexOf(","));
                        }
                    }
                    competitor.setTeam(teamString);
                }
                catch (Exception e) {
                    competitor.setTeam("");
                }
            }

            // The instance from getOrCreateCompetitor is already cached under this id, so this
            // stores the same object again.
            competitors.put(aligulacID, competitor);
        }
    }

    private void setTag(String tag) {
        this.team_tag = tag;
    }

    /**
     * Only competitors with isTeam set may hold a roster. Members are appended; a new roster from
     * the server clears the old one first.
     */
    private void addTeamCompetitor(Competitor competitor) {
        if(!this.isTeam()) {
            throw new RuntimeException("Can only add competitor to a team, not to a competitor!");
        }
        this.team_competitors.add(competitor);
    }

    /**
     * The player ids are read from each rating's nested "player" object. An invalid or unparsable
     * position stores a rank of -1.
     */
    public static void updateRatingFromJSON(JSONObject result, boolean savetoPreferences) {
        if (result == null) {
            return;
        }

        JSONArray objects;
        try {
            objects = result.getJSONArray("objects");
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }

        for (int index = 0; index < objects.length(); index++) {
            JSONObject ratingObject;
            long competitorID;
            try {
                ratingObject = objects.getJSONObject(index);
                competitorID = ratingObject.getJSONObject("player").getLong("id");

            } catch (JSONException e) {
                e.printStackTrace();
                continue;
            }

            // getCompetitor never returns null. An id not yet cached resolves to the shared
            // default competitor, so the rank is set on that instance, and setRanking routes it by
            // that instance's isTeam flag.
            Competitor competitor = Competitor.getCompetitor(competitorID);
            try {
                int rank = isValidInformation(ratingObject.getString("position")) ? Integer.valueOf(ratingObject.getString("position")) : -1;
                competitor.setRanking(rank);
            } catch (Exception e) {
                competitor.setRanking(-1); }
        }

        if(savetoPreferences) {
            PreferenceManager.savePlayerRatingJSONResult(result);
        }
    }

    /**
     * True only for ids already cached, whether they came from the id constructor, a JSON update
     * or a roster.
     */
    public static boolean hasPlayer(long aligulacID) {
        return competitors.containsKey(aligulacID);
    }

    /**
     * Replays the saved information result before the ratings result, because rating updates reach
     * only competitors already cached. Neither call saves again.
     */
    public static void restoreFromCache() {
        updateCompetitorFromJSON(PreferenceManager.getPlayerInformationJSONResult(), false);
        updateRatingFromJSON(PreferenceManager.getPlayerRatingJSONResult(), false);
    }

    /**
     * Rebuilds competitors through the Parcel constructor, which bypasses the cache.
     */
    public static final Parcelable.Creator<Competitor> CREATOR = new Parcelable.Creator<Competitor>() {
        @Override
        public Competitor createFromParcel(Parcel source) {
            return new Competitor(source);
        }

        @Override
        public Competitor[] newArray(int size) {
            return new Competitor[size];
        }
    };

    /**
     * Construct a Competitor from Parcel
     */
    private Competitor(Parcel in) {
        // Fields are read in the same order writeToParcel writes them: id, the team flag, one name,
        // then the roster, recursively. This instance is not added to the cache.
        this.id = in.readLong();
        this.isTeam = in.readByte() != 0;
        if(isTeam()) {
            this.team_name = in.readString();
        }
        else {
            this.player_name = in.readString();
        }

        // Members are read with this same CREATOR, so nested members come back as fresh, uncached
        // instances holding only the id, team flag and name.
        in.readTypedList(team_competitors, CREATOR);
    }

    /**
     * Writes only the id, team flag, active name and roster, in the order the Parcel constructor
     * reads them. Rank, country, earnings and the other details are not parcelled.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeByte((byte) (isTeam ? 1 : 0));
        if(isTeam()) {
            dest.writeString(this.team_name);
        }
        else {
            dest.writeString(this.player_name);
        }
        dest.writeTypedList(team_competitors);
    }

    /**
     * This and the next two team setters write their fields directly, whatever the isTeam flag is.
     */
    public void setTeamCaptain(String team_captain) {
        this.team_captain = team_captain;
    }

    public void setTeamTrivia(String team_trivia) {
        this.team_trivia = team_trivia;
    }

    public void setTeamLocation(String team_location) {
        this.team_location = team_location;
    }
}
