/*
 * Shows a full-screen drop-down list of sort options when the title view is clicked, highlighting
 * the option whose text matches the current title. Choosing an option sends message 96 to the
 * handler with that option's string, then dismisses the popup. Every dismissal, whether from a
 * choice or a tap on the dimmed background, sends empty message 97 through the dismiss listener.
 * One instance serves as click listener for both the title and the popup background and tells them
 * apart by view id. A new PopupWindow is built on each open, and the adapter and item list are
 * shared across opens.
 */
package com.privetor.component;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.R;

import java.util.ArrayList;

/**
 * 排序弹出窗口组件
 *
 */
public class SortPopup implements View.OnClickListener {

    /**
     * Receives message 96 carrying the chosen item string, and message 97 after the popup closes.
     */
    private Handler handler;
    private Activity activity;

    /**
     * The constructor replaces this empty list with the caller's list, so the caller's later
     * changes to that list show up the next time the popup opens.
     */
    private ArrayList<String> items = new ArrayList<String>();
    private SortAdapter adapter = new SortAdapter();
    private SortPopupWindow popupWindow;

    /**
     * Snapshot of the title text, taken when the popup opens, which getView compares against each
     * option ignoring case.
     */
    private String selectedText;
    private TextView titleView;

    public SortPopup(Activity activity, Handler handler, ArrayList<String> items, TextView titleView) {
        this.activity = activity;
        this.handler = handler;
        this.items = items;
        this.titleView = titleView;
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.title) {    // 点击了标题，弹出排序弹出窗口

            // This has to run before the list is attached, so that the adapter's first getView
            // calls highlight the right row.
            this.selectedText = this.titleView.getText().toString();

            // Flips the title's arrow to point up while the popup is shown; the dismiss path in
            // this class only sends message 97 and does not change the arrow back.
            this.titleView.setCompoundDrawablesWithIntrinsicBounds(null, null, this.activity.getResources().getDrawable(com.privetor.activity.R.drawable.nav_arrow_up), null);

            LayoutInflater inflater = LayoutInflater.from(this.activity);

            View progressDialog = inflater.inflate(com.privetor.activity.R.layout.pop_sort_listview, null);

            NoScrollListView listView = (NoScrollListView) progressDialog.findViewById(com.privetor.activity.R.id.listview);
            listView.setAdapter(adapter);

            LinearLayout ll_parent = (LinearLayout) progressDialog.findViewById(com.privetor.activity.R.id.ll_parent);
            // The root container fills the screen behind the list, so a tap on it comes back into
            // onClick through the ll_parent branch and closes the popup.
            ll_parent.setOnClickListener(this);


            // Full-screen and focusable; passing true lets the popup take touch and key input
            // while it is open.
            this.popupWindow = new SortPopupWindow(progressDialog, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            this.popupWindow.setOutsideTouchable(true);
            // ARGB colour with alpha 0x90 (144 of 255), which gives a dark translucent veil of
            // about 56% black.
            this.popupWindow.setBackgroundDrawable(new ColorDrawable(0x90000000));
            this.popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    SortPopup.this.onPopupDismissed();
                }
            });

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    // Sends the message before dismissing, so the handler always receives 96 with
                    // the choice first and then 97 from onDismiss.
                    SortPopup.this.handler.obtainMessage(96, SortPopup.this.items.get(position)).sendToTarget();
                    SortPopup.this.popupWindow.dismiss();

                }
            });

            // Anchors the popup below the clicked title view.
            this.popupWindow.showAsDropDown(v);
        } else if (v.getId() == com.privetor.activity.R.id.ll_parent) {
            // The ll_parent view exists only inside a shown popup, so popupWindow has always been
            // assigned by the time this branch runs.
            this.popupWindow.dismiss();
        }
    }

    private void onPopupDismissed() {
        this.handler.sendEmptyMessage(97);
    }

    /**
     * Inner adapter that reads the outer items and selectedText directly, so a new snapshot in
     * onClick changes which row it highlights.
     */
    private class SortAdapter extends BaseAdapter {

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }


        @Override
        public int getCount() {
            return items.size();
        }


        @Override
        public long getItemId(int position) {
            return 0;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Standard view recycling: a row is inflated and its TextView cached in a ViewHolder
            // tag only when no recycled view is supplied.
            if (convertView == null) {
                convertView = activity.getLayoutInflater().inflate(com.privetor.activity.R.layout.pop_sort_listview_item, null);
                holder = new ViewHolder();
                holder.textView = (TextView) convertView.findViewById(com.privetor.activity.R.id.textview);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            String text = items.get(position);
            holder.textView.setText(text);
            // 判断是否是选中的项目
            if (text.equalsIgnoreCase(selectedText)) {
                // Selected row: orange text with a check drawable on the right.
                holder.textView.setTextColor(0xFFFF6600);
                if (activity != null)
                    holder.textView.setCompoundDrawablesWithIntrinsicBounds(null, null,
                            activity.getResources().getDrawable(com.privetor.activity.R.drawable.vehicle_level_selected), null);
            } else {
                holder.textView.setTextColor(0xFF666666);
                // The drawable must be cleared here, because a recycled view may still carry the
                // check mark from a row that was selected before.
                holder.textView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }

            return convertView;
        }
    }

    /**
     * Caches the row's TextView so getView avoids a findViewById lookup on recycled rows.
     */
    public final class ViewHolder {
        TextView textView;
    }
}
