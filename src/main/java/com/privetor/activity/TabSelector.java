/*
 * Makes a set of SimpleTab views act as a single-choice group. Each added tab gets this object as
 * its click listener. A click on a tab that is not already selected checks it, unchecks every
 * other tab in the set, and notifies the listener.
 */
package com.privetor.activity;

import android.view.View;

import com.privetor.component.SimpleTab;

import java.util.HashSet;

public class TabSelector implements View.OnClickListener {

    public interface OnTabSelectedListener {
        void onTabSelected(SimpleTab tab);
    }

    private HashSet<SimpleTab> tabs = new HashSet<>();
    private SimpleTab selectedTab;
    private TabSelector.OnTabSelectedListener listener;

    public TabSelector() {
    }

    public void addTab(SimpleTab tab) {
        this.tabs.add(tab);
        // Replaces any click listener the tab already had, so the tab's clicks now come only here.
        tab.setOnClickListener(this);
    }

    public void removeTab(SimpleTab tab) {
        this.tabs.remove(tab);
    }

    @Override
    public void onClick(View v) {
        // Reference comparison: clicking the already selected tab does nothing, so the listener
        // fires once per change of selection.
        if (this.selectedTab != v) {
            for (SimpleTab tab : this.tabs) {
                if (v == tab) {
                    this.selectedTab = tab;
                    tab.setCheck(true);
                    if (this.listener != null) {
                        this.listener.onTabSelected(tab);
                    }
                } else {
                    tab.setCheck(false);
                }
            }
        }

    }

    /**
     * Null until the first click on a tab, because addTab never selects anything.
     */
    public SimpleTab getSelectedTab() {
        return this.selectedTab;
    }

    public void setListener(TabSelector.OnTabSelectedListener listener) {
        this.listener = listener;
    }
}
