package com.privetor.activity.webview;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.fragment.app.Fragment;

import com.privetor.data.CarBaseInfo;
import com.privetor.data.CarInfo;
import com.privetor.data.CityInfo;
import com.privetor.data.RestResult;
import com.privetor.fragment.RelatedRecommendFragment;
import com.privetor.util.CommonUtils;

import java.util.List;

/**
 * Hands the results of the screen's loads to the screen, on the main thread.
 */
class CarDetailHandler extends Handler {
    /** obj: the message to show. */
    static final int MSG_ERROR = 0;
    /** obj: the car (CarBaseInfo); arg1 1 when the title and the buttons are to follow it. */
    static final int MSG_CAR_INFO = 1;
    /** obj: the cities where the VIP buying service runs (List of CityInfo). */
    static final int MSG_BUY_CITIES = 2;
    /** obj: the cities where consumer loans are offered (List of CityInfo). */
    static final int MSG_LOAN_CITIES = 3;
    /** obj: the recommended cars (List of CarInfo). */
    static final int MSG_RECOMMEND = 4;
    /** obj: the RestResult of the booking. */
    static final int MSG_BOOKED = 5;
    /** The user's phone was verified with the code typed in the dialog. */
    static final int MSG_VERIFIED = 6;

    private final CarBasicInfoActivity activity;

    CarDetailHandler(CarBasicInfoActivity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void handleMessage(Message msg) {
        if (activity.isFinishing()) return;
        switch (msg.what) {
            case MSG_ERROR:
                activity.dismissProgress();
                activity.showToast((String) msg.obj);
                break;
            case MSG_CAR_INFO:
                activity.carInfo = (CarBaseInfo) msg.obj;
                activity.loaded = true;
                activity.loadFailed = false;
                if (msg.arg1 == 1) {
                    activity.titleText.setText(activity.carInfo.getModel_name());
                    activity.cityName = activity.carInfo.getCityName();
                    activity.enableActionButtons();
                    activity.updateActionButtons();
                }
                break;
            case MSG_BUY_CITIES:
                activity.cityList.clear();
                activity.cityList.addAll((List<CityInfo>) msg.obj);
                activity.updateActionButtons();
                break;
            case MSG_LOAN_CITIES:
                activity.restrictedCityList.clear();
                activity.restrictedCityList.addAll((List<CityInfo>) msg.obj);
                activity.updateActionButtons();
                break;
            case MSG_RECOMMEND:
                for (Fragment fragment : activity.fragments) {
                    if (fragment instanceof RelatedRecommendFragment) {
                        ((RelatedRecommendFragment) fragment).showCars((List<CarInfo>) msg.obj);
                    }
                }
                break;
            case MSG_BOOKED:
                activity.dismissProgress();
                RestResult result = (RestResult) msg.obj;
                activity.showToast(CommonUtils.isEmpty(result.getMessage()) ? "预约成功" : result.getMessage());
                break;
            case MSG_VERIFIED:
                activity.submitOrder();
                break;
        }
    }
}
