/*
 * Builds the clickable card for one tournament group. The constructor inflates the card, adds one
 * StripeView per competitor and registers each stripe with the application for tournament change
 * events. It also keeps each stripe in a list so that onDestroy can pass teardown on to them.
 * Clicking the card opens MatchupActivity for the group currently held, which tournamentChanged
 * may have replaced with a newer copy.
 */
package at.jalbelix.scbracket.view.compoundview.group;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import at.jalbelix.scbracket.R;
import at.jalbelix.scbracket.StarSenseApplication;
import at.jalbelix.scbracket.datamodel.Bracket;
import at.jalbelix.scbracket.datamodel.Competitor;
import at.jalbelix.scbracket.datamodel.EStageType;
import at.jalbelix.scbracket.datamodel.Group;
import at.jalbelix.scbracket.datamodel.Tournament;
import at.jalbelix.scbracket.datamodel.enums.EPlayerPosition;
import at.jalbelix.scbracket.datamodel.enums.ETournamentMetaData;
import at.jalbelix.scbracket.tournament.main.MatchupActivity;
import at.jalbelix.scbracket.tournament.main.listener.ITournamentChangedListener;
import at.jalbelix.scbracket.tournament.main.navigation.fragments.ITournamentStageFragmentListener;
import at.jalbelix.scbracket.util.EPosition;
import at.jalbelix.scbracket.util.ERippleType;
import at.jalbelix.scbracket.util.Utility;
import at.jalbelix.scbracket.view.compoundview.stripe.StripeView;

import java.util.ArrayList;

public class GroupView extends LinearLayout implements ITournamentChangedListener, ITournamentStageFragmentListener {

    /**
     * Replaced by tournamentChanged when a group with the same stage and position arrives, so
     * later clicks send the newer group; stays null after the context-only constructor.
     */
    private Group group;
    private long idTournament;
    /**
     * Holds the stripe views created in initStripeViews, so onDestroy can forward teardown to
     * them.
     */
    private ArrayList<ITournamentStageFragmentListener> listeners = new ArrayList<>();

    /**
     * isTopLayer is not stored here; it is passed straight to each StripeView.
     */
    private GroupView(final long idTournament, Group group, boolean isTopLayer, Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        this.idTournament = idTournament;
        this.group = group;

        // Inflating with attachToRoot true makes this view the parent, so the findViewById calls
        // below search the inflated layout.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.view_group, this, true);

        LinearLayout linearLayout = findViewById(R.id.linear_layout_view_group_root);
        initStripeViews(linearLayout, isTopLayer);

        Utility.applyRippleEffect(context, findViewById(R.id.view_group_frame), ERippleType.Default, EPosition.Front);
    }

    /**
     * Skips inflation, leaving the view empty with no group, stripes or click handling.
     */
    public GroupView(Context context) {
        super(context);
    }

    public GroupView(final long idTournament, Group group, boolean isTopLayer, Context context) {
        this(idTournament, group, isTopLayer, context, null);
    }

    /**
     * The competitor argument is not read; every click opens the same group screen.
     */
    private void setOnClickListener(final View view, Competitor competitor) {
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Reads the group field when the click happens, not when the listener is set, so
                // an update made by tournamentChanged is sent.
                Intent intent = new Intent(view.getContext(), MatchupActivity.class);
                intent.putExtra("group", group);
                intent.putExtra("idTournament", idTournament);
                intent.putExtra("stageType", group.getStageType());
                view.getContext().startActivity(intent);
            }
        });
    }

    private void initStripeViews(LinearLayout linearLayout, boolean isTopLayer) {
        // One-based counter: the first competitor gets TOP, every later one gets BOTTOM, for
        // example three competitors give TOP, BOTTOM, BOTTOM.
        int index = 1;
        for (Competitor competitor : group.getCompetitors()) {

            StripeView stripeView = new StripeView(idTournament, isTopLayer, this.getContext());
            // The boolean is true only when the group's stage type is Regular_Bracket.
            stripeView.init(group, competitor, group.getStageType() == EStageType.Regular_Bracket, index == 1 ? EPlayerPosition.TOP : EPlayerPosition.BOTTOM);
            linearLayout.addView(stripeView);
            // Registered per tournament id so the stripe receives change events for its own
            // tournament.
            StarSenseApplication.getInstance().addTournamentChangedListener(idTournament, stripeView);
            listeners.add(stripeView);

            setOnClickListener(this, competitor);

            index++;
        }
        // The spacer is added to root_view after the loop, below all the stripes, once per group
        // card.
        GroupViewSpacing spacing = new GroupViewSpacing(this.findViewById(R.id.root_view).getContext());
        ((LinearLayout) this.findViewById(R.id.root_view)).addView(spacing);
    }

    public Group getGroup() {
        return this.group;
    }

    @Override
    public void onDestroy() {
        // Forwards onDestroy to each stripe, then clears the list so a second call reaches no
        // stripe.
        for(ITournamentStageFragmentListener listener : listeners) {
            listener.onDestroy();
        }
        listeners.clear();
        StarSenseApplication.getInstance().removeTournamentChangedListener(idTournament,this);
    }

    @Override
    public void tournamentChanged(Tournament  tournament, ArrayList<Bracket> newBrackets) {

    }

    @Override
    public void tournamentChanged(ETournamentMetaData  eTournamentMetaData, Tournament newTournament) {

    }

    @Override
    public void tournamentChanged(Tournament  tournament, Group newGroup) {
        // Only a group matching both stage and position replaces the current one; other groups of
        // the same tournament are ignored.
        if(group != null) {
            if (group.getStage() == newGroup.getStage() && group.getPosition() == newGroup.getPosition()) {
                group = newGroup;
            }
        }
    }

    @Override
    public void playerInformationChanged() {

    }
}
