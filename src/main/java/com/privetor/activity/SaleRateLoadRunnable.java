/*
 * Requests the record list on a worker thread, then hands the reply to readList. readList parses
 * the JSON reply and groups the records by the day part of their update time. The grouped map is
 * stored in groupedRates before MSG_LOADED is sent, so the handler reads the new groups when it
 * builds or updates the adapter.
 */
package com.privetor.activity;

import com.privetor.data.DataLoader;
import com.privetor.data.SaleRateInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads the user's sale-rate records (app/SaleRate/getSaleRateList) into groupedRates of
 * SaleRateHistoryActivity, grouped by the day they were last computed, in the server's order.
 */
class SaleRateLoadRunnable implements Runnable {
    private final SaleRateHistoryActivity activity;

    SaleRateLoadRunnable(SaleRateHistoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        DataLoader.HTTPResult result = activity.dataLoader.getBaseResult("app/SaleRate/getSaleRateList", null, false);
        readList(activity, result);
    }

    /**
     * Reads a reply whose data is the list of records, and posts it (or the failure) to the
     * handler. The submit thread's reply has the same form.
     */
    static void readList(SaleRateHistoryActivity activity, DataLoader.HTTPResult result) {
        // On a failed request the server message is forwarded, and groupedRates keeps its old
        // value.
        if (!result.success) {
            activity.handler.obtainMessage(SaleRateHandler.MSG_FAILED, result.msg).sendToTarget();
            return;
        }
        try {
            // result.data is the whole reply body, and the records sit in its "data" array.
            JSONArray list = new JSONObject(result.data).getJSONArray("data");
            // A LinkedHashMap keeps days in the order they first appear. Records of one day stay
            // in server order, even if the server lists them out of order.
            Map<String, List<SaleRateInfo>> groups = new LinkedHashMap<>();
            for (int i = 0; i < list.length(); i++) {
                SaleRateInfo info = toInfo(list.getJSONObject(i));
                // The day is the text before the first space; an update time "A B" is grouped as
                // "A", one with no space is kept whole, and a null one is grouped under "".
                String day = info.getUpdateDate() == null ? "" : info.getUpdateDate().split(" ")[0];
                List<SaleRateInfo> group = groups.get(day);
                if (group == null) {
                    group = new ArrayList<>();
                    groups.put(day, group);
                }
                group.add(info);
            }
            activity.groupedRates = groups;
            activity.handler.sendEmptyMessage(SaleRateHandler.MSG_LOADED);
        } catch (Exception e) {
            activity.handler.obtainMessage(SaleRateHandler.MSG_FAILED, "获取成交记录失败").sendToTarget();
        }
    }

    /**
     * The opt getters give 0 or an empty string for a missing key, so a sparse record still
     * becomes a SaleRateInfo instead of throwing.
     */
    private static SaleRateInfo toInfo(JSONObject o) {
        SaleRateInfo info = new SaleRateInfo();
        info.setId(o.optLong(SaleRateInfo.ID));
        info.setBrandId(o.optInt(SaleRateInfo.BRANDID));
        info.setBrandName(o.optString(SaleRateInfo.BRANDNAME));
        info.setSeriesId(o.optInt(SaleRateInfo.SERIESID));
        info.setSeriesName(o.optString(SaleRateInfo.SERIESNAME));
        info.setModelId(o.optInt(SaleRateInfo.MODELID));
        info.setModelName(o.optString(SaleRateInfo.MODELNAME));
        info.setRegDate(o.optString(SaleRateInfo.REGDATE));
        info.setMinYear(o.optInt(SaleRateInfo.MINYEAR));
        info.setMaxYear(o.optInt(SaleRateInfo.MAXYEAR));
        info.setSaleDateRange(o.optString(SaleRateInfo.SALEDATERANGE));
        info.setUpdateDate(o.optString(SaleRateInfo.UPDATEDATE));
        info.setSaleRate(o.optString(SaleRateInfo.SALERATE));
        info.setMileAge(o.optString(SaleRateInfo.MILEAGE));
        info.setPrePrice(o.optString(SaleRateInfo.PREPRICE));
        info.setProvinceId(o.optInt(SaleRateInfo.PROVINCEID));
        info.setCityName(o.optString(SaleRateInfo.CITYNAME));
        info.setCityId(o.optInt(SaleRateInfo.CITYID));
        info.setColor(o.optString(SaleRateInfo.COLOR));
        return info;
    }
}
