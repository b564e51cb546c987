/*
 * Runs a sort menu from one click listener. Clicking the label sends message 25 to the handler,
 * colors the label, inflates the option popup, marks the option whose text matches the label, and
 * shows a full-screen dimmed popup below the clicked view. Clicking an option copies its text to
 * the label, dismisses the popup, logs the choice through AnalyticsTracker and a MobclickAgent
 * event, and sends message 27 whose obj is a map holding the sort parameter. popupWindow is
 * assigned only when the label opens the popup, so backdrop and option clicks rely on that having
 * happened.
 */
package com.privetor.component;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.privetor.activity.R;
import com.privetor.util.AnalyticsTracker;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * One listener serves the sort label, the popup backdrop and every option row. onClick tells them
 * apart by view id: the label (tv_sort, or the label layouts ll_sort_label and lin_sort) opens the
 * popup, so any other view given this listener must be a TextView option.
 */
public class SortPopupListener implements View.OnClickListener {

    private Activity mActivity;
    private Handler mHandler;
    private TextView mTv_sort;
    private ImageView mIv_arrow;
    /**
     * Replaced each time the label is clicked; the other branches dismiss the latest one.
     */
    private SortPopupWindow popupWindow;

    public SortPopupListener(Activity mActivity, Handler mHandler, TextView tv_sort, ImageView iv_arrow) {
        this.mActivity = mActivity;
        this.mHandler = mHandler;
        mTv_sort = tv_sort;
        mIv_arrow = iv_arrow;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_sort || v.getId() == R.id.ll_sort_label || v.getId() == R.id.lin_sort) {
            mHandler.sendEmptyMessage(25);
            mTv_sort.setTextColor(0xFFFF6600);
            mIv_arrow.setImageResource(R.drawable.up_arrow);
            View content = LayoutInflater.from(mActivity).inflate(R.layout.new_pop_sort, null);
            LinearLayout ll_parent = (LinearLayout) content.findViewById(R.id.ll_parent);
            // Tapping the area outside the options reaches the ll_parent branch, which dismisses
            // the popup.
            ll_parent.setOnClickListener(this);
            // The current label text decides which option is marked, compared ignoring case.
            String value = mTv_sort.getText().toString();
            TextView tv_default_sort = (TextView) content.findViewById(R.id.tv_post_date_desc);
            highlightOption(tv_default_sort, value);
            TextView tv_registration_desc = (TextView) content.findViewById(R.id.tv_value);
            highlightOption(tv_registration_desc, value);
            TextView tv_sort1 = (TextView) content.findViewById(R.id.tv_sort1);
            highlightOption(tv_sort1, value);
            TextView tv_sort2 = (TextView) content.findViewById(R.id.tv_sort2);
            highlightOption(tv_sort2, value);
            TextView tv_sort3 = (TextView) content.findViewById(R.id.tv_sort3);
            highlightOption(tv_sort3, value);
            TextView tv_sort4 = (TextView) content.findViewById(R.id.tv_sort4);
            highlightOption(tv_sort4, value);
            TextView tv_sort5 = (TextView) content.findViewById(R.id.tv_sort5);
            highlightOption(tv_sort5, value);
            // Fills the parent and is focusable; the dim background covers the screen behind the
            // options.
            popupWindow = new SortPopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setBackgroundDrawable(new ColorDrawable(0x90000000));
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    // Only the arrow is reset here; the label's orange color, set when the popup
                    // opened, stays.
                    resetArrow();
                }
            });
            popupWindow.showAsDropDown(v);
        } else if (v.getId() == R.id.ll_parent) {
            popupWindow.dismiss();
        } else {
            TextView tv = (TextView) v;
            tv.setTextColor(0xFFFF6600);
            // The arrow turns down before the switch runs; dismissal inside each case sets it down
            // again through resetArrow.
            mIv_arrow.setImageResource(R.drawable.down_arrow);
            // Sent as the message obj; each option puts one sort field and order, for example
            // tv_sort3 gives priceSort asc.
            Map<String, String> param = new HashMap<>();
            // Event id for MobclickAgent; stays "" if the view id matches no case.
            String key = "";
            switch (v.getId()) {
                case R.id.tv_post_date_desc:
                    AnalyticsTracker.getInstance().trackSortRuleFilter(String.valueOf(tv.getText()));
                    //设置显示选中的排序规则
                    mTv_sort.setText(tv.getText());
                    popupWindow.dismiss();
                    // Default sort still sends one entry, with an empty key and value.
                    param.put("", "");
                    key = "defaultSort";
                    break;
                case R.id.tv_value:
                    AnalyticsTracker.getInstance().trackSortRuleFilter(String.valueOf(tv.getText()));
                    mTv_sort.setText(tv.getText());
                    popupWindow.dismiss();
                    param.put("vprSort", "desc");
                    key = "vprDescSort";
                    break;
                case R.id.tv_sort1:
                    AnalyticsTracker.getInstance().trackSortRuleFilter(String.valueOf(tv.getText()));
                    //设置显示选中的排序规则
                    mTv_sort.setText(tv.getText());
                    popupWindow.dismiss();
                    param.put("postDateSort", "desc");
                    key = "postDateDescSort";
                    break;
                case R.id.tv_sort2:
                    AnalyticsTracker.getInstance().trackSortRuleFilter(String.valueOf(tv.getText()));
                    //设置显示选中的排序规则
                    mTv_sort.setText(tv.getText());
                    popupWindow.dismiss();
                    param.put("priceSort", "desc");
                    key = "priceDescSort";
                    break;
                case R.id.tv_sort3:
                    AnalyticsTracker.getInstance().trackSortRuleFilter(String.valueOf(tv.getText()));
                    //设置显示选中的排序规则
                    mTv_sort.setText(tv.getText());
                    popupWindow.
                            dismiss();
                    param.put("priceSort", "asc");
                    key = "priceAscSort";
                    break;
                case R.id.tv_sort4:
                    AnalyticsTracker.getInstance().trackSortRuleFilter(String.valueOf(tv.getText()));
                    //设置显示选中的排序规则
                    mTv_sort.setText(tv.getText());
                    popupWindow.dismiss();
                    param.put("mileSort", "asc");
                    key = "mileAscSort";
                    break;
                case R.id.tv_sort5:
                    AnalyticsTracker.getInstance().trackSortRuleFilter(String.valueOf(tv.getText()));
                    //设置显示选中的排序规则
                    mTv_sort.setText(tv.getText());
                    popupWindow.dismiss();
                    param.put("regDateSort", "desc");
                    key = "regDateDescSort";
                    break;
            }
            // Runs for every option click, even when key stayed "".
            MobclickAgent.onEvent(mActivity, key);
            // For matched options the popup is already dismissed when message 27 is sent.
            Message message = mHandler.obtainMessage(27, param);
            message.sendToTarget();

        }
    }

    /**
     * Registers this listener on the option, then colors it orange with a check drawable at the
     * right when its text equals value ignoring case, or gray otherwise. Returns early when the
     * lookup found no view. Views come from a fresh inflate on each open, so unmarked options
     * carry no drawable.
     */
    private void highlightOption(TextView option, String value) {
        if (option == null)
            return;

        option.setOnClickListener(this);
        if (option.getText().toString().equalsIgnoreCase(value)) {
            option.setTextColor(0xFFFF6600);
            if (mActivity != null) {
                // The check drawable is set only when an Activity was given.
                Drawable drawable = mActivity.getResources().getDrawable(R.drawable.vehicle_level_selected);
                option.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
            }
        } else {
            option.setTextColor(0xFF666666);
        }
    }

    private void resetArrow() {
        mIv_arrow.setImageResource(R.drawable.down_arrow);
    }
}
