/*
 * Shows one season as a banner with its name and month range, a prizes dialog and a ranked
 * leaderboard. onCreateView registers the fragment with the application and calls
 * initLeaderboardUsers, which either reuses a response cached through setSeasonObject or starts a
 * season request whose callback calls refresh. refresh parses the response into Season objects,
 * fills the banner from the first one, rebuilds the leaderboard rows through initializeLeaderBoard
 * and makes the header fade in while scrolling. The cached response must be set before
 * onCreateView runs to be used on creation. dispose removes the game type listener that
 * onCreateView added.
 */
package at.jalbelix.scbracket.navigation.fragments.season;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;

import at.jalbelix.scbracket.R;
import at.jalbelix.scbracket.StarSenseApplication;
import at.jalbelix.scbracket.activity.IGameTypeListener;
import at.jalbelix.scbracket.datamodel.Prize;
import at.jalbelix.scbracket.datamodel.Season;
import at.jalbelix.scbracket.datamodel.UserProfile;
import at.jalbelix.scbracket.datamodel.enums.EGameType;
import at.jalbelix.scbracket.layout.ETypeFace;
import at.jalbelix.scbracket.navigation.MainActivity;
import at.jalbelix.scbracket.navigation.fragments.AbsTopLevelFragment;
import at.jalbelix.scbracket.task.AbsAPICallback;
import at.jalbelix.scbracket.user.User;
import at.jalbelix.scbracket.util.EPosition;
import at.jalbelix.scbracket.util.ERippleType;
import at.jalbelix.scbracket.util.StarSenseTaskManager;
import at.jalbelix.scbracket.util.Utility;
import at.jalbelix.scbracket.view.compoundview.dialogs.UserProfileDialog;
import at.jalbelix.scbracket.view.compoundview.leaderboard.LeaderboardUserView;

import java.util.ArrayList;

import org.joda.time.LocalDate;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The App {@link Fragment} class which displays all data relevant for a specific season.
 * This includes:
 *
 *  <ul>
 *     <li>Season Name</li>
 *     <li>Start- and end date of season</li>
 *     <li>Prizes</li>
 *     <li>Leaderboard</li>
 *  </ul>
 */
public class SeasonFragment extends AbsTopLevelFragment implements ISeasonBannerFragment, IGameTypeListener {

    private static final String TAG = "LeaderBoardFrag";

    private LinearLayout view;
    private LinearLayout llRoot; // Container for the leaderboard entries
    private ArrayList<Season> seasons = new ArrayList<>();
    private int activeSeasonIdx = 0;
    /**
     * Set while rows are built to the row whose user name equals the signed-in user's name; when
     * several rows match, the last one wins.
     */
    private LeaderboardUserView personalLeaderboardUserView;
    private JSONObject seasonObject; // Cached season response; when set, the leaderboard is shown without fetching it again
    private NestedScrollView scrollView;
    private TextView tvHeader;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Runs before the static variables check, so the application holds this fragment even when
        // the method returns early below.
        StarSenseApplication.getInstance().setLeaderboard(this);

        // Inflate the layout for this fragment
        view = (LinearLayout) inflater.inflate(R.layout.fragment_season, container, false);

        tvHeader = view.findViewById(R.id.top_navigation_banner_season_tv);

        // Without the application's static variables the bare layout is returned: no data is
        // loaded, the prizes button gets no listener and no game type listener is registered.
        if (!StarSenseApplication.getInstance().hasStaticVariables()) return view;
        Log.d(TAG, "Created Leaderboard Fragment");

        // Fetch leaderboard data
        llRoot = view.findViewById(R.id.season_leaderboard_container); // Container for the leaderboard entries
        // llRoot must be assigned first, because with a cached response refresh runs right away
        // and initializeLeaderBoard adds rows to llRoot.
        initLeaderboardUsers(); // Fetch and display leaderboard data

        Button btnPrizes = view.findViewById(R.id.season_banner_button_view_prizes);
        Utility.applyKerning(btnPrizes, Utility.KERNING_1);
        btnPrizes.setTypeface(StarSenseApplication.getInstance().getTypeface(ETypeFace.Roboto_Bold));
        Utility.applyRippleEffect(getActivity(), btnPrizes, ERippleType.Button, EPosition.Back);
        btnPrizes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the season list as last filled by refresh; before a season came there is none.
                if (activeSeasonIdx < seasons.size())
                    showPrizesDialog(seasons.get(activeSeasonIdx));
            }
        });

        TextView tvNoData = view.findViewById(R.id.season_fragment_tv_no_data);
        tvNoData.setTypeface(StarSenseApplication.getInstance().getTypeface(ETypeFace.Roboto_Bold));

        // dispose removes this registration; until then the application keeps a reference to this
        // fragment.
        StarSenseApplication.getInstance().registerGameTypeListener(this);

        return view;
    }

    private void initLeaderboardUsers() {

        // A response given through setSeasonObject, or kept from an earlier refresh, skips the
        // network request.
        if (seasonObject == null) {
            Log.d(TAG, "Starting Get LeaderboardTask");
            AbsAPICallback callback = new AbsAPICallback() {
                @Override
                public void onResponse(JSONObject result) {
                    refresh(result);
                }
            };

            // The active game type is sent with the request, so the leaderboard belongs to the
            // game type selected when the fragment is created; the response reaches refresh
            // through the callback above.
            StarSenseTaskManager.getInstance().startGetSeasonTask(
                    callback,
                    0,
                    1000,
                    StarSenseApplication.getInstance().getActiveGameType());

        } else {
            Log.d(TAG, "Initializing Leaderboard with static value");
            refresh(seasonObject);
        }
    }

    /**
     * Rebuilds the banner and the leaderboard from a season response. It does nothing on a null
     * response or when the fragment has no context, as happens once it is detached from its
     * activity.
     */
    public void refresh(JSONObject responseObj) {
        if(responseObj==null) return;

        if (getContext() == null) {
            Log.d(TAG, "Context is null");
            return;
        }
        if (responseObj == null) {
            Log.d(TAG, "Result froms server is null");
            return;
        }

        // Cached before parsing, so a later initLeaderboardUsers reuses this response; a response
        // that fails to parse stays cached too.
        seasonObject = responseObj;
        try {
            // A missing or non-array "objects" key throws JSONException, which the catch at the
            // end only prints, leaving the banner and rows unchanged.
            JSONArray responseArray = responseObj.getJSONArray("objects");

            // Clear any old data
            seasons = new ArrayList<>();
            // Each array element becomes one Season, in the order the server sent them.
            for (int i = 0; i < responseArray.length(); i++) {
                Season season = new Season(responseArray.getJSONObject(i));
                seasons.add(season);
            }
            // activeSeasonIdx is never changed in this class, so this is the first season. A
            // response without one leaves the banner and leaderboard as they are.
            if (activeSeasonIdx >= seasons.size()) return;
            Season activeSeason = seasons.get(activeSeasonIdx);
            String seasonName = activeSeason.getName();


        // Builds start month, an en dash, end month, a space, then the year. The year comes only
        // from the end date, so a season that crosses a year boundary shows just the year it ends
        // in.
        String seasonDates =  Utility.getMonthString(activeSeason.getStart()) + "\u2013"+Utility.getMonthString(activeSeason.getEnd()) + " "+LocalDate.fromDateFields(activeSeason.getEnd()).getYear();

            TextView tvSeasonName = view.findViewById(R.id.season_banner_text_date1);
            tvSeasonName.setText(seasonName);
            tvSeasonName.setTypeface(StarSenseApplication.getInstance().getTypeface(ETypeFace.Roboto_Black));
            Utility.applyKerning(tvSeasonName,Utility.KERNING_1);

            TextView tvSeasonDates = view.findViewById(R.id.season_banner_text_date2);
            tvSeasonDates.setText(seasonDates);
            tvSeasonDates.setTypeface(StarSenseApplication.getInstance().getTypeface(ETypeFace.Roboto_Regular));
            Utility.applyKerning(tvSeasonDates,Utility.KERNING_1);

            // Initialize the leaderboard with the active season
            initializeLeaderBoard(activeSeason);

            // UI stuff
            tvHeader.setText(getString(R.string.leaderboard));
            tvHeader.setTypeface(StarSenseApplication.getInstance().getTypeface(ETypeFace.Roboto_Medium));
            // Full opacity after each refresh; the scroll listener below lowers it again once the
            // user scrolls.
            tvHeader.getBackground().setAlpha(255);
            ((MainActivity)getActivity()).applyGameTypeBranding(tvHeader);
            scrollView = view.findViewById(R.id.fragment_season_scrollview);
            // Header opacity follows scroll distance as scrollY divided by banner height, clamped
            // to 1 and scaled to 255. Example: a 400 px banner scrolled 100 px gives 0.25, so
            // alpha 63; scrolled 600 px it clamps to 255. A banner height of 0 makes the float
            // division infinite, which clamps to 255.
            scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
                @Override
                public void onScrollChanged() {
                    int bannerHeight= view.findViewById(R.id.fragment_season_season_banner).getHeight();
                    float y=scrollView.getScrollY();

                    // Keep the header as it is while not scrolled
                    if(y==0){
                        // At the very top the last alpha is kept rather than reset.
                        return;
                    }

                    float alpha=y/bannerHeight;
                    if(alpha>1){
                        alpha=1;
                    }

                    int val=(int)(alpha*255f);
                    tvHeader.getBackground().setAlpha(val);

                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Initializes the leaderboard with the given {@link Season}
     *
     * @param season - The season whose leaderboard should get initialized
     */
    private void initializeLeaderBoard(Season season) {
        // Copies the references only, so the rankings and positions set below change the same
        // objects that the Season returns.
        ArrayList<LeaderboardUser> leaderboardUsers = new ArrayList<>();

        for (LeaderboardUser user : season.getLeaderboardUsers()) {
            leaderboardUsers.add(user);
        }

        // An empty leaderboard shows the loading container again and removes any rows left from an
        // earlier refresh.
        if (leaderboardUsers.isEmpty()) {
            llRoot.findViewById(R.id.season_leaderboard_loading_container).setVisibility(View.VISIBLE);
            clearLeaderboard();
            return;
        }

        llRoot.findViewById(R.id.season_leaderboard_loading_container).setVisibility(View.GONE);

        clearLeaderboard();

        // Entries are ranked in the order the Season returns them, with no sorting here. Ties
        // (equal points and equal accuracy) share both rank and position. Rank counts distinct
        // results, while position is the list index of the first tied entry. Example: (10, 0.5),
        // (10, 0.5), (8, 0.4) get rank 1 and position 1, rank 1 and position 1, then rank 2 and
        // position 3.
        long ranking=1;
        long position=0;
        long lastPosition=1;
        long lastPoints=-1;
        double lastAccuracy=-1;
        for (int i = 0; i < leaderboardUsers.size(); i++) {

            position+=1;

            // lastPoints starts at -1, which marks the first entry.
            if(lastPoints==-1){
                // Rank and Position is 1
                leaderboardUsers.get(i).updateRanking(ranking);
                leaderboardUsers.get(i).updatePosition(lastPosition);
            }else if(leaderboardUsers.get(i).getPoints()==lastPoints &&
                    leaderboardUsers.get(i).getAccuracy()==lastAccuracy){
                // Points and Acurracy are equal --> Rank and position compared to before must be same
                leaderboardUsers.get(i).updateRanking(ranking);
                leaderboardUsers.get(i).updatePosition(lastPosition);
            }else{
                // Points and Accuracy are different --> Ranking advances, position is the place in the list
                ranking+=1;
                leaderboardUsers.get(i).updateRanking(ranking);
                leaderboardUsers.get(i).updatePosition(position);

                // Moves only when the result changes, so every entry in a run of ties keeps the
                // position of the first one.
                lastPosition=position;
            }

            // Each entry is compared only with the entry directly before it.
            lastPoints=leaderboardUsers.get(i).getPoints();
            lastAccuracy=leaderboardUsers.get(i).getAccuracy();

            final LeaderboardUserView userView = new LeaderboardUserView(leaderboardUsers.get(i), view.getContext());
            if (userView.getUser().getName().equals(User.getUsername())) {
                // This is the current user --> Save it separately
                personalLeaderboardUserView = userView;
            }

            View vRipple = userView.findViewById(R.id.tv_leaderboard_frame);
            Utility.applyRippleEffect(getActivity(), vRipple, ERippleType.Default, EPosition.Front);

            // Add on click listener in order to show user profile
            userView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The response goes to getUserProfileCallback, which opens the profile dialog.
                    StarSenseTaskManager.getInstance().startGetUserProfileTask(getUserProfileCallback, userView.getUser().getName());
                }
            });

            // Rows are appended after the loading container, which stays in llRoot.
            llRoot.addView(userView);
        }
    }

    /**
     * Walks from the last child down to the first, so removing one index never shifts a child that
     * has not been visited yet. Example: children [loading, A, B] remove index 2, then 1, and
     * leave only the loading container.
     */
    private void clearLeaderboard() {
        // Clear all previously added leaderboard users
        for (int i = llRoot.getChildCount() - 1; i >= 0; i--) {

            // Don't clear the loading icon
            View loadingView = llRoot.findViewById(R.id.season_leaderboard_loading_container);
            if(llRoot.getChildAt(i)==loadingView){
                continue;
            }

            llRoot.removeViewAt(i);
        }
    }

    @Override
    public NestedScrollView getScrollView() {
        // Null until onCreateView has inflated the layout.
        if(view==null){
            return null;
        }
        return view.findViewById(R.id.fragment_season_scrollview);
    }

    @Override
    public void setSeasonObject(JSONObject obj) {
        // Only caches the response; nothing is redrawn until initLeaderboardUsers runs, which
        // happens in onCreateView.
        this.seasonObject = obj;
    }

    /**
     * This {@link AbsAPICallback} is called after requesting specific user information.
     * After the response, the user profile of the given user gets shown as a
     * {@link android.app.Dialog}.
     */
    private AbsAPICallback getUserProfileCallback = new AbsAPICallback() {
        @Override
        public void onResponse(JSONObject responseObj) {
            // A null response, or one that arrives after the screen was left, shows no dialog.
            if (responseObj != null && getActivity() != null) {
                new UserProfileDialog(getActivity(), new UserProfile(responseObj)).show();
            }
        }
    };

    /**
     * Shows the {@link Prize} dialog
     */
    private void showPrizesDialog(Season season) {

        // custom dialog
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflated without a parent because the AlertDialog supplies the window it is shown in.
        final View dialogView = inflater.inflate(R.layout.dialog_prizes, null);

        TextView tvTitle = dialogView.findViewById(R.id.dialog_prizes_title);
        // The title starts without a border; the scroll listener below switches between a border
        // and a no-border drawable.
        tvTitle.setBackground(null);
        tvTitle.setText(season.getName());
        tvTitle.setTypeface(StarSenseApplication.getInstance().getTypeface(ETypeFace.Roboto_Bold));

        TextView tvPrizesText = dialogView.findViewById(R.id.dialog_prizes_prizesText);
        tvPrizesText.setTypeface(StarSenseApplication.getInstance().getTypeface(ETypeFace.Roboto_Bold));
        Utility.applyKerning(tvPrizesText,Utility.KERNING_2);

        TextView tvPrizeList = dialogView.findViewById(R.id.dialog_prizes_tvPrizeList);
        tvPrizeList.setTypeface(StarSenseApplication.getInstance().getTypeface(ETypeFace.Roboto_Regular));
        // Each prize name and a line break are appended to whatever text the view already holds.
        // Example: prizes A and B add "A\nB\n" after the layout's initial text.
        for (int i = 0; i<season.getPrizes().size(); i++) {
            Prize prize = season.getPrizes().get(i);
            tvPrizeList.setText(tvPrizeList.getText() + prize.getName()+"\n" );
        }

        TextView tvDetailTitle = dialogView.findViewById(R.id.dialog_prizes_tv_details_title);
        tvDetailTitle.setTypeface(StarSenseApplication.getInstance().getTypeface(ETypeFace.Roboto_Bold));
        Utility.applyKerning(tvDetailTitle,Utility.KERNING_2);


        TextView tvDetailText = dialogView.findViewById(R.id.dialog_prizes_tv_detailsText);
        tvDetailText.setTypeface(StarSenseApplication.getInstance().getTypeface(ETypeFace.Roboto_Regular));
        tvDetailText.setText(season.getDescription());

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());

        // Setting the custom dialog to the alert dialog builder
        dialogBuilder.setView(dialogView);
        final AlertDialog dialog = dialogBuilder.create();
        // Touches outside the dialog do not close it; the close button below cancels it.
        dialog.setCanceledOnTouchOutside(false);

        Button btnClose = dialogView.findViewById(R.id.dialog_prizes_button_close);

        btnClose.setTypeface(StarSenseApplication.getInstance().getTypeface(ETypeFace.Roboto_Medium));
        Utility.applyKerning(btnClose,Utility.KERNING_1);


        // Close button dismisses the dialog
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        // Show a border below the title once the content is scrolled far enough
        final ScrollView scrollView = dialogView.findViewById(R.id.dialog_prizes_scrollView);
        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                int y=scrollView.getScrollY();
                // Compares the scroll offset in pixels with the threshold dimension. Past it the
                // bordered background is used, otherwise the plain one. Padding is set again in
                // both branches because setBackground can replace a view's padding with the
                // drawable's own padding.
                if(y>getResources().getDimension(R.dimen.prizes_min_scroll_height_for_show_line)){
                    tvTitle.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.starsense_listview_bottom_border_background));
                    tvTitle.setPadding((int) getResources().getDimension(R.dimen.dimen_24),0,0,(int) getResources().getDimension(R.dimen.dimen_2));

                }else{
                    tvTitle.setBackground(ContextCompat.getDrawable(getActivity(),R.drawable.starsense_listview_bottom_border_background_off));
                    tvTitle.setPadding((int) getResources().getDimension(R.dimen.dimen_24),0,0,(int) getResources().getDimension(R.dimen.dimen_2));

                }
            }
        });

        // Showing the alert dialog
        dialog.show();
    }

    /**
     * Expects values from 0 (transparent) to 255 (opaque). Calls before the header exists, or
     * while it has no background, are ignored.
     */
    public void setAppBarAlpha(int val){
        if(tvHeader!=null && tvHeader.getBackground()!=null){
            tvHeader.getBackground().setAlpha(val);
        }
    }

    /**
     * Reapplies the branding to the header; the activity must be a MainActivity for the cast to
     * work.
     */
    @Override
    public void gameModeChanged(EGameType gameType) {
        ((MainActivity)getActivity()).applyGameTypeBranding(tvHeader);
    }

    /**
     * Undoes the registration made in onCreateView; without this call the application keeps
     * notifying this fragment of game type changes.
     */
    public void dispose(){
        StarSenseApplication.getInstance().removeGameTypeListener(this);
    }
}
