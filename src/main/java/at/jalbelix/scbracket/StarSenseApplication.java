package at.jalbelix.scbracket;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import at.jalbelix.scbracket.activity.IGameTypeListener;
import at.jalbelix.scbracket.datamodel.Bracket;
import at.jalbelix.scbracket.datamodel.EStageType;
import at.jalbelix.scbracket.datamodel.Group;
import at.jalbelix.scbracket.datamodel.Tournament;
import at.jalbelix.scbracket.datamodel.comparators.TournamentListComparator;
import at.jalbelix.scbracket.datamodel.enums.EGameType;
import at.jalbelix.scbracket.datamodel.enums.ETournamentMetaData;
import at.jalbelix.scbracket.http.HttpUtility;
import at.jalbelix.scbracket.layout.ETypeFace;
import at.jalbelix.scbracket.navigation.MainActivity;
import at.jalbelix.scbracket.navigation.fragments.season.SeasonFragment;
import at.jalbelix.scbracket.signin.ESignInProvider;
import at.jalbelix.scbracket.signin.google.GoogleSignInActivity;
import at.jalbelix.scbracket.task.AbsAPICallback;
import at.jalbelix.scbracket.tournament.main.listener.ITournamentChangedListener;
import at.jalbelix.scbracket.tournament.main.navigation.IPickModeListener;
import at.jalbelix.scbracket.user.User;
import at.jalbelix.scbracket.util.ELanguage;
import at.jalbelix.scbracket.util.StarSenseTaskManager;
import at.jalbelix.scbracket.util.TypefaceManager;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Application singleton that holds the loaded tournaments keyed by database ID, their change and
 * pickmode listeners, and the stored user preferences. It also tracks activity pause and resume.
 */
public class StarSenseApplication extends Application implements Application.ActivityLifecycleCallbacks
{
    private static final String PREFERENCE_KEY_ACTIVE_GAME_TYPE = "activeGameType";
    private static final String PREFERENCE_KEY_IS_VERY_FIRST_START = "isVeryFirstStart";
    private static final String PREFERENCE_KEY_LAST_LOGIN_TYPE = "lastLoginType";

    /* Static reference to the Application instance, accessible through getInstance(). */
    private static StarSenseApplication instance;
    public static boolean isRunning = false;
    /* TAG for Logcat. */
    private final String TAG = "StarSenseApp";
    private static EGameType activeGameType;
    private static final String PREFERENCE_KEY_SELECTED_LANGUAGE = "PREFERENCE_KEY_SELECTED_LANGUAGE";
    private static ELanguage selectedLanguage = ELanguage.ENGLISH;
    private static final String PREFERENCE_KEY_SUBSCRIBED_GAME_PREFIX = "SubscribedGame_";

    /* GoogleApiClient for GoogleSignIn calls. */
    private GoogleApiClient mGoogleApiClient;

    /**
     * addTournament is the only place that creates matching entries in all three maps. Listener
     * lists exist only for tournaments added that way.
     */
    private HashMap<Long, Tournament> mapTournaments = new HashMap<>();
    private HashMap<Long, ArrayList<ITournamentChangedListener>> mapTournamentChangedListener = new HashMap<>();
    private HashMap<Long, ArrayList<IPickModeListener>> mapPickModeListener = new HashMap<>();

    private long serverTimeDelta;
    private boolean isGlobalPickmode;

    // True while an activity of the application is paused.
    private boolean applicationOnPause = false;

    private boolean isPickmodeToggled;

    private ArrayList<IGameTypeListener> gameTypeListeners = new ArrayList<>();

    private SeasonFragment leaderboardFragment;
    private int lastLoginType;

    @Override
    public void onCreate()
    {
        super.onCreate();

        // Set the basic application information when the APP is created.
        instance = this;
        // Language is loaded before game type, and callbacks are registered last. The instance is
        // set first so getInstance works for anything reached from here.
        readSelectedLanguage();
        // This writes back the value just read. restartApp is false, so nothing restarts during
        // onCreate.
        setSelectedLanguage(getSelectedLanguage(),false);
        readActiveGameType();
        registerActivityLifecycleCallbacks(this);
    }

    private void readActiveGameType()
    {
        // Every preference in this class uses the "StarsensePreferences" file. Renaming it in one
        // place splits the stored settings.
        SharedPreferences sharedPreferences = this.getSharedPreferences("StarsensePreferences", MODE_PRIVATE);
        // Game type is stored as an enum ordinal, so reordering or removing EGameType constants
        // changes what saved values mean. A stored index past the end of values() throws here,
        // during onCreate.
        activeGameType = EGameType.values()[sharedPreferences.getInt(PREFERENCE_KEY_ACTIVE_GAME_TYPE, EGameType.Starcraft_All.ordinal())];
    }

    private void readSelectedLanguage()
    {
        SharedPreferences sharedPreferences = this.getSharedPreferences("StarsensePreferences", MODE_PRIVATE);

        // When no language has been stored yet, the device locale decides. That choice is
        // committed before the read below, so the getInt default is not used on first start.
        if(!sharedPreferences.contains(PREFERENCE_KEY_SELECTED_LANGUAGE))
        {
            determineInitialLanguage();
        }

        int languageIndex = sharedPreferences.getInt(PREFERENCE_KEY_SELECTED_LANGUAGE, ELanguage.ENGLISH.ordinal());
        selectedLanguage  = ELanguage.values()[languageIndex];
    }

    private void determineInitialLanguage()
    {
        try
        {
            String language = Locale.getDefault().getLanguage();
            // Only German and Korean device languages are mapped. Every other locale, or any
            // failure reading it, falls back to English.
            if(language.equals("de"))
            {
                setSelectedLanguage(ELanguage.GERMAN,false);
            }
            else if(language.equals("ko"))
            {
                setSelectedLanguage(ELanguage.KOREAN, false);
            }
            else
            {
                setSelectedLanguage(ELanguage.ENGLISH, false);
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
            setSelectedLanguage(ELanguage.ENGLISH, false);
        }
    }

    /**
     * Add a tournament to the application. Will be used by all entities in the APP to obtain new data,
     * and refresh their content.
     * @param tournament New tournament information to add.
     */
    public void addTournament(Tournament tournament)
    {
        // Only -1 is rejected. Other IDs, including other negative values, are accepted.
        if(tournament.getDBID() == -1)
        {
            Log.e(TAG, "Unable to add tournament with negative database ID");
            return;
        }

        // A duplicate ID never overwrites the stored tournament. Replacing one goes through
        // refreshTournament or tournamentOutOfSync.
        if(!mapTournaments.containsKey(tournament.getDBID()))
        {
            mapTournaments.put(tournament.getDBID(), tournament);
            mapTournamentChangedListener.put(tournament.getDBID(), new ArrayList<ITournamentChangedListener>());
            mapPickModeListener.put(tournament.getDBID(), new ArrayList<IPickModeListener>());
        }
        else
        {
            Log.e(TAG, "Unable to add tournament because it already exists.");
        }
    }


    /**
     * Returns the current active Tournament that is present in the APP with the specific ID.
     * @param dbid Database ID of the tournament which should be retrieved.
     * @return The Tournament with the set ID.
     */
    public Tournament getTournament(long dbid)
    {
        return mapTournaments.get(dbid);
    }


    /**
     * Adds a ITournamentChangedListener to the singleton object. It will be informed in case the tournament changes.
     * The unique DatabaseID of the tournament needs to be specified in order to add the listener.
     * @param dbId Database ID of the tournament to listen to.
     * @param listener Listener which will be added.
     */
    public void addTournamentChangedListener(long dbId, ITournamentChangedListener listener)
    {
        ArrayList<ITournamentChangedListener> list = mapTournamentChangedListener.get(dbId);
        // A listener registered before its tournament is added is dropped without any error.
        if(list == null)
            return;
        if(list.contains(listener) == false)
            list.add(listener);
    }

    /**
     * Generic approach. Add a tournament changed listener to all tournaments in the StarSense APP! Unspecified in case
     * no ID reference is known.
     * @param listener The listener which should be added to all tournaments.
     */
    public void addTournamentChangedListener(ITournamentChangedListener listener)
    {
        // Only tournaments loaded at this moment get the listener. Tournaments added later do not.
        Iterator it = mapTournaments.entrySet().iterator();
        while(it.hasNext())
        {
            HashMap.Entry pair = (HashMap.Entry) it.next();
            ArrayList<ITournamentChangedListener> list = mapTournamentChangedListener.get(pair.getKey());
            if(!list.contains(listener))
            {
                list.add(listener);
            }
        }
    }

    /**
     * Removes a ITournamentChangedListener from the singleton object. The ID of the tournament is required, in order
     * to find the correct listener that should be removed.
     * @param dbId Database ID of the tournament which has been listened to.
     * @param listener The listener that should be removed which listened to the specified tournament.
     */
    public void removeTournamentChangedListener(long dbId, ITournamentChangedListener listener)
    {
        if(mapTournamentChangedListener.get(dbId) != null)
            mapTournamentChangedListener.get(dbId).remove(listener);
    }

    public void removeTournamentChangedListener(ITournamentChangedListener listener)
    {
        Iterator it = mapTournaments.entrySet().iterator();
        while(it.hasNext())
        {
            HashMap.Entry pair = (HashMap.Entry) it.next();
            mapTournamentChangedListener.get(pair.getKey()).remove(listener);
        }
    }


    /**
     * Notify all registered tournamentChangedListeners for a specific tournament that brackets of this tournament have been updated.
     * @param dbId Database ID of the tournament that changed.
     * @param brackets Brackets, which have been updated in the tournament
     */
    private void notifyTournamentChangedListeners(long dbId, ArrayList<Bracket> brackets)
    {
        String bracketIds = "";
        for(Bracket bracket : brackets)
            bracketIds += bracket.getDbID() + ",";
        Log.i(TAG, "Notifiying the following brackets: " + bracketIds);
        ArrayList<ITournamentChangedListener> list = mapTournamentChangedListener.get(dbId);
        if(list == null)
            return;

        for(ITournamentChangedListener listener : list)
        {
            listener.tournamentChanged(this.mapTournaments.get(dbId), brackets);
        }
    }

    /**
     * Notify all registered tournamentChangedListeners for a specific tournament that a group of this tournament has been updated.
     */
    private void notifyTournamentChangedListeners(long dbId, Group group)
    {
        ArrayList<ITournamentChangedListener> list = mapTournamentChangedListener.get(dbId);
        if(list == null)
            return;

        for(ITournamentChangedListener listener : list)
        {
            listener.tournamentChanged(this.mapTournaments.get(dbId), group);
        }
    }

    /**
     * Notifies all registered listernes on general information change that does not involve the brackets node of the tournament.
     * @param dbId The database ID of the tournament that changed.
     * @param type The type of the information that changed.
     * @param tournament Reference to the tournament that changed.
     */
    private void notifyTournamentChangedListeners(long dbId, ETournamentMetaData type, Tournament tournament)
    {
        ArrayList<ITournamentChangedListener> list = mapTournamentChangedListener.get(dbId);
        if(list == null)
            return;

        for(ITournamentChangedListener listener : list)
        {
            listener.tournamentChanged(type, this.mapTournaments.get(dbId));
        }
    }

    /**
     * Set the visibility of interface-feature PickBracket for any instance inside the APP.
     * @param dbId ID of the tournament whose pickmode listeners should be notified.
     * @param status TRUE = pickbracket visibility on, false visibility off.
     */
    public void setPickmode(long dbId, boolean status)
    {
        // The flag is global, but only the pickmode listeners of the given tournament are
        // notified.
        isGlobalPickmode = status;
        notifyPickModeListeners(dbId, status);
    }


    /**
     * Returns the boolean value to determine if an activity should be running as pickmode or not.
     * @return True, if pickmode is active; False if not (normal view)
     */
    public boolean isGlobalPickmode()
    {
        return isGlobalPickmode;
    }


    /**
     * Adds an interface listener for pickmode change. This listener will be informed in case of a change in pickmode.
     * @param dbId Database ID of the tournament which should be processed.
     * @param listener Listener to add.
     */
    public void addPickModeListener(long dbId, IPickModeListener listener)
    {
        ArrayList<IPickModeListener> list = mapPickModeListener.get(dbId);
        if(!list.contains(listener))
        {
            list.add(listener);
        }
    }

    /**
     * Removes pickmode listener from the application.
     * @param dbId Database ID of the tournament from where the listener should be removed.
     * @param listener Listener to remove.
     */
    public void removePickModeListener(long dbId, IPickModeListener listener)
    {
        if(mapPickModeListener.get(dbId) != null)
            mapPickModeListener.get(dbId).remove(listener);
    }

    /**
     * Notifies the registered listeners when a pickmode is enabled or disabled. Synchronous message!
     * @param dbId Database ID of the tournament, that toggled the pickmode.
     * @param status True, if pickmode is enabled, false if disabled.
     */
    private void notifyPickModeListeners(long dbId, boolean status)
    {
        // Listeners run synchronously on the caller's thread, in registration order.
        for(IPickModeListener listener : mapPickModeListener.get(dbId))
        {
            listener.pickmodeChanged(status);
        }
    }

    public void processServerResponse(JSONObject response)
    {
        if(response == null)
        {
            // The Toasts in this method need a thread with a Looper, normally the main thread.
            Toast.makeText(getApplicationContext(), "Error response from server: null (2).", Toast.LENGTH_LONG).show();
            return;
        }

        // If the out-of-sync response has no "tournament" object, the exception is only printed
        // and processing continues with the checks below.
        if(HttpUtility.isOutOfSyncError(response))
        {
            try
            {
                tournamentOutOfSync(response.getJSONObject("tournament"));
                return;
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }

        // Starting an activity from the Application context needs FLAG_ACTIVITY_NEW_TASK because
        // there is no calling activity task.
        if(HttpUtility.isGoogleTokenInvalidError(response))
        {
            Intent intent = new Intent(this, GoogleSignInActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            Toast.makeText(getApplicationContext(), "We disconnected momentarily, so we just logged you in again. Sorry!", Toast.LENGTH_LONG).show();
            return;
        }

        try
        {
            if(response.has("type") == false)
            {
                Toast.makeText(getApplicationContext(), "Error response from server: " + response.toString(), Toast.LENGTH_LONG).show();
                return;
            }

            String changedNodeType = response.getString("type");

            switch (changedNodeType)
            {
                case "Bracket":
                    // All brackets are parsed before any are applied. A JSON error in one bracket
                    // leaves the tournament unchanged, because the exception is caught below.
                    long id_tournament = response.getLong("id_tournament");
                    JSONArray arrayOfBrackets = response.getJSONArray("brackets");
                    ArrayList<Bracket> newBrackets = new ArrayList<>();
                    for(int n = 0; n < arrayOfBrackets.length(); n++)
                        newBrackets.add(new Bracket(id_tournament, arrayOfBrackets.getJSONObject(n)));

                    // Update data into global application.
                    for(Bracket bracket : newBrackets)
                    {
                        // Stages are recalculated only after every bracket is updated and before
                        // listeners run, so listeners see the final stage state.
                        mapTournaments.get(id_tournament).updateBracket(bracket);
                    }

                    // Calculate new status of stages.
                    mapTournaments.get(id_tournament).calculateStages();

                    // Inform the listeners about the new changes.
                    notifyTournamentChangedListeners(id_tournament, newBrackets);
                    break;
                case "Group":
                    // 1. read the ID of the tournament the group belongs to.
                    long groupTournamentId = response.getLong("id_tournament");

                    // 2. create a group from the server response.
                    Group newGroup = new Group(groupTournamentId, response.getJSONObject("changedGroup"), EStageType.GSL_Groupstage);

                    // 3. take the stage type from the existing group and create the group again with it.
                    Group existingGroup = mapTournaments.get(groupTournamentId).getGroup(newGroup.getStage(), newGroup.getPosition());
                    // The first parse uses GSL_Groupstage only to read stage and position for the
                    // lookup. The group that is stored is parsed again with the stage type of the
                    // group already loaded.
                    Group updatedGroup = new Group(groupTournamentId, response.getJSONObject("changedGroup"), existingGroup.getStageType());

                    // The tournament is updated before notification, so listeners reading the
                    // tournament see the new group.
                    mapTournaments.get(groupTournamentId).updateGroup(updatedGroup);
                    notifyTournamentChangedListeners(groupTournamentId, updatedGroup);

                    break;
                // "Tournament" responses are accepted and ignored. Any other type is only logged.
                case "Tournament":
                    break;
                default:
                    Log.e(TAG, "Unable to process server response, unknown type: " + changedNodeType);
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    public String getTypefaceForBottomBar() {
        // Locale.US keeps the path independent of the default locale that setLocale changes. The
        // result is "font/Roboto-Regular.ttf".
        return String.format(Locale.US, "font/%s", "Roboto-Regular.ttf");
    }

    public Typeface getTypeface(ETypeFace type)
    {
        return TypefaceManager.getInstance().getTypeface(type);
    }

    public boolean isPickmodeToggled() {
        return isPickmodeToggled;
    }

    public void setPickModeToggled(boolean enabled) {
        isPickmodeToggled = enabled;
    }

    public void tournamentOutOfSync(JSONObject tournament)
    {
        Toast.makeText(getApplicationContext(), "Tournament is out of sync.\n *** Synchronizing now ***", Toast.LENGTH_LONG).show();
        // Replacing the tournament object keeps its listener lists, since those lists are keyed by
        // database ID rather than by object.
        Tournament newTournament = new Tournament(tournament);
        Tournament oldTournament = getTournament(newTournament.getDBID());

        // A tournament that is not already loaded is not added from an out-of-sync response.
        if(oldTournament == null)
        {
            Log.e(TAG, "Out of sync tournament had an invalid dbid.");
            return;
        }

        // Compare specific attributes of the old and the new tournament.
        boolean specificCheck = oldTournament.getName().equals(newTournament.getName()) &&
                                oldTournament.getDescription().equals(newTournament.getDescription()) &&
                                oldTournament.getImage().equals(newTournament.getImage()) &&
                                oldTournament.getUrl().equals(newTournament.getUrl()) &&
                                oldTournament.getRounds() == newTournament.getRounds() &&
                                oldTournament.isDoubleElimination() == newTournament.isDoubleElimination() &&
                                oldTournament.isTournamentOpen() == newTournament.isTournamentOpen() &&
                                oldTournament.getTournamentStart().equals(newTournament.getTournamentStart());

        // AddTournament only adds, it doesn't overwrite if something exists. Just refill the value of the map so
        // it contains the right information.
        mapTournaments.put(newTournament.getDBID(), newTournament);

        // Tell everyone that our tournament has changed.
        if(specificCheck == false)
            notifyTournamentChangedListeners(newTournament.getDBID(), ETournamentMetaData.Default, newTournament);

        Log.e("TAG", "Tournament is out of sync. We recieved the current version.");
    }

    public static StarSenseApplication getInstance()
    {
        return instance;
    }

    /* Expose GoogleApiClient. */
    public GoogleApiClient getGoogleApiClient()
    {
        return mGoogleApiClient;
    }

    /* Init GoogleApiClient for caller. */
    public void initGoogleSignIn(Context context)
    {
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestProfile()
                .requestIdToken(getString(R.string.server_client_id))
                .build();

        // Build a GoogleApiClient and connect it, in place of the one from an earlier call.
        if(mGoogleApiClient != null)
            mGoogleApiClient.disconnect();
        mGoogleApiClient = new GoogleApiClient.Builder(context.getApplicationContext())
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
        mGoogleApiClient.connect();
    }


    public ArrayList<Tournament> getTournaments()
    {
        ArrayList<Tournament> list = new ArrayList<>(mapTournaments.values());
        // Returns a new sorted list, so changes to it do not affect the loaded tournaments.
        Collections.sort(list, new TournamentListComparator());
        return list;
    }

    public int getLoadedTournamentCount()
    {
        return mapTournaments.size();
    }

    public void refreshPlayerInformation()
    {
        for(Tournament tournament : mapTournaments.values())
        {
            tournament.refreshPlayers();
        }

        // Players are refreshed in every tournament before any listener runs. A listener
        // registered on several tournaments is called once per tournament.
        for(ArrayList<ITournamentChangedListener> listeners : mapTournamentChangedListener.values())
        {
            for(ITournamentChangedListener listener : listeners)
            {
                listener.playerInformationChanged();
            }
        }
    }

    public void initServerTimeDelta(long serverTime)
    {
        // The argument is treated as the server's absolute clock in milliseconds, so the stored
        // delta is server time minus local time. If the server reports 1700000000500 while the
        // local clock reads 1700000000000, the delta is 500; a positive value means the server is
        // ahead.
        serverTimeDelta = serverTime - System.currentTimeMillis();
    }

    public long getServerTimeDelta()
    {
        return serverTimeDelta;
    }

    public boolean isApplicationRunning()
    {
        // Android pauses the old activity before resuming the new one, so this briefly returns
        // false while switching between activities. It returns true before any activity has been
        // paused.
        return !applicationOnPause;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        applicationOnPause = false;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        applicationOnPause = true;
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    public boolean hasStaticVariables()
    {
        // True once a sign-in provider has been set on User.
        return User.getProvider() != ESignInProvider.Undefined;
    }

    public void refreshTournament(long dbID)
    {
        StarSenseTaskManager.getInstance().startGetTournamentDataByIDTask(tournamentDataTaskCallback, dbID);
    }

    public void refreshTournament(Tournament tournament) {
        // Unlike addTournament, this overwrites an existing entry, and listeners registered for
        // that ID are notified. A tournament not loaded yet (as after flushCache) is added with
        // its listener lists.
        if(!mapTournaments.containsKey(tournament.getDBID()))
            addTournament(tournament);
        mapTournaments.put(tournament.getDBID(), tournament);
        notifyTournamentChangedListeners(tournament.getDBID(), ETournamentMetaData.Default, tournament);
    }

    private AbsAPICallback tournamentDataTaskCallback = new AbsAPICallback()
    {
        @Override
        public void onResponse(JSONObject response)
        {
            getTournamentResult(response);
        }
    };

    private void getTournamentResult(JSONObject response) {
        // A null or error reply leaves the loaded tournament as it is.
        if(!HttpUtility.isResultOK(response))
        {
            Log.e(TAG, "Unable to refresh tournament: " + response);
            return;
        }

        try
        {
            JSONArray jsonTournaments = response.getJSONArray("objects");
            // Only a tournament the app holds is refreshed; the list's own load brings the others.
            for(int n = 0; n < jsonTournaments.length(); n++)
                if(mapTournaments.containsKey(jsonTournaments.getJSONObject(n).getLong("id")))
                    refreshTournament(new Tournament(jsonTournaments.getJSONObject(n)));
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }


    public void refreshLeaderboard(JSONObject response) {
    }

    public void setLeaderboard(SeasonFragment fragment) {
        this.leaderboardFragment = fragment;
    }

    public ArrayList<EGameType> getSubscribedGames()
    {
        ArrayList<EGameType> subscriptions = new ArrayList<>();

        for(EGameType game : EGameType.values())
        {
            // With no stored subscriptions, this returns every EGameType value.
            if(getGameSubscriptionStatus(game) == true)
                subscriptions.add(game);
        }

        return subscriptions;
    }

    public void setSelectedLanguage(ELanguage language, boolean restartApp)
    {
        selectedLanguage = language;

        SharedPreferences.Editor editor = this.getSharedPreferences("StarsensePreferences", MODE_PRIVATE).edit();
        editor.putInt(PREFERENCE_KEY_SELECTED_LANGUAGE, language.ordinal());
        // commit writes synchronously, so the new value is stored before a restart or a later
        // read.
        editor.commit();

        // With no MainActivity instance, the language changes without a restart. It applies the
        // next time setLocale runs for an activity.
        if(restartApp && MainActivity.getInstance() != null)
        {
            MainActivity.getInstance().restartAPP();
        }
    }

    public void setActiveGameType(EGameType mode, boolean refreshDataModel)
    {
        activeGameType = mode;

        SharedPreferences.Editor editor = this.getSharedPreferences("StarsensePreferences", MODE_PRIVATE).edit();
        editor.putInt(PREFERENCE_KEY_ACTIVE_GAME_TYPE, mode.ordinal());
        editor.commit();

        if(refreshDataModel)
        {
            // Flushing drops every tournament and all per-tournament listener lists without
            // notifying them. Game type listeners are kept and are called after the flush, so they
            // start from an empty cache.
            flushCache();

            // Notify registered game listeners here.
            for(IGameTypeListener listener : this.gameTypeListeners)
            {
                listener.gameModeChanged(mode);
            }
        }
    }

    private void flushCache()
    {
        mapTournaments = new HashMap<>();
        mapTournamentChangedListener = new HashMap<>();
        mapPickModeListener = new HashMap<>();
    }

    public EGameType getActiveGameType()
    {
        return activeGameType;
    }

    public void updateGameSubscription(EGameType game, boolean new_state)
    {
        SharedPreferences.Editor editor = this.getSharedPreferences("StarsensePreferences", MODE_PRIVATE).edit();
        // The key is built from the ordinal, for example "SubscribedGame_0" for the first
        // constant. Reordering EGameType moves subscriptions to other games.
        editor.putBoolean(PREFERENCE_KEY_SUBSCRIBED_GAME_PREFIX + game.ordinal(), new_state);
        editor.commit();
    }

    public boolean getGameSubscriptionStatus(EGameType game)
    {
        SharedPreferences preferences = this.getSharedPreferences("StarsensePreferences", MODE_PRIVATE);
        // Defaults to true, so every game counts as subscribed until it is explicitly turned off.
        return preferences.getBoolean(PREFERENCE_KEY_SUBSCRIBED_GAME_PREFIX + game.ordinal(), true);
    }

    public boolean isFirstStart()
    {
        SharedPreferences preferences = this.getSharedPreferences("StarsensePreferences", MODE_PRIVATE);
        // Defaults to true until updateIsFirstStartFlag stores a value.
        return preferences.getBoolean(PREFERENCE_KEY_IS_VERY_FIRST_START, true);
    }

    public void updateIsFirstStartFlag(boolean new_state)
    {
        SharedPreferences.Editor editor = this.getSharedPreferences("StarsensePreferences", MODE_PRIVATE).edit();
        editor.putBoolean(PREFERENCE_KEY_IS_VERY_FIRST_START, new_state);
        editor.commit();
    }

    public int getLastLoginType()
    {
        SharedPreferences preferences = this.getSharedPreferences("StarsensePreferences", MODE_PRIVATE);
        // Returns 0 when no login type has been stored.
        return preferences.getInt(PREFERENCE_KEY_LAST_LOGIN_TYPE, 0);
    }

    public void updateLastLoginType(int new_value)
    {
        SharedPreferences.Editor editor = this.getSharedPreferences("StarsensePreferences", MODE_PRIVATE).edit();
        editor.putInt(PREFERENCE_KEY_LAST_LOGIN_TYPE, new_value);
        editor.commit();
    }

    public void registerGameTypeListener(IGameTypeListener listener)
    {
        // Duplicate registrations are ignored, so each listener is called once per game type
        // change.
        if(!this.gameTypeListeners.contains(listener))
            this.gameTypeListeners.add(listener);
    }

    public void removeGameTypeListener(IGameTypeListener listener)
    {
        this.gameTypeListeners.remove(listener);
    }

    public ELanguage getSelectedLanguage()
    {
        return selectedLanguage;
    }

    public void setLocale(Activity activity)
    {
        // This replaces the process-wide default Locale. Any formatting without an explicit locale
        // follows the selected language afterwards.
        Locale locale = new Locale(getSelectedLanguage().getLanguageCode());
        Locale.setDefault(locale);
        Resources resources = activity.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
