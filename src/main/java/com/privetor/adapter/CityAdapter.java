/*
 * Turns a list of CityInfo objects into a flat row list in which a header row holding an initial
 * comes before each run of cities that share it. Headers are disabled, and only city rows can be
 * selected. While building the rows, the constructor records each initial in order and the row
 * index of its header, and the section methods use these to jump to a letter. A list holding
 * exactly one city gets no header and no sections.
 */
package com.privetor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privetor.activity.R;
import com.privetor.data.CityInfo;
import com.privetor.util.UiHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CityAdapter extends BaseAdapter {

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_CITY = 1;

    private LayoutInflater inflater;
    private Context context;
    /**
     * Each row holds either an initial String for a header or a CityInfo for a city.
     */
    private List<CityRow> rows = new ArrayList<CityRow>();
    /**
     * Maps an initial to the row index of its header.
     */
    private Map<String, Integer> initialPositions = new HashMap<String, Integer>();
    private List<String> initials = new ArrayList<String>();

    public CityAdapter(Context context, List<CityInfo> cities) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        String lastInitial = "";
        if (cities.size() == 1) {
            rows.add(new CityRow(cities.get(0), TYPE_CITY));
        } else {
            for (CityInfo city : cities) {
                String initial = city.getInitial();
                // A header is added whenever the initial differs from the previous city's, so
                // input should be sorted by initial. Initials A, A, B give an A-header at 0, two
                // cities, a B-header at 3 and one city, with A mapped to 0 and B to 3. If an
                // initial reappears later, a second header is added and the map keeps the later
                // position.
                if (!initial.equals(lastInitial)) {
                    initials.add(initial);
                    initialPositions.put(initial, rows.size());
                    rows.add(new CityRow(initial, TYPE_HEADER));
                    lastInitial = initial;
                }
                rows.add(new CityRow(city, TYPE_CITY));
            }
        }
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Object getItem(int position) {
        if (rows == null || position < 0 || position >= getCount()) return null;
        return rows.get(position).value;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Out-of-range positions count as headers, which keeps them disabled.
        if (rows == null || position < 0 || position >= getCount()) return TYPE_HEADER;
        return rows.get(position).type;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return getItemViewType(position) != TYPE_HEADER;
    }

    public int getPositionForSection(String section) {
        Integer position = initialPositions.get(section);
        // An unknown section falls back to row 0.
        return position == null ? 0 : position;
    }

    public String[] getSections() {
        return initials.toArray(new String[initialPositions.size()]);
    }

    public int getPositionOfCity(CityInfo selectCity) {
        // Returns the first row whose value equals the given city, or 0 when none does.
        for (int i = 0; i < rows.size(); i++) {
            if (selectCity.equals(rows.get(i).value)) return i;
        }
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CityViewHolder viewHolder = null;
        int type = getItemViewType(position);
        // Both layouts are inflated without a parent, so row heights are set explicitly. Header
        // titles get 30 dp, and city rows get 40 dp; the city layout's root is itself the
        // TextView.
        if (convertView == null) {
            viewHolder = new CityViewHolder();
            switch (type) {
                case TYPE_HEADER:
                    convertView = inflater.inflate(R.layout.listview_item_header, null);
                    TextView title = (TextView) convertView.findViewById(R.id.categorytitle);
                    title.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, UiHelper.dpToPx(context, 30)));
                    viewHolder.text = title;
                    convertView.setTag(viewHolder);
                    break;
                case TYPE_CITY:
                    convertView = inflater.inflate(R.layout.city_item, null);
                    viewHolder.text = (TextView) convertView;
                    viewHolder.text.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, UiHelper.dpToPx(context, 40)));
                    convertView.setTag(viewHolder);
                    break;
            }
        } else {
            viewHolder = (CityViewHolder) convertView.getTag();
        }
        switch (type) {
            case TYPE_HEADER:
                String title = (String) getItem(position);
                viewHolder.text.setText(title);
                break;
            case TYPE_CITY:
                CityInfo city = (CityInfo) getItem(position);
                viewHolder.text.setText(city.getCityName());
                break;
        }
        return convertView;
    }

    // Returns the section initials preceded by the given extra entries
    public String[] getSectionsWithPrefix(String... prefixes) {
        // Prefixes fill the first slots and initials follow in order: prefixes ("#") with initials
        // A, B give "#", "A", "B". The size check stops reading once the initials list runs out,
        // and any remaining slot stays null.
        String[] sections = new String[initialPositions.size() + prefixes.length];
        for (int i = 0; i < sections.length; i++) {
            if (i < prefixes.length) {
                sections[i] = prefixes[i];
            } else if (initials.size() > i - prefixes.length) {
                sections[i] = initials.get(i - prefixes.length);
            }
        }
        return sections;
    }

    static class CityViewHolder {
        TextView text;
    }

    private static class CityRow {
        Object value;
        int type;

        CityRow(Object value, int type) {
            this.value = value;
            this.type = type;
        }
    }
}
