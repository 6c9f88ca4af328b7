/*
 * Signs in and drives the main screen's bottom bar. It checks that a start that is not the first
 * shows no game-type dialog, the background colour, that each tab moves the pager to its page, and
 * that tapping the already selected Tournaments tab scrolls the list back to the top.
 */
package at.jalbelix.scbracket.navigation;

import static at.jalbelix.scbracket.TestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.viewpager.widget.ViewPager;

import at.jalbelix.scbracket.R;
import at.jalbelix.scbracket.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Test
    public void bottomBarSwitchesPages() {
        // The first-start flag is cleared before sign-in, so MainActivity is created as on a later
        // start.
        app().updateIsFirstStartFlag(false);
        MainActivity main = TestSupport.signInWithUsername("main-screen", "MainScreen");
        // not the first start: no game type dialog
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertNull(dialog.findViewById(R.id.dialog_selectGameType_listView));
        }
        assertEquals(ContextCompat.getColor(main, R.color.game_type_starcraft_main_color),
                ((ColorDrawable) main.findViewById(R.id.main_layout).getBackground()).getColor());

        ViewPager pager = main.findViewById(R.id.pager);
        ViewGroup coordinator = main.findViewById(R.id.coordinator);
        // The bar is taken as the coordinator's last child; its children are the tabs in page
        // order.
        ViewGroup bar = (ViewGroup) coordinator.getChildAt(coordinator.getChildCount() - 1);
        // The pager opens on page 1, Tournaments.
        assertEquals(1, pager.getCurrentItem());
        String[] titles = {"Settings", "Tournaments", "Season"};
        // The order 0, 2, 1 visits both other tabs and ends on Tournaments, which the scroll check
        // below needs to be the selected tab.
        for (int tab : new int[]{0, 2, 1}) {
            assertEquals(titles[tab], ((TextView) bar.getChildAt(tab)).getText().toString());
            bar.getChildAt(tab).performClick();
            assertEquals(tab, pager.getCurrentItem());
        }

        // tapping the selected Tournaments tab again scrolls the list to the top (the scroll's frames come from drawing, not run here)
        NestedScrollView list = main.findViewById(R.id.scrollView_tournament_list);
        // Waits until the list content is taller than the viewport; before that, scrollTo would be
        // clamped and the list could not be moved to 40.
        TestSupport.waitFor(() -> list.getChildAt(0).getHeight() > list.getHeight());
        list.scrollTo(0, 40);
        assertEquals(40, list.getScrollY());
        bar.getChildAt(1).performClick();
        // Advancing the looper clock by a second runs the work the tap posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // No frames are drawn here, so computeScroll is called by hand to apply the scroller's
        // position.
        list.computeScroll();
        assertEquals(0, list.getScrollY());
    }
}
