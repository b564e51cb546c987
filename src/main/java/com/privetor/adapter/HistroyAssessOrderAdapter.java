/*
 * Shows order history records in a RecyclerView, with optional header views placed before the data
 * rows and each row's look and tap action chosen by its status string. Adapter positions below
 * headerViews.size() are headers, and each later position maps to data index position minus that
 * count. Binding resets each recycled row, applies the status-specific text, colors, swipe and
 * checkbox state, and attaches listeners that capture the data index and status. Selection mode,
 * swipe permission and the disabled index list are shared fields set from outside and read at bind
 * and click time.
 */
package com.privetor.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.privetor.activity.NaviActivity;
import com.privetor.activity.R;
import com.privetor.component.ToggleListener;
import com.privetor.component.swipe.SwipeLayout;
import com.privetor.component.swipe.adapters.RecyclerSwipeAdapter;
import com.privetor.data.CarHistoryRecordBean;
import com.privetor.event.EventHolder;
import com.privetor.fragment.AssessFragment;
import com.privetor.util.AnalyticsTracker;
import com.privetor.util.BaseDialogBuilder;
import com.privetor.util.CommonUtils;
import com.ralrevel.toc.component.VinCopyListener;
import com.ralrevel.toc.module.common_pay.CommonPayActivity;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class HistroyAssessOrderAdapter extends RecyclerSwipeAdapter {
    /**
     * Used only as a divisor in toHeaderIndex: dividing a header type (0 or negative) by -1 gives
     * back its index into headerViewTypes.
     */
    private static final int HEADER_MARKER = -1;
    private static final int TYPE_ITEM = 1;
    private Activity context;
    private ArrayList<CarHistoryRecordBean> data;
    private OnDeleteOrderListener deleteListener;
    private boolean selectMode;
    private ToggleListener selectAllListener;
    /**
     * Holds data indexes (adapter position minus header count), not adapter positions.
     * updateSelection checks before adding, so each index appears at most once.
     */
    private List<Integer> selectedPositions = new ArrayList<>(); // 记录选中项
    //禁用的位置
    private List<Integer> disabledPositions = new ArrayList<>();

    /**
     * Receives the order id of the row whose delete control was tapped.
     */
    public interface OnDeleteOrderListener {
        void onDeleteOrder(String orderId);
    }

    /**
     * Reads the holder's adapter position at click time rather than at bind time, so the row still
     * maps to the right record after headers are added or removed.
     */
    public class DeleteClickListener implements View.OnClickListener {

        ViewHolder holder;

        public DeleteClickListener(ViewHolder holder_) {
            this.holder = holder_;
        }

        @Override
        public void onClick(View v) {
            // NO_POSITION means the holder has no current position. Without this check, the
            // subtraction below would produce a negative index.
            if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) {
                return;
            }
            int dataIndex = holder.getAdapterPosition() - headerViews.size();
            CarHistoryRecordBean assessDetailBean = data.get(dataIndex);
            int id = v.getId();
            // Only the delete and ll_delete ids fire the callback. setDeleteListener must have
            // been called before such a click arrives.
            if (id == R.id.delete || id == R.id.ll_delete) {
                deleteListener.onDeleteOrder(assessDetailBean.getOrder_id());
            }
        }

    }

    /**
     * Applied during binding only to statuses 1, 4, 6 and -4. Every other status binds with swipe
     * turned off.
     */
    private boolean swipeEnabled = false;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder comes from createItemViewHolder, so the cast holds. Header positions are
        // filtered out inside bindItemViewHolder.
        bindItemViewHolder((ViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public HistroyAssessOrderAdapter(Activity context, ArrayList<CarHistoryRecordBean> data) {
        this.context = context;
        // The list is kept by reference. setData clears and refills this same instance, so the
        // caller's list changes with it.
        this.data = data;
    }

    /**
     * 头部布局
     */
    private List<View> headerViews = new ArrayList<>();
    /**
     * Only ever grows: removeHeaderView drops a view from headerViews but not from here. A view
     * that is added again therefore gets its earlier type back.
     */
    private List<View> headerViewTypes = new ArrayList<>();

    public void addHeaderView(View headerView) {
        if (headerViews.contains(headerView)) {
            return;
        }
        headerViews.add(headerView);
        if (!headerViewTypes.contains(headerView)) {
            headerViewTypes.add(headerView);
        }
        // The new header goes at the end of the header block, so its adapter position equals its
        // index, and every data row shifts down by one.
        notifyItemInserted(headerViews.size() - 1);
    }

    /**
     * Each header view gets its own view type, its index in headerViewTypes negated (0 maps to 0,
     * 2 maps to -2), so it stays the same when other headers are removed. These never collide
     * with TYPE_ITEM (1), so RecyclerView keeps one holder per header view.
     */
    private int toHeaderViewType(int headerIndex) {
        return -1 * headerViewTypes.indexOf(headerViews.get(headerIndex));
    }

    /**
     * This inverts toHeaderViewType because HEADER_MARKER is -1. For example, type -2 gives the
     * view at index 2 of headerViewTypes, whose current header index is returned.
     */
    private int toHeaderIndex(int headerViewType) {
        return headerViews.indexOf(headerViewTypes.get(headerViewType / HEADER_MARKER));
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        // Every row uses the same id, which matches the swipeLayout lookup in ViewHolder.
        return R.id.sl_message;
    }

    /**
     * 移除某一个头部分
     */
    public void removeHeaderView(View headerView) {
        int index = headerViews.indexOf(headerView);
        if (index == -1) {
            return;
        }
        headerViews.remove(index);
        // Headers after the removed one move up by one position. Their entries in headerViewTypes
        // are untouched, so their view types stay the same.
        notifyItemRemoved(index);
    }


    public ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View yourOwn;
        // 头部分
        LayoutInflater inflater = LayoutInflater.from(context);
        // Any type other than TYPE_ITEM comes from toHeaderViewType. A header holder wraps the
        // stored view itself instead of inflating a new one.
        if (viewType != TYPE_ITEM) {
            int headerIndex = toHeaderIndex(viewType);
            yourOwn = headerViews.get(headerIndex);
        } else {
            // attachToRoot is false because RecyclerView attaches the row itself; the parent is
            // passed only so layout params resolve.
            yourOwn = inflater.inflate(R.layout.item_car_his_price_history, parent, false);
        }
        if (yourOwn != null) {
            return new ViewHolder(yourOwn, viewType);
        }
        return null;
    }

    public void bindItemViewHolder(final ViewHolder holder, int pos) {
        // Header holders have nothing to bind. Their ViewHolder fields come from findViewById on
        // the header view and may be null.
        if (getItemViewType(pos) != TYPE_ITEM) return;
        mItemManger.bind(holder.itemView, pos);
        final int dataIndex = pos - headerViews.size();

        //设置占位背景
        if (dataIndex == 0 && dataIndex != pos) {
            //顶部
            holder.maskView.setVisibility(View.GONE);
        } else {
            holder.maskView.setVisibility(View.VISIBLE);
        }

        if (data == null || dataIndex < 0 || dataIndex >= data.size()) {
            return;
        }

        final CarHistoryRecordBean assessDetailBean = data.get(dataIndex);
        if (selectMode) {
            holder.checkBox.setVisibility(View.VISIBLE);
            // The checkbox state is rebuilt from selectedPositions on each bind because holders
            // are recycled. Otherwise a reused checkbox would show the previous row's state.
            holder.checkBox.setChecked(selectedPositions.contains(dataIndex));
        } else {
            holder.checkBox.setVisibility(View.GONE);
        }

        DeleteClickListener delClickListener = new DeleteClickListener(holder);
        // These defaults are reset on every bind. Statuses 2, 3 and 5 rely on them, since those
        // branches never re-enable swipe or show the extra texts.
        holder.swipeLayout.setSwipeEnabled(false);
        holder.requeryStatusText.setVisibility(View.GONE);
        holder.failReasonText.setVisibility(View.GONE);

        final String status = assessDetailBean.getStatus();
        // Statuses 1, 4, 6 and -4 make the checkbox clickable with the delete_select background
        // and allow swipe. Statuses 2, 3 and 5 make it unclickable with circle_d.
        if (status.equalsIgnoreCase("1")) {//未支付
            holder.swipeLayout.setSwipeEnabled(swipeEnabled);
            holder.checkBox.setClickable(true);
            holder.checkBox.setBackgroundResource(R.drawable.delete_select);
            holder.statusText.setTextColor(context.getResources().getColor(R.color.orange));
            holder.statusText.setText("待支付");
            holder.requeryStatusText.setText("去支付");
            holder.requeryStatusText.setVisibility(View.VISIBLE);
            holder.requeryStatusText.setBackgroundResource(R.drawable.button_12dp_solid_ff6600);
        } else if (status.equalsIgnoreCase("2")) {//查询中
            holder.statusText.setTextColor(context.getResources().getColor(R.color.orderList_4bc4fb));
            holder.statusText.setText("查询中");
            holder.checkBox.setClickable(false);
            holder.checkBox.setBackgroundResource(R.drawable.circle_d);

        } else if (status.equalsIgnoreCase("3")) {//查询失败，退款中
            holder.statusText.setTextColor(context.getResources().getColor(R.color.text2));
            holder.statusText.setText("退款中");
            holder.checkBox.setClickable(false);
            holder.checkBox.setBackgroundResource(R.drawable.circle_d);
        } else if (status.equalsIgnoreCase("4")) {//查询成功，报告已生成
            holder.swipeLayout.setSwipeEnabled(swipeEnabled);
            holder.checkBox.setClickable(true);
            holder.checkBox.setBackgroundResource(R.drawable.delete_select);
            holder.statusText.setTextColor(context.getResources().getColor(R.color.orderList_4bc4fb));
            holder.statusText.setText("报告已出");
        } else if (status.equalsIgnoreCase("5")) {//查询失败
            holder.statusText.setTextColor(context.getResources().getColor(R.color.text2));
            holder.statusText.setText("退款中");
            holder.checkBox.setClickable(false);
            holder.checkBox.setBackgroundResource(R.drawable.circle_d);
        } else if (status.equalsIgnoreCase("6")) {//交易失败
            holder.swipeLayout.setSwipeEnabled(swipeEnabled);
            holder.checkBox.setClickable(true);
            holder.checkBox.setBackgroundResource(R.drawable.delete_select);
            holder.swipeLayout.setSwipeEnabled(swipeEnabled);
            holder.statusText.setTextColor(context.getResources().getColor(R.color.text2));
            holder.statusText.setText("退款成功");
            if (CommonUtils.isBlank(assessDetailBean.getFailed_reason())) {
                holder.failReasonText.setVisibility(View.GONE);
            } else {
                holder.failReasonText.setVisibility(View.VISIBLE);
                holder.failReasonText.setText(assessDetailBean.getFailed_reason());
            }
        } else if (status.equals("-4")) {//交易关闭
            holder.swipeLayout.setSwipeEnabled(swipeEnabled);
            holder.checkBox.setClickable(true);
            holder.checkBox.setBackgroundResource(R.drawable.delete_select);
            holder.swipeLayout.setSwipeEnabled(swipeEnabled);
            holder.statusText.setTextColor(context.getResources().getColor(R.color.text2));
            holder.statusText.setText("交易关闭");
        }
        holder.swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);
        holder.swipeLayout.setOnLongClickListener(new VinCopyListener(assessDetailBean.getVin()));
        holder.deleteButton.setOnClickListener(delClickListener);
        // In Android, setOnClickListener makes a view clickable. The status-based flag is
        // therefore saved here and restored after the listener is set. Otherwise the checkboxes of
        // status 2, 3 and 5 rows would become tappable.
        final boolean checkBoxClickable = holder.checkBox.isClickable();
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dataIndex is captured when the row is bound. Indexes listed by
                // updateDisabledPositions cannot be toggled.
                if (disabledPositions.contains(dataIndex)) {
                    return;
                }
                updateSelection(holder.checkBox, dataIndex);
            }
        });
        holder.checkBox.setClickable(checkBoxClickable);
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // v is the row root, so this finds the same checkbox as holder.checkBox. Its
                // visibility reflects selectMode as of the last bind.
                CheckBox checkBox = v.findViewById(R.id.cb_select);
                if (checkBox.getVisibility() == View.VISIBLE) {
                    if (disabledPositions.contains(dataIndex)) {
                        return;
                    }
                    // A row tap is not a checkbox tap, so the state is flipped by hand first.
                    // updateSelection then reads the new state.
                    checkBox.setChecked(!checkBox.isChecked());
                    updateSelection(checkBox, dataIndex);
                } else {
                    SwipeLayout sl = holder.swipeLayout;
                    // When the swipe menu is open, a tap only closes it, and the status action
                    // waits for the next tap.
                    if (sl.getOpenStatus() == SwipeLayout.Status.Open) {
                        sl.close(true);
                    } else {
                        switch (status) {
                            case "1":
                                AnalyticsTracker.reportKeyValueEvent("进入车史支付页面", "来源", "车史待支付订单");
                                Intent intent = new Intent(context, CommonPayActivity.class);
                                intent.putExtra("orderId", assessDetailBean.getOrder_id());
                                intent.putExtra("price", assessDetailBean.getPrice());
                                intent.putExtra("vin", assessDetailBean.getVin());
                                // The type extra "7" is passed to CommonPayActivity alongside the
                                // order id, price and VIN.
                                intent.putExtra("type", "7");  // 车史支付
                                context.startActivity(intent);
                                break;
                            case "2":
                                new BaseDialogBuilder(context).setMessage("查询结果最快需要2分钟\n请耐心等待~")
                                        .setMessageGravity(Gravity.CENTER).setPositiveText("我知道了").hideButtons()
                                        .create().show();
                                break;
                            case "4":
                                CommonUtils.openLink(assessDetailBean.getReport_url(), context, "车况定价报告", true);
                                break;
                            case "5":
                            case "3":
                                new BaseDialogBuilder(context).setMessage("查询失败了，您支付的金额将在1个工作日内返回您的账户")
                                        .setPositiveText("我知道了").hideButtons().create().show();
                                break;
                            case "6":
                                new BaseDialogBuilder(context).setMessage("查询失败，退款已经返还至您的支付账户，请注意查收")
                                        .setPositiveText("我知道了").hideButtons().create().show();
                                break;
                            case "-4":
                                new BaseDialogBuilder(context)
                                        .setMessage("因长时间未付款，交易已关闭，是否更新信息并重新查询？")
                                        .setPositiveText("确定").setNegativeText("取消")
                                        .setPositiveListener(view -> navigateToQuickAssess(assessDetailBean, view))
                                        .create().show();
                                break;
                        }
                    }
                }
            }

            /**
             * 信息变更回到首页并跳转到极速查价
             */
            private void navigateToQuickAssess(CarHistoryRecordBean assessDetailBean, View view) {
                // The bean is stored on the enum before the sticky post, so the posted event
                // carries this record. Sticky delivery keeps the event for a subscriber that
                // registers after the new screen starts.
                AssessFragment.switchToHistoryOnResume = true;
                EventHolder.EventType.HISTORY_TO_CAR_HIS_ASSESS.setValue(assessDetailBean);
                EventBus.getDefault().postSticky(EventHolder.EventType.HISTORY_TO_CAR_HIS_ASSESS);
                //信息变更回到极速查价
                Intent intent = new Intent(context, NaviActivity.class)
                        .putExtra("showFragment", "QuickAssessFragment")
                        .putExtra("fragment", "QuickAssessFragment")
                        .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
            }
        });

        holder.dateText.setText("时    间：" + CommonUtils.toDotDate(assessDetailBean.getUpdate_time()));
        holder.vinText.setText("车架号：" + assessDetailBean.getVin());
        holder.orderText.setText("订单号：" + assessDetailBean.getOrder_id());
        holder.seriesNameText.setText(assessDetailBean.getModel_name());
    }

    /**
     * Adds or removes dataIndex to match the checkbox's current state, then reports to
     * selectAllListener whether every enabled row is selected.
     */
    private void updateSelection(CheckBox checkBox, int dataIndex) {
        if (checkBox.isChecked()) {
            if (!selectedPositions.contains(dataIndex)) {
                selectedPositions.add(dataIndex);
            }
        } else {
            selectedPositions.remove(Integer.valueOf(dataIndex));
        }
        // Example: 10 records with 3 disabled need 7 selections to report true. Deselecting one
        // gives 6, so false is reported.
        if (selectedPositions.size() == data.size() - disabledPositions.size()) {
            if (selectAllListener != null) {
                selectAllListener.onToggled(true);
            }
        } else {
            if (selectAllListener != null) {
                selectAllListener.onToggled(false);
            }
        }
    }


    /**
     * Also wraps header views. In that case these lookups may find nothing and return null.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        View rootView;
        TextView dateText;
        TextView statusText;
        TextView seriesNameText;
        TextView vinText;
        public SwipeLayout swipeLayout;
        LinearLayout deleteContainer;
        // 控件
        TextView deleteButton;
        TextView orderText;
        public CheckBox checkBox; // 复选框
        View maskView;

        TextView requeryStatusText;
        TextView failReasonText;

        public ViewHolder(View itemView, int type) {
            super(itemView);
            rootView = itemView;
            dateText = (TextView) rootView.findViewById(R.id.datetime);
            statusText = (TextView) rootView.findViewById(R.id.status);
            seriesNameText = (TextView) rootView.findViewById(R.id.series_name);
            vinText = (TextView) rootView.findViewById(R.id.vin);
            swipeLayout = (SwipeLayout) rootView.findViewById(R.id.sl_message);
            deleteContainer = (LinearLayout) rootView.findViewById(R.id.ll_delete);
            deleteButton = (TextView) rootView.findViewById(R.id.delete);
            orderText = (TextView) rootView.findViewById(R.id.tv_order);
            checkBox = (CheckBox) rootView.findViewById(R.id.cb_select);
            maskView = rootView.findViewById(R.id.view_mask);

            requeryStatusText = (TextView) rootView.findViewById(R.id.tv_requery_status);
            failReasonText = (TextView) rootView.findViewById(R.id.tv_fail_reason);
        }
    }

    @Override
    public long getItemId(int position) {
        // The id follows the position, not the record, so it changes when headers or rows shift.
        return position;
    }

    @Override
    public int getItemCount() {
        // Headers come first, so the total is the data rows plus the headers.
        return data.size() + headerViews.size();
    }

    public int getDataCount() {
        return data.size();
    }

    @Override
    public int getItemViewType(int pos) {
        // Positions below the header count are headers. Each one gets its own type from
        // toHeaderViewType.
        if (pos < headerViews.size()) {
            return toHeaderViewType(pos);
        } else {
            return TYPE_ITEM;
        }
    }

    /**
     * Calls no notify method, so visible rows change only when the caller refreshes the adapter.
     * dataList must not be this adapter's own list, because clearing it first would leave nothing
     * to copy.
     */
    public void setData(List<CarHistoryRecordBean> dataList) {
        data.clear();
        data.addAll(dataList);
    }

    public void setDeleteListener(OnDeleteOrderListener listener) {
        deleteListener = listener;
    }

    public void setSelectAllListener(ToggleListener listener) {
        selectAllListener = listener;
    }


    public void setSwipeEnabled(boolean swipeEnabled) {
        this.swipeEnabled = swipeEnabled;
    }

    /**
     * Turning selection mode on turns swipe off and clears all selections. No notify call is made,
     * so bound rows keep their old checkbox visibility until they are rebound.
     */
    public void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
        setSwipeEnabled(!selectMode);
        selectedPositions.clear();
    }



    /**
     * Stored and returned only. Nothing in this adapter reads it.
     */
    private boolean loading = false;

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    /**
     * Returns the live list, not a copy. Changes made by the caller affect later binds and
     * updateSelection.
     */
    public List<Integer> getSelectedPositions() {
        return selectedPositions;
    }

    public List<Integer> getDisabledPositions() {
        return disabledPositions;
    }

    /**
     * Marks statuses 2, 3 and 5, the same statuses whose checkboxes are bound unclickable. The
     * indexes are positions in the list passed in. Entries are never removed here, so stale
     * indexes remain until clearDisabledPositions is called.
     */
    public void updateDisabledPositions(List<CarHistoryRecordBean> data) {
        for (int i = 0; i < data.size(); i++) {
            CarHistoryRecordBean assessDetailBean = data.get(i);
            final String status = assessDetailBean.getStatus();
            if (status.equals("2") || status.equals("3") || status.equals("5")) {
                if (!disabledPositions.contains(i)) {
                    disabledPositions.add(i);
                }
            }
        }
    }

    /**
     * Emptying the list makes every row selectable again. It also changes the count that
     * updateSelection compares against.
     */
    public void clearDisabledPositions() {
        disabledPositions.clear();
    }
}
