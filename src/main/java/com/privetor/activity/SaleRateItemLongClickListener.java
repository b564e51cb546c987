/*
 * Shows an options dialog on a long press over a record. Delete sends just that position to
 * deleteItems; any other option runs the normal tap path, which opens the editor because edit mode
 * is off here.
 */
package com.privetor.activity;

import android.view.View;
import android.widget.AdapterView;

import com.privetor.data.SaleRateInfo;
import com.privetor.util.UiHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * A long press on a record outside edit mode offers to modify or delete it.
 */
class SaleRateItemLongClickListener implements AdapterView.OnItemLongClickListener {
    private final SaleRateHistoryActivity activity;

    SaleRateItemLongClickListener(SaleRateHistoryActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onItemLongClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        if (activity.editMode || !(parent.getItemAtPosition(position) instanceof SaleRateInfo)) {
            // Returns false in edit mode or on a row that is not a record, so the press is not
            // consumed.
            return false;
        }
        UiHelper.showItemOpDialog(activity, true, v -> {
            if (v.getId() == R.id.tv_delete) {
                // deleteItems takes a list of positions, so the single position is wrapped in one.
                List<Integer> positions = new ArrayList<>();
                positions.add(position);
                activity.deleteItems(positions);
            } else {
                new SaleRateItemClickListener(activity).onItemClick(parent, view, position, id);
            }
        });
        // The press is consumed once the dialog is shown.
        return true;
    }
}
