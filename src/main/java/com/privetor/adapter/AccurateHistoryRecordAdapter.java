/*
 * Binds valuation records to rows showing model, city, registration, mileage, transfer count,
 * color, condition grades, dealer prices and report date. Tapping a row opens the report screen
 * from the owning fragment for a result, passing the row's position. The fragment also supplies
 * the Context for inflation and for Intents.
 */
package com.privetor.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.privetor.activity.R;
import com.privetor.activity.accuratedingjia.AccuratePriceActivity;
import com.privetor.component.LoadingDialog;
import com.privetor.component.swipe.adapters.RecyclerSwipeAdapter;
import com.privetor.data.AccurateRecordInfo;
import com.privetor.fragment.accuratedingjia.AccurateHistoryFragment;
import com.privetor.util.AnalyticsTracker;
import com.privetor.util.CommonUtils;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 精准定价订单适配器
 */

public class AccurateHistoryRecordAdapter extends RecyclerSwipeAdapter<RecyclerView.ViewHolder> {

    private static final int TYPE_ITEM = 0;
    /**
     * A footer view type with its own layout and holder; getItemViewType always returns TYPE_ITEM.
     */
    private static final int TYPE_FOOT = 1;
    /**
     * MessageFormat fills {0} with a record count.
     */
    private static final String FOOTER_FORMAT = "以上是您近期估值的{0}条记录";
    private AccurateHistoryFragment fragment;
    /**
     * This initial list is replaced by the constructor argument, which the adapter then shares
     * with the caller.
     */
    private ArrayList<AccurateRecordInfo.DataBean> dataList = new ArrayList<>();
    private LoadingDialog loadingDialog;

    public AccurateHistoryRecordAdapter(AccurateHistoryFragment fragment, ArrayList<AccurateRecordInfo.DataBean> data) {
        super();
        this.fragment = fragment;
        loadingDialog = new LoadingDialog(fragment.getContext());
        loadingDialog.setMessage("加载中");
        dataList = data;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView;
        //type 1 展示为FOOT
        if (viewType == TYPE_FOOT) {
            itemView = LayoutInflater.from(fragment.getContext()).inflate(R.layout.record_count_accurate, parent, false);
            return new FootHolder(itemView);
        }
        // Every position reports TYPE_ITEM, so this item layout is inflated for the rows.
        itemView = LayoutInflater.from(fragment.getContext()).inflate(R.layout.accurate_history_item, parent, false);
        if (itemView != null) {
            return new ItemHolder(itemView, viewType);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        // Footer holders get nothing bound.
        if (viewHolder instanceof FootHolder) {
            FootHolder footHolder = (FootHolder) viewHolder;
        } else {
            ItemHolder holder = (ItemHolder) viewHolder;
            final AccurateRecordInfo.DataBean item = dataList.get(position);
            // The bind-time position is stored as the tag, read back on tap and returned as the
            // position extra, so the fragment can tell which row the result belongs to.
            holder.rootView.setTag(position);
            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticsTracker.getInstance().trackClick("估值记录-精准定价");
                    Intent intent = new Intent(fragment.getContext(), AccuratePriceActivity.class);
                    // Saved params take precedence; only records without them fall back to opening
                    // by report ID.
                    com.google.gson.JsonObject params = item.getParams();
                    if (params != null) {
                        intent.putExtra("params", params.toString());
                    } else {
                        intent.putExtra("reportId", item.getReport_id());
                    }
                    intent.putExtra("position", (Integer) v.getTag());
                    // Because the activity is started from the fragment, its result arrives in the
                    // fragment's onActivityResult with request code 10000.
                    fragment.startActivityForResult(intent, 10000);
                }
            });

            holder.titleText.setText(item.getModel_name());
            holder.cityText.setText(item.getCity_name());
            // The year and month are joined as a string before formatting, so 2018 and 6 show as
            // "2018-6上牌".
            holder.dateText.setText(MessageFormat.format("{0}上牌", item.getReg_year() + "-" + item.getReg_month()));
            holder.mileText.setText(MessageFormat.format("{0}万公里", item.getMile_age()));
            holder.timesText.setText(CommonUtils.timesMainFromAttach(item.getTransfer_times()));
            holder.colorText.setText(item.getColor());
            // All three grade views are cleared first because holders are recycled; a null or
            // unknown grade therefore leaves its view blank.
            holder.paintText.setText("");
            holder.paintText.setBackgroundResource(0);
            holder.colorStatusText.setText("");
            holder.colorStatusText.setBackgroundResource(0);
            holder.workText.setText("");
            holder.workText.setBackgroundResource(0);
            // A switch on a null String throws NullPointerException, so each grade is checked
            // before setLevelStyle is called.
            if (item.getSurface() != null) {
                setLevelStyle(item.getSurface(), holder.paintText);
            }
            if (item.getInterior() != null) {
                setLevelStyle(item.getInterior(), holder.colorStatusText);
            }
            if (item.getWork_state() != null) {
                setLevelStyle(item.getWork_state(), holder.workText);
            }

            holder.dealerBuyPriceText.setText(CommonUtils.formatStringTwoDecimals(item.getC2b_price()));
            holder.dealerPriceText.setText(CommonUtils.formatStringTwoDecimals(item.getB2c_price()));
            holder.evalDateText.setText(CommonUtils.toDateOnlyFormat(item.getReport_time()));

        }
    }

    /**
     * @param level 等级 range["level_d", "level_c", "level_b", "level_a"]
     */
    public void setLevelStyle(String level, TextView textView) {
        // Maps the four grade codes to a one-character label and a matching background. Any other
        // value leaves the view unchanged.
        switch (level) {
            case "level_a":
                textView.setText("优");
                textView.setBackgroundResource(R.drawable.accurate_assess_status_you_bg);
                break;
            case "level_b":
                textView.setText("良");
                textView.setBackgroundResource(R.drawable.accurate_assess_status_liang_bg);
                break;
            case "level_c":
                textView.setText("中");
                textView.setBackgroundResource(R.drawable.accurate_assess_status_zhong_bg);
                break;
            case "level_d":
                textView.setText("差");
                textView.setBackgroundResource(R.drawable.accurate_assess_status_cha_bg);
                break;
        }
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        // Must match the swipe layout ID inside the item layout.
        return R.id.sl_message;
    }

    @Override
    public long getItemId(int position) {
        // IDs equal positions, so they change whenever the list is reordered.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    /**
     * Clears and refills the list shared with the caller in place, without notifying the
     * RecyclerView.
     */
    public void setData(List<AccurateRecordInfo.DataBean> datas) {
        dataList.clear();
        dataList.addAll(datas);
    }

    /**
     * Every child view is looked up once here so that binding does not search the layout again.
     */
    public class ItemHolder extends RecyclerView.ViewHolder {
        View rootView;

        TextView titleText;
        TextView cityText;
        TextView dateText;
        TextView mileText;
        TextView timesText;
        TextView workText;
        TextView colorText;
        TextView paintText;
        TextView colorStatusText;
        TextView dealerBuyPriceText;
        TextView dealerPriceText;
        TextView evalDateText;

        public ItemHolder(View itemView, int viewType) {
            super(itemView);
            rootView = itemView;
            titleText = (TextView) rootView.findViewById(R.id.assess_his_title);
            cityText = (TextView) rootView.findViewById(R.id.assess_his_city);
            dateText = (TextView) rootView.findViewById(R.id.assess_his_date);
            mileText = (TextView) rootView.findViewById(R.id.assess_his_mile);
            timesText = (TextView) rootView.findViewById(R.id.times);
            workText = (TextView) rootView.findViewById(R.id.tv_work);
            colorText = (TextView) rootView.findViewById(R.id.color);
            paintText = (TextView) rootView.findViewById(R.id.paint);
            colorStatusText = (TextView) rootView.findViewById(R.id.tv_color);
            dealerBuyPriceText = (TextView) rootView.findViewById(R.id.dealer_buy_price);
            dealerPriceText = (TextView) rootView.findViewById(R.id.dealer_price);
            evalDateText = (TextView) rootView.findViewById(R.id.assess_his_eval_date);
        }
    }

    /**
     * Holds the count text view of the footer layout.
     */
    public class FootHolder extends RecyclerView.ViewHolder {
        View rootView;
        public TextView footText;

        public FootHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            footText = (TextView) rootView.findViewById(R.id.assess_record_foot_text);
        }
    }
}
