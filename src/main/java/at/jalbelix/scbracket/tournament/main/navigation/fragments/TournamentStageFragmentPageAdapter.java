/*
 * Maps pager positions to tournament stages. All group stages come first, in stage order, followed
 * by the winner-bracket stages. Each request builds a new TournamentStageFragment for the stage's
 * groups or brackets.
 */
package at.jalbelix.scbracket.tournament.main.navigation.fragments;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import at.jalbelix.scbracket.datamodel.Tournament;

public class TournamentStageFragmentPageAdapter extends FragmentStatePagerAdapter
{
    /**
     * The page count is fixed by the caller and is not derived from the tournament.
     */
    int mNumOfTabs;
    private Tournament tournament;


    public TournamentStageFragmentPageAdapter(FragmentManager fm, int NumOfTabs, Tournament tournament)
    {
        this(fm, NumOfTabs);
        this.tournament = tournament;
    }

    private TournamentStageFragmentPageAdapter(FragmentManager fm, int NumOfTabs)
    {
        super(fm);

        this.mNumOfTabs = NumOfTabs;
    }


    @Override
    public Fragment getItem(int position)
    {
        TournamentStageFragment tabFragment = null;

        // get all group stages until the winner bracket stages
        if (position < tournament.getGroupStages().size())
        {
            tabFragment = TournamentStageFragment.newInstance(tournament, null, tournament.getGroupstageByStage(position + 1).getGroups());
        }
        // get winner bracket stages
        else
        {
            // The bracket stage key is position − groupStageCount + 1. With two group stages,
            // position 2 gives key 1.
            tabFragment = TournamentStageFragment.newInstance(tournament, tournament.getWinnerBracketsByStage().get(position - tournament.getGroupStages().size() + 1), null);
        }


        return tabFragment;
    }

    @Override
    public int getCount()
    {
        return mNumOfTabs;
    }
}
