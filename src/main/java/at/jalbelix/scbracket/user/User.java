/*
 * Holds the signed-in user's profile as static state shared across the app. initialize sets the id
 * and sign-in provider, and refreshUser then starts a refresh task through StarSenseTaskManager.
 * The server's JSON comes back through updateFromJSON (RefreshUserTask calls it), which overwrites
 * the profile fields and notifies the registered listeners. refreshUser does nothing until
 * initialize has stored a positive id. Listeners are called on a copy of the list, and one static
 * flag drops any notification that arrives while the list is being changed or a notification is
 * already running.
 */
package at.jalbelix.scbracket.user;

import android.util.Log;

import at.jalbelix.scbracket.signin.ESignInProvider;
import at.jalbelix.scbracket.util.JSONConstants;
import at.jalbelix.scbracket.util.StarSenseTaskManager;

import java.sql.Timestamp;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class User {
    private static final String TAG = "User";
    /**
     * While true, fireUserChangedListener returns at once, so an event raised during add, remove
     * or another fire is dropped rather than queued.
     */
    private static boolean fireLock = false;
    private static ArrayList<IUserChangedListener> userChangedListeners = new ArrayList<IUserChangedListener>();

    // Set via initialize()
    private static long id = -1;
    /**
     * Stays Undefined until initialize runs, and RefreshUserTask and SetUsernameTask pass whatever
     * is stored here to the server request.
     */
    private static ESignInProvider provider = ESignInProvider.Undefined;

    // Initialized via User json ressource when actually logged in
    private static String username = "N/A";
    /**
     * These fields stay null or 0 until the first updateFromJSON that reaches them; only username
     * has a visible placeholder.
     */
    private static String idGoogle;
    private static String email;
    private static long points;
    private static String idFacebook;
    private static Timestamp registrationDate;
    private static String providerUsername;

    private User() {
    }

    public static void refreshUser() {
        // Catches both the default -1 and a 0, so refreshing before initialize only logs.
        if(id <= 0) {
            Log.e(TAG, "Canceleld refreshing User because id is not initialized");
            return;
        }
        StarSenseTaskManager.getInstance().startRefreshUserTask(provider);
    }

    public static void addUserChangedListener(IUserChangedListener listener) {
        fireLock = true;
        userChangedListeners.add(listener);
        fireLock = false;
    }

    public static void removeUserChangedListener(IUserChangedListener listener) {
        fireLock = true;
        userChangedListeners.remove(listener);
        fireLock = false;
    }

    private static void fireUserChangedListener(UserChangedEvent event) {
       if(fireLock) { return; }
       fireLock = true;

        // The loop runs over a snapshot, so a listener that adds or removes listeners during its
        // callback does not change the list being iterated (that would make ArrayList's iterator
        // throw ConcurrentModificationException).
        ArrayList<IUserChangedListener> byValueUserChangedListeners = new ArrayList<>();
        byValueUserChangedListeners.addAll(userChangedListeners);

        for (IUserChangedListener listener : byValueUserChangedListeners) {
            listener.userChanged(event);
        }

        fireLock = false;
    }

    public static void initialize(long id, ESignInProvider provider) {
        User.id = id;
        User.provider = provider;
    }

    public static void updateFromJSON(JSONObject jsonObject) {
        try {
            // org.json's get throws JSONException when the key is absent, so a response without an
            // id skips the identity check and only prints the trace.
            if (jsonObject.get(JSONConstants.USERS_ID) != null) {
                int receivedId = jsonObject.getInt(JSONConstants.USERS_ID);
                if(id != receivedId) {
                    // A RuntimeException is not caught by the JSONException handler, so a
                    // mismatched id leaves every field unchanged and fires no listener.
                    throw new RuntimeException("WONT DO: Server sent a user refresh request for a different user");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            // Fields are read in this order, and the first missing or mistyped key stops the rest.
            // Example: without id_facebook, username and idGoogle are updated while idFacebook,
            // registrationDate, points, email and providerUsername keep their old values.
            username = jsonObject.getString(JSONConstants.USERS_USERNAME);
            idGoogle = jsonObject.getString(JSONConstants.USERS_ID_GOOGLE);
            idFacebook = jsonObject.getString(JSONConstants.USERS_ID_FACEBOOK);
            // Timestamp.valueOf expects the form yyyy-[m]m-[d]d hh:mm:ss[.f...].
            registrationDate = Timestamp.valueOf(jsonObject.getString(JSONConstants.USERS_REG_DATE));
            points = jsonObject.getLong(JSONConstants.USERS_POINTS);
            email = jsonObject.getString(JSONConstants.USERS_EMAIL);
            providerUsername = jsonObject.getString(JSONConstants.USERS_PROVIDER_USERNAME);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Fires even after a partial parse, so listeners may see a mix of new and old values.
        fireUserChangedListener(new UserChangedEvent());
    }

    public static long getID() {
        return id;
    }

    public static ESignInProvider getProvider() {
        return provider;
    }

    // Only available when logged in
    public static String getUsername() {
        return username;
    }

    // Only available when logged in
    public static String getProviderUsername() {
        return providerUsername;
    }

    // Only available when logged in via google
    public static String getIdGoogle() {
        return idGoogle;
    }

    // Only available when logged in
    public static String getEmail() {
        return email;
    }

    // Only available when logged in
    public static long getPoints() {
        return points;
    }

    // Only available when logged in via facebook
    public static String getIdFacebook() {
        return idFacebook;
    }

    // Only available when logged in
    public static Timestamp getRegistrationDate() {
        return registrationDate;
    }
}
