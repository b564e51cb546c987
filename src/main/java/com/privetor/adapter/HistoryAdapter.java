package com.privetor.adapter;

import android.content.Context;
import android.widget.TextView;

import com.privetor.activity.R;
import com.privetor.adapter.baseAdapter.AbstractListAdapter;
import com.privetor.adapter.baseAdapter.CommonViewHolder;
import com.privetor.data.CloudDetectionHistoryInfo;
import com.privetor.util.CommonUtils;

import java.util.List;

/**
 * Remote detection reports: model, registration date and city, report time, level and the
 * valuation (in 10k yuan, when the report has one); accident cars are marked.
 */
public class HistoryAdapter extends AbstractListAdapter<CloudDetectionHistoryInfo> {

    public HistoryAdapter(Context context, List<CloudDetectionHistoryInfo> reports) {
        super(context, reports, R.layout.item_cloud_detection);
    }

    @Override
    public void convert(CommonViewHolder holder, CloudDetectionHistoryInfo report) {
        ((TextView) holder.findView(R.id.tv_model)).setText(report.getModel_name());
        ((TextView) holder.findView(R.id.tv_city)).setText(report.getReg_year() + "年" + report.getReg_month()
                + "月 | " + report.getCity_name());
        ((TextView) holder.findView(R.id.tv_date)).setText(report.getReport_time());
        ((TextView) holder.findView(R.id.tv_status)).setText("1".equals(report.getIs_accident_car())
                ? "事故车" : report.getCar_level());
        ((TextView) holder.findView(R.id.tv_price)).setText(CommonUtils.isNotEmpty(report.getEval_price())
                ? report.getEval_price() + "万" : "");
    }
}
