/*
 * Builds a sectioned brand list for a ListView. The constructor and setBrands walk the brand list
 * once and insert a header item whenever the initial differs from the previous brand's, so items
 * holds headers and brand rows in input order and sectionIndex maps each initial to its header's
 * position. getView draws a header or a brand row according to the item's type, and brand rows
 * reuse a holder. getSectionPosition and getBrandPosition turn an initial or a brand id into a row
 * index. Brands must arrive grouped by initial; setSelectedPosition only stores the highlighted
 * row, while setBrands resets it and calls notifyDataSetChanged.
 */
package com.privetor.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.privetor.activity.R;
import com.privetor.data.BrandInfo;
import com.privetor.util.ImageUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BrandListAdapter extends BaseAdapter {
    /**
     * Filled with the brand id by String.format; getView uses it only for ids above zero, and
     * other ids get a bundled default logo.
     */
    private static final String IMAGE_URL_FORMAT = "http://assets.brandimages.example/theme/images/brand/large/b%s.jpg";
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_CONTENT = 1;
    private static final int MSG_HOT_BRANDS_LOADED = 0;
    /**
     * Uses the blank drawable both while loading and on error, with cache reads and writes
     * enabled.
     */
    private ImageUtils.DisplayOptions imageOptions = new ImageUtils.DisplayOptions.DisplayOptionsBuilder().error(R.drawable.blank).placeholder(R.drawable.blank).readCache(true).writeCache(true).build();
    private List<ListItem> items = new ArrayList<>();
    /**
     * Maps an initial to the index in items of its header row. If an initial appears again after a
     * different one, a second header is added and this entry points to the later header.
     */
    private Map<Object, Integer> sectionIndex = new HashMap<>();
    private LayoutInflater inflater;
    /**
     * -1 means no row is highlighted; getView compares it with each brand row's position.
     */
    private int selectedPosition = -1;
    private Fragment fragment;

    public BrandListAdapter(Fragment fragment, List<BrandInfo> brandList) {
        this.fragment = fragment;
        String preInitial = "";
        // Example: initials A, A, B give items [header A, brand, brand, header B, brand] and
        // sectionIndex {A=0, B=3}. preInitial starts empty, so the first brand opens a section
        // unless its own initial is empty. getInitial must not return null, because equals is
        // called on it.
        for (BrandInfo brand : brandList) {
            String initial = brand.getInitial();
            if (!initial.equals(preInitial)) {
                preInitial = initial;
                // Stored before the add, so the value is the header's own index.
                sectionIndex.put(initial, items.size());
                items.add(new ListItem(initial, TYPE_HEADER));
            }

            items.add(new ListItem(brand, TYPE_CONTENT));
        }

        inflater = LayoutInflater.from(this.fragment.getActivity());
    }

    @Override
    public int getViewTypeCount() {
        // The framework requires this to exceed every value getItemViewType returns; only 0 and 1
        // occur here.
        return 3;
    }

    @Override
    public int getCount() {
        if (items != null) {
            return items.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        // Out-of-range positions return null instead of throwing.
        if (items == null || position < 0 || position >= getCount()) {
            return null;
        } else {
            return items.get(position).data;
        }
    }

    @Override
    public long getItemId(int position) {
        // The row index serves as the id, so ids shift whenever setBrands rebuilds the list.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Positions outside the list count as headers, and getView relies on this when it checks
        // position + 1. With items [header A, brand, brand, header B, brand], the brand at 2 is
        // followed by a header and the brand at 4 by position 5, which is out of range, so both
        // hide their dividers.
        if (items == null || position < 0 || position >= getCount()) {
            return TYPE_HEADER;
        } else {
            return items.get(position).type;
        }
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        // Header rows, and any out-of-range position, cannot be clicked or selected.
        return getItemViewType(position) != TYPE_HEADER;
    }

    public int getSectionPosition(String section) {
        Integer position = sectionIndex.get(section);
        // An unknown initial maps to 0, the top of the list.
        return position == null ? 0 : position;
    }

    public int getBrandPosition(int brandId) {
        // A linear scan that returns the first brand row with a matching id, or -1. The type test
        // runs before the cast, so a header's String data is never cast to BrandInfo.
        for (int i = 0; i < items.size(); ++i) {
            ListItem item = items.get(i);
            if (item.type == TYPE_CONTENT && ((BrandInfo) item.data).getId() == brandId) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewgroup) {

        switch (getItemViewType(position)) {
            case TYPE_HEADER:
                if (view == null) {
                    view = inflater.inflate(R.layout.listview_item_header, null);
                }
                TextView tv = (TextView) view.findViewById(R.id.categorytitle);
                tv.setText((String) getItem(position));
                // Header height is fixed at 30dp; at density 2.0, dpToPx gives 60.0, so the row is
                // 60px tall.
                tv.setLayoutParams(new LinearLayout.LayoutParams(
                        android.view.ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(30)
                        .intValue()));
                break;
            case TYPE_CONTENT:
                if (view == null) {
                    view = inflater.inflate(R.layout.listview_item_content, null);
                    // The holder caches the row's three child views as its tag, so reused rows
                    // skip findViewById.
                    ViewHolder holder = new ViewHolder();
                    holder.nameView = (TextView) view.findViewById(R.id.carbrand);
                    holder.logoView = (ImageView) view.findViewById(R.id.carimage);
                    holder.dividerView = view.findViewById(R.id.divider);
                    view.setTag(holder);
                }
                ViewHolder holder = (ViewHolder) view.getTag();

                BrandInfo brand = (BrandInfo) getItem(position);

                holder.nameView.setText(brand.getName());

                int brandId = brand.getId();
                if (brandId > 0) {
                    ImageUtils.load(
                            String.format(IMAGE_URL_FORMAT, brandId),
                            holder.logoView, imageOptions);
                } else {
                    ImageUtils.load("drawable://" + R.drawable.img_logo_moren, holder.logoView, imageOptions);
                }
                // setSelectedPosition does not redraw, so the highlight appears when the list next
                // binds this row. Resource 0 clears a highlight left on a recycled view.
                if (selectedPosition == position) {
                    view.setBackgroundColor(fragment
                            .getResources().getColor(R.color.line));
                } else {
                    view.setBackgroundResource(0);
                }
                // Hide the divider on the last brand of a section
                if (getItemViewType(position + 1) == TYPE_HEADER) {
                    holder.dividerView.setVisibility(View.GONE);
                } else {
                    holder.dividerView.setVisibility(View.VISIBLE);
                }
                break;
        }
        return view;
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }

    private Float dpToPx(int dp) {
        // Returns pixels as a Float that callers truncate with intValue; 30dp at density 1.5
        // becomes 45.
        return dp * fragment.getResources().getDisplayMetrics().density;
    }

    public void setBrands(List<BrandInfo> brands) {
        // Clears both collections and the highlight, rebuilds with the same grouping as the
        // constructor, and then notifies the list.
        items.clear();
        sectionIndex.clear();
        selectedPosition = -1;
        String preInitial = "";
        for (BrandInfo brand : brands) {
            String initial = brand.getInitial();
            if (!initial.equals(preInitial)) {
                preInitial = initial;
                sectionIndex.put(initial, items.size());
                items.add(new ListItem(initial, TYPE_HEADER));
            }

            items.add(new ListItem(brand, TYPE_CONTENT));
        }
        notifyDataSetChanged();
    }

    /**
     * Cached child views of a brand row, kept as the row view's tag.
     */
    private static class ViewHolder {
        TextView nameView;
        ImageView logoView;
        View dividerView;
    }

    /**
     * One list entry: data is the initial String for a header or the BrandInfo for a brand row,
     * and type says which.
     */
    private static class ListItem {
        Object data;
        int type;

        ListItem(Object data, int type) {
            this.data = data;
            this.type = type;
        }
    }

}
