/*
 * Binds a CarImageActivity for the ButterKnife ViewBinder interface by creating a
 * CarImageActivity_ViewBinding for the target. The finder and source arguments are not passed on.
 */
package com.privetor.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class CarImageActivity_ViewBinder implements ViewBinder<CarImageActivity> {
    @Override public Unbinder bind(Finder finder, CarImageActivity target, Object source) {
        return bindActivity(finder, target, source);
    }

    public Unbinder bindActivity(Finder finder, CarImageActivity target, Object source) {
        return new CarImageActivity_ViewBinding(target);
    }
}
