/*
 * Scroll view that notifies registered listeners when the visible area reaches the bottom of its
 * last child. Each scroll change measures the remaining distance, and the time of the last
 * notification throttles how often listeners fire. Listeners are kept without duplicates and
 * called in the order they were added.
 */
package at.jalbelix.scbracket.view.compoundview.tournament;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

import java.sql.Timestamp;
import java.util.ArrayList;

public class TournamentScrollView extends ScrollView {

    private static final String TAG = "TournamentListView";
    private ArrayList<ITournamentScrollViewListener> listeners;

    private Timestamp lastAccess;

    public TournamentScrollView(Context context) {
        super(context);
        listeners = new ArrayList<>();
        // Epoch zero lets the first bottom check pass the throttle at once.
        lastAccess = new Timestamp(0);
    }

    public TournamentScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        listeners = new ArrayList<>();
        lastAccess = new Timestamp(0);
    }

    public TournamentScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        listeners = new ArrayList<>();
        lastAccess = new Timestamp(0);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {

        View view = getChildAt(getChildCount() - 1);
        // E.g. child bottom 2000, height 800, scrollY 1200 gives 0, so the bottom counts as
        // reached; overscroll gives a negative value.
        int diff = (view.getBottom() - (getHeight() + getScrollY()));
        if (diff <= 0 && requestAllowed()) {
            // Stamped before notifying, so scrolling caused by a listener is throttled too.
            lastAccess = new Timestamp(System.currentTimeMillis());
            fireBottomReached();
        }
        super.onScrollChanged(l, t, oldl, oldt);
    }

    // Bottom-reached events are throttled to at most one per second.
    private boolean requestAllowed() {

        Timestamp currentAccess = new Timestamp(System.currentTimeMillis());

        long diff = currentAccess.getTime() - lastAccess.getTime();
        // E.g. 999 ms since the last event gives false; 1000 ms or more gives true.
        return diff < 1000 ? false:true;

    }

    public void addListener(ITournamentScrollViewListener listener) {

        // Duplicates are skipped so a listener is called once per event.
        if(!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(ITournamentScrollViewListener listener) { listeners.remove(listener); }

    private void fireBottomReached() {
        for(ITournamentScrollViewListener listener : listeners) {
            listener.reachedBottom();
        }
    }
}
