package com.privetor.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.privetor.activity.R;
import com.privetor.component.BaseListAdapter;
import com.privetor.data.AssessHistoryInfo;
import com.privetor.data.DataLoader;
import com.privetor.fragment.AssessHistoryFragment;
import com.privetor.util.CommonUtils;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * The valuation records of AssessHistoryFragment; rows tick with their box (cb_select) in edit
 * mode, and one record is deleted through SelectItemAction.
 */
public class HistoryAdapter extends BaseListAdapter {
    private final AssessHistoryFragment fragment;
    private final List<AssessHistoryInfo> histories = new ArrayList<>();

    public HistoryAdapter(AssessHistoryFragment fragment) {
        this.fragment = fragment;
        this.selectListener = fragment;
    }

    public void setData(List<AssessHistoryInfo> histories) {
        this.histories.clear();
        this.histories.addAll(histories);
        notifyDataSetChanged();
    }

    @Override
    public View createItemView(int position, ViewGroup parent) {
        return LayoutInflater.from(fragment.getActivity()).inflate(R.layout.history_item, parent, false);
    }

    @Override
    public void initItemView(View view) {
        HistoryViewHolder holder = new HistoryViewHolder();
        holder.selectBox = view.findViewById(R.id.cb_select);
        holder.titleText = view.findViewById(R.id.assess_his_title);
        holder.infoText = view.findViewById(R.id.assess_his_city);
        holder.priceText = view.findViewById(R.id.dealer_price);
        holder.dateText = view.findViewById(R.id.assess_his_eval_date);
        view.setTag(holder);
    }

    @Override
    public void bindItemView(int position, View itemView) {
        HistoryViewHolder holder = (HistoryViewHolder) itemView.getTag();
        holder.selectBox.setVisibility(editMode ? View.VISIBLE : View.GONE);
        bindSelectBox(holder, position);
        AssessHistoryInfo info = histories.get(position);
        holder.titleText.setText(info.getTitle());
        holder.infoText.setText(MessageFormat.format("{0}  {1}上牌  {2}万公里", info.getCity(),
                CommonUtils.formatYearMonth(info.getRegDate()), info.getMileStr()));
        holder.priceText.setText(CommonUtils.formatAmountText(info.getDealerPrice()));
        holder.dateText.setText(info.getAssDate());
    }

    @Override
    protected int getDataSize() {
        return histories.size();
    }

    @Override
    public int getSwipeViewId(int position) {
        return R.id.sl_assess;
    }

    @Override
    public int getCount() {
        return histories.size();
    }

    @Override
    public Object getItem(int position) {
        return histories.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    static class HistoryViewHolder extends BaseViewHolder {
        TextView titleText;
        TextView infoText;
        TextView priceText;
        TextView dateText;
    }

    /**
     * The delete entry of the item dialog: removes the record at position from the list and from
     * storage; an emptied list shows the fragment's empty view.
     */
    public class SelectItemAction implements View.OnClickListener {
        private final int position;

        public SelectItemAction(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (v.getId() != R.id.tv_delete || position >= histories.size()) {
                return;
            }
            prepareDelete(position);
            AssessHistoryInfo info = histories.remove(position);
            notifyDataSetChanged();
            DataLoader.getInstance(fragment.getActivity()).removeAssessHistory(info.getId());
            if (histories.isEmpty()) {
                fragment.onSelectionCountChanged(0);
            }
        }
    }
}
