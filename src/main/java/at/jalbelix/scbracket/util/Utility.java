/*
 * Static helpers shared across screens, none of which keep state of their own. They cover time
 * arithmetic corrected by a server clock offset, countdown and round-name text, letter spacing for
 * text views, and dp and pixel conversions. They also apply status-bar and ripple styling gated by
 * Android version, show one-time information toasts, and build localized month and
 * tournament-state labels. Data comes from the application and main activity singletons, the
 * preference manager, and the views and contexts passed in.
 */
package at.jalbelix.scbracket.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Build;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ScaleXSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import at.jalbelix.scbracket.R;
import at.jalbelix.scbracket.StarSenseApplication;
import at.jalbelix.scbracket.datamodel.Tournament;
import at.jalbelix.scbracket.navigation.MainActivity;

import java.util.Date;

import org.joda.time.LocalDate;

public class Utility
{
	/**
	 * applyKerning matches these levels by exact float equality, so callers should pass these
	 * constants rather than computed values.
	 */
	public static final float KERNING_0 = 0.4f;
	public static final float KERNING_1 = 1.5f;
	public static final float KERNING_2 = 3f;
	public static final float KERNING_3 = 4f;

	public static final String URL_ALIGULAC = "http://www.aligulac.com";

	/**
	 * Millisecond units used by getCountdownString to split a time span.
	 */
	public static final long SECOND = 1000;
	public static final long MINUTE = SECOND * 60;
	public static final long HOUR = MINUTE * 60;
	public static final long DAY = HOUR * 24;

	public static long getSystemTimeWithServerDelta()
	{
		// Adds the stored offset between the server clock and the device clock, so countdowns
		// follow server time rather than the device clock.
		return System.currentTimeMillis() + StarSenseApplication.getInstance().getServerTimeDelta();
	}

	public static String getCountdownString(long delta)
	{
		// Peels off whole days, hours, minutes and seconds in turn. For example, 90061000 gives 1
		// day and leaves 3661000, which gives 1 hour and leaves 61000, which gives 1 minute and 1
		// second, so the result is "1D 01:01:01". Leftover milliseconds are dropped, and days are
		// not zero-padded.
		int days = (int) Math.floor(delta / DAY);
		delta -= days * DAY;
		int hours = (int) Math.floor(delta / HOUR);
		delta -= hours * HOUR;
		int minutes = (int) Math.floor(delta / MINUTE);
		delta -= minutes * MINUTE;
		int seconds = (int) Math.floor(delta / SECOND);

		String sHours = (hours < 10 ? "0" : "") + hours;
		String sMinutes = (minutes < 10 ? "0" : "") + minutes;
		String sSeconds = (seconds < 10 ? "0" : "") + seconds;

		return "" + days + "D " + sHours + ":" + sMinutes + ":" + sSeconds;
	}

	public static void applyKerning(TextView textView, float kerning)
	{
		// From Lollipop on, spacing is set in ems: KERNING_0 gives 0.04, KERNING_1 gives 0.1,
		// KERNING_2 gives 0.15 and KERNING_3 gives 0.3. Any other value leaves spacing unchanged,
		// and the inequality checks skip a set that would change nothing.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			if (kerning == Utility.KERNING_1 && textView.getLetterSpacing() != 0.1f)
			{
				textView.setLetterSpacing(0.1f);
			}
			else if (kerning == Utility.KERNING_2 && textView.getLetterSpacing() != 0.15f)
			{
				textView.setLetterSpacing(0.15f);
			}
			else if (kerning == Utility.KERNING_3 && textView.getLetterSpacing() != 0.3f)
			{
				textView.setLetterSpacing(0.3f);
			}
			else if (kerning == Utility.KERNING_0 && textView.getLetterSpacing() != 0.04f)
			{
				textView.setLetterSpacing(0.04f);
			}
		}
		else
		{
			// Older versions imitate spacing by inserting a non-breaking space between each pair
			// of characters and then narrowing each inserted space.
			String space = "\u00A0";
			CharSequence charSequence = textView.getText();

			// Stops a repeated call from spacing already spaced text again. The check only looks
			// at the second character, so text that already has a non-breaking space there is also
			// left as it is.
			if (textView.getText().length() > 1 && (charSequence.charAt(1) == '\u00A0'))
			{
				// kerning already set
				return;
			}

			StringBuilder stringBuilder = new StringBuilder();
			for (int i = 0; i < charSequence.length(); i++)
			{
				stringBuilder.append(charSequence.charAt(i));

				if (i + 1 < charSequence.length())
			   		stringBuilder.append(space);
			}

			SpannableString finalText = new SpannableString(stringBuilder.toString());
			if (stringBuilder.toString().length() > 1)
			{
				// The inserted spaces sit at the odd indices: "abc" becomes a, space, b, space, c,
				// with the spaces at 1 and 3.
				for (int i = 1; i < stringBuilder.toString().length(); i += 2)
				{
					// The width scale is (1 + kerning) / 10, e.g. KERNING_1 gives 0.25.
					finalText.setSpan(new ScaleXSpan((1 + kerning) / 10), i, i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}

			// The text is rebuilt character by character, so any spans on the original text are
			// not carried over.
			textView.setText(finalText, TextView.BufferType.SPANNABLE);
		}
	}

	public static String getNameForRound(int size)
	{
		// For example, 16 gives "Round of 16". Any size not listed here, including 0 or odd
		// values, also falls through to that form.
		if (size == 1)
			return "Grand Final";
		else if (size == 2)
			return "Final";
		else if (size == 4)
			return "Semifinals";
		else if (size == 8)
			return "Quarterfinals";
		else
			return "Round of " + size;
	}

	public static SpannableString getActionBarTitleString(String title, Typeface typeface)
	{
		SpannableString spannableString = new SpannableString(title);
		TypefaceSpan titleSpan = new TypefaceSpan(typeface);
		// SPAN_EXCLUSIVE_EXCLUSIVE covers the whole title, so text added at either end is not
		// styled.
		spannableString.setSpan(titleSpan, 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spannableString;
	}

	public static int getPixelInDP(int dp, Resources resources)
	{
		// Converts dp to pixels with the display metrics and truncates the result, so 10 dp at
		// density 1.5 gives 15.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
	}

	public static void setStatusBarTransparent(Activity activity)
	{
		// Lollipop and later get only the translucent status flag. KitKat also gets the stable and
		// fullscreen layout flags so that content is laid out behind the status bar. Older
		// versions are left unchanged.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
		{
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			activity.getWindow().getDecorView()
					.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
		}
	}

	public static float getPixelsFromDP(int dp, Context context)
	{
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adds 0.5 before truncating so the value rounds to the nearest pixel: 3 dp at density 1.5
		// gives 4.5 + 0.5 = 5. The result is a whole number returned as a float.
		int pixels = (int) (dp * scale + 0.5f);

		return pixels;
	}

	public static void setActionBarColor(Activity activity, int color)
	{
		// Sets the status bar color. FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is required for
		// setStatusBarColor to take effect, and nothing happens below Lollipop.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			activity.getWindow().setStatusBarColor(color);
		}
	}

	public static void showToast(Context context, String text, int length)
	{
		Toast.makeText(context, text, length).show();
	}

	public static void applyRippleEffect(Context context, View currentView, ERippleType eRippleType, EPosition position)
	{
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP)
			return;

		if (eRippleType == ERippleType.Default)
		{
			// Front requires currentView to be a FrameLayout, otherwise the cast throws. A Default
			// ripple with any other position does nothing.
			if (position == EPosition.Back)
				currentView.setBackground(context.getDrawable(R.drawable.ripple_effect));
			else if (position == EPosition.Front)
				((FrameLayout) currentView).setForeground(context.getDrawable(R.drawable.ripple_effect));
		}
		else if (eRippleType == ERippleType.Button)
		{
			currentView.setBackground(context.getDrawable(R.drawable.default_button_ripple_effect));
		}
	}

	public static void showAligulacPopup(Activity activity)
	{
		// The preference flag is cleared before the toast is shown, so the message appears once
		// until the flag is set again.
		if (PreferenceManager.shouldShowAligulacInformationPopup())
		{
			PreferenceManager.setShouldShowAligulacInformationPopup(false);
			showToast(activity, activity.getString(R.string.information_aligulac), Toast.LENGTH_LONG);
		}
	}

	public static void showProfileInfoPopup(Activity activity)
	{
		if (PreferenceManager.shouldShowProfileInformationPopup())
		{
			PreferenceManager.setShouldShowProfileInformationPopup(false);
			showToast(activity, activity.getString(R.string.information_player_profile), Toast.LENGTH_LONG);
		}
	}

	public static int convertDpToPx(int dp)
	{
		DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
		// Scales by the screen's physical horizontal dpi over the 160 baseline rather than by the
		// density value, using system metrics instead of a context. With xdpi 320, 10 dp becomes
		// 20 px.
		float px = dp * (metrics.xdpi / DisplayMetrics.DENSITY_DEFAULT);
		return Math.round(px);
	}

	public static int convertPxToDp(int px)
	{
		DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
		// Inverse of convertDpToPx, using the same xdpi factor and rounding to the nearest dp.
		int dp = Math.round(px / (metrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
		return dp;
	}

	public static double getVersion(Context context)
	{
		try
		{
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			// Returns the integer versionCode widened to double, or 0 when the package lookup
			// fails.
			return pInfo.versionCode;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			return 0;
		}
	}

	public static String getMonthString(Date date)
	{
		MainActivity mainActivity = MainActivity.getInstance();
		// Joda numbers months 1 to 12, read from the Date's local fields. The month names are read
		// through the current MainActivity instance rather than a context passed in.
		LocalDate localDate = LocalDate.fromDateFields(date);
		int month = localDate.getMonthOfYear();

		switch (month)
		{
			case 1:
				return mainActivity.getString(R.string.month_january);
			case 2:
				return mainActivity.getString(R.string.month_february);
			case 3:
				return mainActivity.getString(R.string.month_march);
			case 4:
				return mainActivity.getString(R.string.month_april);
			case 5:
				return mainActivity.getString(R.string.month_may);
			case 6:
				return mainActivity.getString(R.string.month_june);
			case 7:
				return mainActivity.getString(R.string.month_july);
			case 8:
				return mainActivity.getString(R.string.month_august);
			case 9:
				return mainActivity.getString(R.string.month_september);
			case 10:
				return mainActivity.getString(R.string.month_october);
			case 11:
				return mainActivity.getString(R.string.month_november);
			case 12:
				return mainActivity.getString(R.string.month_december);
		}

		return mainActivity.getString(R.string.month_unknown);
	}

	public static String getTournamentStateString(Context context, long id, boolean short_label)
	{
		Tournament tournament = StarSenseApplication.getInstance().getTournament(id);

		// UPCOMING shows the countdown; the long form prefixes it with the active stage label and
		// " IN ". ONGOING picks a different label when live picking is on, and CONCLUDED uses one
		// label for both forms. Any other state gives an empty string.
		switch (tournament.getTournamentState())
		{
			case UPCOMING:
				if (short_label)
					return tournament.getCountdownString();
				else
					return tournament.getActiveStageLabel() + " IN " + tournament.getCountdownString();
			case ONGOING:
				if (tournament.isLivePicking())
				{
					if (short_label)
						return context.getResources().getString(R.string.tournament_status_live_picking);
					else
						return context.getResources().getString(R.string.tournament_status_live_picking_active);
				}
				else
				{
					if (short_label)
						return context.getResources().getString(R.string.tournament_status_ongoing);
					else
						return tournament.getActiveStageLabel() + " " + context.getResources().getString(R.string.tournament_status_ongoing);
				}
			case CONCLUDED:
				return context.getResources().getString(R.string.tournament_status_concluded);
		}

		return "";
	}
}
