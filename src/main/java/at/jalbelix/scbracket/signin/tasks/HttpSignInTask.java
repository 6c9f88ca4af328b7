/*
 * Signs the user in with a Google or Facebook key on a background thread, then loads the data the
 * app needs before it moves to the next screen. A good sign-in reply registers this task as a user
 * listener, initializes the User from the returned id and refreshes it. userChanged then starts
 * the tournament and season loads. The tournament result starts the StarSense player-data load
 * and, for Starcraft2, an Aligulac player load or a cache restore. Each completion sets a ready
 * flag and calls startNewActivityIfAllTasksReady, which navigates only once all four flags are
 * set. A failed sign-in returns to the sign-in selection screen.
 */
package at.jalbelix.scbracket.signin.tasks;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import at.jalbelix.scbracket.StarSenseApplication;
import at.jalbelix.scbracket.datamodel.Competitor;
import at.jalbelix.scbracket.datamodel.Tournament;
import at.jalbelix.scbracket.datamodel.enums.EGameType;
import at.jalbelix.scbracket.datamodel.tasks.IAligulacListener;
import at.jalbelix.scbracket.http.ERequestType;
import at.jalbelix.scbracket.http.HttpResources;
import at.jalbelix.scbracket.http.HttpUtility;
import at.jalbelix.scbracket.name.NameSelectionActivity;
import at.jalbelix.scbracket.navigation.MainActivity;
import at.jalbelix.scbracket.signin.ESignInProvider;
import at.jalbelix.scbracket.signin.SignInSelectionActivity;
import at.jalbelix.scbracket.task.AbsAPICallback;
import at.jalbelix.scbracket.user.IUserChangedListener;
import at.jalbelix.scbracket.user.User;
import at.jalbelix.scbracket.user.UserChangedEvent;
import at.jalbelix.scbracket.util.PreferenceManager;
import at.jalbelix.scbracket.util.StarSenseTaskManager;
import at.jalbelix.scbracket.util.Utility;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpSignInTask extends AsyncTask<Void, Void, JSONObject> implements IUserChangedListener, IAligulacListener
{
	private static final String TAG = "HttpSignInTask";	
	
	/**
	 * Context for toasts and intents; it is finished whenever this task navigates away.
	 */
	private final Activity startActivity;
	private ESignInProvider provider;
	private String key;
    /**
     * When false, the whole load chain still runs but no next activity is started.
     */
    private boolean redirect;

    /**
     * Completion flags for the tournament, Aligulac, season and StarSense player-data steps;
     * requestedNextActivity keeps navigation from happening twice when several completions arrive
     * after all flags are set.
     */
    private boolean taskGetTournamentReady, taskGetAligulacInformationReady, requestedNextActivity, taskGetSeasonReady, taskGetStarsensePlayerDataReady;

    private AbsAPICallback tournamentDataCallback = new AbsAPICallback() {
        @Override
        public void onResponse(JSONObject response) {
            getTournamentResult(response);
        }
    };

    private AbsAPICallback seasonCallback = new AbsAPICallback() {
        @Override
        public void onResponse(JSONObject response) {
            getSeasonResult(response);
        }
    };

    /**
     * Routes a leaderboard response to getLeaderboardResult, which marks the season step as done.
     */
    private AbsAPICallback leaderboardCallback = new AbsAPICallback() {
        @Override
        public void onResponse(JSONObject response) {
            getLeaderboardResult(response);
        }
    };

    private AbsAPICallback playerDataCallback = new AbsAPICallback() {
        @Override
        public void onResponse(JSONObject response) {
            getStarsensePlayerDataTaskResult(response);
        }
    };

	public HttpSignInTask(Activity startActivity, ESignInProvider provider, String key, boolean redirect)
    {
		this.startActivity = startActivity;
		this.provider = provider;
		this.key = key;
        this.redirect = redirect;
	}	
	
	/**
	 * Posts the provider key and the app version to the users endpoint and returns the parsed
	 * reply.
	 */
	@Override
	protected JSONObject doInBackground(Void... params)
	{
		try
		{	
			ContentValues values = new ContentValues();
			
			// Exactly one id field carries the key and the other is sent as an empty string. An
			// unknown provider returns null, which onPostExecute treats as a failed sign-in.
			switch(provider)
			{
				case Google:
					values.put(HttpUtility.HTTP_POST_KEY_ID_GOOGLE, key);
					values.put(HttpUtility.HTTP_POST_KEY_ID_FACEBOOK, "");
					break;
				case Facebook:
					values.put(HttpUtility.HTTP_POST_KEY_ID_GOOGLE, "");
					values.put(HttpUtility.HTTP_POST_KEY_ID_FACEBOOK, key);
					break;
				default:
					return null;
			}
			
			values.put(HttpUtility.HTTP_POST_KEY_VERSION, Utility.getVersion(startActivity));
			
			return HttpUtility.getJSONObjectFromHttpURLConnection(HttpUtility.SERVER_API_USERS, 
					provider, ERequestType.SignIn, HttpResources.User, values);
		}
		catch(Exception e)
		{
			Log.e(TAG, "Error in signin,php");
			
			// The exception is wrapped in a JSON object with "error" and "exception" keys so
			// onPostExecute can show it; null is returned only if building that object fails.
			try
			{
				JSONObject json = new JSONObject();
				json.put("error", "Exception when performing the login process");
				json.put("exception", e.getMessage());
				return json;
			}
			catch (JSONException e1)
			{
				e1.printStackTrace();
			}

			return null;
		}			
	}
	
	@Override
	protected void onPostExecute(JSONObject result)
	{
        Log.i(TAG, "Response from Server: " + result);

        try
        {
            // Any failure shows a toast, restarts SignInSelectionActivity on a cleared stack and
            // finishes the current activity.
            if (HttpUtility.isError(result) || result == null)
            {
                if (result == null)
                {
                    Toast.makeText(startActivity, "Unable to login, because the result was null (1)", Toast.LENGTH_SHORT).show();
                }
                else
                {
                    Log.d(TAG, "Received result: " + result.toString());
                    Toast.makeText(startActivity, "Received error result: " + result.toString(), Toast.LENGTH_SHORT).show();
                }

                Intent intent = new Intent(startActivity, SignInSelectionActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity.startActivity(intent);
                startActivity.finish();
            }
            else
            {
                // The listener is added before initialize and refreshUser, so it is already in
                // place for any change event they raise.
                User.addUserChangedListener(this);

                // A reply without an "id" throws JSONException, which is only printed, so no
                // navigation happens in that case.
                User.initialize(result.getLong("id"), provider);
                User.refreshUser();
            }
        }
        catch(JSONException e)
        {
            e.printStackTrace();
        }
    }
    
	

	
	// region User
	
	@Override
	public void userChanged(UserChangedEvent event) {
        // Remembers the provider's ordinal as the last login type, then unregisters so that later
        // user changes do not start the load chain again.
        StarSenseApplication.getInstance().updateLastLoginType(provider.ordinal());
		User.removeUserChangedListener(this);

        //Game tournaments
        StarSenseTaskManager.getInstance().startGetTournamentDataTask(tournamentDataCallback,
                0, 8, StarSenseApplication.getInstance().getActiveGameType());

        //Game Season
        StarSenseTaskManager.getInstance().startGetSeasonTask(seasonCallback, 0, 1000, StarSenseApplication.getInstance().getActiveGameType());
    }

    private void getTournamentResult(JSONObject result) {
        // A null result skips parsing, but the step is still marked ready and the chain continues.
        if (result != null) {
            try {
                JSONArray jTournaments = result.getJSONArray("objects");
                JSONObject jTournament;

                for (int i = 0; i < jTournaments.length(); i++) {
                    // Parsing stops at the first iteration where the array is not reported OK.
                    if (!HttpUtility.isResultOK(jTournaments)) {
                        break;
                    }

                    jTournament = jTournaments.getJSONObject(i);
                    Tournament tournament = new Tournament(jTournament);
                    // Tournaments added here are what preloadAligulacData later scans for player
                    // ids.
                    StarSenseApplication.getInstance().addTournament(tournament);
                }
            } catch (JSONException e) {
                Log.e(TAG, "Exception occured while processing TournamentData", e);
            }
        }

        taskGetTournamentReady = true;

        // load player information from StarSense
        StarSenseTaskManager.getInstance().startGetStarsensePlayerDataTask(playerDataCallback,
                StarSenseApplication.getInstance().getActiveGameType());


        // Games other than Starcraft2 need no Aligulac data, so that step counts as done at once.
        if(StarSenseApplication.getInstance().getActiveGameType() == EGameType.Starcraft2)
            preloadAligulacData();
        else {
            taskGetAligulacInformationReady = true;
            startNewActivityIfAllTasksReady();
        }
    }

    /**
     * Collects the distinct player ids of all loaded tournaments and skips -1. For example,
     * players [5, -1, 7] and [7, 9] give [5, 7, 9].
     */
    private void preloadAligulacData() {

        // load player information from Aligulac
        ArrayList<Long> playerIDs = new ArrayList<>();

        Iterator<Tournament> i = StarSenseApplication.getInstance().getTournaments().iterator();
        while(i.hasNext())
        {
            Tournament t = i.next();
            Iterator<Long> j = t.getPlayers().iterator();
            while(j.hasNext())
            {
                long playerID = j.next();
                if(!playerIDs.contains(playerID) && playerID != -1)
                    playerIDs.add(playerID);
            }
        }

        // With no players there is nothing to fetch, so the step finishes immediately.
        if(playerIDs.isEmpty())
        {
            taskGetAligulacInformationReady = true;
            startNewActivityIfAllTasksReady();
        }
        else
        {
            // only load them from Aligulac if cache couldn't be used
            boolean cacheIsStale = PreferenceManager.isAligulacCacheStale();
            System.out.println("Cache is stale: "+cacheIsStale);

            // A fresh cache is reused only if it holds the same set of ids. Otherwise the players
            // are fetched from Aligulac.
            if(!cacheIsStale)
            {
                if(!HttpSignInTask.compareArrays(playerIDs, PreferenceManager.getCachedPlayerIDs()))
                {
                    if(StarSenseApplication.getInstance().getActiveGameType() == EGameType.Starcraft2) {
                        StarSenseTaskManager.getInstance().startGetAligulacPlayerInformationTask(this, playerIDs, true);
                    } else {
                        taskGetAligulacInformationReady = true;
                        startNewActivityIfAllTasksReady();
                    }
                }
                else
                {
                    // The cache matches, so competitors are restored locally and no request is
                    // made.
                    Competitor.restoreFromCache();
                    taskGetAligulacInformationReady = true;
                    startNewActivityIfAllTasksReady();
                }
            }
            else
            {
                // A stale cache always leads to a fresh fetch.
                StarSenseTaskManager.getInstance().startGetAligulacPlayerInformationTask(this, playerIDs, true);
            }
        }
    }

    private void getSeasonResult(JSONObject result)
    {
        // Stores the raw reply in a static field of MainActivity, even when it is null, before
        // marking the step ready.
        MainActivity.seasonObject = result;

        taskGetSeasonReady = true;
        startNewActivityIfAllTasksReady();
    }
	
	@Override
	public void getAligulacPlayerInformationResult(JSONObject result)
	{		
		// Player information is refreshed and the step is marked done before the error check, so
		// an Aligulac error only shows a toast and never blocks navigation.
		StarSenseApplication.getInstance().refreshPlayerInformation();

		taskGetAligulacInformationReady = true;

		if(result.has("result"))
			if(HttpUtility.isError(result))
				Utility.showToast(startActivity, "Error loading data from Aligulac!", Toast.LENGTH_LONG);

		
		startNewActivityIfAllTasksReady();
	}
	
	private void startNewActivityIfAllTasksReady()
    {
        // Once navigation has been requested, later completions do nothing.
        if(requestedNextActivity)
            return;

        if(taskGetTournamentReady && taskGetAligulacInformationReady & taskGetSeasonReady & taskGetStarsensePlayerDataReady)
        {
            requestedNextActivity = true;
            startNextActivity();
        }
    }

    private void startNextActivity(){
        // A user without a username is sent to choose one. Otherwise MainActivity opens with
        // CLEAR_TASK, which drops the sign-in screens from the back stack.
        if(User.getUsername().isEmpty()) {
            if (redirect) {
                Intent intent = new Intent(startActivity, NameSelectionActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity.startActivity(intent);
                startActivity.finish();
            }
        } else {
            if (redirect) {
                Intent intent = new Intent(startActivity, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity.startActivity(intent);
                startActivity.finish();
            }
        }
    }
	
	/**
	 * Compares the lists as sets, ignoring order and duplicates. For example, [1, 2, 2] and [2, 1]
	 * compare as equal.
	 */
	public static boolean compareArrays(ArrayList<Long> a, ArrayList<Long> b)
	{
		return new HashSet<>(a).equals(new HashSet<>(b));
	}
	
	private void getStarsensePlayerDataTaskResult(JSONObject result)
	{		
		// An error reply still counts as finished and is still passed to
		// Competitor.updateCompetitorFromJSON after the toast.
		taskGetStarsensePlayerDataReady = true;

		if(result.has("result"))
			if(HttpUtility.isError(result))
				Utility.showToast(startActivity, "Error loading data from StarSense server!", Toast.LENGTH_LONG);

        Competitor.updateCompetitorFromJSON(result, false);

		startNewActivityIfAllTasksReady();
	}

    private void getLeaderboardResult(JSONObject result) {
        // Marks the season step ready, the same flag that getSeasonResult sets.
        taskGetSeasonReady = true;

        if(result.has("result"))
            if(HttpUtility.isError(result))
                Utility.showToast(startActivity, "Error loading Leaderboard!", Toast.LENGTH_LONG);

        startNewActivityIfAllTasksReady();
    }

	// endregion
	
	// region Not used
	
	@Override
	public void getAligulacGroupPredictionResult(JSONObject result){}
	
	/**
	 * These empty callbacks satisfy IAligulacListener; this task only requests player information.
	 */
	@Override
	public void getAligulacMatchupPredictionResult(JSONObject result){}
	
	@Override
	public void getAligulacRatingInformationResult(JSONObject result){}
	
	@Override
	public void getAligulacPlayerHistoryResult(JSONObject result){}
	
	// endregion
}
