/*
 * Drives a sort drop-down and a separate performance sort option, turning each choice into a
 * parameter map posted to the handler as message 27 along with a MobclickAgent event. Clicking
 * lin_sort inflates the popup, highlights the option whose text matches the current label and
 * routes every option back to this same listener; choosing an option sets the label and dismisses
 * the popup. performanceSelected is the shared state: the performance case sets it and puts a
 * placeholder in the label, and resetSortLabel, run on every dismissal, reads it to restyle the
 * label, arrow and tv_performance.
 */
package com.privetor.component;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.privetor.activity.FavoriteActivity;
import com.privetor.activity.R;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * Controller for the sort menu popup and the performance sort option.
 * Handles sorting param generation for the selected option.
 */
public class SortMenuController implements View.OnClickListener {
    private Activity activity;
    private Handler handler;
    private TextView sortLabel;
    private ImageView arrowImage;
    private TextView performanceLabel;
    private SortPopupWindow sortPopup;
    /**
     * True only after the tv_performance case; any popup option clears it, and dismissing the
     * popup without a choice leaves it as it was.
     */
    private boolean performanceSelected = false;

    public SortMenuController(Activity activity, Handler handler, TextView sortLabel,
                              ImageView arrowImage, TextView performanceLabel) {
        this.activity = activity;
        this.handler = handler;
        this.sortLabel = sortLabel;
        this.arrowImage = arrowImage;
        this.performanceLabel = performanceLabel;
    }

    /**
     * Highlight the sort option item that matches the current sort label.
     */
    private void highlightSortOption(TextView tv, String optionText) {
        // Skips a null lookup; otherwise wires the option to this listener and compares its text
        // to optionText ignoring case, colouring the match orange with the selected icon and the
        // rest grey.
        if (tv == null) {
            return;
        }
        tv.setOnClickListener(this);
        if (tv.getText().toString().equalsIgnoreCase(optionText)) {
            tv.setTextColor(0xFFFF6600);
            if (activity != null) {
                tv.setCompoundDrawablesWithIntrinsicBounds(null, null,
                        activity.getResources().getDrawable(R.drawable.vehicle_level_selected), null);
            }
        } else {
            tv.setTextColor(0xFF666666);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.lin_sort) {
            // Show sort popup
            handler.sendEmptyMessage(25);
            sortLabel.setTextColor(0xFFFF6600);
            arrowImage.setImageResource(R.drawable.up_arrow);
            // resetSortLabel colours tv_performance orange again if the popup closes while
            // performance sort is still active.
            performanceLabel.setTextColor(0xFF666666);
            View sortView = LayoutInflater.from(activity).inflate(R.layout.pop_sort, null);
            ((LinearLayout) sortView.findViewById(R.id.ll_parent)).setOnClickListener(this);

            // The label's current text, such as the last chosen option or the performance
            // placeholder; in FavoriteActivity tv_sort1 is then given default_sort, the same
            // string the performance case puts in the label.
            String currentSort = sortLabel.getText().toString();

            // In FavoriteActivity the first option shows the default sort label
            if (activity instanceof FavoriteActivity) {
                ((TextView) sortView.findViewById(R.id.tv_sort1)).setText(activity.getString(R.string.default_sort));
            }

            // Highlight the selected sort option
            highlightSortOption((TextView) sortView.findViewById(R.id.tv_sort1), currentSort);
            highlightSortOption((TextView) sortView.findViewById(R.id.tv_sort2), currentSort);
            highlightSortOption((TextView) sortView.findViewById(R.id.tv_sort3), currentSort);
            highlightSortOption((TextView) sortView.findViewById(R.id.tv_sort4), currentSort);
            highlightSortOption((TextView) sortView.findViewById(R.id.tv_sort5), currentSort);

            // While performance sort is active the label holds its placeholder, which in
            // FavoriteActivity equals tv_sort1's text; this undoes that match so tv_sort1 does not
            // look chosen.
            if (performanceSelected) {
                TextView perfTv = (TextView) sortView.findViewById(R.id.tv_sort1);
                if (perfTv != null) {
                    perfTv.setTextColor(0xFF666666);
                    perfTv.setCompoundDrawables(null, null, null, null);
                }
            }

            // Full-screen popup with a dim background; a click on ll_parent dismisses it, and
            // every dismissal runs resetSortLabel.
            sortPopup = new SortPopupWindow(sortView,
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            sortPopup.setOutsideTouchable(true);
            sortPopup.setBackgroundDrawable(new ColorDrawable(0x90000000));
            sortPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    resetSortLabel();
                }
            });
            sortPopup.showAsDropDown(view);
        } else if (view.getId() == R.id.ll_parent) {
            // Dismiss sort popup
            sortPopup.dismiss();
        } else {
            // A sort option was selected
            TextView selectedTv = (TextView) view;
            // Views reaching this branch are cast to TextView; an id not listed below sends an
            // empty map and an empty event name.
            selectedTv.setTextColor(0xFFFF6600);
            arrowImage.setImageResource(R.drawable.down_arrow);
            Map<String, String> sortParams = new HashMap<>();
            String sortEvent = "";
            // Cleared before sortPopup.dismiss() in the option cases, since dismissal runs
            // resetSortLabel, which must see false to show the plain down arrow.
            performanceSelected = false;
            switch (view.getId()) {
                case R.id.tv_sort1:
                    performanceSelected = false;
                    sortLabel.setText(selectedTv.getText());
                    sortPopup.dismiss();
                    // Each option puts one key and direction; for example tv_sort2 sends
                    // {priceSort=desc} with the event "priceDescSort".
                    sortParams.put("postDateSort", "desc");
                    sortEvent = "postDateDescSort";
                    break;
                case R.id.tv_sort2:
                    performanceSelected = false;
                    sortLabel.setText(selectedTv.getText());
                    sortPopup.dismiss();
                    sortParams.put("priceSort", "desc");
                    sortEvent = "priceDescSort";
                    break;
                case R.id.tv_sort3:
                    performanceSelected = false;
                    sortLabel.setText(selectedTv.getText());
                    sortPopup.dismiss();
                    sortParams.put("priceSort", "asc");
                    sortEvent = "priceAscSort";
                    break;
                case R.id.tv_sort4:
                    performanceSelected = false;
                    sortLabel.setText(selectedTv.getText());
                    sortPopup.dismiss();
                    sortParams.put("mileSort", "asc");
                    sortEvent = "mileAscSort";
                    break;
                case R.id.tv_sort5:
                    performanceSelected = false;
                    sortLabel.setText(selectedTv.getText());
                    sortPopup.dismiss();
                    sortParams.put("regDateSort", "desc");
                    sortEvent = "regDateDescSort";
                    break;
                // Unlike the popup options this case does not dismiss sortPopup; it greys the
                // label, shows the placeholder and down_arrow_d, and sends message 25 before
                // message 27.
                case R.id.tv_performance:
                    // Performance rating sort
                    handler.sendEmptyMessage(25);
                    performanceSelected = true;
                    sortLabel.setTextColor(0xFF666666);
                    if (activity instanceof FavoriteActivity) {
                        sortLabel.setText(activity.getString(R.string.default_sort));
                    } else {
                        sortLabel.setText("最新发布");
                    }
                    selectedTv.setTextColor(0xFFFF6600);
                    arrowImage.setImageResource(R.drawable.down_arrow_d);
                    sortParams.put("vprSort", "desc");
                    sortEvent = "vprDescSort";
                    performanceSelected = true;
                    break;
            }
            // The map travels as the obj of message 27, so the handler receives this same
            // instance.
            MobclickAgent.onEvent(activity, sortEvent);
            handler.obtainMessage(27, sortParams).sendToTarget();
        }
    }

    /**
     * Reset sort label after popup dismissal.
     * Restores the default label based on which activity we're in.
     */
    private void resetSortLabel() {
        // Dismissal without a new option keeps performance sort active, so the label reverts to
        // its placeholder and tv_performance, looked up from the activity, is highlighted again.
        if (performanceSelected) {
            sortLabel.setTextColor(0xFF666666);
            if (activity instanceof FavoriteActivity) {
                sortLabel.setText(activity.getString(R.string.default_sort));
            } else {
                sortLabel.setText("最新发布");
            }
            ((TextView) activity.findViewById(R.id.tv_performance)).setTextColor(0xFFFF6600);
            arrowImage.setImageResource(R.drawable.down_arrow_d);
        } else {
            // After a popup option, or a dismissal with performance off, only the arrow resets;
            // the label keeps the orange set when the popup opened.
            arrowImage.setImageResource(R.drawable.down_arrow);
        }
    }
}
