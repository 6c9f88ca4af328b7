/*
 * Asks Aligulac for a best-of-three dual-group prediction for four player ids. The request runs in
 * doInBackground. onPostExecute then hands the parsed JSON, or null when the request fails, to the
 * listener's group prediction callback.
 */
package at.jalbelix.scbracket.datamodel.tasks;

import android.util.Log;

import at.jalbelix.scbracket.http.HttpUtility;

import java.net.HttpURLConnection;

import org.json.JSONObject;

public class GetAligulacPlayerGroupPredictionTask extends AbsAligulacTask {

	private static final String TAG = "AligulacPredTask";

	private long idPlayer1;
	private long idPlayer2;
	private long idPlayer3;
	private long idPlayer4;

	public GetAligulacPlayerGroupPredictionTask(IAligulacListener caller, long idPlayer1, long idPlayer2, long idPlayer3, long idPlayer4) {
		this.setCaller(caller);

		// Ids of zero or below are sent as 0, so -3 and 0 both become 0.
		this.idPlayer1 = idPlayer1 <= 0 ? 0 : idPlayer1;
		this.idPlayer2 = idPlayer2 <= 0 ? 0 : idPlayer2;
		this.idPlayer3 = idPlayer3 <= 0 ? 0 : idPlayer3;
		this.idPlayer4 = idPlayer4 <= 0 ? 0 : idPlayer4;
	}

	@Override
	protected JSONObject doInBackground(Void... params) {
		try {
			// The four ids go comma-separated into the path, for example 12,0,7,9.
			String method = "http://aligulac.com/api/v1/predictdual/" + idPlayer1 + "," + idPlayer2 + "," + idPlayer3 + "," + idPlayer4 + "/";

			final String url = method + "?bo=3&apikey=" + HttpUtility.ALIGULAC_ACCESS_KEY;
			HttpURLConnection connection = HttpUtility.getAligulacHttpUrlConnection(url);
			connection.connect();

			int HttpResult = connection.getResponseCode();
			// Any status other than 200, like any exception below, yields null.
			if (HttpResult == HttpURLConnection.HTTP_OK) {
				return HttpUtility.getJSONObjectFromInputStream(connection.getInputStream());
			} else {
				Log.e(TAG, "POST request not worked");
				return null;
			}

		} catch (Exception e) {
			Log.e(TAG, "Error in GetAligulacPlayerGroupPredictionTask", e);
			return null;
		}
	}

	protected void onPostExecute(JSONObject result) {
		Log.i(TAG, "Response from Server: " + result);

		// A null result is passed on unchanged, so the listener must handle a missing prediction.
		getCaller().getAligulacGroupPredictionResult(result);
	}

}
