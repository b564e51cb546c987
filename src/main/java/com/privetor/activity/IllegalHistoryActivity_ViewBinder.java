/*
 * Creates the ButterKnife binding for IllegalHistoryActivity for the ViewBinder interface, passing
 * only the target on to IllegalHistoryActivity_ViewBinding.
 */
package com.privetor.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class IllegalHistoryActivity_ViewBinder implements ViewBinder<IllegalHistoryActivity> {
    @Override public Unbinder bind(Finder finder, IllegalHistoryActivity target, Object source) {
        return bindActivity(finder, target, source);
    }

    public Unbinder bindActivity(Finder finder, IllegalHistoryActivity target, Object source) {
        return new IllegalHistoryActivity_ViewBinding(target);
    }
}
