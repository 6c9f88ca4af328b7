/*
 * Requests a match prediction for two player ids at a given best-of length from Aligulac.
 * onPostExecute hands the parsed JSON, or null on failure, to the listener's matchup prediction
 * callback.
 */
package at.jalbelix.scbracket.datamodel.tasks;

import android.util.Log;

import at.jalbelix.scbracket.http.HttpUtility;

import java.net.HttpURLConnection;

import org.json.JSONObject;

public class GetAligulacPlayerMatchupPredictionTask extends AbsAligulacTask {

	private static final String TAG = "AligulacPredTask";

	private long idPlayer1;
	private long idPlayer2;
	private int bestOf;

	public GetAligulacPlayerMatchupPredictionTask(IAligulacListener caller, long idPlayer1, long idPlayer2, int bestOf) {
		this.setCaller(caller);

		// Negative ids become 0 (for example, -4 gives 0), while 0 and positive ids pass
		// unchanged.
		this.idPlayer1 = idPlayer1 < 0 ? 0 : idPlayer1;
		this.idPlayer2 = idPlayer2 < 0 ? 0 : idPlayer2;
		// Sent unchanged as the bo parameter, so 5 gives "?bo=5".
		this.bestOf = bestOf;

	}

	@Override
	protected JSONObject doInBackground(Void... v) {
		try {
			String method = "http://aligulac.com/api/v1/predictmatch/" + idPlayer1 + "," + idPlayer2 + "/";
			String parameters = "?bo=" + bestOf;

			final String url = method + parameters + "&apikey=" + HttpUtility.ALIGULAC_ACCESS_KEY;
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

		} catch (Exception e) {
			Log.e(TAG, "Error in GetAligulacPlayerMatchupPredictionTask", e);
			return null;
		}
	}

	protected void onPostExecute(JSONObject result) {
		Log.i(TAG, "Response from Server: " + result);

		// The result is passed on even when it is null.
		getCaller().getAligulacMatchupPredictionResult(result);
	}

}
