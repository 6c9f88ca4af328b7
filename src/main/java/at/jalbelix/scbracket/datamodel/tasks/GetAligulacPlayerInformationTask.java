/*
 * Loads player data in two steps. First it fetches a set of players from Aligulac, updates
 * Competitor data from the response and collects each player's current rating id. Then it starts a
 * rating task with itself as the listener. When the rating result returns, it records the player
 * ids and clears the stale cache flag in PreferenceManager if the result succeeded or replaceCache
 * is set. It always forwards that result to the original caller. Failures travel as JSON objects
 * whose "result" is "error".
 */
package at.jalbelix.scbracket.datamodel.tasks;

import android.util.Log;

import at.jalbelix.scbracket.datamodel.Competitor;
import at.jalbelix.scbracket.http.HttpUtility;
import at.jalbelix.scbracket.util.PreferenceManager;
import at.jalbelix.scbracket.util.StarSenseTaskManager;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetAligulacPlayerInformationTask extends AbsAligulacTask implements IAligulacListener {

	private static final String TAG = "AligulacPlayerTask";

	private IAligulacListener caller;
	/**
	 * Passed to both the competitor update and the rating task, and it forces the preference save
	 * even when the rating result failed.
	 */
	private boolean replaceCache;

	private ArrayList<Long> id_players;

	public GetAligulacPlayerInformationTask(IAligulacListener caller, ArrayList<Long> players, boolean replaceCache) {
		this.caller = caller;
		this.id_players = players;
		this.replaceCache = replaceCache;
	}

	@Override
	protected JSONObject doInBackground(Void... params) {
		try {
			String url = "http://aligulac.com/api/v1/player/set/";
			// Only positive ids are joined, each followed by ";". For example, [5, -1, 8] gives
			// "5;8;", and the line below drops the last ";" and adds "/".
			for(Long id : this.id_players) {
				if(id > 0) {
					url += id + ";";
				}
			}

			url = url.substring(0, url.length()-1) + "/";
			url += "?apikey=" + HttpUtility.ALIGULAC_ACCESS_KEY;

			HttpURLConnection connection = HttpUtility.getAligulacHttpUrlConnection(url);
			connection.connect();

			int HttpResult = connection.getResponseCode();
			if (HttpResult == HttpURLConnection.HTTP_OK) {
				return HttpUtility.getJSONObjectFromInputStream(connection.getInputStream());
			} else {
				Log.e(TAG, "POST request not worked");
				return null;
			}
		}
		catch (Exception e) {
			// The exception becomes an error object, so onPostExecute takes the error path instead
			// of parsing players.
			Log.e(TAG, "Error in GetAligulacPlayerInformationTask: ", e);
			JSONObject responseObj = new JSONObject();
			try {
				responseObj.put("result", "error");
				responseObj.put("error", "Error in GetAligulacPlayerInformationTask");
				responseObj.put("exception", e.getMessage());
				return responseObj;
			} catch (JSONException e1) {
				Log.e(TAG, "Error in GetAligulacPlayerInformationTask: ", e1);
			}

			return null;
		}
	}

	protected void onPostExecute(JSONObject result) {
		ArrayList<String> ids_for_rating = new ArrayList<String>();
		try {
			Log.i(TAG, "Response from Server: " + result);

			// With no response, a synthetic error skips the rating task and goes straight to the
			// rating result handler.
			if (result == null) {
				JSONObject responseObj = new JSONObject();
				responseObj.put("result", "error");
				responseObj.put("error", "Result was null");
				getAligulacRatingInformationResult(responseObj);
				return;
			}

			// The server or the catch block reported an error, so the rating fetch is skipped as
			// well.
			if(result.has("error") && HttpUtility.isError(result)) {
				// an error occurred
				getAligulacRatingInformationResult(result);
				return;
			}

			// Each player object must hold current_rating.resource_uri; a missing key jumps to the
			// catch with the ids collected so far.
			JSONArray jsonArray = result.getJSONArray("objects");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject obj = jsonArray.getJSONObject(i);

				JSONObject currentRating = obj.getJSONObject("current_rating");

				String resourceUri = currentRating.getString("resource_uri");
				// The last character is dropped, then the text after the last slash is kept. For
				// example, "rating/123/" becomes "rating/123" and then "123".
				if (resourceUri.contains("/")) {
					resourceUri = resourceUri.substring(0, resourceUri.length() - 1);
					ids_for_rating.add(resourceUri.substring(resourceUri.lastIndexOf("/") + 1, resourceUri.length()));
				}
			}

			// Runs only after every rating id was collected; a JSONException above skips this
			// update.
			Competitor.updateCompetitorFromJSON(result, replaceCache);

			// get information about the players current rating
			StarSenseTaskManager.getInstance().startGetAligulacRatingInformationTask(this, ids_for_rating, replaceCache);
		} catch (JSONException e) {
			// The rating task still starts with the partial id list, so the caller is still
			// notified through the rating result.
			e.printStackTrace();
			// continue with the rating
			StarSenseTaskManager.getInstance().startGetAligulacRatingInformationTask(this, ids_for_rating, replaceCache);
			return;
		}
	}

	@Override
	public void getAligulacRatingInformationResult(JSONObject result) {

		// Saves on a result that has a "result" key and is not an error, or on any result when
		// replaceCache is true, including null.
		if ((result != null && result.has("result") && !HttpUtility.isError(result)) || replaceCache) {

			// save the information
			PreferenceManager.setPlayerIDsFromAligulacTask(id_players);
			PreferenceManager.setAligulacCacheStale(false);
		}

		// The caller is notified whether or not the preferences were saved.
		caller.getAligulacPlayerInformationResult(result);
	}

	/**
	 * These four callbacks stay empty, because this task only listens for its own rating result.
	 */
	@Override
	public void getAligulacPlayerInformationResult(JSONObject result) {
	}

	@Override
	public void getAligulacPlayerHistoryResult(JSONObject result) {
	}

	@Override
	public void getAligulacMatchupPredictionResult(JSONObject result) {
	}

	@Override
	public void getAligulacGroupPredictionResult(JSONObject result) {
	}
}
