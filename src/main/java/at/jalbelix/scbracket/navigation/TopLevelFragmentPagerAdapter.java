/*
 * Pager adapter for the three top-level pages: position 0 is the profile, 1 the tournament list
 * and 2 the season page. Each fragment is created on its first getItem call, and the same instance
 * is returned afterwards, which lets MainActivity fetch fragments by position at any time. The
 * most recently constructed adapter is kept in a static field.
 */
package at.jalbelix.scbracket.navigation;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import at.jalbelix.scbracket.navigation.fragments.profile.ProfileFragment;
import at.jalbelix.scbracket.navigation.fragments.season.SeasonFragment;
import at.jalbelix.scbracket.navigation.fragments.tournament.TournamentListFragment;

import org.json.JSONObject;

public class TopLevelFragmentPagerAdapter extends FragmentStatePagerAdapter
{
	private static TopLevelFragmentPagerAdapter instance;
	/**
	 * Returned by getCount; any position above 2 makes getItem return null.
	 */
	int mNumOfTabs;

	private ProfileFragment profileFragment;
	private TournamentListFragment tournamentListFragment;
	private SeasonFragment seasonFragment;

	private JSONObject seasonObject;

	public static TopLevelFragmentPagerAdapter getInstance()
	{
		return instance;
	}

	public TopLevelFragmentPagerAdapter(FragmentManager fragManager, int mNumOfTabs)
	{
		super(fragManager);
		this.mNumOfTabs = mNumOfTabs;
		instance = this;
	}

	public TopLevelFragmentPagerAdapter(FragmentManager fragManager, int mNumOfTabs, JSONObject seasonObject)
	{
		this(fragManager, mNumOfTabs);
		// Stored after the delegated constructor has run; the season fragment receives it only
		// when that fragment is first created.
		this.seasonObject = seasonObject;
		instance = this;
	}

	@Override
	public Fragment getItem(int position)
	{

		switch (position)
		{
			case 0:
				if (profileFragment == null)
				{
					profileFragment = new ProfileFragment();
				}
				return profileFragment;
			case 1:
				if (tournamentListFragment == null)
				{
					tournamentListFragment = new TournamentListFragment();
				}
				return tournamentListFragment;
			case 2:
				if (seasonFragment == null)
				{
					seasonFragment = new SeasonFragment();
					// Later changes to the adapter's season object do not reach a fragment that
					// already exists.
					seasonFragment.setSeasonObject(seasonObject);
				}
				return seasonFragment;
			default:
				return null;
		}
	}

	public ProfileFragment getProfileFragment()
	{
		return profileFragment;
	}

	public TournamentListFragment getTournamentListFragment()
	{
		return tournamentListFragment;
	}

	public SeasonFragment getSeasonFragment()
	{
		return seasonFragment;
	}

	@Override
	public int getCount()
	{
		return mNumOfTabs;
	}

	/**
	 * Calls dispose on the profile fragment only and drops all three references, so the getters
	 * return null afterwards and getItem would build new fragments.
	 */
	public void dispose()
	{
		profileFragment.dispose();
		profileFragment = null;
		tournamentListFragment = null;
		seasonFragment = null;
	}
}
