/*
 * Shows deal records as rows of model name, sold price, city, mileage and two dates, tagging rows
 * whose model id matches a selected one. setRecords replaces the contents but keeps at most the
 * first two records, and setSelectedModelId sets the id compared at bind time. getView formats
 * each field of the record at its position with fixed unit text.
 */
package com.privetor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.privetor.activity.R;
import com.privetor.data.DealRecord;
import com.ralrevel.toc.helper2.FontCache;

import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DealRecordAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Own list: the constructor and setRecords copy elements in, so later edits to a caller's list
     * are not seen.
     */
    private List<DealRecord> records = new ArrayList<>();
    /**
     * Keeps at most two decimals and drops trailing zeros, so 12.50 shows as 12.5 and 8.0 as 8.
     */
    private DecimalFormat priceFormat = new DecimalFormat("#.##");
    private Map<String, Integer> priceIndexMap = new HashMap<>();
    /**
     * Null until setSelectedModelId is called, and while null no row shows the same-model tag.
     */
    private String modelId;

    public DealRecordAdapter(Context context, List<DealRecord> records) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.records.addAll(records);
    }

    @Override
    public int getCount() {
        return records == null ? 0 : records.size();
    }

    @Override
    public Object getItem(int position) {
        if (records == null || position < 0 || position >= getCount()) {
            return null;
        }
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        View view = convertView;

        if (view == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.deal_record_layout, null);
            holder.sameTag = ((TextView) view.findViewById(R.id.is_same));
            holder.carType = (TextView) view.findViewById(R.id.car_type);
            holder.dealPrice = (TextView) view.findViewById(R.id.deal_price);
            holder.carCity = (TextView) view.findViewById(R.id.car_city);
            holder.regTime = (TextView) view.findViewById(R.id.car_reg_time);
            holder.mileage = (TextView) view.findViewById(R.id.car_mile);
            holder.updateTime = (TextView) view.findViewById(R.id.car_update_time);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Calling equals on modelId means a record without a model id simply does not match.
        if (modelId != null && modelId.equals(records.get(position).getModel_id())) {
            holder.sameTag.setVisibility(View.VISIBLE);
        } else {
            holder.sameTag.setVisibility(View.GONE);
        }
        holder.carType.setText(records.get(position).getModel_name());
        // The sold price goes through Double.valueOf and priceFormat before the unit suffix is
        // appended.
        holder.dealPrice.setText(MessageFormat.format("{0}万", priceFormat.format(Double.valueOf(records.get(position).getSold_price()))));
        holder.dealPrice.setTypeface(FontCache.getTypeface(context, "font_price.ttf"));
        holder.carCity.setText(records.get(position).getCity_name());
        holder.mileage.setText(MessageFormat.format("{0}万公里", records.get(position).getMile_age()));

        if (records.get(position).getUpdate_time() != null) {
            // Keeps the text before the first space and swaps hyphens for dots, so a
            // year-month-day value followed by a time shows as year.month.day.
            String updateTimeArr[] = records.get(position).getUpdate_time().split(" ");
            holder.updateTime.setText(MessageFormat.format("成交于{0}", updateTimeArr[0].replace("-", ".")));
        } else {
            holder.updateTime.setText("");
        }
        if (records.get(position).getReg_date() != null) {
            String date = records.get(position).getReg_date();
            // Cuts at the last hyphen, turning year-month-day into year-month; the value needs at
            // least one hyphen.
            holder.regTime.setText(MessageFormat.format("{0}上牌", date.substring(0, date.lastIndexOf("-"))));
        } else {
            holder.regTime.setText("");
        }

        return view;
    }


    public void setRecords(List<DealRecord> records) {
        // An empty list leaves the current records in place without a refresh.
        if (records.size() == 0) {
            return;
        }
        this.records.clear();
        this.records.addAll(records);
        // Only the first two records are kept: given five, the rows show records 0 and 1.
        if (records.size() > 2) {
            this.records.clear();
            for (int i = 0; i < 2; i++) {
                this.records.add(records.get(i));
            }
        }
        notifyDataSetChanged();
    }

    public void setSelectedModelId(String modelId) {
        this.modelId = modelId;
    }

    class ViewHolder {
        public TextView sameTag, carType, dealPrice, carCity, regTime, mileage, updateTime;
    }
}
