/*
 * Lets a ViewPager's swipe gesture be turned off: while paging is disabled, both touch hooks
 * return false, so the pager neither takes touches away from its children nor scrolls on a drag.
 */
package at.jalbelix.scbracket.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager whose swiping can be switched off; setCurrentItem still moves it.
 */
public class PagingViewPager extends ViewPager {

    private boolean pagingEnabled = true;

    public PagingViewPager(Context context) {
        super(context);
    }

    public PagingViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean pagingEnabled) {
        this.pagingEnabled = pagingEnabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // The flag is checked first, so while paging is disabled the superclass handler is not
        // called at all and never sees the event.
        return pagingEnabled && super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return pagingEnabled && super.onTouchEvent(event);
    }
}
