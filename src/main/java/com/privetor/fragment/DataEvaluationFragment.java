package com.privetor.fragment;

import com.privetor.data.CarBaseInfo;

import java.util.Arrays;
import java.util.List;

/**
 * The data-evaluation tab of the car-basic-info screen: the asking price against the car's
 * valuation, and the price-to-value rating.
 */
public class DataEvaluationFragment extends CarTabFragment {

    @Override
    protected List<String[]> rows(CarBaseInfo info) {
        return Arrays.asList(
                new String[]{"售价", info.getPrice() + "万"},
                new String[]{"评估价", info.getEval_price() + "万"},
                new String[]{"性价比", String.valueOf(info.getVpr())});
    }
}
