/*
 * Shows one playoff bracket as a tappable card built from two StripeView rows, the top player
 * above the bottom one, and opens MatchupActivity for that bracket once enough of its players are
 * known. The constructor loads the Bracket from the application's tournament by id and registers
 * this view for pick-mode changes. It also registers both stripes for tournament changes and keeps
 * them in a listener list. tournamentChanged swaps in the newest Bracket object so the click
 * handler always sends current data. onDestroy must be called to forward teardown to the stripes
 * and to drop this view's registrations from the application.
 */
package at.jalbelix.scbracket.view.compoundview.bracket;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import at.jalbelix.scbracket.R;
import at.jalbelix.scbracket.StarSenseApplication;
import at.jalbelix.scbracket.datamodel.Bracket;
import at.jalbelix.scbracket.datamodel.EStageType;
import at.jalbelix.scbracket.datamodel.Group;
import at.jalbelix.scbracket.datamodel.Tournament;
import at.jalbelix.scbracket.datamodel.enums.EPlayerPosition;
import at.jalbelix.scbracket.datamodel.enums.ETournamentMetaData;
import at.jalbelix.scbracket.tournament.main.MatchupActivity;
import at.jalbelix.scbracket.tournament.main.listener.ITournamentChangedListener;
import at.jalbelix.scbracket.tournament.main.navigation.IPickModeListener;
import at.jalbelix.scbracket.tournament.main.navigation.fragments.ITournamentStageFragmentListener;
import at.jalbelix.scbracket.util.EPosition;
import at.jalbelix.scbracket.util.ERippleType;
import at.jalbelix.scbracket.util.Utility;
import at.jalbelix.scbracket.view.compoundview.group.GroupViewSpacing;
import at.jalbelix.scbracket.view.compoundview.stripe.StripeView;

import java.util.ArrayList;

import org.json.JSONObject;

public class BracketView extends LinearLayout implements ITournamentStageFragmentListener, ITournamentChangedListener, IPickModeListener {

    private long idBracket;
    private long idTournament;
    private TextView tvTitle;
    private StripeView stripeView1;
    private StripeView stripeView2;
    private Bracket bracket;
    private JSONObject result;
    /**
     * Cached from the application at construction and kept current by pickmodeChanged; the click
     * handler reads it on every tap.
     */
    private boolean isGlobalPickmode;


    /**
     * Holds the two stripe views so that onDestroy can forward teardown to them.
     */
    private ArrayList<ITournamentStageFragmentListener> listeners = new ArrayList<>();

    /**
     * This constructor leaves the ids and bracket unset and adds no stripes or click handler.
     */
    public BracketView(Context context) {
        super(context);
    }

    public BracketView(long idTournament, long idBracket, boolean isTopLayer, Context context){
        this(idTournament, idBracket, isTopLayer, context, null);
    }

    /**
     * The tournament with idTournament must already be loaded in the application, because the
     * bracket is looked up on it immediately.
     */
    private BracketView(long idTournament, long idBracket, boolean isTopLayer, Context context, AttributeSet attrs) {
        super(context, attrs);
        this.idTournament = idTournament;
        this.idBracket = idBracket;
        isGlobalPickmode = StarSenseApplication.getInstance().isGlobalPickmode();
        Tournament tournament = StarSenseApplication.getInstance().getTournament(idTournament);
        bracket = tournament.getBracketByID(idBracket);

        // This registration lasts until onDestroy removes it.
        StarSenseApplication.getInstance().addPickModeListener(idTournament, this);

        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is attached to this view, so the findViewById calls below search its
        // children.
        li.inflate(R.layout.view_bracket, this, true);

        LinearLayout linearLayoutRoot = findViewById(R.id.linear_layout_view_bracket_root);
        initStripeViews(linearLayoutRoot, isTopLayer);

        Utility.applyRippleEffect(context,findViewById(R.id.view_bracket_frame), ERippleType.Default, EPosition.Front);
    }

    private void initStripeViews(LinearLayout linearLayoutRoot, boolean isTopLayer){
        stripeView1 = new StripeView(idTournament, isTopLayer, getContext());
        stripeView2 = new StripeView(idTournament, isTopLayer, getContext());

        // init must run before the stripes are shown, because it binds each row to this bracket
        // and to its player slot.
        stripeView1.init(idBracket, EPlayerPosition.TOP);
        stripeView2.init(idBracket, EPlayerPosition.BOTTOM);

        // The stripes receive tournament changes themselves; this view only refreshes its own
        // Bracket reference.
        StarSenseApplication.getInstance().addTournamentChangedListener(idTournament, stripeView1);
        StarSenseApplication.getInstance().addTournamentChangedListener(idTournament, stripeView2);
        listeners.add(stripeView1);
        listeners.add(stripeView2);

        linearLayoutRoot.addView(stripeView1);
        linearLayoutRoot.addView(stripeView2);

        //only for padding
        GroupViewSpacing viewSpacing = new GroupViewSpacing(findViewById(R.id.root_view).getContext());
        ((LinearLayout)findViewById(R.id.root_view)).addView(viewSpacing);

        // The whole card is the click target, not just one stripe.
        setOnClickListener(this);
    }

    private void setOnClickListener(View view){
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // In a double-elimination final, a guessed first player is enough to open the
                // matchup.
                boolean hasDoubleMatchup = bracket.isDoubleEliminationFinal() && bracket.getPlayer1Guessed().isValid();
                // The matchup opens if any one of these holds: real players are set outside global
                // pick mode, the bracket is a stage-1 winner bracket, both guessed players are
                // valid, or the double-final case applies; e.g. in global pick mode with only
                // player 1 guessed in a normal bracket, every test fails and the toast is shown.
                if (((!isGlobalPickmode && bracket.arePlayersValid()) || (bracket.getStage() == 1 && bracket.isWinnerBracket())) || (bracket.getPlayer1Guessed().isValid() && bracket.getPlayer2Guessed().isValid()) || hasDoubleMatchup) {
                    Intent intent = new Intent(view.getContext(), MatchupActivity.class);
                    intent.putExtra("bracket", bracket);
                    intent.putExtra("idTournament", idTournament);
                    intent.putExtra("stageType", EStageType.Playoffs);
                    view.getContext().startActivity(intent);
                } else {
                    Toast toast = Toast.makeText(view.getContext(), "You need to fill the previous brackets first!", Toast.LENGTH_SHORT);
                    toast.show();
                }
            }
        });
    }

    public Bracket getBracket(){
        return bracket;
    }

    @Override
    public void onDestroy() {
        // Teardown is forwarded before clearing the list, so a second onDestroy no longer reaches
        // the stripes.
        for (ITournamentStageFragmentListener listener : listeners)
            listener.onDestroy();
        listeners.clear();
        ((StarSenseApplication)((Activity)getContext()).getApplication()).removeTournamentChangedListener(idTournament, this);
        ((StarSenseApplication)((Activity)getContext()).getApplication()).removePickModeListener(idTournament, this);
    }

    @Override
    public void tournamentChanged(Tournament tournament, ArrayList<Bracket> brackets) {
        // Brackets are matched by database id, and the matching object replaces the held one; if
        // none matches, the old reference is kept.
        for (Bracket b: brackets)
            if (b.getDbID() == bracket.getDbID())
                bracket = b;
    }

    @Override
    public void playerInformationChanged() {

    }

    @Override
    public void tournamentChanged(Tournament tournament, Group group) {

    }

    @Override
    public void tournamentChanged(ETournamentMetaData type, Tournament tournament) {

    }

    @Override
    public void pickmodeChanged(boolean isGlobalPickmode) {
        this.isGlobalPickmode = isGlobalPickmode;
    }
}
