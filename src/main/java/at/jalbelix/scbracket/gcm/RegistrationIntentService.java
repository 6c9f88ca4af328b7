/*
 * Runs as an IntentService that, for each intent, stores under SENT_TOKEN_TO_SERVER in the default
 * shared preferences whether token handling succeeded. It then sends the GCM_REGISTRATION_COMPLETE
 * broadcast locally so components inside the app can react. It implements
 * ISendFCMTokenTaskListener so that a SendFCMTokenTask created by its upload helper reports back
 * to it.
 */
package at.jalbelix.scbracket.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import at.jalbelix.scbracket.gcm.tasks.SendFCMTokenTask;

import org.json.JSONObject;

public class RegistrationIntentService extends IntentService implements ISendFCMTokenTaskListener
{

    private static final String TAG = "RegIntentService";
    private static final String[] TOPICS = {"global"};

    /**
     * Action of the local broadcast sent at the end of onHandleIntent.
     */
    public static final String GCM_REGISTRATION_COMPLETE="gcmRegistrationComplete";
    /**
     * Preference key telling whether the token counts as sent.
     */
    public static final String SENT_TOKEN_TO_SERVER="sentGmcIDTokenToServer";

    private SendFCMTokenTask sendFCMTokenTask;

    public RegistrationIntentService()
    {
        // The name only labels the IntentService's worker thread.
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        try
        {
            sharedPreferences.edit().putBoolean(SENT_TOKEN_TO_SERVER, true).apply();

        } catch (Exception e)
        {
            Log.d(TAG, "Failed to complete token refresh", e);
            // Any exception in the try block records false, so the flag never stays true after a
            // failure.
            sharedPreferences.edit().putBoolean(SENT_TOKEN_TO_SERVER, false).apply();
        }
        // Notify UI that registration has completed, so the progress indicator can be hidden.
        Intent registrationComplete = new Intent(GCM_REGISTRATION_COMPLETE);
        // Sent after both the success and the failure path, so waiting UI always receives a
        // completion signal.
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }

    /**
     * Sends the registration token to the server.
     */
    private void sendRegistrationToServer(String token)
    {
        if(sendFCMTokenTask!=null)
            sendFCMTokenTask.cancel(true);

        //Send received GCM Token to server
        sendFCMTokenTask=new SendFCMTokenTask(this,token);
        sendFCMTokenTask.execute();
    }

    @Override
    public void getSendGcmTokenTaskResult(JSONObject result)
    {
    }
}
