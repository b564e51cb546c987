/*
 * Creates the ButterKnife binding for GetIllegalQueryCityActivity for the ViewBinder interface,
 * passing only the target activity on to GetIllegalQueryCityActivity_ViewBinding.
 */
package com.privetor.activity;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class GetIllegalQueryCityActivity_ViewBinder implements ViewBinder<GetIllegalQueryCityActivity> {
    @Override public Unbinder bind(Finder finder, GetIllegalQueryCityActivity target, Object source) {
        return bindActivity(finder, target, source);
    }

    public Unbinder bindActivity(Finder finder, GetIllegalQueryCityActivity target, Object source) {
        return new GetIllegalQueryCityActivity_ViewBinding(target);
    }
}
