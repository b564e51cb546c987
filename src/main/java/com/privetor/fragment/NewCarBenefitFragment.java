/*
 * Static page for a new-car offer. It inflates its layout and makes one image record an analytics
 * event and then open a native page. onShow and onHide do nothing.
 */
package com.privetor.fragment;

import com.privetor.util.CommonUtils;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.privetor.activity.R;
import com.privetor.util.AnalyticsTracker;

public class NewCarBenefitFragment extends BaseFragment {
    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false, so the caller attaches the returned view; it is also kept in
        // rootView for initViews.
        rootView = inflater.inflate(R.layout.fragment_new_car_benefit,container,false);
        return rootView;
    }

    @Override
    public void initViews() {
        // The image id comes from the com.sdk R class, so the layout must contain a view with that
        // id. The click records the analytics event first and then opens the link.
        rootView.findViewById(com.sdk.R.id.image).setOnClickListener(
                new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsTracker.getInstance().trackEnterLowPriceNewCar("新车底价");
                CommonUtils.openLink("che300://open/native/new_car_floor_price",getActivity(),"",false);
            }
        });
    }

    public void onShow() {

    }

    public void onHide() {

    }
}
