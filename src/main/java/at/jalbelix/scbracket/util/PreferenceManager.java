/*
 * Wraps one private SharedPreferences file, StarsensePreferences, opened through the application
 * instance on every call. It persists whether the cached Aligulac data is stale and when that was
 * last set, the cached player id list, the last player-information and player-rating JSON
 * responses as strings, and two show-popup flags. Every write uses an editor with apply(), so the
 * change is visible to later reads at once and is written to disk asynchronously. Each setter
 * pairs with a reader on the same key: the stale setter stamps the time that the stale check
 * compares against, and saved ids and JSON strings are parsed back by their getters.
 */
package at.jalbelix.scbracket.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import at.jalbelix.scbracket.StarSenseApplication;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Central access point to save information via Shared Preferences
 */
public class PreferenceManager {
    /**
     * Name of the preferences file
     */
    private static final String PREFERENCE_STORE_DEFAULT = "StarsensePreferences";

    /**
     * Key of a set of Strings, each of them is a player id (long as string)
     */
    private static final String PREFERENCES_ALIGULAC_PLAYER_IDS = "PREFERENCES_ALIGULAC_PLAYER_IDS";
    /**
     * If this value is set, the player ids will be fetched again even if we already have cached players
     */
    private static final String PREFERENCE_FORCE_ALIGULAC_UPDATE = "PREFERENCE_FORCE_ALIGULAC_UPDATE";
    /**
     * The stored key string is shorter than the constant name. Changing it would orphan timestamps
     * already saved under the old key.
     */
    private static final String PREFERENCE_LAST_ALIGULAC_UPDATE_UTC_TIMESTAMP = "PREFERENCE_LAST_ALIGULAC_UPDATE";

    /**
     * Millisecond units for the staleness window: minute is 60,000, hour 3,600,000 and day
     * 86,400,000.
     */
    private static final long minute = 1000 * 60;
    private static final long hour = minute * 60;
    private static final long day = hour * 24;
    private static final String PREFERENCES_LAST_PLAYER_INFORMATION_RESULT = "PREFERENCES_LAST_PLAYER_INFORMATION_RESULT";
    private static final String PREFERENCES_LAST_PLAYER_RATING_RESULT = "PREFERENCES_LAST_PLAYER_RATING_RESULT";
    private static final String PREFERENCES_SHOW_ALIGULAC_INFO_POPUP = "PREFERENCES_SHOW_ALIGULAC_INFO_POPUP";
    private static final String PREFERENCES_SHOW_PROFILE_INFO_POPUP = "PREFERENCES_SHOW_PROFILE_INFO_POPUP";

    /**
     * @return true if the aligulac entries should be updated, false otherwise
     */
    public static boolean isAligulacCacheStale() {
        final SharedPreferences sharedPreferences = StarSenseApplication.getInstance().getSharedPreferences(PREFERENCE_STORE_DEFAULT, Context.MODE_PRIVATE);

        // The default true means a fresh install reports stale until setAligulacCacheStale(false)
        // has been called.
        if(sharedPreferences.getBoolean(PREFERENCE_FORCE_ALIGULAC_UPDATE, true)) {
            return true;
        } else {
            // Stale once the last update is older than three days
            final long lastAligulacUpdate = sharedPreferences.getLong(PREFERENCE_LAST_ALIGULAC_UPDATE_UTC_TIMESTAMP, 0);
            // 3 * day is 259,200,000 ms. Example: stamped at T = 1,000,000,000, the check stays
            // false until currentTimeMillis passes 1,259,200,000. A missing stamp reads as 0,
            // which is always stale.
            return lastAligulacUpdate + 3 * day < System.currentTimeMillis();
        }
    }

    public static void setAligulacCacheStale(boolean isStale) {
        SharedPreferences.Editor editor = StarSenseApplication.getInstance().getSharedPreferences(PREFERENCE_STORE_DEFAULT, Context.MODE_PRIVATE).edit();
        editor.putBoolean(PREFERENCE_FORCE_ALIGULAC_UPDATE, isStale);
        // The time is stamped whichever value is stored, so the three-day window always runs from
        // the most recent call.
        editor.putLong(PREFERENCE_LAST_ALIGULAC_UPDATE_UTC_TIMESTAMP, System.currentTimeMillis());
        editor.apply();
    }

    /**
     * Saves a list of player ids
     */
    @SuppressLint("CommitPrefEdits")
    public static void setPlayerIDsFromAligulacTask(ArrayList<Long> playerIDs) {
        // A HashSet drops duplicate ids and keeps no order, so getCachedPlayerIDs returns each id
        // once, in set iteration order.
        Set<String> ids = new HashSet<String>();

        for(Long playerID : playerIDs) {
            ids.add(String.valueOf(playerID));
        }

        SharedPreferences.Editor editor = StarSenseApplication.getInstance().getSharedPreferences(PREFERENCE_STORE_DEFAULT, Context.MODE_PRIVATE).edit();
        editor.putStringSet(PREFERENCES_ALIGULAC_PLAYER_IDS, ids);
        editor.apply();
    }

    public static ArrayList<Long> getCachedPlayerIDs() {
        ArrayList<Long> result = new ArrayList<Long>();
        Set<String> players = StarSenseApplication.getInstance().getSharedPreferences(
                PREFERENCE_STORE_DEFAULT,
                Context.MODE_PRIVATE
        ).getStringSet(PREFERENCES_ALIGULAC_PLAYER_IDS, new HashSet<String>());

        final List<String> ids = new ArrayList<String>(players);

        for(String id : ids) {
           // Ids are stored by String.valueOf of a Long, so each one parses back with
           // Long.valueOf.
           result.add(Long.valueOf(id));
        }

        return result;
    }

    public static void savePlayerInformationJSONResult(JSONObject result) {
        // A null result leaves the previously saved response in place.
        if(result == null) { return; }
        SharedPreferences.Editor editor = StarSenseApplication.getInstance().getSharedPreferences(PREFERENCE_STORE_DEFAULT, Context.MODE_PRIVATE).edit();
        editor.putString(PREFERENCES_LAST_PLAYER_INFORMATION_RESULT, result.toString());
        editor.apply();
    }

    public static JSONObject getPlayerInformationJSONResult() {
        String resultString = StarSenseApplication.getInstance().getSharedPreferences(PREFERENCE_STORE_DEFAULT, Context.MODE_PRIVATE).getString(PREFERENCES_LAST_PLAYER_INFORMATION_RESULT, "");
        // An empty string means nothing was saved. A saved string that no longer parses also
        // yields null, after its stack trace is printed.
        if(resultString.isEmpty()) { return null; }

        try {
            return new JSONObject(resultString);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    public static void savePlayerRatingJSONResult(JSONObject result) {
        if(result == null) { return; }
        SharedPreferences.Editor editor = StarSenseApplication.getInstance().getSharedPreferences(PREFERENCE_STORE_DEFAULT, Context.MODE_PRIVATE).edit();
        editor.putString(PREFERENCES_LAST_PLAYER_RATING_RESULT, result.toString());
        editor.apply();
    }

    public static JSONObject getPlayerRatingJSONResult() {
        String resultString = StarSenseApplication.getInstance().getSharedPreferences(PREFERENCE_STORE_DEFAULT, Context.MODE_PRIVATE).getString(PREFERENCES_LAST_PLAYER_RATING_RESULT, "");
        // Returns null in the same cases as getPlayerInformationJSONResult.
        if(resultString.isEmpty()) { return null; }

        try {
            return new JSONObject(resultString);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    public static boolean shouldShowAligulacInformationPopup() {
        // The default true means the popup counts as wanted until it is set to false.
        return StarSenseApplication.getInstance().getSharedPreferences(PREFERENCE_STORE_DEFAULT, Context.MODE_PRIVATE).getBoolean(PREFERENCES_SHOW_ALIGULAC_INFO_POPUP, true);
    }

    public static void setShouldShowAligulacInformationPopup(boolean shouldShow) {
        SharedPreferences.Editor editor = StarSenseApplication.getInstance().getSharedPreferences(PREFERENCE_STORE_DEFAULT, Context.MODE_PRIVATE).edit();
        editor.putBoolean(PREFERENCES_SHOW_ALIGULAC_INFO_POPUP, shouldShow);
        editor.apply();
    }

    public static boolean shouldShowProfileInformationPopup() {
        // As with the Aligulac popup, an unset key reads as true.
        return StarSenseApplication.getInstance().getSharedPreferences(PREFERENCE_STORE_DEFAULT, Context.MODE_PRIVATE).getBoolean(PREFERENCES_SHOW_PROFILE_INFO_POPUP, true);
    }

    public static void setShouldShowProfileInformationPopup(boolean shouldShow) {
        SharedPreferences.Editor editor = StarSenseApplication.getInstance().getSharedPreferences(PREFERENCE_STORE_DEFAULT, Context.MODE_PRIVATE).edit();
        editor.putBoolean(PREFERENCES_SHOW_PROFILE_INFO_POPUP, shouldShow);
        editor.apply();
    }
}
