/*
 * Builds a user's profile once, in the constructor, from a JSON object. It reads the name, title,
 * score points and accuracy, and the favorite player ids, each turned into a Competitor through
 * Competitor.getOrCreateCompetitor. It also reads the achievement strings, the progress bar bounds
 * and a share message. The getters only return the stored fields, and the two lists are handed out
 * as the internal instances.
 */
package at.jalbelix.scbracket.datamodel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserProfile {
	private String name;
	private String title;

	private long pointsTotal;
	private double accuracy;

	private ArrayList<Competitor> favoritePlayers = new ArrayList<Competitor>();
	private ArrayList<String> achievements = new ArrayList<String>();

	private int maxProgressBarValue;
	private int currentProgressBarValue;

	private String shareText; 
	
	public UserProfile(JSONObject userObject) {
		// A JSONException is only logged. Fields after the failing key keep their defaults: null
		// for strings, empty lists, zero for numbers.
		try {
			this.name = userObject.getString("name");
			this.title = userObject.getString("title");
			// Points and accuracy both come from the nested "score" object, which is looked up
			// again for each value.
			this.pointsTotal = userObject.getJSONObject("score").getLong("points");
			this.accuracy = userObject.getJSONObject("score").getDouble("accuracy");
			
			// The list is replaced even though the field initializer already made one, so a
			// failure while reading this key leaves it empty.
			this.favoritePlayers = new ArrayList<Competitor>();
			JSONArray favorites = userObject.getJSONArray("favorite_players");
			for (int i = 0; i < favorites.length(); i++) {
				// Each array entry is read as a long id and resolved to a Competitor before it is
				// added, so list order follows the JSON array.
				this.favoritePlayers.add(Competitor.getOrCreateCompetitor(favorites.getLong(i)));
			}
			
			this.achievements = new ArrayList<String>();
			JSONArray achievements = userObject.getJSONArray("achievements");
			for (int i = 0; i < achievements.length(); i++) {
				this.achievements.add(achievements.getString(i));
			}
			
			this.maxProgressBarValue = userObject.getInt("progress_bar_max_value");
			this.currentProgressBarValue = userObject.getInt("progress_bar_current_value");
			
			this.shareText = userObject.getString("share_message");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public String getName() {
		return name;
	}

	public long getPointsTotal() {
		return pointsTotal;
	}

	public double getAccuracy() {
		return accuracy;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * Returns the stored list itself, so a caller's changes show up in this profile.
	 */
	public ArrayList<Competitor> getFavoritePlayers() {
		return favoritePlayers;
	}

	public int getCurrentProgressBarValue() {
		return currentProgressBarValue;
	}

	public int getMaxProgressBarValue() {
		return maxProgressBarValue;
	}

	public ArrayList<String> getAchievements() {
		return achievements;
	}

	public String getShareText() {
		return shareText;
	}
}
