/*
 * One long test of the Season page after sign-in. It opens the third tab and waits for the
 * leaderboard from the test backend. It then checks the banner text, the rank rule across all
 * rows, the prizes dialog, a user's profile dialog and its share intent, and that a reply without
 * a season leaves the banner as it was. The expected values come from the backend's seeded data:
 * ZergRush first with 9 points, and the prizes Trophy and Poster.
 */
package at.jalbelix.scbracket.navigation;

import static at.jalbelix.scbracket.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import at.jalbelix.scbracket.R;
import at.jalbelix.scbracket.TestSupport;
import at.jalbelix.scbracket.navigation.fragments.season.SeasonFragment;
import at.jalbelix.scbracket.view.compoundview.dialogs.UserProfileDialog;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.format.TextStyle;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class SeasonTest {

    @Test
    public void season() throws JSONException {
        MainActivity main = TestSupport.signInWithUsername("season-user", "SeasonUser");
        ViewGroup coordinator = main.findViewById(R.id.coordinator);
        ((ViewGroup) coordinator.getChildAt(coordinator.getChildCount() - 1)).getChildAt(2).performClick();
        LinearLayout board = main.findViewById(R.id.season_leaderboard_container);
        // Rows start at index 1 of the board, and the wait ends once at least three rows are
        // present.
        waitFor(() -> board.getChildCount() > 3);

        // banner: name and "start month–end month end year" (the stand-in's season runs from 30 days ago to 60 days ahead)
        LocalDate start = LocalDate.now().minusDays(30), end = LocalDate.now().plusDays(60);
        assertEquals("StarCraft Stub Season", text(main.findViewById(R.id.fragment_season_season_banner), R.id.season_banner_text_date1));
        // The start and end months are joined by an en dash, and only the end year follows, so a
        // season that crosses a year shows only the year it ends.
        assertEquals(start.getMonth().getDisplayName(TextStyle.FULL, Locale.ENGLISH) + "\u2013"
                        + end.getMonth().getDisplayName(TextStyle.FULL, Locale.ENGLISH) + " " + end.getYear(),
                text(main.findViewById(R.id.fragment_season_season_banner), R.id.season_banner_text_date2));

        // leaderboard: best first; equal points and accuracy share the place, the next one takes its list position
        assertEquals(View.GONE, board.findViewById(R.id.season_leaderboard_loading_container).getVisibility());
        assertEquals("ZergRush", text(board.getChildAt(1), R.id.tv_leaderboard_name));
        // The first row is ZergRush with rank 1.
        assertEquals("1", text(board.getChildAt(1), R.id.tv_leaderboard_rank));
        // Points must never rise down the list. A row tied with the one above, on both points and
        // accuracy, repeats its rank; any other row shows its index, which equals its list
        // position because rows start at 1. For example, three rows with the second tied to the
        // first show 1, 1, 3.
        for (int i = 2; i < board.getChildCount(); i++) {
            View row = board.getChildAt(i), previous = board.getChildAt(i - 1);
            int points = Integer.parseInt(text(row, R.id.tv_leaderboard_points));
            assertTrue(points <= Integer.parseInt(text(previous, R.id.tv_leaderboard_points)));
            boolean tie = text(row, R.id.tv_leaderboard_points).equals(text(previous, R.id.tv_leaderboard_points))
                    && text(row, R.id.tv_leaderboard_accuracy).equals(text(previous, R.id.tv_leaderboard_accuracy));
            assertEquals(tie ? text(previous, R.id.tv_leaderboard_rank) : String.valueOf(i), text(row, R.id.tv_leaderboard_rank));
        }

        // prizes dialog
        main.findViewById(R.id.season_banner_button_view_prizes).performClick();
        Dialog prizes = ShadowDialog.getLatestDialog();
        assertEquals("StarCraft Stub Season", text(prizes.findViewById(android.R.id.content), R.id.dialog_prizes_title));
        // Each prize name is followed by a newline, including the last.
        assertEquals("Trophy\nPoster\n", text(prizes.findViewById(android.R.id.content), R.id.dialog_prizes_tvPrizeList));
        prizes.findViewById(R.id.dialog_prizes_button_close).performClick();

        // a user's profile and sharing it: a device's external storage stays put, Robolectric's moves per test
        String dirPath = ReflectionHelpers.getStaticField(UserProfileDialog.class, "dirPath");
        ShadowEnvironment.setExternalStorageDirectory(Paths.get(dirPath).getParent());
        // Tapping the first row opens its profile; the wait ends once a dialog other than the
        // prizes dialog is the latest one.
        board.getChildAt(1).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != prizes);
        Dialog profile = ShadowDialog.getLatestDialog();
        assertEquals("ZergRush", text(profile.findViewById(android.R.id.content), R.id.tv_user_profile_username));
        profile.findViewById(R.id.user_profile_dialog_button_share).performClick();
        // Share starts a chooser that wraps the actual share intent.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The image is shared through a content URI under the app's provider authority.
        assertEquals("at.jalbelix.scbracket.provider", uri.getAuthority());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("ZergRush has 9 points"));
        // The file named by the URI's last segment must exist under dirPath and must not be empty.
        assertTrue(new File(dirPath, uri.getLastPathSegment()).length() > 0);

        // a reply without a season keeps the banner; the prizes button then has nothing to show
        ReflectionHelpers.<SeasonFragment>getField(TestSupport.app(), "leaderboardFragment").refresh(new JSONObject("{objects: []}"));
        // After the empty reply the banner still shows the season name.
        assertEquals("StarCraft Stub Season", text(main.findViewById(R.id.fragment_season_season_banner), R.id.season_banner_text_date1));
        main.findViewById(R.id.season_banner_button_view_prizes).performClick();
        // The prizes tap opened no new dialog, so the profile dialog is still the latest one.
        assertEquals(profile, ShadowDialog.getLatestDialog());
    }

    /**
     * Looks up id under parent and reads it as a TextView; a view of another type would throw
     * ClassCastException.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
