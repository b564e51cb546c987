/*
 * Handles clicks on list rows. While a row's selection check box is visible, a click toggles it.
 * Otherwise the click closes the row's SwipeLayout if it is open, and only a row that is not
 * swiped open reaches the subclass's onRowClick with its position.
 */
package com.privetor.component;

import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;

import com.privetor.activity.R;
import com.privetor.component.swipe.SwipeLayout;

public abstract class SelectableItemClickListener implements AdapterView.OnItemClickListener {
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Every row layout must contain a cb_select check box and a view tagged "sl" that is a
        // SwipeLayout, because both lookups are used without null checks.
        CheckBox cb = (CheckBox) view.findViewById(R.id.cb_select);

        if (cb.getVisibility() == View.VISIBLE) {

            if (cb.isChecked()) {
                cb.setChecked(false);
            } else {
                cb.setChecked(true);
            }
        } else {
            SwipeLayout sw = (SwipeLayout) view.findViewWithTag("sl");
            if (sw.getOpenStatus() == SwipeLayout.Status.Open) {
                sw.close(true);
            } else {
                onRowClick(position);
            }
        }
    }

    public abstract void onRowClick(int position);

}
