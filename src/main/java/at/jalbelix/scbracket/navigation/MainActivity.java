/*
 * Main screen hosting three top-level pages (profile, tournament list, season) in a pager that
 * only the bottom bar can switch. onCreate applies the selected language, builds the adapter with
 * the static season JSON, starts the registration service, listens for game-type changes, and sets
 * up the bottom bar, branding, notification channel and FCM token. Tab changes and back presses
 * reset scroll positions and set the season page's app bar alpha: opaque when leaving it,
 * transparent when showing it. Each new instance replaces the static one that other code reads
 * through getInstance. onDestroy disposes the fragments and adapter and stops listening for game
 * types.
 */
package at.jalbelix.scbracket.navigation;

import android.Manifest;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.IdRes;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import at.jalbelix.scbracket.R;
import at.jalbelix.scbracket.StarSenseApplication;
import at.jalbelix.scbracket.activity.AbsGuardedActivity;
import at.jalbelix.scbracket.activity.IGameTypeListener;
import at.jalbelix.scbracket.datamodel.enums.EGameType;
import at.jalbelix.scbracket.gcm.RegistrationIntentService;
import at.jalbelix.scbracket.layout.ETypeFace;
import at.jalbelix.scbracket.navigation.fragments.AbsTopLevelFragment;
import at.jalbelix.scbracket.navigation.fragments.profile.ProfileFragment;
import at.jalbelix.scbracket.navigation.fragments.season.SeasonFragment;
import at.jalbelix.scbracket.navigation.fragments.tournament.TournamentListFragment;
import at.jalbelix.scbracket.util.Utility;
import at.jalbelix.scbracket.view.PagingViewPager;
import at.jalbelix.scbracket.view.compoundview.dialogs.GameTypeSelectionDialog;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.roughike.bottombar.BottomBar;
import com.roughike.bottombar.OnMenuTabClickListener;

import java.util.Locale;

import org.json.JSONObject;

public class MainActivity extends AbsGuardedActivity implements IGameTypeListener
{
	private static final String TAG = "MainActivity_A";
	/**
	 * Request code passed to requestPermissions and matched in onRequestPermissionsResult.
	 */
	private static final int MY_PERMISSIONS_REQUEST_EXTERNAL_STORAGE = 100;
	/**
	 * Overwritten by every onCreate and not cleared in onDestroy.
	 */
	private static MainActivity instance;

	/**
	 * Read once in onCreate and given to the adapter, so it must be set before the activity is
	 * created to reach the season page.
	 */
	public static JSONObject seasonObject;
	
	/**
	 * Limits the rationale toast to once per activity instance; the flag is not saved, so a
	 * recreated activity can show it again.
	 */
	private boolean showedRequestPermissionDialog = false;
	/**
	 * Kept so initBottomBar, which runs later in onCreate, can restore the bar's selected tab.
	 */
	private Bundle savedInstanceState;
	private BottomBar mBottomBar;
	private PagingViewPager viewPager;
	private TopLevelFragmentPagerAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Any exception during setup skips the remaining steps and hands off to restartAPP.
		try
		{
			super.onCreate(savedInstanceState);

			MainActivity.instance = this;
			this.savedInstanceState = savedInstanceState;
			// Done before setContentView so the inflated layout already uses the selected
			// language's resources.
			setLocale(StarSenseApplication.getInstance().getSelectedLanguage().getLanguageCode());

			Log.d(TAG, "Created MainActivity");

			setContentView(R.layout.activity_main);
			viewPager = findViewById(R.id.pager);
			// Three pages; the casts elsewhere in this class rely on positions 0, 1 and 2 being
			// profile, tournaments and season.
			adapter = new TopLevelFragmentPagerAdapter(getSupportFragmentManager(), 3, seasonObject);
			viewPager.setAdapter(adapter);
			// A limit above the page count keeps all three pages alive, so their views and scroll
			// positions persist when switching tabs.
			viewPager.setOffscreenPageLimit(10);
			// Swiping is off; pages change only through setCurrentItem from the bottom bar
			// listener.
			viewPager.setPagingEnabled(false);

			Intent intent = new Intent(this, RegistrationIntentService.class);
			startService(intent);

			Utility.setStatusBarTransparent(this);

			StarSenseApplication.getInstance().registerGameTypeListener(this);

			// Must follow the adapter setup because the tab listener calls adapter.getItem.
			initBottomBar();

			applyGameTypeBranding(findViewById(R.id.main_layout));

			// Calling getItem here also creates any fragment not yet created; their scroll views
			// may still be null, which resetFragment checks.
			resetFragment();

			// Create the NotificationChannel, but only on API 26+ because
			// the NotificationChannel class is new and not in the support library
			createNotificationChannel();

			// register FCM token listener
			registerFirebaseTokenListener();
		}
		catch (Exception ex)
		{
			restartAPP();
		}
	}

	private void createNotificationChannel()
	{
		// Create the NotificationChannel, but only on API 26+ because
		// the NotificationChannel class is new and not in the support library
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			CharSequence name = "StarSense Channel #1";
			String description = "The default StarSense Notification Channel";
			int importance = NotificationManager.IMPORTANCE_HIGH;
			// The channel id is the same string as its display name; notifications must name this
			// id to use the channel.
			NotificationChannel channel = new NotificationChannel("StarSense Channel #1", name, importance);
			channel.setDescription(description);
			channel.setLightColor(getColor(R.color.starsense_notification));
			channel.enableLights(true);
			channel.enableVibration(true);

			// Register the channel with the system. You can't change the importance
			// or other notification behaviors after this.
			NotificationManager notificationManager = getSystemService(NotificationManager.class);
			notificationManager.createNotificationChannel(channel);
		}
	}

	private void registerFirebaseTokenListener() {
		// Only a failed token fetch is acted on, by logging it; the token value itself is not used
		// here.
		FirebaseMessaging.getInstance().setAutoInitEnabled(true);
		FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
			@Override
			public void onComplete(Task<String> task) {
				if (!task.isSuccessful()) {
					Log.w(TAG, "Fetching FCM registration token failed", task.getException());
				}
			}
		});
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		// Only request code 100 is handled; other codes fall through with no effect.
		switch (requestCode)
		{
			case MY_PERMISSIONS_REQUEST_EXTERNAL_STORAGE:
			{
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{
					Log.i(TAG, "Write permission granted!");

				}
				else
				{
					Log.e(TAG, "Permission Denied, You cannot use local drive .");
				}
				return;
			}
		}
	}

	private void requestPermission()
	{
		if (ContextCompat.checkSelfPermission(this,
			Manifest.permission.WRITE_EXTERNAL_STORAGE)
		 != PackageManager.PERMISSION_GRANTED)
		{

			// Should we show an explanation?
			if (ActivityCompat.shouldShowRequestPermissionRationale(this,
				Manifest.permission.WRITE_EXTERNAL_STORAGE))
			{
				// Show the explanation to the user only once
				if (!showedRequestPermissionDialog)
				{
					Utility.showToast(this, "Write External Storage permission allows you to share images of user profiles. Please allow this permission in the App Settings if you want this feature.", Toast.LENGTH_LONG);
					showedRequestPermissionDialog = true;
				}

			}
			else
			{
				// No explanation needed, we can request the permission.
				ActivityCompat.requestPermissions(this,
					new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
					MY_PERMISSIONS_REQUEST_EXTERNAL_STORAGE);

				// MY_PERMISSIONS_REQUEST_EXTERNAL_STORAGE is an
				// app-defined int constant. The callback method gets the
				// result of the request.
			}
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Runs on every resume; when a rationale is due, only the one-time toast appears and the
		// permission is not requested again.
		requestPermission();
	}

	public void initBottomBar()
	{
		// attachShy with the saved state lets the bar restore its previous tab after recreation.
		mBottomBar = BottomBar.attachShy(findViewById(R.id.coordinator), savedInstanceState);

		mBottomBar.noTabletGoodness();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			mBottomBar.setElevation(Utility.getPixelsFromDP(8, this));
		}

		mBottomBar.setItemsFromMenu(R.menu.bottombar_menu, new OnMenuTabClickListener()
		{
			@Override
			public void onMenuTabSelected(@IdRes int menuItemId)
			{
				// Tab one shows page 0 and tab two page 1; both restore the season app bar to
				// opaque before switching.
				if (menuItemId == R.id.bottomBarItemOne)
				{
					((SeasonFragment)adapter.getItem(2)).setAppBarAlpha(255);

					// The user selected item number one.
					resetFragment();
					viewPager.setCurrentItem(0, false);
				}
				else if (menuItemId == R.id.bottomBarItemTwo)
				{
					((SeasonFragment)adapter.getItem(2)).setAppBarAlpha(255);

					// The user selected item number two.
					resetFragment();
					viewPager.setCurrentItem(1, false);
				}
				else if (menuItemId == R.id.bottomBarItemThree)
				{
					// The user selected item number three.
					resetFragment();
					viewPager.setCurrentItem(2, false);

					((SeasonFragment)adapter.getItem(2)).setAppBarAlpha(0);

					// Tab three switches to page 2, makes the season app bar transparent, then
					// shows the profile info popup.
					Utility.showProfileInfoPopup(MainActivity.this);
				}
			}

			@Override
			public void onMenuTabReSelected(@IdRes int menuItemId)
			{
				// Reselecting tab one does nothing; the other tabs scroll their page back to the
				// top.
				if (menuItemId == R.id.bottomBarItemOne)
				{
					// The user reselected item number one
				}
				else if (menuItemId == R.id.bottomBarItemTwo)
				{
					// The user reselected item number two
					((AbsTopLevelFragment)adapter.getItem(1)).getScrollView().smoothScrollTo(0, 0);
				}
				else if (menuItemId == R.id.bottomBarItemThree)
				{

					((AbsTopLevelFragment)adapter.getItem(2)).getScrollView().smoothScrollTo(0, 0);
				}
			}
		});

		mBottomBar.setTypeFace(StarSenseApplication.getInstance().getTypefaceForBottomBar());
		mBottomBar.setTextAppearance(R.style.BottomBarTextAppearance);

		mBottomBar.setActiveTabColor(ContextCompat.getColor(this, R.color.starsense_color_black));

		// Position 1 makes the tournament tab the one selected at start.
		mBottomBar.setDefaultTabPosition(1);
	}

	public void resetFragment()
	{
		// Each getItem call returns the adapter's cached fragment, creating it on first use;
		// scrollTo jumps to the top at once before smoothScrollTo.
		ProfileFragment profileFragment = (ProfileFragment)adapter.getItem(0);
		if (profileFragment.getScrollView() != null)
		{
			profileFragment.getScrollView().scrollTo(0, 0);
			profileFragment.getScrollView().smoothScrollTo(0, 0);
		}

		TournamentListFragment tournamentListFragment = (TournamentListFragment)adapter.getItem(1);
		if (tournamentListFragment.getScrollView() != null)
		{
			tournamentListFragment.getScrollView().scrollTo(0, 0);
			tournamentListFragment.getScrollView().smoothScrollTo(0, 0);
		}

		SeasonFragment seasonFragment = (SeasonFragment)adapter.getItem(2);
		if (seasonFragment.getScrollView() != null)
		{
			seasonFragment.getScrollView().scrollTo(0, 0);
			seasonFragment.getScrollView().smoothScrollTo(0, 0);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// The bar writes its state into outState, then show() makes the bar visible in case
		// scrolling had hidden it.
		mBottomBar.onSaveInstanceState(outState);
		mBottomBar.show();
	}

	public void applyGameTypeBranding(View v)
	{
		// Every listed game type maps to the same colour; any other value leaves the background
		// unchanged.
		switch (StarSenseApplication.getInstance().getActiveGameType())
		{
			case Broodwar:
			case Starcraft_All:
			case Starcraft2:
			case None:
				v.setBackgroundColor(ContextCompat.getColor(this, R.color.game_type_starcraft_main_color));
				break;
		}
	}

	public void initTopBanner(View includeLayout, String text)
	{
		TextView tvBanner = includeLayout.findViewById(R.id.top_navigation_banner_generic_tv);
		// toUpperCase uses the default locale, which setLocale replaced in onCreate.
		tvBanner.setText(text.toUpperCase());
		tvBanner.setTypeface(StarSenseApplication.getInstance().getTypeface(ETypeFace.Roboto_Black));
		Utility.applyKerning(tvBanner, Utility.KERNING_3);

		applyGameTypeBranding(includeLayout.findViewById(R.id.include_appbar));
	}

	/**
	 * Sets the season app bar back to opaque before the default back handling runs.
	 */
	@Override
	public void onBackPressed()
	{
		((SeasonFragment)adapter.getItem(2)).setAppBarAlpha(255);
		super.onBackPressed();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// The three fragments are disposed before adapter.dispose, which drops the adapter's
		// references so the getters would then return null; any exception only prints and skips
		// the rest.
		try
		{
			adapter.getProfileFragment().dispose();
			adapter.getSeasonFragment().dispose();
			adapter.getTournamentListFragment().dispose();

			adapter.dispose();
			viewPager = null;
			adapter = null;
			StarSenseApplication.getInstance().removeGameTypeListener(this);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	@Override
	public void gameModeChanged(EGameType newGameType)
	{
		// A game-type change recolours the main layout and scrolls every page back to the top.
		applyGameTypeBranding(findViewById(R.id.main_layout));
		resetFragment();
	}

	public void applyGameTypeSelector(View includeLayout)
	{
		includeLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				GameTypeSelectionDialog dlg = new GameTypeSelectionDialog(MainActivity.this);
				dlg.show();
			}
		});
	}

	public void setLocale(String lang)
	{
		// Built from a language code alone; setDefault changes the process-wide default, and
		// updateConfiguration applies the locale to this activity's resources.
		Locale myLocale = new Locale(lang);
		Locale.setDefault(myLocale);
		Resources res = getResources();
		DisplayMetrics dm = res.getDisplayMetrics();
		Configuration conf = res.getConfiguration();
		conf.setLocale(myLocale);
		res.updateConfiguration(conf, dm);
	}

	public static MainActivity getInstance()
	{
		// Returns the most recently created instance, which may already be destroyed, or null if
		// none was created.
		return instance;
	}
}
