package com.privetor.activity;

import com.google.android.material.tabs.TabLayout;
import com.ralrevel.toc.component.listener.EmptyTabSelectedListener;

/**
 * The two tabs of AssessResultActivity: the first shows the valuation, the second the model's
 * configuration.
 */
class AssessTabSelectedListener extends EmptyTabSelectedListener {
    private final AssessResultActivity activity;

    AssessTabSelectedListener(AssessResultActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        activity.switchFragment(tab.getPosition() == 0 ? "TAG_ASSESS" : "TAG_MODEL");
    }
}
