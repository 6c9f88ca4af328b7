package at.jalbelix.scbracket.navigation;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import at.jalbelix.scbracket.navigation.fragments.profile.ProfileFragment;
import at.jalbelix.scbracket.navigation.fragments.season.SeasonFragment;
import at.jalbelix.scbracket.navigation.fragments.tournament.TournamentListFragment;

import org.json.JSONObject;

/**
 * Keeps one fragment per tab and returns the same instance on every getItem call, so MainActivity
 * can cast getItem(0..2) and reach the live fragments. The static instance is the last adapter
 * constructed.
 */
public class TopLevelFragmentPagerAdapter extends FragmentStatePagerAdapter
{
	private static TopLevelFragmentPagerAdapter instance;
	int mNumOfTabs;

	private ProfileFragment tab1;
	private TournamentListFragment tab2;
	private SeasonFragment tab3;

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
		this.seasonObject = seasonObject;
		instance = this;
	}

	@Override
	public Fragment getItem(int position)
	{

		switch (position)
		{
			case 0:
				if (tab1 == null)
				{
					tab1 = new ProfileFragment();
				}
				return tab1;
			case 1:
				if (tab2 == null)
				{
					tab2 = new TournamentListFragment();
				}
				return tab2;
			case 2:
				if (tab3 == null)
				{
					tab3 = new SeasonFragment();
					// The season object is handed over only when this fragment is first created.
					tab3.setSeasonObject(seasonObject);
				}
				return tab3;
			default:
				// Positions outside 0 to 2 return null, so getCount must stay at most 3.
				return null;
		}
	}

	/**
	 * These getters return null until getItem has created that tab, and again after dispose.
	 */
	public ProfileFragment getProfileFragment()
	{
		return tab1;
	}

	public TournamentListFragment getTournamentListFragment()
	{
		return tab2;
	}

	public SeasonFragment getSeasonFragment()
	{
		return tab3;
	}

	@Override
	public int getCount()
	{
		return mNumOfTabs;
	}

	/**
	 * Only the profile fragment is disposed here. All three references are cleared, so a later
	 * getItem call creates new fragments.
	 */
	public void dispose()
	{
		tab1.dispose();
		tab1 = null;
		tab2 = null;
		tab3 = null;
	}
}
