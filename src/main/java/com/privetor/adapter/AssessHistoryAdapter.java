/*
 * Backs a list of saved vehicle assessment records. It keeps its own copy of the records, builds
 * and binds one row per record, and turns row events into selection changes and deletions. Edit
 * mode, the selected positions and the select listener are inherited from BaseListAdapter.
 * bindItemView reads the holder that initItemView stores as the row's tag. A delete drops the
 * record from memory and from DataLoader, then tells the owning fragment once the list has become
 * empty.
 */
package com.privetor.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.privetor.activity.R;
import com.privetor.component.BaseListAdapter;
import com.privetor.data.AssessHistoryInfo;
import com.privetor.data.DataLoader;
import com.privetor.util.CommonUtils;
import com.ralrevel.toc.module.assess.history.QuickAssessHisFragment;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class AssessHistoryAdapter extends BaseListAdapter {
    /**
     * The fragment is the inflation context and is told to show its empty view after the last
     * record is deleted.
     */
    private QuickAssessHisFragment fragment;
    /**
     * The adapter's own list; row positions index it directly because this adapter adds no header
     * or footer rows.
     */
    private List<AssessHistoryInfo> histories = new ArrayList<>();

    public AssessHistoryAdapter(QuickAssessHisFragment fragment) {
        this.fragment = fragment;
        // The fragment also receives onToggled whenever a checkbox change makes the selection full
        // or no longer full.
        this.selectListener = fragment;
    }


    @Override
    public View createItemView(int position, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(fragment.getActivity());
        // With a null root, the layout_ attributes on the item layout's root are not turned into
        // layout params.
        return inflater.inflate(R.layout.assess_history_item, null);
    }

    @Override
    public void bindItemView(int position, View itemView) {
        // The holder comes from the tag set in initItemView, so no view lookups are repeated on
        // each bind.
        AssessViewHolder holder = (AssessViewHolder) itemView.getTag();
        if (editMode) {
            holder.selectBox.setVisibility(View.VISIBLE);
        } else {
            holder.selectBox.setVisibility(View.GONE);
        }
        bindSelectBox(holder, position);
        // A new listener on each bind captures this row's current position, so a recycled view
        // cannot delete the row it showed earlier.
        AssessDeleteListener assessDeleteListener = new AssessDeleteListener(position);
        holder.deleteText.setOnClickListener(assessDeleteListener);
        AssessHistoryInfo assessInfo = getHistory(position);
        holder.titleText.setText(assessInfo.getTitle());
        holder.cityText.setText(assessInfo.getCity());
        holder.dateText.setText(MessageFormat.format("{0}上牌", CommonUtils.formatYearMonth(assessInfo.getRegDate())));
        holder.mileText.setText(MessageFormat.format("{0}万公里", assessInfo.getMileStr()));
        holder.dealerBuyPriceText.setText(CommonUtils.formatAmountText(assessInfo.getPrice()));
        holder.dealerPriceText.setText(CommonUtils.formatAmountText(assessInfo.getDealerPrice()));
        holder.evalDateText.setText(assessInfo.getAssDate());
        // Only the first row shows the divider.
        if (position == 0) {
            holder.dividerView.setVisibility(View.VISIBLE);
        } else {
            holder.dividerView.setVisibility(View.GONE);
        }
    }

    @Override
    public void initItemView(View view) {
        AssessViewHolder viewHolder = new AssessViewHolder();
        initBaseHolder(viewHolder, view);
        viewHolder.titleText = view.findViewById(R.id.assess_his_title);
        viewHolder.cityText = view.findViewById(R.id.assess_his_city);
        viewHolder.dateText = view.findViewById(R.id.assess_his_date);
        viewHolder.mileText = view.findViewById(R.id.assess_his_mile);
        viewHolder.dealerBuyPriceText = view.findViewById(R.id.dealer_buy_price);
        viewHolder.dealerPriceText = view.findViewById(R.id.dealer_price);
        viewHolder.evalDateText = view.findViewById(R.id.assess_his_eval_date);
        viewHolder.deleteText = view.findViewById(R.id.assess_his_button_delete);
        viewHolder.dividerView = view.findViewById(R.id.assess_his_divider);
        view.setTag(viewHolder);
    }

    /**
     * Removes by index through the int overload and does not notify; the caller refreshes the list
     * afterwards.
     */
    private void removeAt(int i) {
        histories.remove(i);
    }

    @Override
    public int getCount() {
        return histories.size();
    }

    @Override
    public Object getItem(int position) {
        return getHistory(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids shift down by one after any earlier row is deleted.
        return position;
    }

    public AssessHistoryInfo getHistory(int position) {
        return histories.get(position);
    }

    /**
     * Clearing and then adding copies the entries into the adapter's own list, so later structural
     * changes to the caller's list do not reach the adapter.
     */
    public void setHistories(List<AssessHistoryInfo> histories) {
        this.histories.clear();
        this.histories.addAll(histories);
        this.notifyDataSetChanged();
    }

    @Override
    protected int getDataSize() {
        return histories.size();
    }

    @Override
    protected void bindSelectBox(BaseViewHolder viewHolder, final int position) {
        // This listener is attached before the checked state is restored below, so the setChecked
        // call can fire it. The contains check keeps a position from being added twice.
        // Integer.valueOf removes by value: it drops the entry 3, not the element at index 3.
        viewHolder.selectBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    if (!selectedPositions.contains(position)) {
                        selectedPositions.add(position);
                    }
                } else {
                    selectedPositions.remove(Integer.valueOf(position));
                }

                // For example, with 3 records and positions 0, 1 and 2 all selected, the listener
                // gets true; unchecking one makes it false.
                if (getDataSize() == selectedPositions.size()) {
                    selectListener.onToggled(true);
                } else {
                    selectListener.onToggled(false);
                }
            }
        });
        if (selectedPositions.contains(position)) {
            viewHolder.selectBox.setChecked(true);
        } else {
            viewHolder.selectBox.setChecked(false);
        }
    }

    @Override
    public int getSwipeViewId(int position) {
        return R.id.sl_assess;
    }

    class AssessViewHolder extends BaseViewHolder {
        TextView titleText;
        TextView cityText;
        TextView dateText;
        TextView mileText;
        TextView dealerBuyPriceText;
        TextView dealerPriceText;
        TextView evalDateText;
        TextView deleteText;
        View dividerView;
    }

    public class AssessDeleteListener implements View.OnClickListener {
        int position;

        public AssessDeleteListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            final int id = v.getId();
            // Runs for either the row's own delete text or the delete item in a dialog.
            if (id == R.id.assess_his_button_delete || id == R.id.tv_message_delete_in_dialog) {
                // The count is read before removal. Example: with count 1 and position 0, the row
                // is removed, the list is now empty, and the empty view is shown.
                int count = getCount();
                //点击删除
                if (position >= count) {
                    return;
                }
                prepareDelete(position);
                // The record is fetched before removeAt, so its id still refers to the deleted
                // row.
                AssessHistoryInfo info = getHistory(position);
                removeAt(position);
                notifyDataSetChanged();
                DataLoader.getInstance(fragment.getActivity()).removeAssessHistory(info.getId());
                if (count <= 1) {
                    fragment.showEmptyView();
                }
            }
        }
    }
}
