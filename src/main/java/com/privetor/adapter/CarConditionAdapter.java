/*
 * Supplies fixed-size text chips for a list of string options, with at most one selected. The
 * selection is an index into items: toggleSelection selects a position, or clears it when the same
 * one is tapped again, and then redraws. updateItems swaps the list and keeps the selection by
 * finding the selected text in the new list. getView sizes each chip from itemWidth and 30dp and
 * sets the text to the dimension's size on every density.
 */
package com.privetor.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.privetor.activity.R;

import java.util.List;

public class CarConditionAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<String> items;
    /**
     * Chip width in dp, converted to pixels in getView.
     */
    private int itemWidth;

    /**
     * -1 means nothing is selected.
     */
    private int selectedIndex = -1;

    public CarConditionAdapter(Context context, List<String> items, int itemWidth) {
        this.context = context;
        this.items = items;
        this.itemWidth = itemWidth;
        this.inflater = LayoutInflater.from(context);
    }

    public void updateItems(List<String> items) {
        // Reads the old list, so selectedIndex must still be valid for it. Example: old [A, B]
        // with B selected and new [B, C] gives 0, while new [C] gives -1. It does not notify, so
        // callers refresh the view.
        String selectedName = selectedIndex == -1 ? null : this.items.get(selectedIndex);
        this.items = items;
        selectedIndex = indexOfItem(selectedName);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    public String getItemText(int position) {
        if (position < 0 || position >= getCount()) {
            // Out-of-range positions give an empty string instead of throwing.
            return "";
        }
        return items.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getItemText(position);
    }

    /**
     * Returns the first equal entry or -1; a null argument matches nothing, because equals(null)
     * is false.
     */
    private int indexOfItem(String item) {
        if (items == null) {
            return -1;
        }
        for (int i = 0; i < items.size(); ++i) {
            if (items.get(i).equals(item)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = inflater.inflate(R.layout.car_condition_item, null);
        }
        TextView tv = (TextView) view;
        tv.setText(getItemText(position));
        // getDimension returns pixels, so dividing by density and setting the size in dip keeps it
        // equal to the dimension: 28px at density 2.0 becomes 14dip, which is drawn as 28px.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, context.getResources().getDimension(R.dimen.text2) / getDensity());

        // Example: itemWidth 80 at density 1.5 gives a chip 120 by 45 pixels.
        tv.setLayoutParams(new AbsListView.LayoutParams(dpToPx(itemWidth)
                .intValue(), dpToPx(30).intValue()));
        if (position == selectedIndex) {
            tv.setBackgroundResource(R.drawable.radiob);
            tv.setTextColor(context.getResources().getColor(R.color.white));

        } else {
            tv.setBackgroundResource(R.drawable.radio_default);
            tv.setTextColor(context.getResources().getColor(R.color.text2));
        }
        return view;
    }

    public int getSelectedPosition() {
        return selectedIndex;
    }

    public void toggleSelection(int position) {
        // Tapping the selected position clears it; any other position moves the selection there.
        if (position == selectedIndex) {
            selectedIndex = -1;
        } else {
            selectedIndex = position;
        }
        notifyDataSetChanged();
    }

    private float getDensity() {
        return context.getResources().getDisplayMetrics().density;
    }

    private Float dpToPx(int dp) {
        // Returns the pixel count as a Float that callers truncate with intValue.
        return dp * getDensity();
    }
}
