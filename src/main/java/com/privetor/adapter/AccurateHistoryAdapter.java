/*
 * Binds a list of pricing orders to swipeable rows whose look and tap action depend on a status
 * code: "1" is awaiting payment, "2" means the report is ready and "-4" means the order is closed.
 * A row tap toggles the checkbox in select mode, otherwise closes an open swipe, otherwise routes
 * by status to the report, the payment screen or a re-query dialog. Select mode and swiping are
 * switched against each other by setSelectMode. Checked rows are kept as adapter positions, and a
 * listener is told whether all rows are checked. The swipe delete button reports the row's order
 * ID to OnDeleteOrderListener.
 */
package com.privetor.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.privetor.activity.NaviActivity;
import com.privetor.activity.R;
import com.privetor.activity.accuratedingjia.AccurateDingJiaPayActivity;
import com.privetor.activity.accuratedingjia.AccuratePriceActivity;
import com.privetor.component.LoadingDialog;
import com.privetor.component.ToggleListener;
import com.privetor.component.swipe.SwipeLayout;
import com.privetor.component.swipe.adapters.RecyclerSwipeAdapter;
import com.privetor.data.AccurateHistoryInfo;
import com.privetor.event.EventHolder;
import com.privetor.fragment.AssessFragment;
import com.privetor.util.AnalyticsTracker;
import com.privetor.util.BaseDialogBuilder;
import com.privetor.util.CommonUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 精准定价订单适配器
 */

public class AccurateHistoryAdapter extends RecyclerSwipeAdapter {
    /**
     * getItemViewType returns this for every position.
     */
    private static final int VIEW_TYPE_DEFAULT = 0;
    private static final int VIEW_TYPE_PLACEHOLDER = 0;
    private Activity activity;
    /**
     * The constructor keeps the caller's list itself, and setData clears and refills that same
     * list in place, so the caller and the adapter share one list.
     */
    private ArrayList<AccurateHistoryInfo.DataBean> dataList;
    private LoadingDialog loadingDialog;
    private OnDeleteOrderListener deleteListener;
    private boolean selectMode;
    /**
     * Adapter positions of checked rows, kept free of duplicates by updateSelection and emptied on
     * every select-mode switch; getSelectedPositions hands out this live list.
     */
    private List<Integer> selectedPositions = new ArrayList<>();
    /**
     * Applied only to rows with status 1, 2 or -4; rows with any other status keep swiping
     * disabled.
     */
    private boolean swipeEnabled = false;
    private ToggleListener selectionListener;
    private boolean loading = false;

    public AccurateHistoryAdapter(Activity activity, ArrayList<AccurateHistoryInfo.DataBean> data) {
        super();
        this.activity = activity;
        loadingDialog = new LoadingDialog(activity);
        loadingDialog.setMessage("加载中");
        dataList = data;
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        // Every row uses the same swipe layout ID, and it must match the SwipeLayout that
        // ViewHolder looks up.
        return R.id.sl_message;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(activity).inflate(R.layout.listview_item_accurate_price_history, parent, false);
        if (itemView != null) {
            return new ViewHolder(itemView, viewType);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {

        ViewHolder holder = (ViewHolder) viewHolder;
        // The item manager binding runs before the bounds check, so the swipe tracking sees every
        // bound position.
        mItemManger.bind(holder.itemView, position);
        if (dataList == null || position < 0 || position >= dataList.size()) {
            return;
        }

        final AccurateHistoryInfo.DataBean item = dataList.get(position);

        // The checkbox state is rebuilt on each bind from selectedPositions because holders are
        // recycled between positions.
        if (selectMode) {
            holder.selectBox.setVisibility(View.VISIBLE);
            holder.selectBox.setChecked(selectedPositions.contains(position));
        } else {
            holder.selectBox.setVisibility(View.GONE);
        }
        DeleteClickListener deleteListener = new DeleteClickListener(holder);
        // Swiping, the detail text and the pay button are reset first, since a recycled holder may
        // carry another row's state; only the status branches below turn them back on.
        holder.swipeLayout.setSwipeEnabled(false);
        holder.detailText.setVisibility(View.GONE);
        holder.requeryStatusText.setVisibility(View.GONE);
        final String status = item.getStatus();
        // Awaiting payment: this is the only status that shows the pay button.
        if (status.equalsIgnoreCase("1")) {
            holder.swipeLayout.setSwipeEnabled(swipeEnabled);
            holder.statusText.setTextColor(activity.getResources().getColor(R.color.orange));
            holder.statusText.setText("待支付");
            holder.selectBox.setClickable(true);
            holder.selectBox.setBackgroundResource(R.drawable.delete_select);
            holder.requeryStatusText.setText("去支付");
            holder.requeryStatusText.setVisibility(View.VISIBLE);
            holder.requeryStatusText.setBackgroundResource(R.drawable.button_12dp_solid_ff6600);
        } else if (status.equalsIgnoreCase("2")) {
            holder.statusText.setTextColor(0xff4bc4fb);
            holder.statusText.setText("报告已出");
            holder.swipeLayout.setSwipeEnabled(swipeEnabled);
            holder.selectBox.setClickable(true);
            holder.selectBox.setBackgroundResource(R.drawable.delete_select);
        } else if (status.equals("-4")) {
            holder.swipeLayout.setSwipeEnabled(swipeEnabled);
            holder.statusText.setTextColor(activity.getResources().getColor(R.color.text2));
            holder.statusText.setText("交易关闭");
            holder.selectBox.setClickable(true);
            holder.selectBox.setBackgroundResource(R.drawable.delete_select);
        }
        holder.swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
        holder.deleteButton.setOnClickListener(deleteListener);
        // Captures the bind-time position as the selection key.
        holder.selectBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateSelection(holder.selectBox, position);
            }
        });
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In select mode a tap flips the checkbox, unless it is not clickable, and then
                // records the change exactly as a direct checkbox tap would.
                CheckBox select = (CheckBox) v.findViewById(R.id.cb_select);
                if (select.getVisibility() == View.VISIBLE) {
                    if (!select.isClickable()) {
                        return;
                    }
                    select.setChecked(!select.isChecked());
                    updateSelection(select, position);
                    return;
                }
                SwipeLayout swipeLayout = holder.swipeLayout;
                // A tap on a row whose swipe is open only closes it.
                if (swipeLayout.getOpenStatus() == SwipeLayout.Status.Open) {
                    swipeLayout.close(true);
                    return;
                }
                if (status.equalsIgnoreCase("2")) {
                    AnalyticsTracker.getInstance().trackClick("定价订单页面");
                    Intent intent = new Intent(AccurateHistoryAdapter.this.activity, AccuratePriceActivity.class);
                    // Params are sent as a JSON string, or as null when the order has none.
                    intent.putExtra("params", item.getParams() != null ? item.getParams().toString() : null);
                    activity.startActivity(intent);
                } else if (status.equalsIgnoreCase("1")) {
                    AnalyticsTracker.reportKeyValueEvent("进入精准定价支付页面", "来源", "精准定价待支付订单");
                    Intent intent = new Intent(AccurateHistoryAdapter.this.activity, AccurateDingJiaPayActivity.class);
                    intent.putExtra("order_id", item.getOrder_id());
                    intent.putExtra("price", item.getPrice());
                    intent.putExtra("params", item.getParams() != null ? item.getParams().toString() : null);
                    intent.putExtra("modelName", item.getModel_name());
                    activity.startActivity(intent);
                } else if (status.equals("-4")) {
                    // A closed order offers a re-query. Confirming hands the order to the
                    // quick-assess screen.
                    new BaseDialogBuilder(activity).setMessage("因长时间未付款，交易已关闭，是否更新信息并重新查询？").setPositiveText("确定").setNegativeText("取消").setPositiveListener((View.OnClickListener) positiveButton -> openQuickAssess(item, positiveButton)).create().show();
                }
            }

        });
        holder.dateText.setText("时    间：" + CommonUtils.formatDateTimeSmart(item.getUpdate_time()));
        holder.orderText.setText("订单号：" + item.getOrder_id());
        holder.seriesText.setText(item.getModel_name());
    }

    /**
     * Passes the order through a sticky EventBus event, which stays available to a subscriber
     * registered later. The value is set on the enum constant before that constant is posted. The
     * static flag is read by AssessFragment when it resumes, and CLEAR_TOP removes the activities
     * above an existing NaviActivity.
     */
    private void openQuickAssess(AccurateHistoryInfo.DataBean item, View v) {
        EventHolder.EventType.HISTORY_TO_ACCURATE.setValue(item);
        EventBus.getDefault().postSticky(EventHolder.EventType.HISTORY_TO_ACCURATE);
        AssessFragment.switchToAccurateOnResume = true;
        Intent intent = new Intent(activity, NaviActivity.class)
                .putExtra("showFragment", "QuickAssessFragment")
                .putExtra("fragment", "QuickAssessFragment")
                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivity(intent);
    }

    /**
     * Syncs the position with the checkbox's current state, then reports whether every row is
     * checked. With 3 rows, checking 0, 1 and 2 gives a size of 3 == 3, so the listener gets
     * onToggled(true); unchecking 1 leaves 2 entries and sends false.
     */
    private void updateSelection(CheckBox select, int position) {
        if (select.isChecked()) {
            if (!selectedPositions.contains(position)) {
                selectedPositions.add(position);
            }
        } else {
            // The Integer cast selects List.remove(Object) so that the value is removed; without
            // it, remove(int) would drop whatever entry sits at that index.
            selectedPositions.remove((Integer) position);
        }
        if (selectedPositions.size() == dataList.size()) {
            if (selectionListener != null) {
                selectionListener.onToggled(true);
            }
        } else {
            if (selectionListener != null) {
                selectionListener.onToggled(false);
            }
        }
    }

    public void setSelectionListener(ToggleListener listener) {
        selectionListener = listener;
    }

    @Override
    public long getItemId(int position) {
        // IDs equal positions, so they change whenever the list is reordered.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return VIEW_TYPE_DEFAULT;
    }

    @Override
    public int getItemCount() {
        return dataList.size();
    }

    /**
     * No change notification is sent here, so the list refreshes only after the caller notifies
     * the adapter.
     */
    public void setData(List<AccurateHistoryInfo.DataBean> datas) {
        dataList.clear();
        dataList.addAll(datas);
    }

    public void setDeleteListener(OnDeleteOrderListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    public void setSwipeEnabled(boolean swipeEnabled) {
        this.swipeEnabled = swipeEnabled;
    }

    /**
     * Entering select mode disables swiping and leaving it enables swiping again, and the
     * selection is emptied either way. Rows show the change only when they are rebound.
     */
    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
        setSwipeEnabled(!selectMode);
        selectedPositions.clear();
    }

    public boolean getLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public List<Integer> getSelectedPositions() {
        return selectedPositions;
    }

    /**
     * Receives the order ID of the row whose delete button was tapped.
     */
    public interface OnDeleteOrderListener {
        void onDeleteOrder(String orderId);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        View rootView;

        TextView dateText;

        TextView statusText;

        TextView seriesText;

        TextView detailText;
        TextView orderText;

        public SwipeLayout swipeLayout;

        LinearLayout deleteLayout;

        TextView deleteButton;
        public CheckBox selectBox;
        TextView requeryStatusText;

        /**
         * Looks up every child view once so that binding does not search the layout again.
         */
        public ViewHolder(View itemView, int viewType) {
            super(itemView);
            rootView = itemView;
            dateText = (TextView) rootView.findViewById(R.id.datetime);
            statusText = (TextView) rootView.findViewById(R.id.status);
            seriesText = (TextView) rootView.findViewById(R.id.series_name);
            detailText = (TextView) rootView.findViewById(R.id.tv_detail);
            orderText = (TextView) rootView.findViewById(R.id.tv_order);
            swipeLayout = (SwipeLayout) rootView.findViewById(R.id.sl_message);
            deleteLayout = (LinearLayout) rootView.findViewById(R.id.ll_delete);
            deleteButton = (TextView) rootView.findViewById(R.id.delete);
            selectBox = (CheckBox) rootView.findViewById(R.id.cb_select);
            requeryStatusText = (TextView) rootView.findViewById(R.id.tv_requery_status);
        }
    }

    /**
     * Attached to the delete button of each bound row.
     */
    public class DeleteClickListener implements View.OnClickListener {
        ViewHolder holder;

        public DeleteClickListener(ViewHolder holder) {
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            // The position is read at click time rather than captured at bind time, so it follows
            // the row if items move. NO_POSITION, returned when the holder has no current item,
            // ends the click.
            int position = holder.getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            final AccurateHistoryInfo.DataBean item = dataList.get(position);
            int id = v.getId();
            // Only the delete button or its container counts as a delete.
            if (id == R.id.delete || id == R.id.ll_delete) {
                deleteListener.onDeleteOrder(item.getOrder_id());
            }
        }
    }
}
