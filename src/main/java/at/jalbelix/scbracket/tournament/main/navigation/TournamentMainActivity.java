/*
 * Shows one tournament as swipeable pages: one tab per group stage, then one per winner-bracket
 * stage, under a custom action bar whose status banner says whether the visible stage is closed
 * for picks, open with picks left, or open with all picks made. The tags written on the tabs in
 * onCreate are read back by isOpen and canPickMore to choose the group stage or the whole
 * tournament whose state applies. A baseline of those two flags is captured once per gesture, and
 * refresh redraws the banner only when the current page differs from it or when a tournament
 * change cleared initialized. The hold-to-show picks button turns the application-wide pick mode
 * for this tournament on while it is pressed and off on release.
 */
package at.jalbelix.scbracket.tournament.main.navigation;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.NavUtils;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import at.jalbelix.scbracket.R;
import at.jalbelix.scbracket.StarSenseApplication;
import at.jalbelix.scbracket.activity.AbsGuardedActivity;
import at.jalbelix.scbracket.datamodel.Bracket;
import at.jalbelix.scbracket.datamodel.Group;
import at.jalbelix.scbracket.datamodel.GroupStage;
import at.jalbelix.scbracket.datamodel.Tournament;
import at.jalbelix.scbracket.datamodel.enums.ETournamentMetaData;
import at.jalbelix.scbracket.layout.ETypeFace;
import at.jalbelix.scbracket.tournament.main.listener.ITournamentChangedListener;
import at.jalbelix.scbracket.tournament.main.navigation.fragments.TournamentStageFragmentPageAdapter;
import at.jalbelix.scbracket.util.EPosition;
import at.jalbelix.scbracket.util.ERippleType;
import at.jalbelix.scbracket.util.Utility;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Map;

/**
 * This Activity holds the different tournament-phases, visualized
 * by a tabbar and viewpager for swiping between pages.
 */
public class TournamentMainActivity extends AbsGuardedActivity implements ITournamentChangedListener, IPickModeListener {

    private static final String TAG = "MainActivity_A";

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ViewGroup content;

    /**
     * Set as soon as any tab is added; isOpen returns false without it because there is no tab
     * whose tag could be read.
     */
    private boolean hasTabs = false;

    private RelativeLayout rlLockedInfoContainer;
    private AlphaAnimation animHide;
    private TextView tvLockedInfo;
    private ImageView imageLockedIcon;
    private Button buttonShowUserpicks;
    /**
     * Banner colour read at the start of each refresh and used as the colour animation's start
     * value, so an interrupted fade continues from the colour on screen.
     */
    private int startingPageStatusBannerColor1;
    private int startingPageStatusBannerColor2;
    /**
     * Kept between refreshes so that a colour fade still running can be cancelled and its elapsed
     * time reused by the next one.
     */
    private ValueAnimator colorAnimation1;

    /**
     * The tab that was selected when the pager last became idle; onTabSelected compares against it
     * to detect a tap on the tab already shown.
     */
    private TabLayout.Tab currentTab;

    /**
     * Stays -1 when the launching intent carries no "idTournament" extra; every lookup through the
     * application goes by this id.
     */
    private long idTournament;
    private boolean isPickMode;
    /**
     * This and the next field are the baseline for refresh: the open and pick-more state of the
     * page a gesture started on.
     */
    private boolean isOpenStartingPage;
    private boolean canPickMoreStartingPage;
    //Is true when the statusbanner was refreshed, is set to false on first "changed"-event!
    private boolean initialized;

    /**
     * True while the pager rests; the first baseline capture after idle clears it, so later
     * callbacks in the same gesture keep the baseline from the starting page.
     */
    private boolean wasInIdleState = true;
    private boolean tabReselected;

    private static final long ANIMATION_COLOR_CHANGE_TIME = 200L;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent i = getIntent();
        idTournament = i.getLongExtra("idTournament", -1L);

        setContentView(R.layout.activity_tournament_main);
        tabLayout = findViewById(R.id.tournament_main_tab_layout);

        // The tournament must already be held by the application under this id, because its name
        // and stages are read immediately.
        Tournament t = StarSenseApplication.getInstance().getTournament(idTournament);
        String title = t.getName();
        Typeface titleFace = StarSenseApplication.getInstance().getTypeface(ETypeFace.Roboto_Regular);
        CharSequence spannable = Utility.getActionBarTitleString(title, titleFace);
        setTitle(spannable);

        // Both registrations are undone in onDestroy with the same id and listener.
        StarSenseApplication.getInstance().addTournamentChangedListener(idTournament, this);
        StarSenseApplication.getInstance().addPickModeListener(idTournament, this);
        isPickMode = t.isPickmode();

        for (GroupStage gs : t.getGroupStages()) {
            String groupTabTitle = gs.getLabel();
            // A group stage with an empty label gets a numbered title, for example stage 2 becomes
            // "Group Stage 2".
            if (groupTabTitle.isEmpty()) {
                groupTabTitle = "Group Stage " + gs.getStage();
            }
            TabLayout.Tab groupTab = tabLayout
                    .newTab()
                    .setText(groupTabTitle);
            // isOpen and canPickMore map tag "GroupN" to list index N-1, so stage numbers are
            // expected to start at 1 and follow the order of getGroupStages; "Group3" reads index
            // 2.
            groupTab.setTag("Group" + gs.getStage());
            tabLayout.addTab(groupTab);
            hasTabs = true;
        }
        boolean first = true;
        // Bracket tabs are added after every group tab, so positions 0 to groupStages-1 are always
        // group pages and the rest are bracket pages.
        for (Map.Entry<Integer, ArrayList<Bracket>> entry : t.getWinnerBracketsByStage().entrySet())
        {
            // Each stage's title comes from the round size of its first bracket, so every list in
            // the map needs at least one entry.
            String bracketTabTitle = Utility.getNameForRound(entry.getValue().get(0).getRoundof());
            TabLayout.Tab bracketTab = tabLayout
                    .newTab()
                    .setText(bracketTabTitle);
            tabLayout.addTab(bracketTab);
            // Neither bracket tag matches a "GroupN" check, so every bracket tab uses the
            // tournament-wide pick state.
            bracketTab.setTag(first ? "Tournament_1" : "Tournament");
            first = false;
            hasTabs = true;
        }

        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);

        // Initializing ViewPager
        viewPager = findViewById(R.id.tournament_main_pager);

        // Creating TabPagerAdapter adapter
        TournamentStageFragmentPageAdapter pagerAdapter = new TournamentStageFragmentPageAdapter(getSupportFragmentManager(), tabLayout.getTabCount(), t);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setPageMargin(0); //no separator space between pages!
        // Keeps up to 10 pages on each side of the current one, so a tournament with at most 11
        // tabs never has a page torn down while swiping.
        viewPager.setOffscreenPageLimit(10);

        viewPager.setPageTransformer(false, new TournamentMainPageTransformer(TournamentMainActivity.this));

        // Extending the TabLayout listener and calling super keeps the tab indicator and selection
        // following the swipe.
        final TabLayout.TabLayoutOnPageChangeListener listener = new TabLayout.TabLayoutOnPageChangeListener(tabLayout) {
            @Override
            public void onPageScrollStateChanged(final int state) {
                super.onPageScrollStateChanged(state);


                // Settling means the finger has been lifted and the pager is moving to its target,
                // so the baseline is taken from the tab selected at that moment.
                if (state == ViewPager.SCROLL_STATE_SETTLING) {
                    isOpenStartingPage = isOpen();
                    canPickMoreStartingPage = canPickMore();
                }
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    currentTab = tabLayout.getTabAt(tabLayout.getSelectedTabPosition());
                    wasInIdleState = true;
                    // The button depends on the tab position and pick mode, so it is re-evaluated
                    // whenever the pager comes to rest.
                    updateShowPicksButton();
                }

            }

        };
        viewPager.addOnPageChangeListener(listener);

        // Runs after the tabs exist because the button's first visibility check reads the selected
        // tab position.
        initButtonShowUserPicks();

        // Styles only the tab views present now, which is why it follows the loops that add every
        // tab.
        setTypefaces(ETypeFace.Roboto_Medium, tabLayout);
        setOnTabSelectedListener(tabLayout);

        // Must run before any refresh, since refresh draws into the banner views looked up here;
        // onStart's refresh comes after onCreate, so this holds.
        setupActionBar();


        // Initial baseline from the first selected tab, for gestures started before any idle
        // callback.
        isOpenStartingPage = isOpen();
        canPickMoreStartingPage = canPickMore();

        startingPageStatusBannerColor1 = ContextCompat.getColor(this, R.color.starsense_color_greenish_two);
        startingPageStatusBannerColor2 = ContextCompat.getColor(this, R.color.starsense_color_greenish_two);
    }

    private void setTypefaces(ETypeFace typeface, TabLayout tabLayout) {
        // The TabLayout's first child holds one view per tab; each TextView inside those gets the
        // font, all-caps and colour selector.
        ViewGroup vg = (ViewGroup) tabLayout.getChildAt(0);
        int tabsCount = vg.getChildCount();
        for (int j = 0; j < tabsCount; j++) {
            ViewGroup vgTab = (ViewGroup) vg.getChildAt(j);
            int tabChildsCount = vgTab.getChildCount();
            for (int i = 0; i < tabChildsCount; i++) {
                View tabViewChild = vgTab.getChildAt(i);
                if (tabViewChild instanceof TextView) {
                    ((TextView)tabViewChild).setTypeface(((StarSenseApplication)getApplication()).getTypeface(ETypeFace.Roboto_Medium), Typeface.NORMAL);
                    ((TextView)tabViewChild).setAllCaps(true);
                    ((TextView)tabViewChild).setTextColor(getResources().getColorStateList(R.color.overview_tab_color_selector));
                }
            }
        }
    }



    private void initButtonShowUserPicks() {

        buttonShowUserpicks = findViewById(R.id.button_show_user_picks);
        buttonShowUserpicks.setTypeface(StarSenseApplication.getInstance().getTypeface(ETypeFace.Roboto_Bold));
        // The ripple is added to the button's background, and returning false from the touch
        // listener below keeps it showing.
        Utility.applyRippleEffect(this, buttonShowUserpicks, ERippleType.Button, EPosition.Back);

        buttonShowUserpicks.setText(R.string.button_tournament_main_activity_show_userpicks2);
        Utility.applyKerning(buttonShowUserpicks, Utility.KERNING_1);

        buttonShowUserpicks.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Pick mode is on only while the button is held down, and is switched off again on
                // release or when the gesture is cancelled. Returning false lets the button's own
                // touch handling, such as its ripple, still run.
                if(event.getAction() == MotionEvent.ACTION_DOWN){
                    StarSenseApplication.getInstance().setPickModeToggled(true);
                    StarSenseApplication.getInstance().setPickmode(idTournament, true);
                }
                if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
                    StarSenseApplication.getInstance().setPickModeToggled(false);
                    StarSenseApplication.getInstance().setPickmode(idTournament, false);
                }
                return false;
            }
        });

        updateShowPicksButton();

    }

    /**
     * Visible only when pick mode is off and the selected position is at least groupStages+1,
     * which is from the second bracket tab onward: with 2 group stages, positions 0 to 2 always
     * hide it and 3 and later can show it.
     */
    public void updateShowPicksButton() {
        Tournament t = StarSenseApplication.getInstance().getTournament(idTournament);
        if (tabLayout.getSelectedTabPosition() < (t.getGroupStages().size() + 1))
            buttonShowUserpicks.setVisibility(View.INVISIBLE);
        else if (!StarSenseApplication.getInstance().getTournament(idTournament).isPickmode())
            buttonShowUserpicks.setVisibility(View.VISIBLE);
        else
            buttonShowUserpicks.setVisibility(View.INVISIBLE);
    }

    private void setOnTabSelectedListener(TabLayout tabLayout) {

        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Selecting the tab already shown when the pager was last idle is flagged as a
                // reselection.
                if (tab.equals(currentTab))
                    tabReselected = true;
                // The banner is refreshed with animation before the pager is told to move, and the
                // selected position it reads already belongs to the new tab.
                refresh(true);
                viewPager.setCurrentItem(tab.getPosition());
            }
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // Runs after the newly chosen tab became selected, so the baseline is read from
                // the tab being left. wasInIdleState limits this to the first change after the
                // pager was idle.
                if (wasInIdleState) {
                    isOpenStartingPage = isOpen(tab.getPosition());
                    canPickMoreStartingPage = canPickMore(tab.getPosition());
                    wasInIdleState = false;
                }
                // Logs only when the tab being left is the one that was shown when the pager was
                // last idle.
                if (tab.equals(currentTab))
                Log.d(TAG, "Unselected Tab: " + tab.getTag());
            }
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                tabReselected = true;
            }

        });
    }

    @Override
    protected void onDestroy() {
        // Unregisters with the same id as onCreate so the application holds no reference to a
        // destroyed activity.
        StarSenseApplication.getInstance().removeTournamentChangedListener(idTournament, this);
        StarSenseApplication.getInstance().removePickModeListener(idTournament, this);
        if (viewPager != null)
            viewPager.removeAllViews();
        super.onDestroy();
    }


    /**
     * Refreshes the status banner.
     */
    @Override
    public void tournamentChanged(Tournament t, ArrayList<Bracket> bracket) {
        // Clearing initialized makes refresh skip its unchanged-state return, so the banner is
        // redrawn even when the page state matches the baseline.
        initialized = false;
        refresh(false);
    }

    /**
     * Refreshes the status banner.
     */
    @Override
    public void tournamentChanged(Tournament t, Group groupstage) {
        initialized = false;
        refresh(false);
    }

    @Override
    public void tournamentChanged(ETournamentMetaData metadata, Tournament t) {
        initialized = false;
        // Unlike the bracket and group changes, a metadata change redraws the banner with the fade
        // animation.
        refresh(true);
    }


    @Override
    public void pickmodeChanged(boolean isPickmode) {
        // Only stored; a pick mode change does not redraw the banner here.
        isPickMode = isPickmode;
    }


    @Override
    public void playerInformationChanged() {
        //ignore
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Pick mode is on only while the button is held, so becoming visible again always starts
        // with it off for this tournament.
        StarSenseApplication.getInstance().setPickModeToggled(false);
        StarSenseApplication.getInstance().setPickmode(idTournament, false);
        // The first call after onCreate has initialized false, so the banner is drawn directly
        // without animation.
        refresh(false);
    }

    private void setupActionBar() {

        LinearLayout actionbar = findViewById(R.id.custom_actionbar_linear_layout_lock_info);

        TextView title = actionbar.findViewById(R.id.custom_actionbar_textview_title);

        String s = StarSenseApplication.getInstance().getTournament(idTournament).getName();
        Typeface typeface = StarSenseApplication.getInstance().getTypeface(ETypeFace.Roboto_Regular);
        CharSequence spannable = Utility.getActionBarTitleString(s, typeface);
        title.setText(spannable);

        ImageView back = actionbar.findViewById(R.id.custom_actionbar_image_back);
        Utility.applyRippleEffect(this, back, ERippleType.Default, EPosition.Back);

        // These banner views are the ones refresh and startColorAnimation update.
        rlLockedInfoContainer = actionbar.findViewById(R.id.custom_actionbar_container_lock_info);
        tvLockedInfo = actionbar.findViewById(R.id.custom_actionbar_textview_lock_info);
        tvLockedInfo.setTypeface(StarSenseApplication.getInstance().getTypeface(ETypeFace.Roboto_Medium));
        Utility.applyKerning(tvLockedInfo, Utility.KERNING_1);

        imageLockedIcon = actionbar.findViewById(R.id.custom_actionbar_icon_lock_info);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnToPrevious();
            }
        });


        Utility.setStatusBarTransparent(this);

    }


    private void returnToPrevious() {

        // Depends on a parent activity being declared for this activity.
        Intent upIntent = NavUtils.getParentActivityIntent(this);

        // CLEAR_TOP with SINGLE_TOP brings an existing parent instance to the front and drops the
        // activities above it instead of creating a new parent.
        upIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        NavUtils.navigateUpTo(this, upIntent);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                returnToPrevious();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Check if the selected tab is open for picks
     *
     * @return true if ongoing
     */
    public boolean isOpen() {
        return isOpen(tabLayout.getSelectedTabPosition());
    }

    /**
     * Check if the tab at position is open for picks
     */
    private boolean isOpen(int position) {

        if (!hasTabs)
            return false;

        // Tags "Group1" to "Group10" read the group stage at index N-1; every other tag, including
        // both bracket tags, falls through to the tournament-wide isPickmode.
        if (tabLayout.getTabAt(position).getTag().equals("Group1"))
            return StarSenseApplication.getInstance().getTournament(idTournament).getGroupStages().get(0).isPickmode();
        else if (tabLayout.getTabAt(position).getTag().equals("Group2"))
            return StarSenseApplication.getInstance().getTournament(idTournament).getGroupStages().get(1).isPickmode();
        else if (tabLayout.getTabAt(position).getTag().equals("Group3"))
            return StarSenseApplication.getInstance().getTournament(idTournament).getGroupStages().get(2).isPickmode();
        else if (tabLayout.getTabAt(position).getTag().equals("Group4"))
            return StarSenseApplication.getInstance().getTournament(idTournament).getGroupStages().get(3).isPickmode();
        else if (tabLayout.getTabAt(position).getTag().equals("Group5"))
            return StarSenseApplication.getInstance().getTournament(idTournament).getGroupStages().get(4).isPickmode();
        else if (tabLayout.getTabAt(position).getTag().equals("Group6"))
            return StarSenseApplication.getInstance().getTournament(idTournament).getGroupStages().get(5).isPickmode();
        else if (tabLayout.getTabAt(position).getTag().equals("Group7"))
            return StarSenseApplication.getInstance().getTournament(idTournament).getGroupStages().get(6).isPickmode();
        else if (tabLayout.getTabAt(position).getTag().equals("Group8"))
            return StarSenseApplication.getInstance().getTournament(idTournament).getGroupStages().get(7).isPickmode();
        else if (tabLayout.getTabAt(position).getTag().equals("Group9"))
            return StarSenseApplication.getInstance().getTournament(idTournament).getGroupStages().get(8).isPickmode();
        else if (tabLayout.getTabAt(position).getTag().equals("Group10"))
            return StarSenseApplication.getInstance().getTournament(idTournament).getGroupStages().get(9).isPickmode();

        else return StarSenseApplication.getInstance().getTournament(idTournament).isPickmode();
    }

    /**
     * Check if there's still something to pick in this tab
     *
     * @return true if yes
     */
    private boolean canPickMore() {
        return canPickMore(tabLayout.getSelectedTabPosition());
    }

    private boolean canPickMore(int position) {

        // -1 is what getSelectedTabPosition returns when no tab is selected, which also covers a
        // tournament without tabs.
        if (position == -1)
            return false;

        // Same tag mapping as isOpen, but reading canPickMore of the matching group stage or of
        // the tournament.
        if (tabLayout.getTabAt(position).getTag().equals("Group1")) {
            boolean canPickMore = StarSenseApplication.getInstance().getTournament(idTournament).getGroupStages().get(0).canPickMore();
            System.out.println("PICK MORE: " + canPickMore);
            return canPickMore;
        }
        else if (tabLayout.getTabAt(position).getTag().equals("Group2"))
            return StarSenseApplication.getInstance().getTournament(idTournament).getGroupStages().get(1).canPickMore();
        else if (tabLayout.getTabAt(position).getTag().equals("Group3"))
            return StarSenseApplication.getInstance().getTournament(idTournament).getGroupStages().get(2).canPickMore();
        else if (tabLayout.getTabAt(position).getTag().equals("Group4"))
            return StarSenseApplication.getInstance().getTournament(idTournament).getGroupStages().get(3).canPickMore();
        else if (tabLayout.getTabAt(position).getTag().equals("Group5"))
            return StarSenseApplication.getInstance().getTournament(idTournament).getGroupStages().get(4).canPickMore();
        else if (tabLayout.getTabAt(position).getTag().equals("Group6"))
            return StarSenseApplication.getInstance().getTournament(idTournament).getGroupStages().get(5).canPickMore();
        else if (tabLayout.getTabAt(position).getTag().equals("Group7"))
            return StarSenseApplication.getInstance().getTournament(idTournament).getGroupStages().get(6).canPickMore();
        else if (tabLayout.getTabAt(position).getTag().equals("Group8"))
            return StarSenseApplication.getInstance().getTournament(idTournament).getGroupStages().get(7).canPickMore();
        else if (tabLayout.getTabAt(position).getTag().equals("Group9"))
            return StarSenseApplication.getInstance().getTournament(idTournament).getGroupStages().get(8).canPickMore();
        else if (tabLayout.getTabAt(position).getTag().equals("Group10"))
            return StarSenseApplication.getInstance().getTournament(idTournament).getGroupStages().get(9).canPickMore();

        else return StarSenseApplication.getInstance().getTournament(idTournament).canPickMore();
    }


    /**
     * Refreshes the status banner.
     */
    private void refresh(boolean animated) {

        // Assumes the banner background is a ColorDrawable, otherwise the cast throws
        // ClassCastException.
        startingPageStatusBannerColor1 = ((ColorDrawable) rlLockedInfoContainer.getBackground()).getColor();

        startingPageStatusBannerColor2 = startingPageStatusBannerColor1;

        // Example: swiping from a closed bracket tab (open false) to a group tab with picks left
        // gives open true against baseline false, so the banner fades to macaroni; swiping between
        // two closed tabs leaves both flags equal and returns early.
        boolean isOpenCurrentPage = isOpen();
        boolean canPickMoreCurrentPage = canPickMore();

        //If statuses are the same as in beginning of swipe, return
        if (initialized && isOpenCurrentPage == isOpenStartingPage && canPickMoreCurrentPage == canPickMoreStartingPage)
        {
            Log.i(TAG, "No lockbar status change needed!!");
            return;
        }
        //Was initialized - on a change, the animation should be played!
        initialized = true;



        //Three states-

        //  Tab is open and there's no more picks left to make
        //  Tab is open and there's more picks left to make
        //  Tab is closed
        if(isOpen()) {
            if (!canPickMore()) {
                Drawable allPicks = getResources().getDrawable(R.drawable.all_picks_made_indicator);
                // Without animation the text, kerning, icon and final colour are set at once.
                if (!animated) {
                    tvLockedInfo.setText(R.string.statusBannerText_AllPicksMade);
                    Utility.applyKerning(tvLockedInfo, Utility.KERNING_1);
                    imageLockedIcon.setImageDrawable(allPicks);
                    rlLockedInfoContainer.setBackgroundColor(ContextCompat.getColor(this, R.color.starsense_color_greenish_two));
                }
                else //We have to use the animation when swiping around, otherwise all colos go back to the one, before the swipe started
                startColorAnimation(startingPageStatusBannerColor1, ContextCompat.getColor(this, R.color.starsense_color_greenish_two),
                        startingPageStatusBannerColor2, ContextCompat.getColor(this, R.color.starsense_color_greenish_two_darker),
                        getResources().getString(R.string.statusBannerText_AllPicksMade), allPicks);
                // The target colours are recorded, though the next refresh first overwrites them
                // with the banner's current colour.
                startingPageStatusBannerColor1 = ContextCompat.getColor(this, R.color.starsense_color_greenish_two);
                startingPageStatusBannerColor2 = ContextCompat.getColor(this, R.color.starsense_color_greenish_two_darker);
            }
            else {
                Drawable picksRemaining = getResources().getDrawable(R.drawable.picks_remaining_indicator);
                if (!animated)
                {
                    tvLockedInfo.setText(R.string.statusBannerText_BracketsUnpicked);
                    Utility.applyKerning(tvLockedInfo, Utility.KERNING_1);
                    imageLockedIcon.setImageDrawable(picksRemaining);
                    rlLockedInfoContainer.setBackgroundColor(ContextCompat.getColor(this, R.color.starsense_color_macaroni_three));
                }
                else //We have to use the animation when swiping around, otherwise all colos go back to the one, before the swipe started
                    startColorAnimation(startingPageStatusBannerColor1, ContextCompat.getColor(this, R.color.starsense_color_macaroni_three),
                            startingPageStatusBannerColor2, ContextCompat.getColor(this, R.color.starsense_color_macaroni_three_darker),
                            getResources().getString(R.string.statusBannerText_BracketsUnpicked), picksRemaining);
                startingPageStatusBannerColor1 = ContextCompat.getColor(this, R.color.starsense_color_macaroni_three);
                startingPageStatusBannerColor2 = ContextCompat.getColor(this, R.color.starsense_color_macaroni_three_darker);
            }
        }
        else {
            Drawable closedTab = getResources().getDrawable(R.drawable.picking_locked_indicator);
            if (!animated)
            {
                tvLockedInfo.setText(R.string.statusBannerText_PickingClosed);
                Utility.applyKerning(tvLockedInfo, Utility.KERNING_1);
                imageLockedIcon.setImageDrawable(closedTab);
                rlLockedInfoContainer.setBackgroundColor(ContextCompat.getColor(this, R.color.starsense_color_warning_red));
            }
            else //We have to use the animation when swiping around, otherwise all colos go back to the one, before the swipe started
            startColorAnimation(startingPageStatusBannerColor1, ContextCompat.getColor(this, R.color.starsense_color_warning_red),
                    startingPageStatusBannerColor2, ContextCompat.getColor(this, R.color.starsense_color_warning_red_darker),
                    getResources().getString(R.string.statusBannerText_PickingClosed), closedTab);
            startingPageStatusBannerColor1 = ContextCompat.getColor(this, R.color.starsense_color_warning_red);
            startingPageStatusBannerColor2 = ContextCompat.getColor(this, R.color.starsense_color_warning_red_darker);
        }


    }



    private void startColorAnimation(final int startColor1, final int endColor1, final int startColor2, final int endColor2, final String text, final Drawable drawable) {

        // Stops any fade still on the container before new fades start on the label and icon.
        rlLockedInfoContainer.clearAnimation();
        // Fades fully out and, with REVERSE and one repeat, back in: two halves of 100 ms each for
        // the 200 ms total.
        animHide = new AlphaAnimation(1f, 0f);
        animHide.setRepeatMode(Animation.REVERSE);
        animHide.setRepeatCount(1);
        animHide.setDuration(ANIMATION_COLOR_CHANGE_TIME / 2);
        animHide.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                // The swap happens at the repeat point, when the label and icon are fully
                // transparent, so the old content never shows the new colour's meaning.
                tvLockedInfo.setText(text);
                Utility.applyKerning(tvLockedInfo, Utility.KERNING_1);
                imageLockedIcon.setImageDrawable(drawable);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }
        });

        // The same animation object drives both views, so label and icon fade and swap together.
        tvLockedInfo.startAnimation(animHide);
        imageLockedIcon.startAnimation(animHide);


        // A running color animation is replaced; the new one lasts as long as the old one had played
        long totalUpDownTime = ANIMATION_COLOR_CHANGE_TIME;
        if (colorAnimation1 != null) {
            // Example: a fade interrupted after 80 ms is cancelled and the new one runs for 80 ms
            // from the colour refresh just read off the banner; a play time of 0 keeps the default
            // 200 ms.
            long currentPlayTime = colorAnimation1.getCurrentPlayTime();
            colorAnimation1.cancel();
            if (currentPlayTime != 0)
                totalUpDownTime = currentPlayTime;
        }

        // ArgbEvaluator blends alpha, red, green and blue separately between the two colours, and
        // every frame is written as the container's background.
        colorAnimation1 = ValueAnimator.ofObject(new ArgbEvaluator(), startColor1, endColor1);
        colorAnimation1.setDuration(totalUpDownTime);
        colorAnimation1.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                rlLockedInfoContainer.setBackgroundColor((int) animator.getAnimatedValue());
            }

        });

        colorAnimation1.start();

    }

    public ViewGroup getContent() {
        return content;
    }

    public void updateTransformPagePosition(View view, float positionOffset) {
        // Only the first call after the pager was idle records the baseline from the selected tab;
        // later calls in the same gesture change nothing.
        if (wasInIdleState) {
            isOpenStartingPage = isOpen();
            canPickMoreStartingPage = canPickMore();
            wasInIdleState = false;
        }
    }


}
