/*
 * Shows one tournament as two swipeable pages, an overview and a leaderboard, under a custom
 * toolbar with the tournament name, active stage label, a time-left text and a brackets button.
 * onCreate builds the tabs and the ViewPager and links them both ways: tab taps move the pager,
 * and pager swipes move the tab indicator. onResume fills the toolbar and images only when the
 * application cache holds the tournament for the id passed in the intent. It also starts a
 * repeating timer that refreshes the status text and the overview page's live button until
 * onDestroy cancels it. A contest callback parses a server result into the contest field, and a
 * dialog can list a contest's prizes and description.
 */
package at.jalbelix.scbracket.tournament.overview.navigation;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NavUtils;
import androidx.viewpager.widget.ViewPager;

import at.jalbelix.scbracket.R;
import at.jalbelix.scbracket.StarSenseApplication;
import at.jalbelix.scbracket.activity.AbsGuardedActivity;
import at.jalbelix.scbracket.datamodel.Contest;
import at.jalbelix.scbracket.datamodel.Prize;
import at.jalbelix.scbracket.http.HttpUtility;
import at.jalbelix.scbracket.layout.ETypeFace;
import at.jalbelix.scbracket.navigation.OverviewPageTransformer;
import at.jalbelix.scbracket.task.AbsAPICallback;
import at.jalbelix.scbracket.tournament.main.navigation.TournamentMainActivity;
import at.jalbelix.scbracket.tournament.overview.navigation.fragments.leaderboard.TournamentLeaderboardFragment;
import at.jalbelix.scbracket.tournament.overview.navigation.fragments.overview.TournamentOverviewFragment;
import at.jalbelix.scbracket.util.EPosition;
import at.jalbelix.scbracket.util.ERippleType;
import at.jalbelix.scbracket.util.Utility;

import com.google.android.material.tabs.TabLayout;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OverviewMainActivity extends AbsGuardedActivity {

    /**
     * Assigned only in setupActionBar, so initPicassoImages and the timer's tick depend on
     * setupActionBar having run first in onResume.
     */
    private Toolbar toolbar;
    private TabLayout tabLayout;
    private TabLayout.Tab tabOverview;
    private TabLayout.Tab tabLeaderboard;
    private ViewPager viewPager;
    private TabLayout.TabLayoutOnPageChangeListener tabLayoutOnPageChangeListener;
    /**
     * Built with the tab count and tournament id; later code casts getItem(0) to the overview
     * fragment and getItem(1) to the leaderboard fragment, so page order must match tab order.
     */
    private FragmentPagerAdapter adapter;

    //Timer that periodically refreshes the tournament state text
    private CountDownTimer timerLockCountdown;

    /**
     * Written only by getContestResult, and only when the server returns at least one contest.
     */
    private Contest contest;
    /**
     * Key for every getTournament lookup in the application cache; -1 when the starting intent
     * carries no id.
     */
    private long idTournament;

    private static final String TAG = "MainOverviewAct";

    /**
     * Written by onPageSelected and read in onPageScrollStateChanged to tell whether a settle
     * began from the first page.
     */
    private int lastSelectedPosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        Log.d(TAG, "Created Overview MainActivity");

        // A missing extra yields -1, which onResume's cache check then catches.
        idTournament = getIntent().getLongExtra("idTournament", -1);

        setContentView(R.layout.activity_main_overview);

        //Find the TabLayout by its Id
        tabLayout = findViewById(R.id.tab_layout);

        // The overview tab is added first, making it position 0 to match the adapter's first page.
        tabOverview = tabLayout.newTab().setText(getString(R.string.overview).toUpperCase());
        tabLayout.addTab(tabOverview);

        tabLeaderboard = tabLayout.newTab().setText(getText(R.string.leaderboard).toString().toUpperCase());
        tabLayout.addTab(tabLeaderboard);

        // Must run after both tabs exist, because it indexes the tab strip's children 0 and 1
        // directly.
        finalizeTabs();


        viewPager = findViewById(R.id.pager);

        // Set the Adapter for the ViewPager , which holds the Fragments
        // set in Adapter class
        adapter = new FragmentPagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount(), idTournament);
        viewPager.setAdapter(adapter);

        //Set the number of pages that should be retained to either side of the current page in the view hierarchy in an idle state
        viewPager.setOffscreenPageLimit(10);
        viewPager.setPageTransformer(false, new OverviewPageTransformer());

        //Set a TabLayoutOnPageChangeListener to listen for changes
        tabLayoutOnPageChangeListener = new TabLayout.TabLayoutOnPageChangeListener(tabLayout);
        // Kept in a field so onDestroy can detach exactly this listener.
        viewPager.addOnPageChangeListener(tabLayoutOnPageChangeListener);

        /* Get the tab strip from the TabLayout, then the childs inside it, and apply the typeface to their text views*/
        ViewGroup tabsContainer = (ViewGroup) tabLayout.getChildAt(0);
        int tabsCount = tabsContainer.getChildCount();
        for (int i = 0; i < tabsCount; i++) {
            ViewGroup tabViewContainer = (ViewGroup) tabsContainer.getChildAt(i);
            final int tabViewChildCount = tabViewContainer.getChildCount();
            for (int j = 0; j < tabViewChildCount; j++) {
                View tabViewChild = tabViewContainer.getChildAt(j);
                if (tabViewChild instanceof TextView) {
                    ((TextView) tabViewChild).setTypeface(((StarSenseApplication) getApplication()).getTypeface(ETypeFace.Roboto_Medium), Typeface.NORMAL);
                    ((TextView) tabViewChild).setAllCaps(false);
                    Utility.applyKerning((TextView) tabViewChild, Utility.KERNING_1);
                    ((TextView) tabViewChild).setTextColor(getResources().getColorStateList(R.color.overview_tab_color_selector));
                }
            }
        }

        // A second listener, separate from the tab sync, that scrolls the leaderboard to the user
        // after a settle that began from page 0.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            // Set when a settle begins from page 0 and consumed on the next idle state, so each
            // such settle triggers at most one scroll.
            boolean settlingFlag = false;

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                lastSelectedPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                //Once a swipe that settled while the first page was selected comes to rest, scroll the leaderboard to the user
                if(state == ViewPager.SCROLL_STATE_IDLE && settlingFlag) {
                    settlingFlag = false;
                    ((TournamentLeaderboardFragment)adapter.getItem(1)).scrollToUsername();
                }
                // This check comes after the idle check, so one state change can never both set
                // and consume the flag. Example: with lastSelectedPosition 0, the state goes
                // SETTLING (flag set) and then IDLE (flag cleared, scrollToUsername called).
                if(state == ViewPager.SCROLL_STATE_SETTLING && lastSelectedPosition == 0) {
                    settlingFlag = true;
                }
            }

        });

        // Completes the two-way link: this handles taps on tabs, while the listener added above
        // handles swipes of the pager.
        setOnTabSelectedListener(tabLayout);

        Utility.setStatusBarTransparent(this);
    }

    /**
     * Needs toolbar to be set, which is why onResume calls it after setupActionBar. A failed
     * background load shows image_not_found, while the small toolbar image has no error drawable.
     */
    private void initPicassoImages(){
        ImageView tournamentBackground = findViewById(R.id.tournament_main_overview_imageView_background);
        Picasso.with(this).load(HttpUtility.SERVER_RESOURCES_IMAGES +  StarSenseApplication.getInstance().getTournament(idTournament).getImage())
                .error(R.drawable.image_not_found)
                .into(tournamentBackground);
        // Enlarges the background 1.5 times around its center, the default pivot, so it overflows
        // its bounds on every side.
        tournamentBackground.setScaleX(1.5f);
        tournamentBackground.setScaleY(1.5f);

        //Load current tournament image into action bar
        ImageView tournamentImage = toolbar.findViewById(R.id.custom_actionbar_image_small);
        Picasso.with(this).load(HttpUtility.SERVER_RESOURCES_IMAGES + StarSenseApplication.getInstance().getTournament(idTournament).getImageSmall()).into(tournamentImage);
        tournamentImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    private void refreshIcons(TabLayout.Tab tab){
    }

    /**
     * Makes each tab view wrap its own content with no padding instead of taking its default
     * width. The casts assume the tab strip and each tab view are LinearLayouts.
     */
    private void finalizeTabs(){
        List<TabLayout.Tab> tabs = new ArrayList<>();
        tabs.add(tabOverview);
        tabs.add(tabLeaderboard);

        for (int i = 0; i < tabs.size(); i++) {
            LinearLayout tabContainer = (LinearLayout) tabLayout.getChildAt(0);
            LinearLayout customChildLayout = (LinearLayout) tabContainer.getChildAt(i);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) customChildLayout.getLayoutParams();

            layoutParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
            customChildLayout.setLayoutParams(layoutParams);
            customChildLayout.setPadding(0, 0, 0, 0);
        }
    }

    private void setOnTabSelectedListener(TabLayout tabLayout){
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Moving the pager here in turn fires the page-change listeners, including the one
                // that sets lastSelectedPosition.
                viewPager.setCurrentItem(tab.getPosition());
                refreshIcons(tab);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                refreshIcons(tab);
            }
        });
    }

    @Override
    protected void onResume() {
        // When the tournament is missing, toolbar stays unset and no timer starts.
        super.onResume();
        // A tournament that is no longer cached leaves the screen as it is.
        if (StarSenseApplication.getInstance().getTournament(idTournament) == null)
            return;

        // Runs on every resume, so the toolbar views are rebound and the timer is restarted each
        // time.
        setupActionBar();
        initPicassoImages();
    }

    private void setupActionBar(){
        //Initialize Action Bar
        toolbar = findViewById(R.id.toolbar);
        toolbar.setContentInsetsAbsolute(0,0);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        //Set the title to the action bar
        TextView actionBarTitle = toolbar.findViewById(R.id.custom_actionbar_textview_title);
        // The title string is built from the tournament name and the regular typeface by a helper.
        actionBarTitle.setText(Utility.getActionBarTitleString(StarSenseApplication.getInstance().getTournament(idTournament).getName(), StarSenseApplication.getInstance().getTypeface(ETypeFace.Roboto_Regular)));

        //Initialize back button
        ImageView backButton = toolbar.findViewById(R.id.custom_actionbar_image_back);
        Utility.applyRippleEffect(this, backButton, ERippleType.Default, EPosition.Back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnToPrevious();
            }
        });

        TextView tournamentStatusName = toolbar.findViewById(R.id.tournament_main_overview_tv_tournamentStatusText);
        tournamentStatusName.setTypeface(StarSenseApplication.getInstance().getTypeface(ETypeFace.Roboto_Bold));

        TextView tournamentStatusTimeLeft = toolbar.findViewById(R.id.tournament_main_overview_tv_tournamentStatusTimeLeft);
        tournamentStatusTimeLeft.setTypeface(StarSenseApplication.getInstance().getTypeface(ETypeFace.Roboto_Bold));

        // Shows the tournament's active stage label in upper case, next to the time-left text that
        // the timer keeps refreshing.
        tournamentStatusName.setText(StarSenseApplication.getInstance().getTournament(idTournament).getActiveStageLabel().toUpperCase());
        tournamentStatusTimeLeft.setText(Utility.getTournamentStateString(this, idTournament, true));

        Utility.applyKerning(tournamentStatusName, Utility.KERNING_1);
        Utility.applyKerning(tournamentStatusTimeLeft, Utility.KERNING_1);

        // Started only from here, so no timer runs until a cached tournament has been found.
        startTimerCountdown();

        Button bracketsButton = toolbar.findViewById(R.id.tournament_main_overview_button_brackets);
        bracketsButton.setTypeface(StarSenseApplication.getInstance().getTypeface(ETypeFace.Roboto_Bold));
        Utility.applyKerning(bracketsButton, Utility.KERNING_0);

        bracketsButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Opens the bracket screen for this tournament on the winner bracket, with pick
                // mode taken from the application-wide setting.
                Intent intent = new Intent(OverviewMainActivity.this, TournamentMainActivity.class);
                intent.putExtra("idTournament", idTournament);
                intent.putExtra("isWinnerBracket", true);
                intent.putExtra("isPickMode", StarSenseApplication.getInstance().isGlobalPickmode());

                v.getContext().startActivity(intent);
            }
        });

        Utility.applyRippleEffect(this, bracketsButton, ERippleType.Button, EPosition.Back);
    }

    /**
     * Cancelling any earlier timer first keeps repeated onResume calls from stacking timers that
     * would all update the same views.
     */
    private void startTimerCountdown(){
        if(timerLockCountdown != null)
            timerLockCountdown.cancel();

        // Runs for 100000 ms with a tick every 1000 ms, about 100 ticks, and then restarts itself
        // in onFinish, so it repeats until onDestroy cancels it.
        timerLockCountdown = new CountDownTimer(100000, 1000) {

            // Each tick recomputes the same state string that setupActionBar showed and asks the
            // overview page to update its live button.
            public void onTick(long millisUntilFinished) {
                ((TextView) toolbar.findViewById(R.id.tournament_main_overview_tv_tournamentStatusTimeLeft)).setText(Utility.getTournamentStateString(OverviewMainActivity.this, idTournament, true));
                ((TournamentOverviewFragment)adapter.getItem(0)).updateLiveButtonState();
            }

            public void onFinish() {
                this.start();
            }
        }.start();
    }

    //Callback method that handles the result of getting a contest from the server
    private void getContestResult(JSONObject result){
        if(result == null)
            return;

        if(!HttpUtility.isResultOK(result))
            return;

        try {
            JSONArray contestArray = result.getJSONArray("objects");
            JSONObject jsonObject;
            if(contestArray.length() > 0){
                jsonObject = contestArray.getJSONObject(0);
                contest = new Contest(jsonObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //Callback definition for getting contests
    private AbsAPICallback getContestTaskCallback = new AbsAPICallback() {
        @Override
        public void onResponse(JSONObject result) {
            getContestResult(result);
        }
    };

    /**
     * Goes to the parent activity declared for this screen. CLEAR_TOP with SINGLE_TOP brings an
     * existing parent instance forward and clears the activities above it, rather than creating a
     * new parent.
     */
    private void returnToPrevious() {
        Intent upIntent = NavUtils.getParentActivityIntent(this);
        upIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        NavUtils.navigateUpTo(this, upIntent);
    }

    @Override
    protected void onDestroy() {
        if(timerLockCountdown!= null) {
            timerLockCountdown.cancel();
            timerLockCountdown = null;
        }

        if(viewPager != null){
            viewPager.removeOnPageChangeListener(tabLayoutOnPageChangeListener);
            tabLayoutOnPageChangeListener = null;
            viewPager.removeAllViews();
        }
        viewPager = null;

        super.onDestroy();

    }

    //Show dialog with the contest prizes and details
    private void showPrizesDialog(Contest contest) {
        LayoutInflater inflater = this.getLayoutInflater();
        final View dialogView = inflater.inflate(R.layout.dialog_prizes, null);

        TextView dialogTitle = dialogView.findViewById(R.id.dialog_prizes_title);
        dialogTitle.setText(contest.getName());
        dialogTitle.setTypeface(StarSenseApplication.getInstance().getTypeface(ETypeFace.Roboto_Bold));

        TextView txtPrizes = dialogView.findViewById(R.id.dialog_prizes_prizesText);
        txtPrizes.setTypeface(StarSenseApplication.getInstance().getTypeface(ETypeFace.Roboto_Bold));
        Utility.applyKerning(txtPrizes, Utility.KERNING_2);
        TextView detailsTitle = dialogView.findViewById(R.id.dialog_prizes_tv_details_title);

        TextView prizes = dialogView.findViewById(R.id.dialog_prizes_tvPrizeList);
        prizes.setTypeface(StarSenseApplication.getInstance().getTypeface(ETypeFace.Roboto_Regular));

        for (int i = 0; i < contest.getPrizes().size(); i++){
            Prize prize = contest.getPrizes().get(i);
            prizes.setText(prizes.getText() + prize.getName() + "\n");
        }

        detailsTitle.setTypeface(StarSenseApplication.getInstance().getTypeface(ETypeFace.Roboto_Bold));
        Utility.applyKerning(detailsTitle, Utility.KERNING_2);
        TextView details = dialogView.findViewById(R.id.dialog_prizes_tv_detailsText);
        details.setTypeface(StarSenseApplication.getInstance().getTypeface(ETypeFace.Roboto_Regular));
        details.setText(contest.getDescription());


        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setView(dialogView);
        final AlertDialog dialog = dialogBuilder.create();
        dialog.setCanceledOnTouchOutside(false);

        Button buttonClose = dialogView.findViewById(R.id.dialog_prizes_button_close);
        buttonClose.setTypeface(StarSenseApplication.getInstance().getTypeface(ETypeFace.Roboto_Medium));
        Utility.applyKerning(buttonClose, Utility.KERNING_1);

        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        dialog.show();
    }
}
