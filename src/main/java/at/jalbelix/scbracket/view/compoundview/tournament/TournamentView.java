/*
 * Card view that shows one tournament's banner, title, status text and a pick-state icon, and
 * opens the tournament overview when tapped. The constructor inflates the layout, calls init and
 * registers the card with the application for change events keyed by the tournament's DBID. init
 * reloads the tournament from the application, redraws everything and restarts a timer that
 * refreshes the status text every second. dispose stops that timer and unregisters the card.
 */
package at.jalbelix.scbracket.view.compoundview.tournament;

import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import at.jalbelix.scbracket.R;
import at.jalbelix.scbracket.StarSenseApplication;
import at.jalbelix.scbracket.datamodel.Bracket;
import at.jalbelix.scbracket.datamodel.Group;
import at.jalbelix.scbracket.datamodel.Tournament;
import at.jalbelix.scbracket.datamodel.enums.EState;
import at.jalbelix.scbracket.datamodel.enums.ETournamentMetaData;
import at.jalbelix.scbracket.datamodel.tasks.IAligulacListener;
import at.jalbelix.scbracket.http.HttpUtility;
import at.jalbelix.scbracket.layout.ETypeFace;
import at.jalbelix.scbracket.tournament.main.listener.ITournamentChangedListener;
import at.jalbelix.scbracket.tournament.overview.navigation.OverviewMainActivity;
import at.jalbelix.scbracket.util.EPosition;
import at.jalbelix.scbracket.util.ERippleType;
import at.jalbelix.scbracket.util.Utility;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONObject;

public class TournamentView extends RelativeLayout implements ITournamentChangedListener, IAligulacListener {

    private TextView tvTitle;
    private TextView tvTournamentStatus;
    private ImageView imageBanner;
    private ImageView imageIcon;

    /**
     * Replaced by the application's copy on each init and on matching change events; its DBID keys
     * registration, lookups and the click intent.
     */
    private Tournament tournament;

    /**
     * Kept so a later init or dispose can cancel the running timer.
     */
    private CountDownTimer timerLockCountdown;

    public TournamentView(Context context) {
        super(context);
    }

    public TournamentView(Tournament tournament, Context context) {
        this(tournament, context, null);
    }

    public TournamentView(Tournament tournament, Context context, AttributeSet attrs) {
        super(context, attrs);

        this.tournament = tournament;

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.view_tournament, this, true);

        tvTitle = findViewById(R.id.tv_view_tournament_title);
        tvTournamentStatus = findViewById(R.id.tv_view_tournament_status);
        imageBanner = findViewById(R.id.image_view_tournament_banner);
        imageIcon = findViewById(R.id.image_view_tournament_icon);

        // Child views are looked up first because init and refreshUI write to them.
        init();

        // dispose removes the card under the same DBID, so the id must not change in between.
        StarSenseApplication.getInstance().addTournamentChangedListener(tournament.getDBID(), this);

        Utility.applyRippleEffect(context, view.findViewById(R.id.view_tournament_frame), ERippleType.Default, EPosition.Front);
    }

    private void refreshUI() {

        tvTitle.setTypeface(StarSenseApplication.getInstance().getTypeface(ETypeFace.Roboto_Bold));
        tvTournamentStatus.setTypeface(StarSenseApplication.getInstance().getTypeface(ETypeFace.Roboto_Bold));

        tvTitle.setText(tournament.getName());
        tvTournamentStatus.setText(Utility.getTournamentStateString(getContext(), tournament.getDBID(), false));

        // Pick mode is checked first, so an ongoing tournament in pick mode shows a pick icon
        // rather than the locked icon; with neither case, the icon is hidden but keeps its space.
        if(tournament.isPickmode() && !tournament.canPickMore()) {
            imageIcon.setVisibility(VISIBLE);
            imageIcon.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.starsense_white_border_all_bg_greenish_2));
            imageIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.all_picks_made_indicator));
        } else  if(tournament.isPickmode() && tournament.canPickMore()){
            imageIcon.setVisibility(VISIBLE);
            imageIcon.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.starsense_white_border_all_bg_macaroni_cheese_3));
            imageIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.picks_remaining_indicator));
        } else if (tournament.getTournamentState() == EState.ONGOING) {
            imageIcon.setVisibility(VISIBLE);
            imageIcon.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.starsense_white_border_all_bg_warning_red));
            imageIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.picking_locked_indicator));
        } else {
            imageIcon.setVisibility(INVISIBLE);
        }

        Utility.applyKerning(tvTournamentStatus, Utility.KERNING_1);
        Utility.applyKerning(tvTitle, Utility.KERNING_1);
    }

    public void init() {

        // Re-reads the tournament by DBID so the card shows the application's current state.
        tournament = StarSenseApplication.getInstance().getTournament(tournament.getDBID());

        Picasso.with(getContext()).load(HttpUtility.SERVER_RESOURCES_IMAGES + tournament.getImage() )
                .error( R.drawable.image_not_found).into(imageBanner);

        refreshUI();

        // Every init repeats these steps, so a change event also reloads the banner and replaces
        // the click listener.
        setOnClickListener();
        startLockCountdown();
    }

    private void startLockCountdown() {
        // Cancelling first keeps repeated init calls from stacking several timers.
        if (timerLockCountdown != null) timerLockCountdown.cancel();
        // 100000 ms in 1000 ms steps gives about 100 ticks, after which onFinish restarts it, so
        // the status refreshes once a second until cancelled.
        timerLockCountdown = new CountDownTimer(100000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Looked up anew each tick; once the application no longer returns the tournament,
                // the timer stops itself.
                Tournament tempTournament = StarSenseApplication.getInstance().getTournament(tournament.getDBID());
                if(tempTournament == null) {
                    cancel();
                    return;
                }
                tvTournamentStatus.setText(Utility.getTournamentStateString(getContext(), tempTournament.getDBID(), false));
                Utility.applyKerning(tvTournamentStatus, Utility.KERNING_1);
            }

            // Restart so the status text keeps refreshing.
            @Override
            public void onFinish() {
                start();
            }
        }.start();
    }

    private void setOnClickListener() {
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(v.getContext(), OverviewMainActivity.class);
                // The overview screen receives the tournament id, always starts in the winner
                // bracket, and takes pick mode from the global setting rather than this
                // tournament.
                intent.putExtra("idTournament", tournament.getDBID());
                intent.putExtra("isWinnerBracket", true);
                intent.putExtra("isPickMode", StarSenseApplication.getInstance().isGlobalPickmode());

                v.getContext().startActivity(intent);
            }
        });
    }

    @Override
    public void tournamentChanged(ETournamentMetaData metaData, Tournament tournament) {

        // Events for other tournaments are ignored; only Default metadata triggers a full reinit,
        // other metadata changes leave the card as it is.
        if (this.tournament.getDBID() == tournament.getDBID()) {
            if (metaData == ETournamentMetaData.Default) {
                this.tournament = tournament;
                init();
            }
        }

    }

    /**
     * Group, bracket and player changes are ignored because the card shows none of that data.
     */
    @Override
    public void tournamentChanged(Tournament tournament, Group group) {}

    @Override
    public void tournamentChanged(Tournament tournament, ArrayList<Bracket> bracketList) {}

    @Override
    public void playerInformationChanged() {}

    public Tournament getTournament() {
        return this.tournament;
    }

    /**
     * Stops the status timer and unregisters from change events; call it when the card is
     * discarded.
     */
    public void dispose() {
        if (timerLockCountdown != null) timerLockCountdown.cancel();
        StarSenseApplication.getInstance().removeTournamentChangedListener(tournament.getDBID(), this);
    }

    /**
     * The Aligulac result callbacks are all empty; the card shows no Aligulac data.
     */
    @Override
    public void getAligulacPlayerInformationResult(JSONObject jsonObject) {}

    @Override
    public void getAligulacMatchupPredictionResult(JSONObject jsonObject) {}

    @Override
    public void getAligulacGroupPredictionResult(JSONObject jsonObject) {}

    @Override
    public void getAligulacPlayerHistoryResult(JSONObject jsonObject) {}

    @Override
    public void getAligulacRatingInformationResult(JSONObject jsonObject) {}
}
