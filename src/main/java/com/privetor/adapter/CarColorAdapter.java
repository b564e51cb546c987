/*
 * Supplies color names to an adapter view and highlights at most one of them. The constructor
 * copies the keys of the given map in its iteration order and ignores the values. selectedIndex is
 * a position in that order, and -1 or an out-of-range value highlights nothing. getView reuses
 * rows through a holder that remembers each row's original background and text colors, so a
 * recycled row that was highlighted can be restored.
 */
package com.privetor.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.privetor.activity.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CarColorAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private List<String> colors = new ArrayList<String>();
    private int selectedIndex = -1;

    public CarColorAdapter(Context context,
                           Map<String, String> colorMap, int selectedIndex) {

        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.selectedIndex = selectedIndex;
        // Order follows colorMap's key iteration, so with a HashMap it is not predictable; the
        // caller's selectedIndex must be computed from the same order.
        for (String key : colorMap.keySet()) {
            colors.add(key);
        }
    }

    @Override
    public int getCount() {
        return colors.size();
    }

    public String getColorName(int position) {
        // Positions outside 0 to count-1 throw from List.get.
        return colors.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getColorName(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ColorViewHolder holder = null;
        if (view == null) {
            view = inflater.inflate(R.layout.layout_carcolor_item, parent, false);
            holder = new ColorViewHolder();
            holder.backgroundView = view.findViewById(R.id.car_color_rl);
            holder.nameView = (TextView) view.findViewById(R.id.car_color_tv);
            // Captured from the freshly inflated row before any highlight is applied, so these
            // hold the layout's defaults.
            holder.defaultBackground = holder.backgroundView.getBackground();
            holder.defaultTextColors = holder.nameView.getTextColors();
            holder.rootView = view;
            view.setTag(holder);
        } else {
            holder = (ColorViewHolder) view.getTag();
        }

        // The selected row gets the orange drawable and white text; every other row gets its saved
        // defaults back, undoing a highlight left by recycling.
        if (selectedIndex == position) {
            holder.backgroundView
                    .setBackgroundResource(R.drawable.car_chosed_orange);
            holder.nameView.setTextColor(context.getResources().getColor(
                    R.color.white));
        } else {
            holder.backgroundView.setBackgroundDrawable(holder.defaultBackground);
            holder.nameView.setTextColor(holder.defaultTextColors);
        }
        holder.nameView.setText(colors.get(position));
        return view;
    }

    static class ColorViewHolder {
        View rootView;
        View backgroundView;
        TextView nameView;
        Drawable defaultBackground;
        ColorStateList defaultTextColors;
    }
}
