/*
 * Shrinks each ViewPager page as it moves away from the centre, down to half size one page width
 * out. Pages whose position is in [0, 1) are also passed to the activity, so it can track the page
 * coming in from the right.
 */
package at.jalbelix.scbracket.tournament.main.navigation;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class TournamentMainPageTransformer implements ViewPager.PageTransformer
{
    private final static String TAG = "OverviewPageTransformer";

    private TournamentMainActivity activity;

    public TournamentMainPageTransformer(TournamentMainActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void transformPage(View view, float position)
    {
        // Position 0 gives 1 (full size), ±0.5 gives 0.5 (scale 0.75), and ±1 gives 0 (scale 0.5).
        float normalizedposition = Math.abs(Math.abs(position) - 1);

        view.setScaleX(0.5f + normalizedposition / 2);
        view.setScaleY(0.5f + normalizedposition / 2);

        if (position >= 0 && position < 1) {
            activity.updateTransformPagePosition(view ,position);
        }
    }
}
