/*
 * Stand-in for com.roughike:bottom-bar, which no package registry serves: the listener that
 * BottomBar tells of tab taps.
 */
package com.roughike.bottombar;

import androidx.annotation.IdRes;

public interface OnMenuTabClickListener {
    void onMenuTabSelected(@IdRes int menuItemId);

    void onMenuTabReSelected(@IdRes int menuItemId);
}
