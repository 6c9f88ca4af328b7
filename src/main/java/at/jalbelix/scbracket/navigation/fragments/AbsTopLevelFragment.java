/*
 * Declares the one method every top-level screen fragment must supply: the view that scrolls its
 * content.
 */
package at.jalbelix.scbracket.navigation.fragments;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;

public abstract class AbsTopLevelFragment extends Fragment {

    public abstract NestedScrollView getScrollView();

}
