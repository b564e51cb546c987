package com.privetor.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privetor.activity.R;
import com.privetor.data.CarInfo;

import java.util.List;

/**
 * The related-recommendations tab of the car-basic-info screen: the cars its host loaded, one row
 * each (title and price), leaving out the car of the "LineID" argument itself.
 */
public class RelatedRecommendFragment extends BaseFragment {
    private LinearLayout rowsLayout;
    private List<CarInfo> cars;

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_car_tab, container, false);
    }

    @Override
    public void initViews() {
        rowsLayout = (LinearLayout) rootView.findViewById(R.id.tab_rows);
        if (cars != null) {
            showCars(cars);
        }
    }

    /**
     * Cars given before the view is made are shown when it is.
     */
    public void showCars(List<CarInfo> cars) {
        this.cars = cars;
        if (rowsLayout == null) return;
        rowsLayout.removeAllViews();
        String carId = getArguments().getString("LineID");
        for (CarInfo car : cars) {
            if (carId != null && carId.equals(car.getCarID())) continue;
            TextView text = new TextView(getActivity());
            text.setText(car.getTitle() + "  " + car.getCarPrice() + "万");
            rowsLayout.addView(text);
        }
    }
}
