/*
 * Fetches match records from Aligulac, filtered on two pairs of player ids. The request runs in
 * doInBackground, and onPostExecute hands the parsed JSON, or null on failure, to the listener's
 * history callback. The listener is kept in this class's own caller field.
 */
package at.jalbelix.scbracket.datamodel.tasks;

import android.util.Log;

import at.jalbelix.scbracket.http.HttpUtility;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONObject;

public class GetAligulacPlayerHistoryTask extends AbsAligulacTask {

	private static final String TAG = "AligulacPlayerTask";

	private ArrayList<Long> id_list1;
	private ArrayList<Long> id_list2;

	/**
	 * This field, not the base class's caller, is what onPostExecute notifies.
	 */
	private IAligulacListener caller;

	public GetAligulacPlayerHistoryTask(IAligulacListener caller, ArrayList<Long> p1, ArrayList<Long> p2) {
		this.caller = caller;

		this.id_list1 = p1;
		this.id_list2 = p2;
	}

	@Override
	protected JSONObject doInBackground(Void... params) {
		try {

			// Entries 0 and 1 of the first list fill the pla__in filter and entries 2 and 3 fill
			// plb__in, with each negative id sent as 0. A list shorter than four makes get throw,
			// and the catch then returns null.
			String request = "http://aligulac.com/api/v1/match/";

			// set player 1
			String url = request + "?pla__in=" + (id_list1.get(0) < 0 ? 0 : id_list1.get(0)) + "," + (id_list1.get(1) < 0 ? 0 : id_list1.get(1));

			// set player 2
			url += "&plb__in=" + (id_list1.get(2) < 0 ? 0 : id_list1.get(2)) + "," + (id_list1.get(3) < 0 ? 0 : id_list1.get(3));

			url += "&apikey=" + HttpUtility.ALIGULAC_ACCESS_KEY;
			HttpURLConnection connection = HttpUtility.getAligulacHttpUrlConnection(url);
			connection.connect();

			int HttpResult = connection.getResponseCode();

			// Only a 200 response is parsed, and every other status returns null.
			if (HttpResult == HttpURLConnection.HTTP_OK) {
				return HttpUtility.getJSONObjectFromInputStream(connection.getInputStream());
			} else {
				Log.e(TAG, "POST request not worked");
				return null;
			}
		}
		catch (Exception e) {
			Log.e(TAG, "Error in GetAligulacPlayerHistoryTask", e);

			return null;
		}
	}

	protected void onPostExecute(JSONObject result) {
		Log.i(TAG, "Response from Server: " + result);

		// A null result still reaches the listener, so it learns of the failure.
		caller.getAligulacPlayerHistoryResult(result);
	}

}
