/*
 * Fragment that shows one tournament stage as a vertical list of either bracket views or group
 * views, built from the lists passed in its arguments. onCreateView resolves the tournament from
 * the application by its stored id. It creates one view per item and registers both the fragment
 * and each view as tournament-change listeners with the application. It also keeps the views so
 * that onDestroy can unregister the fragment and call onDestroy on each of them. Change callbacks
 * keep the cached tournament current and swap updated brackets or groups into the local lists.
 * Long-pressing a group shows a toast listing its matchups.
 */
package at.jalbelix.scbracket.tournament.main.navigation.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import at.jalbelix.scbracket.R;
import at.jalbelix.scbracket.StarSenseApplication;
import at.jalbelix.scbracket.datamodel.Bracket;
import at.jalbelix.scbracket.datamodel.Competitor;
import at.jalbelix.scbracket.datamodel.EStageType;
import at.jalbelix.scbracket.datamodel.Group;
import at.jalbelix.scbracket.datamodel.Tournament;
import at.jalbelix.scbracket.datamodel.enums.ETournamentMetaData;
import at.jalbelix.scbracket.layout.ETypeFace;
import at.jalbelix.scbracket.tournament.main.listener.ITournamentChangedListener;
import at.jalbelix.scbracket.util.Utility;
import at.jalbelix.scbracket.view.compoundview.bracket.BracketView;
import at.jalbelix.scbracket.view.compoundview.group.GroupView;

import java.util.ArrayList;

public class TournamentStageFragment extends Fragment implements ITournamentChangedListener
{
    private Tournament tournament;


    /**
     * Every BracketView and GroupView created by this fragment; each one gets onDestroy when the
     * fragment is destroyed, and the list is then emptied.
     */
    ArrayList<ITournamentStageFragmentListener> listeners = new ArrayList<>();

    private ArrayList<Group> groups = new ArrayList<>();

    private ArrayList<Bracket> brackets = new  ArrayList<>();



    /**
     * Only the tournament's database id is stored, and onCreateView looks the tournament up again.
     * The adapter passes exactly one of the two lists; if brackets is non-null, groups is ignored.
     */
    public static TournamentStageFragment newInstance(Tournament tournament, ArrayList<Bracket> brackets, ArrayList<Group> groups)
    {
        TournamentStageFragment f = new TournamentStageFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList("brackets", brackets);
        args.putParcelableArrayList("groups", groups);
        args.putLong("idTournament", tournament.getDBID());

        f.setArguments(args);
        return f;
    }

    /**
     * An empty public constructor is needed so that Android can recreate the fragment; all state
     * goes through the argument bundle.
     */
    public TournamentStageFragment()
    {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        View rootView = inflater.inflate(R.layout.fragment_tournamentstage, container, false);

        // When the application has no static variables, the empty layout is returned. No listener
        // is registered and tournament stays null, which onDestroy checks for.
        if (!StarSenseApplication.getInstance().hasStaticVariables()){
            return rootView;
        }

        LinearLayout layouts = rootView.findViewById(R.id.tournamentStageContentLayout);

        Bundle arguments = getArguments();

        brackets = arguments.getParcelableArrayList("brackets");
        groups = arguments.getParcelableArrayList("groups");

        long idTournament = arguments.getLong("idTournament");
        tournament = ((StarSenseApplication) getActivity().getApplication()).getTournament(idTournament);

        boolean hasRegularBracketGroups = false;

        // The fragment itself is registered so that its change callbacks keep the cached
        // tournament and lists up to date.
        StarSenseApplication.getInstance().addTournamentChangedListener(tournament.getDBID(), this);

        // The brackets list wins over the groups list, and the stage-info text is shown only for
        // group stages.
        if (brackets != null)
        {
            for (Bracket bracket : brackets)
            {
                addBracketToStage(layouts, bracket, false);
            }

            rootView.findViewById(R.id.tv_fragment_group_stage_info).setVisibility(View.GONE);
        }
        else if (groups != null)
        {
            TextView tv = rootView.findViewById(R.id.tv_fragment_group_stage_info);
            tv.setTypeface(StarSenseApplication.getInstance().getTypeface(ETypeFace.Roboto_Bold));
            Utility.applyKerning(tv, Utility.KERNING_1);

            for (Group group : groups)
            {
                addGroupToStage(layouts, group);

                // The list is replaced on each pass, so after the loop it holds the brackets of
                // the last group only. These are the brackets the bracket change callback later
                // updates.
                brackets = new ArrayList<>();
                brackets.addAll(group.getBrackets());

                if (group.getStageType() == EStageType.Regular_Bracket)
                    hasRegularBracketGroups = true;

            }

            // The info text stays visible only when no group in this stage is a Regular_Bracket
            // stage.
            if (hasRegularBracketGroups)
                rootView.findViewById(R.id.tv_fragment_group_stage_info).setVisibility(View.GONE);
        }

        return rootView;
    }

    /**
     * Creates the view for one group, attaches the matchup long-press, and registers the view with
     * the application so it receives updates directly. The view is also kept in listeners for
     * teardown.
     */
    private void addGroupToStage(LinearLayout layout, Group group)
    {
        final GroupView groupView = new GroupView(tournament.getDBID(), group, true, getActivity());

        addShowBracketsListener(groupView);

        // The last group in the list gets 40 dp of bottom padding.
        if (groups.indexOf(group) == groups.size() - 1)
        {
            groupView.setPadding(0, 0, 0, Utility.getPixelInDP(40, getResources()));
        }
        layout.addView(groupView);

        listeners.add(groupView);

        StarSenseApplication.getInstance().addTournamentChangedListener(tournament.getDBID(), groupView);
    }

    /**
     * On a long press, the group is fetched again from the application by stage and position, so
     * the toast reflects current results rather than the group the view was built with.
     */
    private void addShowBracketsListener(final GroupView groupView)
    {
        groupView.setOnLongClickListener(new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View v)
            {
                //reload group
                Group group = StarSenseApplication.getInstance().getTournament(tournament.getDBID()).getGroup(groupView.getGroup().getStage(), groupView.getGroup().getPosition());

                // The press on a Regular_Bracket group is consumed without showing anything.
                if (group.getStageType() == EStageType.Regular_Bracket)
                    return true;

                String info = "Matchups\n\n";

                // Only round-robin lines are numbered, and only brackets with at least one valid
                // competitor use up a number, so skipped brackets leave no gap.
                int cnt = 1;

                for (Bracket bracket : group.getBrackets())
                {
                    Competitor competitor1 = bracket.getCompetitor1();
                    Competitor competitor2 = bracket.getCompetitor2();

                    if ((competitor1 != null && competitor1.isValid()) || (competitor2 != null && competitor2.isValid()))
                    {
                        String matchupLine = "";

                        if (group.getStageType() == EStageType.RoundRobin_Groupstage)
                        {
                            matchupLine = "Match " + cnt + ": ";
                            cnt++;
                        }
                        else if (group.getStageType() == EStageType.GSL_Groupstage)
                        {
                            // GSL lines are labelled by side, stage and position. For example, a
                            // winner-side stage 2 position 1 bracket gives "Winner Match:\tA VS
                            // B". Any other combination gets no label.
                            if (bracket.isWinnerBracket() && bracket.getStage() == 1 && bracket.getPosition() == 1)
                            {
                                matchupLine = matchupLine + "Match 1:" + "\t\t\t\t\t\t";

                            }
                            else if (bracket.isWinnerBracket() && bracket.getStage() == 1 && bracket.getPosition() == 2)
                            {
                                matchupLine = matchupLine + "Match 2:" + "\t\t\t\t\t\t";
                            }
                            else if (bracket.isWinnerBracket() && bracket.getStage() == 2 && bracket.getPosition() == 1)
                            {
                                matchupLine = matchupLine + "Winner Match:" + "\t";
                            }
                            else if (!bracket.isWinnerBracket() && bracket.getStage() == 1 && bracket.getPosition() == 1)
                            {
                                matchupLine = matchupLine + "Loser Match:" + "\t\t";
                            }
                            else if (!bracket.isWinnerBracket() && bracket.getStage() == 2 && bracket.getPosition() == 1)
                            {
                                matchupLine = matchupLine + "Final Match:" + "\t\t\t";
                            }
                        }

                        // A missing or invalid competitor is printed as "?", for example "Match 2:
                        // A VS ?".
                        if (competitor1 != null && competitor1.isValid())
                            matchupLine = matchupLine + competitor1.getName() + " VS ";
                        else
                            matchupLine = matchupLine + "? VS ";

                        if (competitor2 != null && competitor2.isValid())
                            matchupLine = matchupLine + competitor2.getName() + "\n";
                        else
                            matchupLine = matchupLine + "?\n";

                        info = info + matchupLine;
                    }
                }

                Utility.showToast(getActivity(), info, Toast.LENGTH_LONG);

                // True is returned in every case, so the long press never falls through to a
                // click.
                return true;
            }
        });
    }

    /**
     * Creates the view for one bracket by database id and registers it, in the same way as groups.
     */
    private void addBracketToStage(LinearLayout layout, Bracket bracket, boolean addFiller)
    {
        final BracketView bracketView = new BracketView(tournament.getDBID(), bracket.getDbID(), true, getActivity());

        // Unless addFiller is set, the last bracket in the list gets 40 dp of bottom padding.
        if (!addFiller && brackets.indexOf(bracket) == brackets.size() - 1)
        {
            bracketView.setPadding(0, 0, 0, Utility.getPixelInDP(40 , getResources()));
        }

        layout.addView(bracketView);

        listeners.add(bracketView);

       StarSenseApplication.getInstance().addTournamentChangedListener(tournament.getDBID(), bracketView);
    }

    @Override
    public void onDestroy()
    {
        // The null check covers the early return in onCreateView, where nothing was registered.
        if (tournament != null)
            StarSenseApplication.getInstance().removeTournamentChangedListener(tournament.getDBID(), this);

        for (ITournamentStageFragmentListener listener : listeners)
        {
            listener.onDestroy();
        }

        // Clearing drops the references to views that are already torn down.
        listeners.clear();

        super.onDestroy();
    }

    /**
     * Every local entry whose database id matches a changed bracket is replaced. Changed brackets
     * that are not in the list are ignored.
     */
    @Override
    public void tournamentChanged(Tournament newTournament, ArrayList<Bracket> changedBrackets)
    {
        tournament = newTournament;

        if (this.brackets == null) return;

        for (Bracket changedBracket : changedBrackets)
        {
            for (int i = 0; i < this.brackets.size(); i++)
            {
                if (this.brackets.get(i).getDbID() == changedBracket.getDbID())
                {
                    this.brackets.set(i, changedBracket);
                }
            }


        }
    }

    /**
     * A group is matched by stage and position, and only the first match is replaced.
     */
    @Override
    public void tournamentChanged(Tournament newTournament, Group changedGroup)
    {
        tournament = newTournament;

        if (this.groups == null) return;

        for (int i = 0 ; i < this.groups.size(); i++)
        {
            if (this.groups.get(i).getStage() == changedGroup.getStage() && this.groups.get(i).getPosition() == changedGroup.getPosition())
            {
                this.groups.set(i, changedGroup);
                return;
            }
        }
    }

    /**
     * Player information has no effect on this fragment.
     */
    @Override
    public void playerInformationChanged()
    {

    }

    @Override
    public void tournamentChanged(ETournamentMetaData change, Tournament newTournament)
    {
        this.tournament = newTournament;
    }
}
