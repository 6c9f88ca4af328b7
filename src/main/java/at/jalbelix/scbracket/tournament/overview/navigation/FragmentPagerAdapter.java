/*
 * Provides the overview and leaderboard tabs of a tournament identified by its database id.
 * Position 0 gives the overview fragment and position 1 the leaderboard fragment. Each is created
 * on its first request and then returned again from its field. Any other position gives null. The
 * tab count is whatever the caller passes in.
 */
package at.jalbelix.scbracket.tournament.overview.navigation;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import at.jalbelix.scbracket.tournament.overview.navigation.fragments.leaderboard.TournamentLeaderboardFragment;
import at.jalbelix.scbracket.tournament.overview.navigation.fragments.overview.TournamentOverviewFragment;

public class FragmentPagerAdapter extends FragmentStatePagerAdapter
{
    int mNumOfTabs;
    private long idTournament;

    /**
     * These cached instances mean that repeated getItem calls for a position return the same
     * fragment object.
     */
    private TournamentOverviewFragment tournamentOverviewFragment;
    private TournamentLeaderboardFragment tournamentLeaderboardFragment;

    public FragmentPagerAdapter(FragmentManager fm, int NumOfTabs, long idTournament)
    {
        super(fm);
        this.mNumOfTabs = NumOfTabs;
        this.idTournament = idTournament;
    }

    @Override
    public Fragment getItem(int position) {

        switch (position) {
            case 0:
                if (tournamentOverviewFragment == null)
                {
                    tournamentOverviewFragment = TournamentOverviewFragment.newInstance(idTournament);
                }
                return tournamentOverviewFragment;
            case 1:
                if (tournamentLeaderboardFragment == null)
                {
                    tournamentLeaderboardFragment = TournamentLeaderboardFragment.newInstance(idTournament);
                }
                return tournamentLeaderboardFragment;
            default:
                // Positions other than 0 and 1 have no fragment.
                return null;
        }
    }

    @Override
    public int getCount() {
        return mNumOfTabs;
    }
}
