/*
 * Keeps one lazily created instance that starts the app's background network tasks. The latest
 * task of each kind is held in its own field, so a second request of the same kind is dropped
 * while the first is pending or running. Most start methods pack their arguments into
 * ContentValues keys and pass them to an APICallTask with a server endpoint, a request type and a
 * resource; the rest build dedicated task classes. Results never pass through this class, because
 * each task receives the caller's callback or listener directly. A dropped call returns silently,
 * so its callback is never invoked for that request.
 */
package at.jalbelix.scbracket.util;

import android.app.Activity;
import android.content.ContentValues;
import android.os.AsyncTask;

import at.jalbelix.scbracket.datamodel.Competitor;
import at.jalbelix.scbracket.datamodel.enums.EGameType;
import at.jalbelix.scbracket.datamodel.enums.EPlayerPosition;
import at.jalbelix.scbracket.datamodel.tasks.GetAligulacPlayerInformationTask;
import at.jalbelix.scbracket.datamodel.tasks.GetAligulacRatingInformationTask;
import at.jalbelix.scbracket.datamodel.tasks.IAligulacListener;
import at.jalbelix.scbracket.http.ERequestType;
import at.jalbelix.scbracket.http.HttpResources;
import at.jalbelix.scbracket.http.HttpUtility;
import at.jalbelix.scbracket.name.ICheckUsernameExistsTaskListener;
import at.jalbelix.scbracket.name.tasks.CheckUsernameExistsTask;
import at.jalbelix.scbracket.signin.ESignInProvider;
import at.jalbelix.scbracket.signin.tasks.HttpSignInTask;
import at.jalbelix.scbracket.task.APICallTask;
import at.jalbelix.scbracket.task.AbsAPICallback;
import at.jalbelix.scbracket.user.task.RefreshUserTask;
import at.jalbelix.scbracket.user.task.SetUsernameTask;

import java.util.ArrayList;

public class StarSenseTaskManager
{
	/**
	 * Created on the first getInstance call; every later call returns this same object, so all
	 * screens share the busy state of the task fields below.
	 */
	private static StarSenseTaskManager instance;

	/**
	 * Each field holds the most recently started task of its kind. A fresh task object is built on
	 * every accepted call because an AsyncTask can be executed only once.
	 */
	private APICallTask pickGroupTask;
	private APICallTask pickBracketTask;
	private APICallTask setGuessedPlayerTask;
	private APICallTask getStarsensePlayerDataTask;

	private APICallTask getLeaderboardForTournamentTask;
	private APICallTask getLeaderboardTask;
	private APICallTask getContestTask;
	private APICallTask getSeasonTask;
	private APICallTask getTournamentDataTask;
	private APICallTask getTournamentDataByIDTask;
	private APICallTask getTournamentFromIDListTask;
	private APICallTask getPlayerProfileTask;
	private GetAligulacPlayerInformationTask getAligulacPlayerInformationTask;
	private GetAligulacRatingInformationTask getAligulacRatingInformationTask;

	private CheckUsernameExistsTask checkUsernameExistsTask;
	private SetUsernameTask setUsernameTask;

	private RefreshUserTask refreshUserTask;

	private HttpSignInTask httpSignInTask;

	private StarSenseTaskManager()
	{

	}

	public static StarSenseTaskManager getInstance()
	{
		if (instance == null)
			instance = new StarSenseTaskManager();

		return instance;
	}

	/**
	 * Ready means no task of this kind was ever started (null) or the last one has reached
	 * FINISHED. PENDING and RUNNING both count as busy, which makes the caller return without
	 * starting anything.
	 */
	private boolean isTaskReady(AsyncTask task)
	{
		if (task == null || task.getStatus() == AsyncTask.Status.FINISHED)
			return true;

		return false;
	}

	public void startGetSeasonTask(AbsAPICallback callback, int offset, int limit, EGameType eGameType)
	{
		// Convenience overload that sends id_season -1 and adds neither the next nor the previous
		// key.
		startGetSeasonTask(callback, -1, offset, limit, false, false, eGameType);
	}

	public void startGetSeasonTask(AbsAPICallback callback, long season_id, int offset, int limit, boolean next, boolean previous,
								   EGameType eGameType)
	{
		if (!isTaskReady(getSeasonTask))
			return;

		ContentValues params = new ContentValues();
		params.put("id_season", season_id);
		params.put("offset", offset);
		params.put("limit", limit);
		// game_type is sent as the enum ordinal, so reordering the EGameType constants changes the
		// number the server receives. The same holds for every other method here that sends
		// game_type.
		params.put("game_type", eGameType.ordinal());

		// next and previous are signalled only by the key being present, with an empty value. If
		// both flags are true, both keys are sent together.
		if (next)
			params.put("next", "");
		if (previous)
			params.put("previous", "");

		getSeasonTask = new APICallTask(callback, params, HttpUtility.SERVER_API_CONTEST, ERequestType.Get, HttpResources.Season);
		getSeasonTask.execute();
	}

	public void startGetContestTask(AbsAPICallback callback, long offset, int limit, long tournament_id, EGameType eGameType)
	{
		if (!isTaskReady(getContestTask))
			return;

		ContentValues params = new ContentValues();
		params.put("id_tournament", tournament_id);
		params.put("offset", offset);
		params.put("limit", limit);
		params.put("game_type", eGameType.ordinal());

		getContestTask = new APICallTask(callback, params, HttpUtility.SERVER_API_CONTEST, ERequestType.Get, HttpResources.Contest);
		getContestTask.execute();
	}

	public void startGetLeaderboardTask(AbsAPICallback callback, int offset, int limit, EGameType eGameType)
	{
		if (!isTaskReady(getLeaderboardTask))
			return;

		ContentValues params = new ContentValues();
		params.put("offset", offset);
		params.put("limit", limit);
		params.put("game_type", eGameType.ordinal());

		// Shares the Leaderboard resource with startGetLeaderboardForTournamentTask but uses its
		// own field. A global leaderboard request and a per-tournament one can therefore run at
		// the same time.
		getLeaderboardTask = new APICallTask(callback, params, HttpUtility.SERVER_API_TOURNAMENT, ERequestType.Get, HttpResources.Leaderboard);
		getLeaderboardTask.execute();
	}

	public void startSetGuessedPlayer(AbsAPICallback callback, long tournamentID, long bracketID, Competitor guessedPlayer, EPlayerPosition position)
	{
		if (!isTaskReady(setGuessedPlayerTask))
			return;

		ContentValues params = new ContentValues();
		params.put("id_tournament", tournamentID);
		params.put("id_bracket", bracketID);
		// guessedPlayer must not be null, since getId is called on it before any task is created.
		params.put("id_guessed_player", guessedPlayer.getId());
		// TOP maps to 1, and any other position, including null, maps to 2.
		params.put("position", position == EPlayerPosition.TOP ? 1 : 2);

		setGuessedPlayerTask = new APICallTask(callback, params, HttpUtility.SERVER_API_TOURNAMENT, ERequestType.Set, HttpResources.Bracket);
		setGuessedPlayerTask.execute();
	}

	public void startGetLeaderboardForTournamentTask(AbsAPICallback callback, int offset, int limit, long tournamentID)
	{
		if (!isTaskReady(getLeaderboardForTournamentTask))
			return;

		ContentValues params = new ContentValues();
		params.put("offset", offset);
		params.put("limit", limit);
		params.put("id_tournament", tournamentID);

		getLeaderboardForTournamentTask = new APICallTask(callback, params, HttpUtility.SERVER_API_TOURNAMENT, ERequestType.Get, HttpResources.Leaderboard);
		getLeaderboardForTournamentTask.execute();
	}

	public void startGetTournamentDataTask(AbsAPICallback callback, int offset, int limit, EGameType eGameType)
	{
		// The list fetch and the by-ID fetch block each other: neither starts while either one is
		// busy, even though each keeps its own field.
		if (!isTaskReady(getTournamentDataTask) || !isTaskReady(getTournamentDataByIDTask))
			return;

		ContentValues params = new ContentValues();
		params.put("offset", offset);
		params.put("limit", limit);
		params.put("game_type", eGameType.ordinal());

		getTournamentDataTask = new APICallTask(callback, params, HttpUtility.SERVER_API_TOURNAMENT, ERequestType.Get, HttpResources.Tournament);
		getTournamentDataTask.execute();
	}

	public void startGetTournamentDataByIDTask(AbsAPICallback callback, long tournamentID)
	{
		if (!isTaskReady(getTournamentDataByIDTask) || !isTaskReady(getTournamentDataTask))
			return;

		ContentValues params = new ContentValues();
		params.put("id_tournament", tournamentID);

		getTournamentDataByIDTask = new APICallTask(callback, params, HttpUtility.SERVER_API_TOURNAMENT, ERequestType.Get, HttpResources.Tournament);
		getTournamentDataByIDTask.execute();
	}

	public void startGetTournamentDataFromIDListTask(AbsAPICallback callback, ArrayList<Long> list)
	{
		if (!isTaskReady(getTournamentFromIDListTask))
			return;

		// Each id is followed by a comma, so [3, 7] gives "3,7," and an empty list sends an empty
		// string. The list itself must not be null, because the loop iterates it directly.
		String tournamentIDList = "";
		for (Long value : list)
			tournamentIDList += value.longValue() + ",";

		ContentValues params = new ContentValues();
		params.put("id_tournament_list", tournamentIDList);

		// Uses its own field, so it is not blocked by the other two tournament fetches even though
		// all three use the Tournament resource.
		getTournamentFromIDListTask = new APICallTask(callback, params, HttpUtility.SERVER_API_TOURNAMENT, ERequestType.Get, HttpResources.Tournament);
		getTournamentFromIDListTask.execute();
	}

	public void startPickBracketTask(AbsAPICallback callback, long tournament_id, long bracket_id, Competitor competitor, boolean set,
									 boolean toggle)
	{
		if (!isTaskReady(pickBracketTask))
			return;

		ContentValues params = new ContentValues();
		params.put("id_bracket", bracket_id);
		params.put("id_player", competitor.getId());
		params.put("toggle", toggle);
		params.put("set", set);

		pickBracketTask = new APICallTask(callback, params, HttpUtility.SERVER_API_TOURNAMENT, ERequestType.Set, HttpResources.Bracket);
		pickBracketTask.execute();
	}

	public void startPickGroupTask(AbsAPICallback callback, long group_id, long player_id, boolean add)
	{
		if (!isTaskReady(pickGroupTask))
			return;

		ContentValues params = new ContentValues();
		params.put("id_player", player_id);
		params.put("id_group", group_id);
		// The add flag is sent under the key set, the same key name that startPickBracketTask uses
		// for its set flag.
		params.put("set", add);

		pickGroupTask = new APICallTask(callback, params, HttpUtility.SERVER_API_TOURNAMENT, ERequestType.Set, HttpResources.Group);
		pickGroupTask.execute();
	}

	public void startGetStarsensePlayerDataTask(AbsAPICallback callback, EGameType eGameType)
	{
		if (!isTaskReady(getStarsensePlayerDataTask))
			return;

		ContentValues params = new ContentValues();
		params.put("game_type", eGameType.ordinal());

		getStarsensePlayerDataTask = new APICallTask(callback, params, HttpUtility.SERVER_API_TOURNAMENT, ERequestType.Get, HttpResources.PlayerData);
		getStarsensePlayerDataTask.execute();
	}

	public void startGetUserProfileTask(AbsAPICallback callback, String username)
	{
		if (!isTaskReady(getPlayerProfileTask))
			return;

		ContentValues params = new ContentValues();
		params.put("username", username);

		// Sent to the users endpoint rather than the contest or tournament one. The field name
		// differs from the method name, but it is the only slot this method checks.
		getPlayerProfileTask = new APICallTask(callback, params, HttpUtility.SERVER_API_USERS, ERequestType.Get, HttpResources.Profile);
		getPlayerProfileTask.execute();
	}

	public void startCheckUsernameExistsTask(ICheckUsernameExistsTaskListener callback, String username)
	{
		if (!isTaskReady(checkUsernameExistsTask))
			return;

		// Unlike the API calls above, this task takes the listener and username directly instead
		// of a ContentValues map.
		checkUsernameExistsTask = new CheckUsernameExistsTask(callback, username);
		checkUsernameExistsTask.execute();
	}

	public void startGetAligulacPlayerInformationTask(IAligulacListener iAligulacListener, ArrayList<Long> ids, boolean replaceCache)
	{
		if (!isTaskReady(getAligulacPlayerInformationTask))
			return;

		// replaceCache is only passed through to the task; this class does no caching of its own.
		getAligulacPlayerInformationTask = new GetAligulacPlayerInformationTask(iAligulacListener, ids, replaceCache);
		getAligulacPlayerInformationTask.execute();
	}

	public void startGetAligulacRatingInformationTask(IAligulacListener iAligulacListener, ArrayList<String> ratingIDs,
													  boolean replaceCache)
	{
		if (!isTaskReady(getAligulacRatingInformationTask))
			return;

		getAligulacRatingInformationTask = new GetAligulacRatingInformationTask(iAligulacListener, ratingIDs, replaceCache);
		getAligulacRatingInformationTask.execute();
	}

	public void startHttpSignInTask(Activity activity, ESignInProvider eSignInProvider, String key, boolean redirect)
	{
		if (!isTaskReady(httpSignInTask))
			return;

		// The sign-in, refresh and username tasks receive no callback from this class, so the busy
		// check is the only thing this manager adds to them.
		httpSignInTask = new HttpSignInTask(activity, eSignInProvider, key, redirect);
		httpSignInTask.execute();
	}

	public void startRefreshUserTask(ESignInProvider eSignInProvider)
	{
		if (!isTaskReady(refreshUserTask))
			return;

		refreshUserTask = new RefreshUserTask(eSignInProvider);
		refreshUserTask.execute();
	}

	public void startSetUsernameTask(String displayname)
	{
		if (!isTaskReady(setUsernameTask))
			return;

		setUsernameTask = new SetUsernameTask(displayname);
		setUsernameTask.execute();
	}
}
