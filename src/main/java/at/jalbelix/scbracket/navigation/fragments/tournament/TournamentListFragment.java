/*
 * Shows a scrollable list of tournament cards for the active game type, first from the tournaments
 * the application already holds and then rebuilt from each tournament data response. Creation, a
 * swipe and a game type change all start a refresh that requests the first tournament page and the
 * season data together, and the swipe indicator stops only once a tournament response has arrived.
 * Reaching the bottom of the scroll view asks for the next page, and its response rebuilds the
 * whole list from the application's store. After a StarCraft 2 or all-games load, player IDs are
 * gathered and Aligulac player data is fetched or restored from cache.
 */
package at.jalbelix.scbracket.navigation.fragments.tournament;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import at.jalbelix.scbracket.R;
import at.jalbelix.scbracket.StarSenseApplication;
import at.jalbelix.scbracket.activity.IGameTypeListener;
import at.jalbelix.scbracket.datamodel.Bracket;
import at.jalbelix.scbracket.datamodel.Competitor;
import at.jalbelix.scbracket.datamodel.Group;
import at.jalbelix.scbracket.datamodel.Tournament;
import at.jalbelix.scbracket.datamodel.enums.EGameType;
import at.jalbelix.scbracket.datamodel.enums.ETournamentMetaData;
import at.jalbelix.scbracket.datamodel.tasks.IAligulacListener;
import at.jalbelix.scbracket.http.HttpUtility;
import at.jalbelix.scbracket.layout.ETypeFace;
import at.jalbelix.scbracket.navigation.MainActivity;
import at.jalbelix.scbracket.navigation.TopLevelFragmentPagerAdapter;
import at.jalbelix.scbracket.navigation.fragments.AbsTopLevelFragment;
import at.jalbelix.scbracket.signin.tasks.HttpSignInTask;
import at.jalbelix.scbracket.task.AbsAPICallback;
import at.jalbelix.scbracket.tournament.main.listener.ITournamentChangedListener;
import at.jalbelix.scbracket.util.PreferenceManager;
import at.jalbelix.scbracket.util.StarSenseTaskManager;
import at.jalbelix.scbracket.util.Utility;
import at.jalbelix.scbracket.view.compoundview.dialogs.GameTypeSelectionDialog;
import at.jalbelix.scbracket.view.compoundview.tournament.ITournamentScrollViewListener;
import at.jalbelix.scbracket.view.compoundview.tournament.TournamentView;
import at.jalbelix.scbracket.view.compoundview.tournament.TournamentViewSpacing;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TournamentListFragment extends AbsTopLevelFragment implements ITournamentScrollViewListener,
        ITournamentChangedListener,
        IAligulacListener, IGameTypeListener {
    private static final String TAG = "TournamentFragment";

    /**
     * Page size for requests made by reachedBottom; the first page requested by
     * refreshTournamentList holds 20.
     */
    private static final int ELEMENT_COUNT = 8;

    private View view;
    /**
     * Cleared when a refresh starts and set when a tournament response arrives, so a season
     * response that comes back first leaves the swipe indicator running.
     */
    private boolean refreshedTournament;
    private Spinner spinner;

    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Both tournament callbacks go through getTournamentResult, so a next-page response clears and
     * rebuilds the list just as a full refresh does.
     */
    private AbsAPICallback nextPageCallback = new AbsAPICallback() {
        @Override
        public void onResponse(JSONObject response) {
            getTournamentResult(response);
        }
    };
    private AbsAPICallback tournamentDataCallback = new AbsAPICallback() {
        @Override
        public void onResponse(JSONObject response) {
            getTournamentResult(response);
        }
    };


    private AbsAPICallback seasonCallback = new AbsAPICallback() {
        @Override
        public void onResponse(JSONObject result) {
            getSeasonResult(result);
        }
    };

    /**
     * Mirrors the tournament views in the content layout; after disposing the views it is replaced
     * with a new list rather than cleared.
     */
    private ArrayList<TournamentView> listTournamentViews = new ArrayList<TournamentView>();

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_tournament_list, container, false);

        // Without the application's static variables the bare layout is returned, and spinner and
        // swipeRefreshLayout stay null.
        if (!StarSenseApplication.getInstance().hasStaticVariables())
            return view;

        spinner = view.findViewById(R.id.top_navigation_banner_spinner);
        spinner.setVisibility(View.VISIBLE);
        view.findViewById(R.id.top_navigation_banner_spinner_icon).setVisibility(View.VISIBLE);
        // Shows tournaments already in memory at once, before the refresh started below returns.
        initWithPreloadTournaments();
        StarSenseApplication.getInstance().addTournamentChangedListener(this);

        swipeRefreshLayout = view.findViewById(R.id.fragment_tournament_list_refreshLayout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshTournamentList();
            }
        });

        ((MainActivity) requireActivity()).initTopBanner(view, getString(R.string.tournaments));
        StarSenseApplication.getInstance().registerGameTypeListener(this);
        refreshTournamentList();

        // The closed spinner draws its text in a transparent colour, hiding the selected title in
        // the banner; drop-down rows keep their colour and only get kerning and the bold font.
        ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(getActivity(), R.layout.spinner_item,
                getResources().getStringArray(R.array.gameTypes)) {
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                TextView tv = (TextView) v;
                Utility.applyKerning(tv, Utility.KERNING_1);
                tv.setTypeface(StarSenseApplication.getInstance().getTypeface(ETypeFace.Roboto_Bold));
                tv.setTextColor(getResources().getColor(R.color.transparent));

                return tv;
            }

            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View v = super.getDropDownView(position, convertView, parent);
                TextView tv = (TextView) v;
                Utility.applyKerning(tv, Utility.KERNING_1);
                tv.setTypeface(StarSenseApplication.getInstance().getTypeface(ETypeFace.Roboto_Bold));
                return v;
            }
        };

        spinner.setAdapter(adapter);
        spinner.getBackground().setColorFilter(ContextCompat.getColor(getActivity(), R.color.white), PorterDuff.Mode.SRC_ATOP);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Positions map to game types in array order: 0 is StarCraft 2, 1 is Brood War, 2
                // is all games; any other position changes nothing.
                view.setVisibility(View.INVISIBLE);
                ((TextView) parent.getChildAt(0)).setVisibility(View.INVISIBLE);
                if (position == 0) {
                    StarSenseApplication.getInstance().setActiveGameType(EGameType.Starcraft2, true);
                } else if (position == 1) {
                    StarSenseApplication.getInstance().setActiveGameType(EGameType.Broodwar, true);
                } else if (position == 2) {
                    StarSenseApplication.getInstance().setActiveGameType(EGameType.Starcraft_All, true);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Matches the spinner to the stored game type; None shares position 0 with StarCraft 2.
        switch (StarSenseApplication.getInstance().getActiveGameType()) {
            case None:
            case Starcraft2:
                spinner.setSelection(0);
                break;
            case Broodwar:
                spinner.setSelection(1);
                break;
            case Starcraft_All:
                spinner.setSelection(2);
                break;
        }

        // The first-start flag is cleared right after the dialog is shown, not after the user
        // picks a game type.
        if (StarSenseApplication.getInstance().isFirstStart()) {
            new GameTypeSelectionDialog(getActivity()).show();
            StarSenseApplication.getInstance().updateIsFirstStartFlag(false);
        }
        spinner.setVisibility(View.VISIBLE);
        return view;
    }

    private void refreshTournamentList() {
        refreshedTournament = false;

        Log.d(TAG, "Refreshing !!!!");
        // Both requests use the game type active at call time: tournaments from offset 0 with 20
        // entries, seasons from offset 0 with 1000.
        StarSenseTaskManager.getInstance().startGetTournamentDataTask(tournamentDataCallback, 0, 20, StarSenseApplication.getInstance().getActiveGameType());

        StarSenseTaskManager.getInstance().startGetSeasonTask(seasonCallback, 0, 1000, StarSenseApplication.getInstance().getActiveGameType());
    }

    /**
     * Goes through addTournament, which also hands each tournament back to the application's
     * addTournament.
     */
    private void initWithPreloadTournaments() {
        for (Tournament tournament : StarSenseApplication.getInstance().getTournaments()) {
            addTournament(tournament);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-initialises every card when the fragment returns to the foreground.
        for (TournamentView tournamentView : listTournamentViews) {
            tournamentView.init();
        }

    }

    public void getTournamentResult(JSONObject response) {
        // The flag is set and the indicator updated before any check, so even a failed response or
        // a detached fragment ends the swipe refresh.
        refreshedTournament = true;
        updateRefreshState();
        if (getActivity() == null) {
            return;
        }

        if (!HttpUtility.isResultOK(response)) {
            Toast.makeText(getActivity(), "Error loading tournament data (1)", Toast.LENGTH_LONG).show();
            return;
        }

        JSONArray jsonTournamentsArray = null;
        try {
            jsonTournamentsArray = response.getJSONArray("objects");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A missing or empty "objects" array keeps the current list, so a next-page request past
        // the last tournament leaves the shown cards in place.
        if (jsonTournamentsArray == null || jsonTournamentsArray.length() == 0)
            return; // Scheint nicht gefunden worden zu sein

        // Clear existing views
        for (TournamentView tournamentView : listTournamentViews) {
            // Each view is disposed before the layout's children are removed.
            tournamentView.dispose();
        }
        ((LinearLayout) view.findViewById(R.id.tournamentOverviewContentLayout)).removeAllViews();
        listTournamentViews = new ArrayList<TournamentView>();

        try {
            for (int i = 0; i < jsonTournamentsArray.length(); i++) {
                // Each parsed tournament goes to the application store, then the list is rebuilt
                // from the whole store; with 20 loaded and a next page of 8, the toast says 8
                // while every stored tournament is shown.
                Tournament tournament = new Tournament(jsonTournamentsArray.getJSONObject(i));
                StarSenseApplication.getInstance().refreshTournament(tournament);
            }
            for (Tournament tournament : StarSenseApplication.getInstance().getTournaments()) {
                addTournament(tournament);
            }

            Toast.makeText(getActivity(), jsonTournamentsArray.length() + " " + getString(R.string.tournaments_refreshed), Toast.LENGTH_SHORT).show();
        } catch (JSONException e) {
            // A JSONException in the parse loop skips the rebuild; tournaments refreshed before it
            // stay in the store, but no views are added.
            Log.e(TAG, "Exception occured while processing TournamentData", e);
        }

        // Aligulac player data is loaded only for StarCraft 2 and the all-games view.
        if (StarSenseApplication.getInstance().getActiveGameType() == EGameType.Starcraft2 || StarSenseApplication.getInstance().getActiveGameType() == EGameType.Starcraft_All)
            fillAligulacCache();
    }

    /**
     * Collects each distinct player ID across all stored tournaments, skipping -1, then fetches if
     * the cache is stale, restores from cache if the cached IDs match, and otherwise fetches
     * again; for example with a fresh cache holding {1, 2} and collected IDs {1, 2, 3}, the lists
     * differ and a fetch starts.
     */
    private void fillAligulacCache() {
        // Download player information if required
        ArrayList<Long> idsRequiringUpdate = new ArrayList<Long>();
        // Add all players that are in the currently active tournaments
        Iterator<Tournament> tournaments = StarSenseApplication.getInstance().getTournaments().iterator();
        while (tournaments.hasNext()) {
            for (long iD : tournaments.next().getPlayers()) {
                if (!idsRequiringUpdate.contains(iD) && iD != -1) {
                    idsRequiringUpdate.add(iD);
                }
            }
        }
        if (!idsRequiringUpdate.isEmpty()) {
            boolean cacheIsStale = PreferenceManager.isAligulacCacheStale();
            System.out.println("Cache is stale: " + cacheIsStale);
            if (cacheIsStale) {
                StarSenseTaskManager.getInstance().startGetAligulacPlayerInformationTask(this, idsRequiringUpdate, true);
            } else {
                if (HttpSignInTask.compareArrays(idsRequiringUpdate, PreferenceManager.getCachedPlayerIDs())) {
                    Competitor.restoreFromCache();
                } else {
                    if (StarSenseApplication.getInstance().getActiveGameType() == EGameType.Starcraft2 || StarSenseApplication.getInstance().getActiveGameType() == EGameType.Starcraft_All) {
                        StarSenseTaskManager.getInstance().startGetAligulacPlayerInformationTask(this, idsRequiringUpdate, true);
                    }
                }
            }
        }
    }

    /**
     * Each tournament adds two children to the content layout, its card followed by a spacer,
     * while only the card is tracked in listTournamentViews.
     */
    private void addTournament(Tournament tournament) {
        StarSenseApplication.getInstance().addTournament(tournament);

        TournamentView tournamentView = new TournamentView(tournament, getActivity());
        ((LinearLayout) view.findViewById(R.id.tournamentOverviewContentLayout)).addView(tournamentView);
        TournamentViewSpacing spacing = new TournamentViewSpacing(getActivity());
        ((LinearLayout) view.findViewById(R.id.tournamentOverviewContentLayout)).addView(spacing);
        listTournamentViews.add(tournamentView);
    }


    @Override
    public void reachedBottom() {
        // The offset is the number of tournaments already loaded, so with 20 loaded this asks for
        // 8 starting at index 20.
        StarSenseTaskManager.getInstance().startGetTournamentDataTask(nextPageCallback,
                StarSenseApplication.getInstance().getLoadedTournamentCount(), ELEMENT_COUNT, StarSenseApplication.getInstance().getActiveGameType());
    }

    // region ITournamentChangedListener
    @Override
    public void tournamentChanged(ETournamentMetaData changedMetaData,
                                  Tournament tournament) {
        // Re-initialises every card whose tournament has the same DB ID, whatever kind of metadata
        // changed.
        for (TournamentView view : listTournamentViews) {
            if (view.getTournament().getDBID() == tournament.getDBID()) {
                view.init();
            }
        }
    }

    @Override
    public void tournamentChanged(Tournament tournament, Group group) {
    }

    @Override
    public void tournamentChanged(Tournament tournament, ArrayList<Bracket> brackets) {

    }

    // endregion

    @Override
    public void onDestroy() {
        // Only the tournament listener is removed here; the game type listener is removed in
        // dispose.
        StarSenseApplication.getInstance().removeTournamentChangedListener(this);
        super.onDestroy();
    }

    // region IAligulacListener

    @Override
    public void playerInformationChanged() {
        // Nothing to be done here
    }

    @Override
    public void getAligulacMatchupPredictionResult(JSONObject result) {
        // Nothing to be done here
    }

    @Override
    public void getAligulacPlayerInformationResult(JSONObject result) {
        // Player data is refreshed in the application once Aligulac returns player information.
        StarSenseApplication.getInstance().refreshPlayerInformation();
    }

    @Override
    public void getAligulacPlayerHistoryResult(JSONObject result) {
        // Not handled here
    }

    @Override
    public void getAligulacRatingInformationResult(JSONObject result) {
        // Not handled here
    }

    @Override
    public void getAligulacGroupPredictionResult(JSONObject result) {
        // Not needed
    }

    // endregion


    @Override
    public NestedScrollView getScrollView() {
        // Null until onCreateView has inflated the layout.
        if (view == null) {
            return null;
        }
        return view.findViewById(R.id.scrollView_tournament_list);
    }

    /**
     * Season data is forwarded to the season fragment through the pager adapter's shared instance;
     * the indicator then stops only if a tournament response has already arrived.
     */
    private void getSeasonResult(JSONObject response) {
        if (response == null) {
            return;
        }
        TopLevelFragmentPagerAdapter.getInstance().getSeasonFragment().refresh(response);
        updateRefreshState();
    }

    /**
     * Only ever turns the indicator off, and only after a tournament response, whatever the season
     * response did.
     */
    private void updateRefreshState() {
        if (refreshedTournament) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    public void dispose() {
        // Unregisters the game type listener added in onCreateView.
        StarSenseApplication.getInstance().removeGameTypeListener(this);
    }

    @Override
    public void gameModeChanged(EGameType gameType) {
        // Sets the banner title and moves the spinner only when it shows a different position,
        // without animation; None shares the StarCraft 2 branch.
        switch (gameType) {
            case Broodwar:
                ((MainActivity) getActivity()).initTopBanner(view, getString(R.string.title_broodwar));
                if (spinner.getSelectedItemPosition() != 1) {
                    spinner.setSelection(1, false);
                }
                break;
            case Starcraft2:
            case None:
                ((MainActivity) getActivity()).initTopBanner(view, getString(R.string.title_starcraft2));
                if (spinner.getSelectedItemPosition() != 0) {
                    spinner.setSelection(0, false);
                }
                break;
            case Starcraft_All:
                ((MainActivity) getActivity()).initTopBanner(view, getString(R.string.tournaments));
                if (spinner.getSelectedItemPosition() != 2) {
                    spinner.setSelection(2, false);
                }
                break;
        }

        // Clear existing views
        for (TournamentView tournamentView : listTournamentViews) {
            tournamentView.dispose();
        }
        ((LinearLayout) view.findViewById(R.id.tournamentOverviewContentLayout)).removeAllViews();
        listTournamentViews = new ArrayList<TournamentView>();
        refreshTournamentList();
    }
}
