/*
 * Fetches rating records for a list of rating id strings, such as those
 * GetAligulacPlayerInformationTask extracts. Competitor ratings are updated from the response, and
 * then the listener's rating callback receives the response, or null on failure.
 */
package at.jalbelix.scbracket.datamodel.tasks;

import android.util.Log;

import at.jalbelix.scbracket.datamodel.Competitor;
import at.jalbelix.scbracket.http.HttpUtility;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONObject;

public class GetAligulacRatingInformationTask extends AbsAligulacTask {

	private static final String TAG = "AligulacRatingTask";

	private IAligulacListener caller;
	private boolean replaceCache;

	private ArrayList<String> id_list;

	public GetAligulacRatingInformationTask(IAligulacListener caller, ArrayList<String> ratingIDs, boolean replaceCache) {
		this.caller = caller;
		this.id_list = ratingIDs;
		this.replaceCache = replaceCache;
	}

	@Override
	protected JSONObject doInBackground(Void... params) {
		try {

			String url = " http://aligulac.com/api/v1/rating/set/";
			// Every id is joined with ";" without filtering. For example, ["123","456"] gives
			// "123;456;", and the line below swaps the last ";" for "/".
			for (String id : this.id_list) {
				url += id + ";";
			}

			url = url.substring(0, url.length() - 1) + "/";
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
		} catch (Exception e) {
			// Any exception yields null, which onPostExecute forwards without updating.
			Log.e(TAG, "Error in signin,php");
			return null;
		}
	}

	protected void onPostExecute(JSONObject result) {
		Log.i(TAG, "Response from Server: " + result);
		// A null response skips the competitor update, but the caller still hears of it.
		if (result == null) {
			caller.getAligulacRatingInformationResult(result);
			return;
		}

		// The ratings are updated before notifying, so the listener sees the new values.
		Competitor.updateRatingFromJSON(result, replaceCache);

		caller.getAligulacRatingInformationResult(result);
	}
}
