/*
 * Abstract dropdown that lists TwoInfo items by their main text in a full-screen popup below a
 * TextView. The popup is built on the first showDropdown call and reused after that. Picking a row
 * writes its text into the TextView, passes the item to onItemSelected and dismisses. Every
 * dismissal, including that one, calls onItemSelected(null), so subclasses receive the item
 * followed by null for each pick.
 */
package com.privetor.component;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.privetor.activity.R;
import com.privetor.adapter.baseAdapter.AbstractListAdapter;
import com.privetor.adapter.baseAdapter.CommonViewHolder;
import com.privetor.data.TwoInfo;

import java.util.List;

public abstract class TwoInfoDropdown {
    private Activity activity;
    private List<TwoInfo> items;
    private SortPopupWindow popup;

    public TwoInfoDropdown(Activity activity, List<TwoInfo> items) {
        this.activity = activity;
        this.items = items;
    }

    public void showDropdown(TextView triggerView) {
        // Built once: the adapter and row click keep the TextView from this first call, and later
        // calls only change the anchor.
        if (popup == null) {
            View content = activity.getLayoutInflater().inflate(R.layout.popup_down_sort, null, false);
            ListView lv_v631_item_model_filter_list = (ListView) content.findViewById(R.id.list);
            lv_v631_item_model_filter_list.setAdapter(new AbstractListAdapter<TwoInfo>(activity, items, R.layout.item_model_filter) {
                @Override
                public void convert(CommonViewHolder holder, TwoInfo item) {
                    TextView rootView = (TextView) holder.getRootView();
                    rootView.setText(item.getMain());
                    // A row is marked when its main text equals the TextView's current text.
                    if (item.getMain().equals(triggerView.getText().toString())) {
                        rootView.setTextColor(0xFFFF6600);
                        Drawable drawable = activity.getResources().getDrawable(R.drawable.vehicle_level_selected);
                        rootView.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
                    } else {
                        rootView.setTextColor(0xFF666666);
                        // Clearing the drawable means a row that was marked before shows no check.
                        rootView.setCompoundDrawables(null, null, null, null);
                    }
                }
            });
            lv_v631_item_model_filter_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    triggerView.setText(items.get(position).getMain());
                    onItemSelected(items.get(position));
                    // Dismissing here also triggers the dismiss listener, so onItemSelected(null)
                    // follows the item.
                    popup.dismiss();
                }
            });
            popup = new SortPopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            // Tapping the backdrop dismisses without a selection.
            content.findViewById(R.id.popup_down_sort_parent).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popup.dismiss();
                }
            });
            popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    onItemSelected(null);
                }
            });
        }
        popup.showAsDropDown(triggerView);
    }

    /**
     * Receives the chosen item, or null whenever the popup is dismissed.
     */
    public abstract void onItemSelected(TwoInfo item);
}
