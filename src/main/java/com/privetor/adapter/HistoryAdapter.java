/*
 * Serves two kinds of list, chosen once by the constructor: a non-null reports means remote
 * detection reports, and null means valuation records. Layout, holder views, binding, count and
 * item lookup all branch on that field. Report rows read the caller's list live, while valuation
 * rows come from a private copy that setData replaces. Select boxes, edit mode and
 * SelectItemAction belong to valuation mode, where the fragment is also the selection listener.
 */
package com.privetor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.privetor.activity.R;
import com.privetor.component.BaseListAdapter;
import com.privetor.data.AssessHistoryInfo;
import com.privetor.data.CloudDetectionHistoryInfo;
import com.privetor.data.DataLoader;
import com.privetor.fragment.AssessHistoryFragment;
import com.privetor.util.CommonUtils;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * A history list of one of two kinds, by constructor:
 * remote detection reports (CloudDetectionHistoryActivity): model, registration date and city,
 * report time, level and the valuation (in 10k yuan, when the report has one); accident cars are
 * marked;
 * valuation records (AssessHistoryFragment): rows tick with their box (cb_select) in edit mode,
 * and one record is deleted through SelectItemAction.
 */
public class HistoryAdapter extends BaseListAdapter {
    /**
     * This field is null in report mode, and SelectItemAction dereferences it, so that action
     * works only for valuation records.
     */
    private final AssessHistoryFragment fragment;
    /**
     * The caller's list of reports, kept as given (its owner fills it); null for valuation records.
     */
    private final List<CloudDetectionHistoryInfo> reports;
    /**
     * A private copy: setData clears and refills it, so the caller's list can change afterwards
     * without affecting the rows.
     */
    private final List<AssessHistoryInfo> histories = new ArrayList<>();

    /**
     * context is not stored; layouts are inflated from the parent's context.
     */
    public HistoryAdapter(Context context, List<CloudDetectionHistoryInfo> reports) {
        this.fragment = null;
        this.reports = reports;
    }

    public HistoryAdapter(AssessHistoryFragment fragment) {
        this.fragment = fragment;
        this.reports = null;
        // Only this constructor sets the base class's selectListener, and it sets it to the
        // fragment.
        this.selectListener = fragment;
    }

    public void setData(List<AssessHistoryInfo> histories) {
        this.histories.clear();
        // histories must not be null, since addAll needs a collection; notifyDataSetChanged then
        // redraws the rows.
        this.histories.addAll(histories);
        notifyDataSetChanged();
    }

    @Override
    public View createItemView(int position, ViewGroup parent) {
        // The layout depends only on the mode, which never changes for one adapter, so recycled
        // rows always match the layout.
        return LayoutInflater.from(parent.getContext()).inflate(reports != null
                ? R.layout.item_cloud_detection : R.layout.history_item, parent, false);
    }

    @Override
    public void initItemView(View view) {
        HistoryViewHolder holder = new HistoryViewHolder();
        if (reports == null) {
            // selectBox, used in bindItemView, is a BaseViewHolder field, and only this branch
            // runs initBaseHolder.
            initBaseHolder(holder, view);
            holder.titleText = view.findViewById(R.id.assess_his_title);
            holder.infoText = view.findViewById(R.id.assess_his_city);
            holder.priceText = view.findViewById(R.id.dealer_price);
            holder.dateText = view.findViewById(R.id.assess_his_eval_date);
        } else {
            holder.titleText = view.findViewById(R.id.tv_model);
            holder.infoText = view.findViewById(R.id.tv_city);
            holder.dateText = view.findViewById(R.id.tv_date);
            // statusText is looked up only for reports; valuation rows leave it null and never use
            // it.
            holder.statusText = view.findViewById(R.id.tv_status);
            holder.priceText = view.findViewById(R.id.tv_price);
        }
        // The holder is stored as the tag, and bindItemView reads it back instead of looking the
        // views up again.
        view.setTag(holder);
    }

    @Override
    public void bindItemView(int position, View itemView) {
        HistoryViewHolder holder = (HistoryViewHolder) itemView.getTag();
        if (reports != null) {
            CloudDetectionHistoryInfo report = reports.get(position);
            holder.titleText.setText(report.getModel_name());
            // For example, registration 2018, month 5 and city Nanjing give "2018年5月 | Nanjing".
            holder.infoText.setText(report.getReg_year() + "年" + report.getReg_month()
                    + "月 | " + report.getCity_name());
            holder.dateText.setText(report.getReport_time());
            // An accident flag of "1" replaces the level with 事故车; any other value, including
            // null, shows the level.
            holder.statusText.setText("1".equals(report.getIs_accident_car())
                    ? "事故车" : report.getCar_level());
            // For example, a price of "12.5" shows "12.5万", and an empty price shows nothing
            // rather than a bare unit.
            holder.priceText.setText(CommonUtils.isNotEmpty(report.getEval_price())
                    ? report.getEval_price() + "万" : "");
            // Returning here keeps report rows away from the selection box code below.
            return;
        }
        // The box shows only in edit mode, and bindSelectBox then sets its state for this
        // position.
        holder.selectBox.setVisibility(editMode ? View.VISIBLE : View.GONE);
        bindSelectBox(holder, position);
        AssessHistoryInfo info = histories.get(position);
        holder.titleText.setText(info.getTitle());
        // For example, mileage "3.2" ends the line with "3.2万公里", after the city and the formatted
        // registration month followed by 上牌.
        holder.infoText.setText(MessageFormat.format("{0}  {1}上牌  {2}万公里", info.getCity(),
                CommonUtils.formatYearMonth(info.getRegDate()), info.getMileStr()));
        holder.priceText.setText(CommonUtils.formatAmountText(info.getDealerPrice()));
        holder.dateText.setText(info.getAssDate());
    }

    @Override
    protected int getDataSize() {
        // The base class's data size is the same count as getCount for the active mode.
        return getCount();
    }

    @Override
    public int getSwipeViewId(int position) {
        // Every row uses the same swipe layout id, whatever its position.
        return R.id.sl_assess;
    }

    @Override
    public int getCount() {
        return reports != null ? reports.size() : histories.size();
    }

    @Override
    public Object getItem(int position) {
        return reports != null ? reports.get(position) : histories.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift after a deletion.
        return position;
    }

    static class HistoryViewHolder extends BaseViewHolder {
        TextView titleText;
        TextView infoText;
        TextView priceText;
        TextView dateText;
        TextView statusText;
    }

    /**
     * The delete entry of the item dialog: removes the record at position from the list and from
     * storage; an emptied list shows the fragment's empty view.
     */
    public class SelectItemAction implements View.OnClickListener {
        /**
         * This position is fixed when the action is created. After an earlier removal it can point
         * at a different record, and a position past the end is ignored by the check below.
         */
        private final int position;

        public SelectItemAction(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Clicks from any view other than tv_delete are ignored.
            if (v.getId() != R.id.tv_delete || position >= histories.size()) {
                return;
            }
            // Runs before the record leaves the list, while the position still refers to it.
            prepareDelete(position);
            AssessHistoryInfo info = histories.remove(position);
            notifyDataSetChanged();
            // The record is removed from storage by its id, with the fragment's activity as
            // context.
            DataLoader.getInstance(fragment.getActivity()).removeAssessHistory(info.getId());
            if (histories.isEmpty()) {
                // The fragment is told only when the last record goes; a deletion that leaves
                // records reports no count.
                fragment.onSelectionCountChanged(0);
            }
        }
    }
}
