/*
 * Gives the basic-information tab's eight label and value rows for a car; CarTabFragment loads the
 * car and draws them.
 */
package com.privetor.fragment;

import com.privetor.data.CarBaseInfo;

import java.util.Arrays;
import java.util.List;

/**
 * The basic-information tab of the car-basic-info screen.
 */
public class BasicInfoFragment extends CarTabFragment {

    @Override
    protected List<String[]> rows(CarBaseInfo info) {
        // The price and mileage rows always have a value because a unit is appended, so they are
        // never skipped; the other rows drop out when their getter returns null.
        return Arrays.asList(
                new String[]{"车型", info.getModel_name()},
                new String[]{"售价", info.getPrice() + "万"},
                new String[]{"上牌时间", info.getRegister_date()},
                new String[]{"行驶里程", info.getMile_age() + "万公里"},
                new String[]{"排量", info.getLiter()},
                new String[]{"所在城市", info.getCityName()},
                new String[]{"过户次数", info.getTransfer_time()},
                new String[]{"更新时间", info.getUpdate_time()});
    }
}
