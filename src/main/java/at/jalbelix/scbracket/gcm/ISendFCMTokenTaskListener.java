/*
 * Callback contract for code that wants the server's JSON reply after a token upload.
 */
package at.jalbelix.scbracket.gcm;

import org.json.JSONObject;

public interface ISendFCMTokenTaskListener {
    public void getSendGcmTokenTaskResult(JSONObject result);
}
