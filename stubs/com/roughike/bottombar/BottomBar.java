/*
 * Stand-in for com.roughike:bottom-bar, which no package registry serves: a plain tab bar at the
 * bottom of a CoordinatorLayout with one tab per menu item, holding only the members the app calls.
 */
package com.roughike.bottombar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.TextViewCompat;

import java.util.ArrayList;

public class BottomBar extends LinearLayout {

    private static final String STATE_SELECTED_TAB = "BottomBar.selectedTab";

    private final ArrayList<TextView> tabs = new ArrayList<>();
    private final ArrayList<Integer> itemIds = new ArrayList<>();
    private OnMenuTabClickListener listener;
    private int selectedTab = -1;
    private int restoredTab = -1;
    private int activeTabColor = Color.BLACK;

    private BottomBar(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setBackgroundColor(Color.WHITE);
    }

    /**
     * Puts a new bar at the bottom of the given layout; a saved selection is taken over.
     */
    public static BottomBar attachShy(CoordinatorLayout coordinatorLayout, Bundle savedInstanceState) {
        // Unlike the library's shy bar, this one does not hide when the content scrolls: its
        // layout params get only bottom gravity, with no behavior.
        BottomBar bottomBar = new BottomBar(coordinatorLayout.getContext());
        CoordinatorLayout.LayoutParams params = new CoordinatorLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.BOTTOM;
        coordinatorLayout.addView(bottomBar, params);
        if (savedInstanceState != null) {
            bottomBar.restoredTab = savedInstanceState.getInt(STATE_SELECTED_TAB, -1);
        }
        return bottomBar;
    }

    /**
     * This bar has only the phone layout, tabs in a row at the bottom.
     */
    public void noTabletGoodness() {
        setOrientation(HORIZONTAL);
    }

    public void setItemsFromMenu(int menuRes, OnMenuTabClickListener listener) {
        this.listener = listener;
        Menu menu = new PopupMenu(getContext(), this).getMenu();
        new MenuInflater(getContext()).inflate(menuRes, menu);
        removeAllViews();
        tabs.clear();
        itemIds.clear();
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            TextView tab = new TextView(getContext());
            tab.setText(item.getTitle());
            tab.setGravity(Gravity.CENTER);
            tab.setCompoundDrawablesWithIntrinsicBounds(null, item.getIcon(), null, null);
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(position);
                }
            });
            addView(tab, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            tabs.add(tab);
            itemIds.add(item.getItemId());
        }
        updateTabColors();
    }

    /**
     * Selects the tab at that position, unless a saved selection was handed to attachShy.
     */
    public void setDefaultTabPosition(int position) {
        selectTab(restoredTab >= 0 ? restoredTab : position);
    }

    public void setTypeFace(String typeFacePath) {
        Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), typeFacePath);
        for (TextView tab : tabs) {
            tab.setTypeface(typeface);
        }
    }

    public void setTextAppearance(int resId) {
        for (TextView tab : tabs) {
            TextViewCompat.setTextAppearance(tab, resId);
        }
        updateTabColors();
    }

    public void setActiveTabColor(int color) {
        activeTabColor = color;
        updateTabColors();
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(STATE_SELECTED_TAB, selectedTab);
    }

    public void show() {
        setVisibility(VISIBLE);
        setTranslationY(0);
    }

    private void selectTab(int position) {
        if (position == selectedTab) {
            listener.onMenuTabReSelected(itemIds.get(position));
            return;
        }
        selectedTab = position;
        updateTabColors();
        listener.onMenuTabSelected(itemIds.get(position));
    }

    private void updateTabColors() {
        for (int i = 0; i < tabs.size(); i++) {
            tabs.get(i).setTextColor(i == selectedTab ? activeTabColor : Color.GRAY);
            tabs.get(i).setSelected(i == selectedTab);
        }
    }
}
