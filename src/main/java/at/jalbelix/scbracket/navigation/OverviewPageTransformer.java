/*
 * Page transform that scales each page by its distance from the centre.
 */
package at.jalbelix.scbracket.navigation;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class OverviewPageTransformer implements ViewPager.PageTransformer
{
	private static final String TAG = "OverviewPageTransformer";

	@Override
	public void transformPage(View page, float position)
	{
		// Position 0 or ±2 gives scale 1, ±1 gives 0.5, and 0.5 gives 0.75.
		final float normalizedposition = Math.abs(Math.abs(position) - 1.0f);
		page.setScaleX(normalizedposition / 2.0f + 0.5f);
		page.setScaleY(normalizedposition / 2.0f + 0.5f);
	}
}
