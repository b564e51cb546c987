/*
 * Creates the ButterKnife binding for FreeAskLowestCarPriceActivity for the ViewBinder interface.
 */
package com.privetor.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class FreeAskLowestCarPriceActivity_ViewBinder implements ViewBinder<FreeAskLowestCarPriceActivity> {
    @Override public Unbinder bind(Finder finder, FreeAskLowestCarPriceActivity target,
                                   Object source) {
        return bindActivity(finder, target, source);
    }

    public Unbinder bindActivity(Finder finder, FreeAskLowestCarPriceActivity target,
                                 Object source) {
        // This binding, unlike the others here, receives the finder and source as well as the
        // target, and its type argument is inferred.
        return new FreeAskLowestCarPriceActivity_ViewBinding<>(target, finder, source);
    }
}
