/*
 * Creates the ButterKnife binding for IllegalQueryActivity for the ViewBinder interface, passing
 * only the target on to IllegalQueryActivity_ViewBinding.
 */
package com.privetor.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class IllegalQueryActivity_ViewBinder implements ViewBinder<IllegalQueryActivity> {
    @Override public Unbinder bind(Finder finder, IllegalQueryActivity target, Object source) {
        return bindActivity(finder, target, source);
    }

    public Unbinder bindActivity(Finder finder, IllegalQueryActivity target, Object source) {
        return new IllegalQueryActivity_ViewBinding(target);
    }
}
