/*
 * Shows a tournament's leaderboard. On view creation it requests the leaderboard for the
 * tournament id passed in the arguments. The reply callback parses the JSON into LeaderboardUser
 * entries, sorts them, assigns rankings and positions, and adds one LeaderboardUserView per entry
 * to the root layout. Tapping an entry requests that user's profile, and a second callback shows
 * it in a dialog. The entry whose name matches the signed-in username is remembered so that
 * scrollToUsername and isPersonalLeaderboardViewShown can find it in the scroll view; both need
 * onCreateView and the leaderboard reply to have happened first.
 */
package at.jalbelix.scbracket.tournament.overview.navigation.fragments.leaderboard;

import android.animation.ObjectAnimator;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;

import at.jalbelix.scbracket.R;
import at.jalbelix.scbracket.StarSenseApplication;
import at.jalbelix.scbracket.datamodel.UserProfile;
import at.jalbelix.scbracket.layout.ETypeFace;
import at.jalbelix.scbracket.navigation.fragments.season.LeaderboardUser;
import at.jalbelix.scbracket.navigation.fragments.season.LeaderboardUserComparator;
import at.jalbelix.scbracket.task.AbsAPICallback;
import at.jalbelix.scbracket.user.User;
import at.jalbelix.scbracket.util.EPosition;
import at.jalbelix.scbracket.util.ERippleType;
import at.jalbelix.scbracket.util.StarSenseTaskManager;
import at.jalbelix.scbracket.util.Utility;
import at.jalbelix.scbracket.view.compoundview.dialogs.UserProfileDialog;
import at.jalbelix.scbracket.view.compoundview.leaderboard.LeaderboardUserView;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TournamentLeaderboardFragment extends Fragment {
    private static final String TAG = "Tourn_LdrBrd";

    private LinearLayout llRoot;
    /**
     * The current user's entry; null until the leaderboard arrives, or when the user is not on it.
     */
    private LeaderboardUserView personalLeaderboardUserView;
    /**
     * Root layout inflated in onCreateView; the callback and getScrollView look views up through
     * it, and it is null before creation.
     */
    private LinearLayout view;

    /**
     * Read from the arguments, falling back to -1 when the argument is absent.
     */
    private long idTournament;

    public static TournamentLeaderboardFragment newInstance(long idTournament) {

        TournamentLeaderboardFragment fragment = new TournamentLeaderboardFragment();
        Bundle args = new Bundle();
        args.putLong("idTournament", idTournament);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = (LinearLayout) inflater.inflate(R.layout.fragment_tournament_leaderboard, container, false);

        // Without the application's static variables the bare layout is returned and no download
        // starts, so llRoot and idTournament stay unset.
        if (!StarSenseApplication.getInstance().hasStaticVariables()){
            return view;
        }

        this.idTournament = this.getArguments().getLong("idTournament", -1);

        Log.d(TAG, "Created Leaderboard Fragment");

        llRoot = view.findViewById(R.id.ll_leaderboard_root);


        // Download the leaderboard of this tournament
        StarSenseTaskManager.getInstance().startGetLeaderboardForTournamentTask(getLeaderboardCallback, 0, 200, idTournament);


        // APPLY FONT Kerning + Typeface
        Utility.applyKerning(view.findViewById(R.id.overview_leaderboard_loading_text), Utility.KERNING_1);
        ((TextView) view.findViewById(R.id.overview_leaderboard_loading_text)).setTypeface(StarSenseApplication.getInstance().getTypeface(ETypeFace.Roboto_Bold));

        return view;
    }

    private AbsAPICallback getLeaderboardCallback = new AbsAPICallback() {
        @Override
        public void onResponse(JSONObject jsonObject) {
            getLeaderboard(jsonObject);
        }
    };

    /**
     * Runs on each leaderboard reply and ignores it when the fragment has no context or the reply
     * is null.
     */
    private void getLeaderboard(JSONObject jsonObject) {
        if(getContext() == null || jsonObject == null){
            Log.d(TAG, "Result from server was null");
            return;
        }


        // Get Leaderboard
        ArrayList<LeaderboardUser> leaderboard = new ArrayList<>();

        // A JSONException stops parsing at the bad entry, but entries read before it are still
        // ranked and shown.
        try {
            JSONArray objects = jsonObject.getJSONArray("objects");
            for (int i = 0; i < objects.length(); ++i) {
                String name = objects.getJSONObject(i).getString("name");
                double accuracy = objects.getJSONObject(i).getDouble("accuracy");
                int points = objects.getJSONObject(i).getInt("points");


                leaderboard.add(new LeaderboardUser(name, -1, -1, points, accuracy));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }



        // Hide the loading indicator once results exist
        if (!leaderboard.isEmpty()){
            view.findViewById(R.id.overview_leaderboard_loading_container).setVisibility(View.GONE);
        }


        // Ranking calculations
        LeaderboardUserComparator comp = new LeaderboardUserComparator();
        Collections.sort(leaderboard, comp);

        // Ranks are assigned in sorted order. ranking is a dense rank that grows by one per
        // distinct (points, accuracy) pair, while position skips over ties. For example, (10,
        // 0.5), (10, 0.5), (8, 0.4) get rankings 1, 1, 2 and positions 1, 1, 3.
        long lastPoint = -1;
        double lastPercentage = -1;
        long position = 0, lastPosition = 1, ranking = 1;


        for (int i = 0; i < leaderboard.size(); i++) {
            position++;
            // lastPoint is still -1 only for the first entry, which gets ranking 1 and position 1.
            if(lastPoint == -1){
                leaderboard.get(i).updateRanking(ranking);
                leaderboard.get(i).updatePosition(lastPosition);
            } else if(leaderboard.get(i).getPoints() == lastPoint && leaderboard.get(i).getAccuracy() == lastPercentage){
                leaderboard.get(i).updateRanking(ranking);
                leaderboard.get(i).updatePosition(lastPosition);
            } else {
                ranking++;
                leaderboard.get(i).updateRanking(ranking);
                leaderboard.get(i).updatePosition(position);
                lastPosition = position;
            }


            lastPoint = leaderboard.get(i).getPoints();
            lastPercentage = leaderboard.get(i).getAccuracy();


            // Add User to GUI
            final LeaderboardUserView user = new LeaderboardUserView(leaderboard.get(i), view.getContext());
            // If several entries carry the current username, the last one is kept.
            if (user.getUser().getName().equals(User.getUsername()))
                personalLeaderboardUserView = user;

            // APPLY RIPPLE EFFECT
            Utility.applyRippleEffect(getActivity(), user.findViewById(R.id.tv_leaderboard_frame), ERippleType.Default, EPosition.Front);
            // Each tap starts a new profile request, and getUserProfileCallback opens the dialog
            // when the reply comes.
            user.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StarSenseTaskManager.getInstance().startGetUserProfileTask(getUserProfileCallback, user.getUser().getName());
                }
            });

            llRoot.addView(user);
        }
    }

    private AbsAPICallback getUserProfileCallback = new AbsAPICallback() {
        @Override
        public void onResponse(JSONObject jsonObject) {
            // The screen may have been left before the profile came.
            if(jsonObject == null || getActivity() == null)
                return;

            new UserProfileDialog(getActivity(), new UserProfile(jsonObject)).show();
        }
    };

    public NestedScrollView getScrollView(){
        if(view == null)
            return null;

        return view.findViewById(R.id.fragment_leaderboard_scrollview);
    }

    /**
     * Animates scrollY to the entry's top over 1000 ms. It does nothing when the user has no entry
     * or the entry is already at least partly visible.
     */
    public void scrollToUsername() {
        if (personalLeaderboardUserView == null || isPersonalLeaderboardViewShown())
            return;

        ObjectAnimator.ofInt(getScrollView(), "scrollY", personalLeaderboardUserView.getTop()).setDuration(1000).start();
    }


    /**
     * Takes the scroll view's hit rectangle and asks getLocalVisibleRect, which is true when any
     * part of the entry is visible. It needs the view to exist, since getScrollView returns null
     * before onCreateView.
     */
    public boolean isPersonalLeaderboardViewShown() {
        if (personalLeaderboardUserView == null)
            return false;
        Rect scrollBounds = new Rect();
        getScrollView().getHitRect(scrollBounds);
        return personalLeaderboardUserView.getLocalVisibleRect(scrollBounds);
    }

}
