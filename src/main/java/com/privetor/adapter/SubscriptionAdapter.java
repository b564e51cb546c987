/*
 * Lists the user's subscriptions through BaseListAdapter's create, init and bind steps. Each row
 * shows a brand and a condition line, a marker for new results, and a select box in edit mode.
 * initItemView builds a SubscriptionViewHolder and stores it in the row tag, and bindItemView
 * reads it back and fills it. The filter link opens NewBookCarActivity to edit the subscription. A
 * delete tap shows a loading dialog and runs the delete request on ThreadPoolUtils; the worker
 * reports back through the handler, which shows an error toast or resets the selection and asks
 * the activity to update it, then dismisses the dialog.
 */
package com.privetor.adapter;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privetor.activity.NewBookCarActivity;
import com.privetor.activity.R;
import com.privetor.activity.SubscriptionActivity;
import com.privetor.component.BaseListAdapter;
import com.privetor.component.LoadingDialog;
import com.privetor.data.Constant;
import com.privetor.data.DataLoader;
import com.privetor.data.RestResult;
import com.privetor.data.SubscribeInfo;
import com.privetor.util.CommonUtils;
import com.privetor.util.ThreadPoolUtils;
import com.privetor.util.ToastUtils;
import com.privetor.util.UiHelper;
import com.ralrevel.toc.tracking.Tracker;

import java.util.ArrayList;
import java.util.List;

public class SubscriptionAdapter extends BaseListAdapter {

    /**
     * Message codes sent from the delete worker to the handler.
     */
    private final static int MSG_SHOW_ERROR = 0;
    private final static int MSG_REFRESH_DATA = 1;

    private SubscriptionActivity activity;

    private List<SubscribeInfo> subscriptions = new ArrayList<SubscribeInfo>();

    private LoadingDialog loadingDialog;

    /**
     * Created with the constructing thread's looper, so the toast, the selection reset and the
     * dialog dismissal run there instead of on the worker thread.
     */
    private Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SHOW_ERROR:
                    String errorMsg = (String) msg.obj;
                    ToastUtils.showShortToast(activity, errorMsg);
                    break;

                case MSG_REFRESH_DATA:
                    resetSelection();
                    activity.updateSelection();
                    break;
            }

            // Runs after either message, so the dialog opened by a delete closes on success and on
            // failure alike.
            loadingDialog.dismiss();
        }

    };

    public SubscriptionAdapter(SubscriptionActivity subscriptionActivity) {
        this.activity = subscriptionActivity;
        // One dialog per adapter, shared by every delete started from it.
        loadingDialog = new LoadingDialog(activity);
    }

    @Override
    public View createItemView(int position, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        return inflater.inflate(R.layout.subscription_item, null);
    }

    @Override
    public void bindItemView(int position, View convertView) {
        final SubscribeInfo subscription = getSubscription(position);
        final SubscriptionViewHolder viewHolder = (SubscriptionViewHolder) convertView.getTag();

        // In edit mode the select box shows and the checked view is pushed 15dp to the right;
        // otherwise both return to their plain layout.
        if (editMode) {
            viewHolder.selectBox.setVisibility(View.VISIBLE);
            UiHelper.setLeftMargin(viewHolder.checkedView, UiHelper.dpToPx(activity, 15.0f));
        } else {
            viewHolder.selectBox.setVisibility(View.GONE);
            UiHelper.setLeftMargin(viewHolder.checkedView, 0);
        }

        bindSelectBox(viewHolder, position);

        // Each bind installs a new listener carrying this position, so a recycled row deletes the
        // record it now shows.
        View.OnClickListener deleteClickListener = new DeleteClickListener(position);
        viewHolder.deleteButton.setOnClickListener(deleteClickListener);

        // Tags the more-layout with the holder so code that only has that view can reach the whole
        // row.
        viewHolder.moreLayout.setTag(viewHolder);

        String brandName = CommonUtils.getCarModelName(subscription);
        String conditionName = subscription.getTitle();
        // The brand segment is dropped from the title only when a full-width comma precedes it.
        // For example, title "A，B，C" with brand "B" becomes "A，C" and then "A  |  C". A blank
        // brand shows the all-brands label and keeps the title whole.
        if (CommonUtils.isBlank(brandName)) {
            brandName = "全部品牌";
        } else {
            conditionName = conditionName.replaceFirst("，" + brandName, "");
        }
        conditionName = conditionName.replaceAll("，", "  |  ");

        viewHolder.brandView.setText(brandName);

        viewHolder.conditionView.setText(conditionName);

        // The new-result badge and the new-car strip are shown or hidden together.
        if (subscription.isHasNew()) {
            viewHolder.hasNewLayout.setVisibility(View.VISIBLE);
            viewHolder.newCarLayout.setVisibility(View.VISIBLE);
        } else {
            viewHolder.hasNewLayout.setVisibility(View.GONE);
            viewHolder.newCarLayout.setVisibility(View.GONE);
        }

        viewHolder.filterView.setOnClickListener(v -> openEditPage(subscription,v));
    }

    private void openEditPage(SubscribeInfo subscription, View v) {
        // Logs the edit event before launching the editor.
        new Tracker().putParam("来源", "我的订阅")
                .onEvent("修改订阅条件");
        // The editor is told it is editing a subscription and receives the subscription's
        // conditions as the map from toBookCarMap(true).
        Intent intent = new Intent(activity, NewBookCarActivity.class)
                .putExtra("bookCarActivityType", Constant.EDIT_SUBSCRIPTION)
                .putExtra("carMap", subscription.toBookCarMap(true));
        activity.startActivity(intent);
    }

    @Override
    public void initItemView(View convertView) {
        // The holder is stored as the view's tag, and bindItemView reads it back.
        final SubscriptionViewHolder viewHolder = new SubscriptionViewHolder();
        initBaseHolder(viewHolder, convertView);

        viewHolder.conditionView = (TextView) convertView.findViewById(R.id.tv_condition);

        viewHolder.deleteButton = (TextView) convertView.findViewById(R.id.subscription_delete);

        viewHolder.brandView = (TextView) convertView.findViewById(R.id.brand);

        viewHolder.hasNewLayout = (RelativeLayout) convertView.findViewById(R.id.has_new);
        viewHolder.moreLayout=convertView.findViewById(R.id.rl_more);
        viewHolder.newCarLayout = (LinearLayout) convertView.findViewById(R.id.ll_new_car);
        viewHolder.checkedView = convertView.findViewById(R.id.checked_subscription);
        viewHolder.filterView=convertView.findViewById(R.id.tv_change_filter);
        convertView.setTag(viewHolder);
    }

    public int getCount() {
        return subscriptions.size();
    }

    public SubscribeInfo getSubscription(int position) {
        return subscriptions.get(position);
    }

    /**
     * Replaces the list reference, not its contents, then redraws.
     */
    public void setSubscriptions(List<SubscribeInfo> subscriptions) {
        this.subscriptions = subscriptions;
        notifyDataSetChanged();
    }

    class SubscriptionViewHolder extends BaseViewHolder {
        TextView conditionView;

        TextView deleteButton;

        TextView brandView;

        RelativeLayout hasNewLayout;
        RelativeLayout moreLayout;

        LinearLayout newCarLayout;

        View checkedView;
        View filterView;
    }

    @Override
    protected int getDataSize() {
        return subscriptions.size();
    }

    @Override
    public int getSwipeViewId(int position) {
        // Every row uses the same swipe view id.
        return R.id.sl_subscription;
    }

    @Override
    public Object getItem(int position) {
        return getSubscription(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public class DeleteClickListener implements View.OnClickListener {

        int position;

        public DeleteClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Only the delete button and the select box trigger a delete; taps from other views
            // are ignored.
            int id = v.getId();
            switch (id) {
                case R.id.subscription_delete:
                case R.id.checkbox_seletor:

                    loadingDialog.setMessage("删除中");
                    loadingDialog.show();

                    ThreadPoolUtils.execute(new Runnable() {

                        @Override
                        public void run() {
                            // The subscription is looked up on the worker thread by the position
                            // captured at bind time.
                            SubscribeInfo subscription = getSubscription(position);
                            RestResult deleteResult = DataLoader.getInstance(activity)
                                    .deleteSubscription(subscription.getSubKey());
                            // Success only triggers the selection refresh; the list itself is not
                            // changed here.
                            if (deleteResult.isSuccess()) {
                                handler.sendEmptyMessage(MSG_REFRESH_DATA);
                            } else {
                                handler.obtainMessage(MSG_SHOW_ERROR,
                                        deleteResult.getMessage()).sendToTarget();
                            }
                            // The delete event is tracked whatever the result.
                            new Tracker().putParam("来源", "我的订阅条件列表")
                                    .onEvent("删除订阅条件");
                        }
                    });
                    break;
            }
        }

    }

}
