/*
 * Renders one competitor row of a bracket or a group, with its name, its score, win colors and a
 * pick checkmark. One of the two init methods fixes the row as a Bracket or a Group row, and
 * refreshState then rebuilds colors, checkmark, score and name from the bracket, the group and the
 * application's tournament state. The constructor registers the view as a tournament-changed and
 * pick-mode listener on the application, and only onDestroy removes those registrations. Change
 * callbacks re-run init or the refresh steps. A long press on non-top-layer rows shows a toast
 * with competitor details plus any match history, win prediction or survival chance given through
 * the setters.
 */
package at.jalbelix.scbracket.view.compoundview.stripe;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import at.jalbelix.scbracket.R;
import at.jalbelix.scbracket.StarSenseApplication;
import at.jalbelix.scbracket.datamodel.Bracket;
import at.jalbelix.scbracket.datamodel.Competitor;
import at.jalbelix.scbracket.datamodel.EStageType;
import at.jalbelix.scbracket.datamodel.Group;
import at.jalbelix.scbracket.datamodel.Tournament;
import at.jalbelix.scbracket.datamodel.enums.EPlayerPosition;
import at.jalbelix.scbracket.datamodel.enums.ETournamentMetaData;
import at.jalbelix.scbracket.layout.ETypeFace;
import at.jalbelix.scbracket.tournament.main.listener.ITournamentChangedListener;
import at.jalbelix.scbracket.tournament.main.navigation.IPickModeListener;
import at.jalbelix.scbracket.tournament.main.navigation.fragments.ITournamentStageFragmentListener;
import at.jalbelix.scbracket.util.EPosition;
import at.jalbelix.scbracket.util.ERippleType;
import at.jalbelix.scbracket.util.Utility;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Shows a single competitor row of a bracket or group.
 */
public class StripeView extends RelativeLayout implements ITournamentChangedListener, ITournamentStageFragmentListener, IPickModeListener {
    /**
     * Frame that carries the ripple foreground; init removes that foreground again for top-layer
     * rows.
     */
    private FrameLayout      stripeViewFrame;
    private TextView         mName;
    private TextView         mScore;
    private TextView         mScoreText;
    private LinearLayout     linearLayoutScore;
    private ImageView        mCheckmark;
    /**
     * TOP selects competitor1 and getPlayer1Guessed; any other value selects competitor2 and
     * getPlayer2Guessed.
     */
    private EPlayerPosition  position;
    /**
     * Null until one of the init methods runs; almost every refresh and query method branches on
     * it.
     */
    private EStripeViewType  type;
    /**
     * Always looked up again through Competitor.getCompetitor by id, or a default competitor when
     * group init gets null.
     */
    private Competitor       competitor;
    /**
     * Set by bracket init, and by group init only for Regular_Bracket stages, where it is the
     * group's first bracket.
     */
    private Bracket          bracket;
    private Group            group;
    /**
     * Key for looking up the tournament and for registering and removing the listeners.
     */
    private long             idTournament;
    /**
     * Last value passed to showCheckmark; the end of refreshCheckMark reads it to decide whether
     * to re-filter the checkmark.
     */
    private boolean          showCheckmarkFlag;
    /**
     * Last value passed to selectCheckmark, applied again at the end of refreshCheckMark.
     */
    private boolean          selectCheckmarkFlag;
    private boolean          isBracketInGroup;
    /**
     * Top-layer rows get the normal height and regular font, no long press, no ripple foreground
     * after init, and no kerning on the name.
     */
    private boolean          isTopLayer;
    /**
     * Starts from the application flag and is updated by pickmodeChanged; most checks also accept
     * the tournament's own isPickmode.
     */
    private boolean          isGlobalPickmode;
    // Match history
    private long             matchHistoryPlayer1;
    /**
     * Player ids of the stored match history; the two scores below are kept in the same player
     * order.
     */
    private long             matchHistoryPlayer2;
    private int              matchHistoryScorePlayer1;
    private int              matchHistoryScorePlayer2;
    /**
     * Set by setMatchHistory and never reset, so the history stays in the toast once given.
     */
    private boolean          matchHistoryScorePlayerLoaded;
    // Match prediction
    private long             matchPredictionPlayer1;
    private long             matchPredictionPlayer2;
    /**
     * Win chances are fractions; the toast multiplies by 100 and rounds, so 0.625 is shown as 63%.
     */
    private double           matchPredictionWinChancePlayer1;
    private double           matchPredictionWinChancePlayer2;
    /**
     * Set by setWinChance; without it the toast has no prediction section.
     */
    private boolean          matchPredictionLoaded;
    // Survival chance
    private double           groupSurvivalChance;
    /**
     * Set by setGroupSurvivalChance; the survival line is added for any shown competitor.
     */
    private boolean          groupSurvivalChanceLoaded;
    /**
     * Makes a group row show a single bracket-style set score instead of won and lost sets, and
     * suppresses the win or loss text.
     */
    private boolean          useBracketStyle;

    /**
     * Only calls super: nothing is inflated and no listener is registered, so the child view
     * fields stay null.
     */
    public StripeView(Context context) {
        super(context);
    }

    @SuppressWarnings({"SameParameterValue"})
    public StripeView(long idTournament, boolean isTopLayer, Context context) {
        // Delegates with no attributes.
        this(idTournament, isTopLayer, context, null);
    }

    @SuppressWarnings({"SameParameterValue"})
    public StripeView(long idTournament, boolean isTopLayer, Context context, AttributeSet attrs) {
        super(context, attrs);

        // Pickmode starts from the application-wide flag; pickmodeChanged keeps this copy current
        // afterwards.
        this.idTournament = idTournament;
        this.isTopLayer = isTopLayer;
        this.isGlobalPickmode = StarSenseApplication.getInstance().isGlobalPickmode();

        // Register
        StarSenseApplication.getInstance().addTournamentChangedListener(idTournament, this);
        // Both registrations are keyed by idTournament and are removed only in onDestroy.
        StarSenseApplication.getInstance().addPickModeListener(idTournament, this);

        // Build
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        //noinspection ConstantConditions
        inflater.inflate(R.layout.view_stripe_view, this, true);
        // The layout is inflated into this view, so the children are found here.
        RelativeLayout rootLayout = findViewById(R.id.relativeLayout_stripe_view_root);
        stripeViewFrame = findViewById(R.id.frame_stripeView);
        // The ripple goes on the front of the frame; init removes it for top-layer rows.
        Utility.applyRippleEffect(context, stripeViewFrame, ERippleType.Default, EPosition.Front);
        mName = findViewById(R.id.tv_view_group_playername);
        mScore = findViewById(R.id.tv_view_group_points);
        mScoreText = findViewById(R.id.tv_view_group_points_text);
        linearLayoutScore = findViewById(R.id.linearLayout_score);

        // Fonts
        mScore.setTypeface(StarSenseApplication.getInstance().getTypeface(ETypeFace.Roboto_Black));
        mScoreText.setTypeface(StarSenseApplication.getInstance().getTypeface(ETypeFace.Roboto_Black));

        // The height is changed on the existing params and written back at the end so the new size
        // is applied.
        ViewGroup.LayoutParams rootLayoutParams = rootLayout.getLayoutParams();
        if(isTopLayer) {
            rootLayoutParams.height = (int) getResources().getDimension(R.dimen.starsense_stripe_view_size_normal);
            this.mName.setTypeface(StarSenseApplication.getInstance().getTypeface(ETypeFace.Roboto_Regular));
            this.mName.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) getResources().getDimension(R.dimen.starsense_font_size_3));
        } else {
            rootLayoutParams.height = (int) getResources().getDimension(R.dimen.starsense_stripe_view_size_big);
            this.mName.setTypeface(StarSenseApplication.getInstance().getTypeface(ETypeFace.Roboto_Black));
            this.mName.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.starsense_font_size_3_5));
        }
        rootLayout.setLayoutParams(rootLayoutParams);

        mCheckmark = findViewById(R.id.imageView_stripe_view_checkmark);
        // The checkmark starts fully visible until init's refreshCheckMark decides its state.
        showCheckmark(true);

        // Only non-top-layer rows react to a long press.
        if(!isTopLayer) {
            setOnLongClickListener(new OnLongClickListener() {

                @Override
                public boolean onLongClick(View view) {
                    Competitor competitorToShow;
                    // In pickmode a bracket row names the guessed player, except in the first
                    // stage of the winner bracket, where the real competitor is used;
                    // refreshPlayerName uses the same rule.
                    if(type == EStripeViewType.Bracket && (isGlobalPickmode || StarSenseApplication.getInstance().getTournament(idTournament).isPickmode())) {
                        if(bracket.isWinnerBracket() && bracket.getStage() == 1) {
                            competitorToShow = Competitor.getCompetitor(getCompetitor().getId());
                        } else {
                            competitorToShow = Competitor.getCompetitor(getGuessedBracketPlayer().getId());
                        }
                    } else {
                        competitorToShow = Competitor.getCompetitor(getCompetitor().getId());
                    }

                    // Nothing is shown for a missing or invalid competitor, but the long press is
                    // still consumed.
                    if(competitorToShow != null && competitorToShow.isValid()) {
                        String text = competitorToShow.getInformationString();

                        if(matchHistoryScorePlayerLoaded) {
                            text += "\n\nMatch History: ";
                            // History is stored as player1:player2; when the shown competitor is
                            // player2 the order is swapped so its own score comes first. A stored
                            // 2:1 reads (1:2) for player2. If neither id matches, only the heading
                            // is added.
                            if(competitorToShow.getId() == matchHistoryPlayer1) {
                                text += "(" + matchHistoryScorePlayer1 + ":" + matchHistoryScorePlayer2 + ")";
                            } else if(competitorToShow.getId() == matchHistoryPlayer2) {
                                text += "(" + matchHistoryScorePlayer2 + ":" + matchHistoryScorePlayer1 + ")";
                            }
                        }

                        if(matchPredictionLoaded) {
                            text += "\n\nWin Prediction: ";
                            if(competitorToShow.getId() == matchPredictionPlayer1) {
                                // 0.625 gives Math.round(62.5) = 63, shown as 63%.
                                text += Math.round(matchPredictionWinChancePlayer1 * 100) + "%";
                            } else if(competitorToShow.getId() == matchPredictionPlayer2) {
                                text += Math.round(matchPredictionWinChancePlayer2 * 100) + "%";
                            }
                        }

                        if(groupSurvivalChanceLoaded) {
                            // Not matched against any competitor id, unlike the two sections
                            // above.
                            text += "\n\nSurvival Prediction: " + Math.round(groupSurvivalChance * 100) + "%";
                        }

                        Utility.showToast(view.getContext(), text, Toast.LENGTH_LONG);
                    }

                    // Returning true consumes the long press, so no click follows it.
                    return true;
                }

            });
        }
    }

    /**
     * Hides the checkmark through alpha, so it keeps its place in the layout.
     */
    private void showCheckmark(boolean show) {
        this.showCheckmarkFlag = show;

        if(show) {
            mCheckmark.setAlpha(1.0f);
        } else {
            mCheckmark.setAlpha(0.0f);
        }
    }

    /**
     * Unselected is a faint 0.1 alpha with no color filter; because this also sets alpha, it must
     * run after showCheckmark(true) to decide the final look.
     */
    private void selectCheckmark(boolean select) {
        this.selectCheckmarkFlag = select;

        if(select) {
            mCheckmark.setAlpha(1.0f);
        } else {
            mCheckmark.setAlpha(0.1f);
            mCheckmark.clearColorFilter();
        }
    }

    /**
     * Sets the row up as a Group row; a null competitor becomes the default placeholder, and the
     * bracket is replaced only for Regular_Bracket stages.
     */
    public void init(Group group, @Nullable Competitor competitor, boolean useBracketStyle, EPlayerPosition position) {
        this.position = position;
        this.useBracketStyle = useBracketStyle;

        if(group.getStageType() == EStageType.Regular_Bracket) {
            bracket = group.getBrackets().get(0);
        }

        // Type and group must be set before refreshState, which branches on both.
        this.type = EStripeViewType.Group;
        this.group = group;

        if(competitor == null) {
            this.competitor = Competitor.createDefaultCompetitor();
        } else {
            this.competitor = Competitor.getCompetitor(competitor.getId());
        }

        // top layer views don't keep the ripple foreground
        if(isTopLayer && stripeViewFrame.getForeground() != null) {
            stripeViewFrame.setForeground(null);
        }

        // Rebuilds colors, checkmark, score and name from the new state.
        refreshState();
    }

    /**
     * Sets the row up as a Bracket row; the bracket is fetched again by id, which is why the
     * change callbacks call this to reload.
     */
    public void init(long bracketId, EPlayerPosition position) {
        this.type = EStripeViewType.Bracket;

        bracket = StarSenseApplication.getInstance().getTournament(idTournament).getBracketByID(bracketId);
        this.position = position;

        Competitor displayCompetitor;
        // The slot is the real competitor, not the guessed one; refreshPlayerName may still show
        // the guess.
        if(position == EPlayerPosition.TOP) {
            displayCompetitor = bracket.getCompetitor1();
        } else {
            displayCompetitor = bracket.getCompetitor2();
        }
        // Looked up again by id so the row holds the stored competitor object.
        competitor = Competitor.getCompetitor(displayCompetitor.getId());

        // top layer views don't keep the ripple foreground
        if(isTopLayer && stripeViewFrame.getForeground() != null) {
            stripeViewFrame.setForeground(null);
        }

        refreshState();
    }

    /**
     * Returns the display name of the real competitor in this row's slot, ignoring guesses.
     */
    private String getBracketName() {
        Competitor displayCompetitor;

        if(position == EPlayerPosition.TOP) {
            displayCompetitor = bracket.getCompetitor1();
        } else {
            displayCompetitor = bracket.getCompetitor2();
        }

        return displayCompetitor.getDisplayName();
    }

    /**
     * Every step reads the same fields; refreshPoints(true) here always updates the score texts
     * too.
     */
    private void refreshState() {
        refreshWidgetColors();
        refreshCheckMark();
        refreshPoints(true);
        refreshPlayerName();
    }

    /**
     * A bracket row is judged by the visible player of its slot, and a group row by its stored
     * competitor; winners get gold colors.
     */
    private void refreshWidgetColors() {
        if(type == EStripeViewType.Bracket) {
            if(bracket.isWinner(bracket.getVisiblePlayer(position))) {
                setWidgetColors(true);
            } else {
                setWidgetColors(false);
            }
        } else if(type == EStripeViewType.Group) {
            if(group.isWinner(competitor)) {
                setWidgetColors(true);
            } else {
                setWidgetColors(false);
            }
        }
    }

    /**
     * Decides whether the checkmark shows and whether it is bright or faint. First-stage winner
     * brackets check the real competitor against the pick, and it dims once the bracket is
     * finished and that competitor lost. Later brackets check the slot's guessed player against
     * the pick; for example, a guess that won here and is not also the real opponent stays bright,
     * while a finished bracket whose pick lost an earlier stage dims.
     */
    private void refreshCheckMark() {
        Competitor guessedPlayer;

        if(type == EStripeViewType.Bracket) {
            guessedPlayer = getGuessedBracketPlayer();

            // first stage of the winner bracket
            if(bracket.getStage() == 1 && bracket.isWinnerBracket()) {
                if(competitor.equals(bracket.getPickedCompetitor())) {
                    showCheckmark(true);
                    if(!bracket.isWinner(competitor) && isFinished()) {
                        selectCheckmark(false);
                    } else {
                        selectCheckmark(true);
                    }
                } else {
                    showCheckmark(false);
                }
            }
            // every other bracket
            else {
                Competitor visiblePlayer = bracket.getVisiblePlayer(position);

                // Only a slot whose guessed player is the bracket's pick shows a checkmark.
                if(guessedPlayer.equals(bracket.getPickedCompetitor())) {
                    showCheckmark(true);
                    // Bright when the guessed player won here and is not also the real competitor
                    // in the other slot, or when the bracket is unfinished and the real competitor
                    // equals the guess.
                    if((bracket.isWinner(guessedPlayer) && !playerConflictExists()) ||
                            (!isFinished() && competitor.equals(getGuessedBracketPlayer()))) {
                        selectCheckmark(true);
                    }
                    // the picked competitor already lost an earlier stage
                    else if(!(isFinished() || canStillWin())) {
                        selectCheckmark(false);
                    }
                    // no competitor has arrived yet, or a loser bracket shows the guessed player
                    else if((!isFinished() && bracket.getStage() != 1 && !hasPlayer()) ||
                            (!bracket.isWinnerBracket() && visiblePlayer.equals(getGuessedBracketPlayer()))) {
                        selectCheckmark(true);
                    }
                    else {
                        selectCheckmark(false);
                    }
                } else {
                    showCheckmark(false);
                }
            }
        } else if(type == EStripeViewType.Group) {
            // Group rows ask the group whether this competitor was picked, then dim it only when
            // finished and not a winner.
            if(group.isPlayerPicked(competitor)) {
                showCheckmark(true);
                if(!group.isWinner(competitor) && isFinished()) {
                    selectCheckmark(false);
                } else {
                    selectCheckmark(true);
                }
            } else {
                showCheckmark(false);
            }
        }

        // outside pickmode only picked competitors keep their checkmark
        if(type == EStripeViewType.Bracket && showCheckmarkFlag) {
            // Outside pickmode only a competitor picked in this bracket keeps the checkmark.
            // showCheckmark(true) resets alpha to full, so the stored selection is applied again
            // to keep a faint 0.1 mark faint.
            showCheckmark(isGlobalPickmode || StarSenseApplication.getInstance().getTournament(idTournament).isPickmode() || bracket.isPlayerPicked(competitor));
            if(isGlobalPickmode || StarSenseApplication.getInstance().getTournament(idTournament).isPickmode() || bracket.isPlayerPicked(competitor)) {
                selectCheckmark(selectCheckmarkFlag);
            }
        }
    }

    /**
     * Returns false when an earlier-stage winner bracket holds the pick, as a real or guessed
     * player, has results, and the pick did not win it. If the pick lost stage 1 with results
     * entered, a stage 3 row gets false. Group rows always get true.
     */
    private boolean canStillWin() {
        if(type == EStripeViewType.Bracket) {
            for(Bracket currentBracket : StarSenseApplication.getInstance().getTournament(idTournament).getWinnerBrackets()) {
                if(currentBracket.getStage() < bracket.getStage()) {
                    if((currentBracket.hasPlayer(bracket.getPickedCompetitor()) || currentBracket.hasGuessedPlayer(bracket.getPickedCompetitor())) &&
                            currentBracket.hasMatchResults() && !currentBracket.isWinner(bracket.getPickedCompetitor())) {
                        return false;
                    }
                }
            }
        }

        return true;
    }

    /**
     * An empty name remains for group rows with a missing or invalid competitor.
     */
    private void refreshPlayerName() {
        String name = "";

        if(type == EStripeViewType.Bracket) {
            if(isGlobalPickmode || StarSenseApplication.getInstance().getTournament(idTournament).isPickmode()) {
                if(bracket.isWinnerBracket() && bracket.getStage() == 1) {
                    name = getBracketName();
                } else if(bracket.isDoubleEliminationFinal() && position == EPlayerPosition.BOTTOM &&
                        !bracket.getPlayer2Guessed().isValid() && bracket.getPlayer1Guessed().isValid()) {
                    // The bottom slot of a double-elimination final shows a prompt while only the
                    // top slot has a valid guess.
                    name = getContext().getString(R.string.double_elimination_pick_here);
                } else {
                    name = getGuessedBracketPlayer().getDisplayName();
                }
            } else {
                name = getBracketName();
            }
        } else if(type == EStripeViewType.Group){
            if(competitor != null && competitor.isValid()) {
                name = competitor.getDisplayName();
            }
        }

        // Text and kerning are only applied when the name actually differs from what is shown.
        if(!mName.getText().equals(name)) {
            mName.setText(name);
            if(!this.isTopLayer) {
                Utility.applyKerning(mName, Utility.KERNING_1);
            }
        }
    }

    /**
     * A bracket row needs a valid real competitor in its slot; a group row only needs the group to
     * have any competitor.
     */
    private boolean hasPlayer() {
        if(type == EStripeViewType.Bracket) {
            if(position == EPlayerPosition.TOP) {
                return bracket.getCompetitor1() != null && bracket.getCompetitor1().isValid();
            } else if(position == EPlayerPosition.BOTTOM) {
                return bracket.getCompetitor2() != null && bracket.getCompetitor2().isValid();
            }
        } else if(type == EStripeViewType.Group) {
            return !group.getCompetitors().isEmpty();
        }

        return false;
    }

    /**
     * Sets Points or W - L Text
     *
     * @param setText whether the score texts are updated
     */
    private void refreshPoints(boolean setText) {
        // Bracket-style rows hide the score in show-picks mode when this row's competitor is not
        // the guessed player. Otherwise they show this competitor's set score from the match
        // result, or a not-available text. Group rows show sets won and lost, such as "3 - 1".
        // Bracket style on a group row reads the bracket field, which group init sets only for
        // Regular_Bracket stages.
        String score;
        if(type == EStripeViewType.Bracket || useBracketStyle) {
            if(isInShowPicksMode() && !getCompetitor().equals(getGuessedBracketPlayer())) {
                mScore.setVisibility(View.INVISIBLE);
                score = "0";
            } else {
                if(hasMatchResults()) {
                    mScore.setVisibility(View.VISIBLE);
                    score = String.valueOf(bracket.getMatchResult().getSetScore(competitor, true));
                } else {
                    mScore.setVisibility(View.VISIBLE);
                    score = getContext().getString(R.string.score_text_not_available_bracket);
                }
            }
        } else if(type == EStripeViewType.Group) {
            score = hasMatchResults() ? group.getSetsWon(competitor) + " - " + group.getSetsLost(competitor) : getContext().getString(R.string.score_text_not_available_group);
        } else {
            score = "0";
        }
        // Update score
        if(setText) {
            mScore.setText(score);
            // Update text
            mScoreText.setText(getScoreText());
            Utility.applyKerning(mScoreText, Utility.KERNING_3);
            // The score text is only shown for finished groups outside the top layer
            mScoreText.setVisibility(type == EStripeViewType.Group && !isTopLayer && isFinished() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Only the global pickmode counts here, not the tournament's own, and only past stage 1 when a
     * pick exists that differs from this row's competitor.
     */
    private boolean isInShowPicksMode() {
        return isGlobalPickmode && bracket.getStage() > 1 && bracket.getPickedCompetitor() != null &&
                !bracket.getPickedCompetitor().equals(competitor);
    }

    /**
     * A winner gets the win text; a non-winner gets the loss text only once all group games are
     * played, and an empty text before that.
     */
    private String getScoreText() {
        if(type == EStripeViewType.Group && !useBracketStyle) {
            return isWinner()
                    ? EScoreText.WIN.toString()
                    : group != null && group.allGamesArePlayed() ? EScoreText.LOSS.toString() : "";
        } else {
            Log.e("TAG", "It is not allowed to call getScoreText on any other type as GROUP");

            return "";
        }
    }

    /**
     * A group counts as finished only when all its winners are set, and a bracket once it has a
     * winner.
     */
    private boolean isFinished() {
        switch(type) {
            case Group:
                return this.group.hasAllWinners();
            case Bracket:
                return this.bracket.hasWinner();
            default:
                return false;
        }
    }

    private boolean hasMatchResults() {
        switch(type) {
            case Group:
                return this.group.hasMatchResults();
            case Bracket:
                return this.bracket.hasMatchResults();
            default:
                return false;
        }
    }

    /**
     * True when the real competitor in the opposite slot is this slot's guessed player; for
     * example, TOP guessed X while competitor2 is X.
     */
    private boolean playerConflictExists() {
        if(position == EPlayerPosition.TOP && bracket.getCompetitor2().equals(getGuessedBracketPlayer())) {
            return true;
        } else if(position == EPlayerPosition.BOTTOM && bracket.getCompetitor1().equals(getGuessedBracketPlayer())) {
            return true;
        }

        return false;
    }

    /**
     * Winners get a gold name and a gold score background with white score texts; everyone else
     * gets gray tones.
     */
    private void setWidgetColors(boolean isAWinner) {
        if(isAWinner) {
            mName.setTextColor(ContextCompat.getColor(getContext(), R.color.starsense_color_win_gold));
            linearLayoutScore.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.starsense_color_win_gold));
            mScore.setTextColor(ContextCompat.getColor(getContext(), R.color.starsense_color_white));
            mScoreText.setTextColor(ContextCompat.getColor(getContext(), R.color.starsense_color_white));
        } else {
            mName.setTextColor(ContextCompat.getColor(getContext(), R.color.font_color_white_gray));
            linearLayoutScore.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.ss_gray_transparent_66));
            mScore.setTextColor(ContextCompat.getColor(getContext(), R.color.font_color_white_gray));
            mScoreText.setTextColor(ContextCompat.getColor(getContext(), R.color.font_color_white_gray));
        }
    }

    /**
     * Non-bracket rows get a default competitor, so the comparisons that use this method still
     * have an object to compare.
     */
    private Competitor getGuessedBracketPlayer() {
        if(type != EStripeViewType.Bracket) {
            return Competitor.createDefaultCompetitor();
        }

        if(position == EPlayerPosition.TOP) {
            return bracket.getPlayer1Guessed();
        } else {
            return bracket.getPlayer2Guessed();
        }
    }

    /**
     * from ITournamentStageFragmentListener
     */
    @Override
    public void onDestroy() {
        // Unregister
        StarSenseApplication.getInstance().removeTournamentChangedListener(idTournament, this);
        // The only place where the constructor's registrations are undone.
        StarSenseApplication.getInstance().removePickModeListener(idTournament, this);
    }

    /**
     * from ITournamentChangedListener
     */
    @Override
    public void tournamentChanged(Tournament tournament, ArrayList<Bracket> changedBracket) {
        // Rebuilds only when a changed bracket has this row's database id, and stops after the
        // first match.
        if(this.type == EStripeViewType.Bracket) {
            for(Bracket b : changedBracket) {
                if(this.bracket.getDbID() == b.getDbID()) {
                    init(b.getDbID(), this.position);
                    return;
                }
            }
        }
    }

    @Override
    public void tournamentChanged(Tournament tournament, Group changedGroup) {
        // A group is matched by stage and position, not by object; init looks the competitor up
        // again by id.
        if(this.type == EStripeViewType.Group && this.group.getStage() == changedGroup.getStage() && this.group.getPosition() == changedGroup.getPosition()) {
            init(changedGroup, this.competitor, this.useBracketStyle, this.position);
        }
    }

    @Override
    public void tournamentChanged(ETournamentMetaData changeType, Tournament tournament) {
        // Group rows hold no bracket to rebuild from.
        if(this.type == EStripeViewType.Bracket)
            init(bracket.getDbID(), this.position);
    }

    @Override
    public void playerInformationChanged() {
        // Fetches the bracket or group again from the tournament and then the competitor by id;
        // the slot's competitor is not taken again from the bracket.
        if(type == EStripeViewType.Bracket) {
            this.bracket = StarSenseApplication.getInstance().getTournament(idTournament).getBracketByID(this.bracket.getDbID());
        } else if(type == EStripeViewType.Group) {
            this.group = StarSenseApplication.getInstance().getTournament(idTournament).getGroup(this.group.getStage(), this.group.getPosition());
        }

        this.competitor = Competitor.getCompetitor(this.competitor.getId());

        refreshState();
    }

    /**
     * from IPickModeListener
     */
    @Override
    public void pickmodeChanged(boolean isPickmodeEnabled) {
        // Top-layer rows update score visibility here but keep their score texts.
        this.isGlobalPickmode = isPickmodeEnabled;
        refreshWidgetColors();
        refreshCheckMark();
        refreshPoints(!isTopLayer);
        refreshPlayerName();
    }

    /**
     * Only true has an effect: the checkmark shows, and it is faint when finished and this row did
     * not win. False leaves the checkmark unchanged.
     */
    public void select(boolean select) {
        if(select) {
            showCheckmark(true);
            if(!isWinner() && isFinished()) {
                selectCheckmark(false);
            } else {
                selectCheckmark(true);
            }
        }
    }

    private boolean isWinner() {
        switch (type) {
            case Group:
                return group.isWinner(competitor);
            case Bracket:
                return bracket.isWinner(competitor);
            default:
                return false;
        }
    }

    public Competitor getCompetitor() {
        return competitor;
    }

    /**
     * Only the long-press toast uses these values; the row is not refreshed.
     */
    public void setMatchHistory(long matchHistoryPlayer1, long matchHistoryPlayer2, int matchHistoryScorePlayer1, int matchHistoryScorePlayer2) {
        this.matchHistoryPlayer1 = matchHistoryPlayer1;
        this.matchHistoryPlayer2 = matchHistoryPlayer2;
        this.matchHistoryScorePlayer1 = matchHistoryScorePlayer1;
        this.matchHistoryScorePlayer2 = matchHistoryScorePlayer2;

        this.matchHistoryScorePlayerLoaded = true;
    }

    /**
     * Fractions between players, matched to the shown competitor by id in the toast.
     */
    public void setWinChance(long player1, long player2, double winPercentagePlayer1, double winPercentagePlayer2) {
        this.matchPredictionPlayer1 = player1;
        this.matchPredictionPlayer2 = player2;
        this.matchPredictionWinChancePlayer1 = winPercentagePlayer1;
        this.matchPredictionWinChancePlayer2 = winPercentagePlayer2;

        matchPredictionLoaded = true;
    }

    /**
     * A fraction; the toast shows it times 100, rounded.
     */
    public void setGroupSurvivalChance(double winPercentage) {
        this.groupSurvivalChance = winPercentage;
        this.groupSurvivalChanceLoaded = true;
    }
}
