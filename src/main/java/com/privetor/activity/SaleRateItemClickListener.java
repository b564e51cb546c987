/*
 * Handles taps on the record list. Rows whose item is not a SaleRateInfo are ignored. In edit mode
 * a tap toggles the row's checkbox; otherwise it opens the record in the editor.
 */
package com.privetor.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;

import com.privetor.data.SaleRateInfo;

/**
 * A tap on a record: in edit mode it ticks the row, else it opens the record in AddSaleRateActivity
 * to modify it.
 */
class SaleRateItemClickListener implements AdapterView.OnItemClickListener {
    private final SaleRateHistoryActivity activity;

    SaleRateItemClickListener(SaleRateHistoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getItemAtPosition(position);
        if (!(item instanceof SaleRateInfo)) {
            return;
        }
        if (activity.editMode) {
            // The checkbox is looked up in the tapped row view, so the toggle follows that view.
            CheckBox checkBox = (CheckBox) view.findViewById(R.id.itemcheck);
            checkBox.setChecked(!checkBox.isChecked());
            return;
        }
        Intent intent = new Intent(activity, AddSaleRateActivity.class);
        // Type 1 with the record in "saleRateInfo" opens the editor on an existing record; the
        // reply comes back under request code 0.
        intent.putExtra("addSaleRateActivityType", 1);
        intent.putExtra("saleRateInfo", (SaleRateInfo) item);
        activity.startActivityForResult(intent, 0);
    }
}
