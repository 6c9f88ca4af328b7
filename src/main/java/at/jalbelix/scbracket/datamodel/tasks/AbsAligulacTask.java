/*
 * Base for background tasks that load a JSONObject off the main thread and hand it to an
 * IAligulacListener stored in the caller field.
 */
package at.jalbelix.scbracket.datamodel.tasks;

import android.os.AsyncTask;

import org.json.JSONObject;

public abstract class AbsAligulacTask extends AsyncTask<Void, Void, JSONObject> {
	private static final String TAG = "AbsAligulacTask";

	private IAligulacListener caller;

	protected void setCaller(IAligulacListener caller) {
		this.caller = caller;
	}

	protected IAligulacListener getCaller() {
		return this.caller;
	}
}
