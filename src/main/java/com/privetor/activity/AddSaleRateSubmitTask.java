/*
 * Builds the save request from AddSaleRateActivity's current fields plus the mileage and price
 * handed in, and sends it through DataLoader. The call blocks on the network, so the task is meant
 * to run off the main thread. It reports back only by posting to the activity's handler:
 * MSG_SUBMIT_OK with the rate text, or MSG_SUBMIT_FAIL with a message.
 */
package com.privetor.activity;

import com.privetor.data.Data;
import com.privetor.data.DataLoader;
import com.privetor.data.SaleRateInfo;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends the form of AddSaleRateActivity to app/SaleRate/saveSaleRate (a new record, or the record
 * of mSaleRateId in modify mode). The server answers with the record and its computed sale rate.
 */
class AddSaleRateSubmitTask implements Runnable {
    private final AddSaleRateActivity activity;
    /**
     * The caller reads mileage and price and passes them in, so the task never reads the input
     * views.
     */
    private final float mile;
    private final float prePrice;

    AddSaleRateSubmitTask(AddSaleRateActivity activity, float mile, float prePrice) {
        this.activity = activity;
        this.mile = mile;
        this.prePrice = prePrice;
    }

    @Override
    public void run() {
        // The province is not kept on the activity; it is derived from the city ID, which is
        // looked up by name.
        int cityId = Data.getCityID(activity.mCityName);
        Map<String, String> params = new HashMap<>();
        // Zero means a new record; any other id makes the server update that record.
        if (activity.mSaleRateId != 0) {
            params.put(SaleRateInfo.ID, String.valueOf(activity.mSaleRateId));
        }
        params.put(SaleRateInfo.PROVINCEID, String.valueOf(Data.getCityProvinceID(cityId)));
        params.put(SaleRateInfo.CITYID, String.valueOf(cityId));
        params.put(SaleRateInfo.CITYNAME, activity.mCityName);
        params.put(SaleRateInfo.BRANDID, String.valueOf(activity.mBrandId));
        params.put(SaleRateInfo.BRANDNAME, activity.mBrandName);
        params.put(SaleRateInfo.SERIESID, String.valueOf(activity.mSeriesId));
        params.put(SaleRateInfo.SERIESNAME, activity.mSeriesName);
        params.put(SaleRateInfo.MODELID, String.valueOf(activity.mModelId));
        params.put(SaleRateInfo.MODELNAME, activity.mModelName);
        params.put(SaleRateInfo.MINYEAR, String.valueOf(activity.mMinRegYear));
        params.put(SaleRateInfo.MAXYEAR, String.valueOf(activity.mMaxRegYear));
        params.put(SaleRateInfo.REGDATE, activity.mRegDate);
        params.put(SaleRateInfo.MILEAGE, String.valueOf(mile));
        params.put(SaleRateInfo.PREPRICE, String.valueOf(prePrice));
        String url;
        try {
            // The parameters are encoded into the query string; if encoding fails, the generic
            // failure text is posted.
            url = "app/SaleRate/saveSaleRate?" + DataLoader.getPostDataString(params);
        } catch (Exception e) {
            activity.mHandler.obtainMessage(AddSaleRateHandler.MSG_SUBMIT_FAIL, "提交失败").sendToTarget();
            return;
        }
        DataLoader.HTTPResult result = activity.dataLoader.getBaseResult(url, null, false);
        if (!result.success) {
            activity.mHandler.obtainMessage(AddSaleRateHandler.MSG_SUBMIT_FAIL, result.msg).sendToTarget();
            return;
        }
        try {
            // The reply must wrap the saved record in a data object, and a missing or malformed
            // one lands in the catch below. A missing rate field gives an empty string from
            // optString, so the text is then just the prefix.
            JSONObject data = new JSONObject(result.data).getJSONObject("data");
            String text = "成交率" + data.optString(SaleRateInfo.SALERATE);
            activity.mHandler.obtainMessage(AddSaleRateHandler.MSG_SUBMIT_OK, text).sendToTarget();
        } catch (Exception e) {
            activity.mHandler.obtainMessage(AddSaleRateHandler.MSG_SUBMIT_FAIL, "提交失败").sendToTarget();
        }
    }
}
