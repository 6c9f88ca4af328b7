/*
 * Receives Firebase Cloud Messaging events and turns them into server uploads, notifications or
 * tournament refreshes. A new registration token goes to the server through SendFCMTokenTask. Each
 * incoming data message is dispatched on its numeric notificationType: type 0 posts a system
 * notification, but only if the user subscribes to the message's game type, and type 1 asks the
 * application singleton to reload one tournament by id. Any other type is only logged.
 * Notifications get successive ids from a counter kept in shared preferences, so each one appears
 * separately.
 */
package at.jalbelix.scbracket.gcm;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.PowerManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import at.jalbelix.scbracket.R;
import at.jalbelix.scbracket.StarSenseApplication;
import at.jalbelix.scbracket.datamodel.enums.EGameType;
import at.jalbelix.scbracket.gcm.tasks.SendFCMTokenTask;
import at.jalbelix.scbracket.signin.LauncherActivity;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

public class MyFmcListenerService extends FirebaseMessagingService
{

    //MESSAGE TYPES: (notificationType)
    public static final int MESSAGE_TYPE_SHOW_TOURNAMENT_INFORMATION_NOTIFICATION=0;
    /**
     * Values must match the notificationType string the server puts in the data map, which is
     * parsed as an integer in onMessageReceived.
     */
    public static final int MESSAGE_TYPE_REFRESH_TOURNAMENT=1;
    public static final int MESSAGE_TYPE_2=2;
    public static final int MESSAGE_TYPE_3=3;

    /**
     * Channel id that every notification built here is posted to.
     */
    public static final String NOTIFICATION_CHANNEL_MAIN="StarSense Channel #1";

    private static final String TAG = "GCM_Listener";

    //Parameter
    private static final String PARAMETER_TYPE="notificationType";
    /**
     * Keys read from the message's data map; every value arrives as a string and is parsed where a
     * number is needed.
     */
    private static final String PARAMETER_TITLE="title";
    private static final String PARAMETER_MESSAGE="message";
    private static final String PARAMETER_TOURNAMENT_ID="id_tournament";
    private static final String PARAMETER_GAME_TYPE="game_type";

    /**
     * Most recent upload task, kept so that a newer token can cancel an upload that is still
     * running.
     */
    private SendFCMTokenTask sendFCMTokenTask;

    /**
     * Firebase calls this when the registration token is created or rotated, and the server needs
     * each new token to keep reaching this device.
     */
    @Override
    public void onNewToken(String token)
    {
        sendRegistrationToServer(token);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage)
    {
        String from = remoteMessage.getFrom();
        Map<String,String> data = remoteMessage.getData();


        // Both keys must be present and parse as integers, or Integer.valueOf throws before the
        // switch; game_type is also read for refresh messages, so those must carry it too. It
        // indexes EGameType.values(), so "1" selects the second declared constant.
        int notificationType =Integer.valueOf( data.get(PARAMETER_TYPE));
        EGameType gameType =EGameType.values()[Integer.valueOf(data.get(PARAMETER_GAME_TYPE))];

        // The default branch is listed first but still runs only for values that match no case.
        switch (notificationType)
        {
            default:
                Log.d(TAG,"Unsupported GCM message type: "+ notificationType);
                break;
            case MESSAGE_TYPE_SHOW_TOURNAMENT_INFORMATION_NOTIFICATION:
                showPushNotification(from,notificationType, data.get(PARAMETER_TITLE), data.get(PARAMETER_MESSAGE),gameType);
                break;
            case MESSAGE_TYPE_REFRESH_TOURNAMENT:
                // id_tournament is parsed as a long only on this path.
                refreshTournament(from,notificationType, Long.valueOf(data.get(PARAMETER_TOURNAMENT_ID)));
                break;
        }

    }

    /**
     * Logs the event and hands the reload of the given tournament to the application singleton.
     */
    private void refreshTournament(String from, int notificationType, long tournamentID)
    {
        Log.d(TAG, "Push Notification("+notificationType+"): " + from + " (Tournament has new results: " + tournamentID);
        StarSenseApplication.getInstance().refreshTournament(tournamentID);
    }

    /**
     * Posts a notification that opens LauncherActivity when tapped, and returns early without
     * posting when the user has not subscribed to gameType.
     */
    private void showPushNotification(String from,int messageType, String title, String message, EGameType gameType)
    {
        Log.d(TAG, "Push Notification("+messageType+"): " + from + " (" + title + ":" + message + ")");
        SharedPreferences settings = getSharedPreferences(getString(R.string.sharedPreferenceStore_default), MODE_PRIVATE);

        //check if user has this game type subscribed
        if(!StarSenseApplication.getInstance().getGameSubscriptionStatus(gameType))
            return;

        //update the active game type in the application, if the user has multiple game subscriptions active
        boolean subscribedToBoth=StarSenseApplication.getInstance().getGameSubscriptionStatus(EGameType.Broodwar) && StarSenseApplication.getInstance().getGameSubscriptionStatus(EGameType.Starcraft2);
        // While the app is running, the active game type is left as it is. Otherwise a
        // subscription to both games selects Starcraft_All, and a single subscription selects the
        // message's own game. For example, a Broodwar message with only Broodwar subscribed
        // selects Broodwar, and a message of any other type changes nothing.
        if(!appIsRunning())
        {
            if ((subscribedToBoth))
                StarSenseApplication.getInstance().setActiveGameType(EGameType.Starcraft_All, false);
            else if (gameType == EGameType.Starcraft2)
                StarSenseApplication.getInstance().setActiveGameType(EGameType.Starcraft2, false);
            else if (gameType == EGameType.Broodwar)
                StarSenseApplication.getInstance().setActiveGameType(gameType, false);
        }

        // The next id is the stored one plus one, starting at 1 when nothing is stored yet; a
        // stored 4 posts this notification as id 5 and then saves 5.
        int idNotification = settings.getInt("id_notification", 0);
        idNotification+=1;

        Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // Auto-cancel removes the notification once it is tapped; sound and maximum priority are
        // set on the builder, while vibration and lights are added to the built Notification
        // below.
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_MAIN)
                        .setSmallIcon(R.drawable.ic_notification_1)
                        .setAutoCancel(true)
                        .setContentTitle(title)
                        .setContentText(message)
                        .setTicker("StarSense Information")
                        .setSound(alarmSound)
                        .setPriority(NotificationCompat.PRIORITY_MAX);

        // Set the intent that will fire when the user taps the notification
        Intent notifyIntent = new Intent(this,LauncherActivity.class);



        // Request code 0 with FLAG_UPDATE_CURRENT makes all these notifications share one
        // PendingIntent, which each call updates instead of creating a new one.
        PendingIntent notifyPendingIntent = PendingIntent.getActivity(this, 0, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(notifyPendingIntent);


        //show notification
        NotificationManagerCompat mNotifyMgr = NotificationManagerCompat.from(this);
        Notification notification=mBuilder.build();
        // These fields are set on the built object: vibration is OR-ed into defaults, and the
        // light blinks green for 300 ms on and 1000 ms off.
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        notification.flags = notification.flags | Notification.FLAG_SHOW_LIGHTS;
        notification.ledARGB = Color.GREEN;
        notification.ledOnMS = 300;
        notification.ledOffMS = 1000;

        // Posting under a fresh id keeps earlier notifications visible; the counter is saved only
        // after notify, asynchronously through apply().
        mNotifyMgr.notify(idNotification, notification);
        // Increases notification by 1 every time a new notification is created (for not overwriting)
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("id_notification", idNotification);
        editor.apply();

        //activate screen
        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        // ACQUIRE_CAUSES_WAKEUP makes acquiring the lock switch the screen on; the tag string only
        // identifies the lock.
        PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | 0x00000080, "at.jalbelix.scbracket:notification1");
        wakeLock.acquire(5000);
        wakeLock.release();
    }

    /**
     * Reads the static running flag held by the application class.
     */
    private boolean appIsRunning()
    {
        return StarSenseApplication.isRunning;
    }

    /**
     * Cancels any earlier upload from this service instance before starting the new one; the task
     * has no listener, so its reply is only checked for null in its onPostExecute.
     */
    private void sendRegistrationToServer(String token)
    {
        if(sendFCMTokenTask!=null)
            sendFCMTokenTask.cancel(true);

        //Send received GCM Token to server
        sendFCMTokenTask=new SendFCMTokenTask(token);
        sendFCMTokenTask.execute();
    }
}
