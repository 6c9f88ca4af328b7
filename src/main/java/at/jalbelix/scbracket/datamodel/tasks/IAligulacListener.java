/*
 * One callback per Aligulac request kind. Each task calls its matching method from onPostExecute
 * with the response JSON, which may be null or an error object.
 */
package at.jalbelix.scbracket.datamodel.tasks;

import org.json.JSONObject;

public interface IAligulacListener {
	public void getAligulacPlayerInformationResult(JSONObject obj);
	public void getAligulacRatingInformationResult(JSONObject obj);
	public void getAligulacPlayerHistoryResult(JSONObject obj);
	public void getAligulacMatchupPredictionResult(JSONObject obj);
	public void getAligulacGroupPredictionResult(JSONObject obj);
}
