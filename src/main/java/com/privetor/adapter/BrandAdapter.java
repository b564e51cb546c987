/*
 * Builds a sectioned brand picker list: a fixed hot header, one row with eight hot-brand slots,
 * then the brands grouped under a header row wherever their initial changes. The constructor
 * flattens everything into typed rows and records where each initial's header sits, which
 * getPositionForInitial returns for index jumps. getView chooses one of three layouts by row type,
 * loads logos from a URL built from the brand id, and hands taps on hot brands to the owning
 * fragment. setSelectedPosition names one brand row to highlight.
 */
package com.privetor.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privetor.activity.R;
import com.privetor.data.BrandInfo;
import com.privetor.fragment.BrandSelectFragment;
import com.privetor.util.ImageUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BrandAdapter extends BaseAdapter {

    /**
     * Logo URL template; String.format puts the brand id in place of %s, so each logo request is
     * keyed only by the numeric id.
     */
    private static final String BRAND_IMAGE_URL = "http://assets.brand-images.example/theme/images/brand/large/b%s.jpg";
    /**
     * Row kinds, also returned by getItemViewType; ListView needs each value to lie in 0 to
     * getViewTypeCount() - 1, so a new kind must also raise that count.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_BRAND = 1;
    private static final int TYPE_HOT = 2;
    /**
     * Rows in display order; only the constructor fills it, so positions recorded in
     * initialPositions stay valid.
     */
    private List<ListItem> items = new ArrayList<>();
    /**
     * Initial to the position of its header row, filled only by the constructor.
     */
    private Map<Object, Integer> initialPositions = new HashMap<>();
    private BrandSelectFragment fragment;
    private LayoutInflater inflater;
    private ImageUtils.DisplayOptions placeholderImage = ImageUtils.DisplayOptionsFactory.forResource(R.drawable.blank);
    /**
     * -1 matches no position, so no brand row is highlighted until setSelectedPosition is called.
     */
    private int selectedPosition = -1;
    /**
     * Kept apart from items because the hot slots share one list row, which reads entries 0 to 7
     * from here at bind time.
     */
    private List<BrandInfo> hotBrands;


    public BrandAdapter(BrandSelectFragment fragment, List<BrandInfo> brands,List<BrandInfo> hotBrands) {
        this.fragment = fragment;
        // The hot header and the hot-brand row always take positions 0 and 1, so the first initial
        // header lands at position 2.
        items.add(new ListItem("热门", TYPE_HEADER));
        items.add(new ListItem("", TYPE_HOT));
        // Starts empty so the first brand opens a header unless its own initial is empty.
        String prevInitial = "";
        for (BrandInfo brand : brands) {
            String initial = brand.getInitial();
            // A header is added each time the initial differs from the previous brand's, so brands
            // must arrive ordered by initial; initials A, A, B give header A at 2, brands at 3 and
            // 4, header B at 5 and a brand at 6. A null initial throws here, and an initial that
            // reappears later gets a second header, with the map keeping the later position.
            if (!initial.equals(prevInitial)) {
                initialPositions.put(initial, items.size());
                items.add(new ListItem(initial, TYPE_HEADER));
                prevInitial = initial;
            }
            items.add(new ListItem(brand, TYPE_BRAND));
        }

        this.hotBrands = hotBrands;
        // Needs the fragment's activity at construction time, so the fragment must already be
        // attached.
        this.inflater = LayoutInflater.from(this.fragment.getActivity());
    }

    @Override
    public boolean isEnabled(int position) {
        // Every header row, including the top one, ignores taps; the hot row stays enabled.
        return getItemViewType(position) != TYPE_HEADER;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Returning false makes ListView ask isEnabled for each row.
        return false;
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        if (items == null || position < 0 || position >= getCount()) {
            return null;
        }
        return items.get(position).data;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        if (items != null && position >= 0 && position < getCount()) {
            return items.get(position).type;
        } else {
            // Positions out of range count as headers; getView relies on this when it looks one
            // past the last row.
            return TYPE_HEADER;
        }
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    public int getPositionForInitial(String initial) {
        Integer pos = initialPositions.get(initial);
        // An initial with no header maps to 0, the top of the list.
        return pos == null ? 0 : pos;
    }

    public int getPositionForBrand(int id) {
        // Linear scan that skips non-brand rows before casting and returns the first match or -1;
        // brands shown only in the hot row are not in items and so are never found.
        for (int i = 0; i < items.size(); i++) {
            ListItem item = items.get(i);
            if (item.type != TYPE_BRAND) {
                continue;
            }
            BrandInfo brand = (BrandInfo) item.data;
            if (brand.getId() == id) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // ListView only passes back a recycled view of the same view type, which lets each case
        // reuse convertView as its own layout.
        View view = convertView;

        switch (getItemViewType(position)) {
            case TYPE_HEADER:
                if (view == null) {
                    view = inflater.inflate(R.layout.listview_item_header, null);
                }
                TextView titleView = (TextView) view.findViewById(R.id.categorytitle);
                titleView.setText((String) getItem(position));
                // Header height is fixed at 30 dp, converted to pixels on each bind.
                titleView.setLayoutParams(new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(30).intValue()));
                break;
            case TYPE_HOT:
                if (view == null) {
                    view = inflater.inflate(R.layout.hot_brand, null);
                }
                // Without eight hot brands the row is inflated but left unbound.
                if(hotBrands == null || hotBrands.size() < 8) {
                    break;
                }
                // Reads indexes 0 through 7, so binding needs at least eight entries. Any beyond
                // eight are not shown.
                final BrandInfo brand1 = hotBrands.get(0);
                // Each slot N binds the views whose ids end in N; the anonymous listener captures
                // the final brand, so a tap hands that brand to the fragment, and each bind
                // replaces the previous listener.
                ImageUtils.load(String.format(BRAND_IMAGE_URL, brand1.getId()), (ImageView) view.findViewById(R.id.iv_icon_1), placeholderImage);
                ((TextView) view.findViewById(R.id.tv_name_1)).setText(brand1.getName());
                view.findViewById(R.id.ll_brand_1).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        fragment.setSelectedBrand(brand1);
                    }
                });

                final BrandInfo brand2 = hotBrands.get(1);
                ImageUtils.load(String.format(BRAND_IMAGE_URL, brand2.getId()), (ImageView) view.findViewById(R.id.iv_icon_2), placeholderImage);
                ((TextView) view.findViewById(R.id.tv_name_2)).setText(brand2.getName());
                view.findViewById(R.id.ll_brand_2).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        fragment.setSelectedBrand(brand2);
                    }
                });

                final BrandInfo brand3 = hotBrands.get(2);
                ImageUtils.load(String.format(BRAND_IMAGE_URL, brand3.getId()), (ImageView) view.findViewById(R.id.iv_icon_3), placeholderImage);
                ((TextView) view.findViewById(R.id.tv_name_3)).setText(brand3.getName());
                view.findViewById(R.id.ll_brand_3).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        fragment.setSelectedBrand(brand3);
                    }
                });

                final BrandInfo brand4 = hotBrands.get(3);
                ImageUtils.load(String.format(BRAND_IMAGE_URL, brand4.getId()), (ImageView) view.findViewById(R.id.iv_icon_4), placeholderImage);
                ((TextView) view.findViewById(R.id.tv_name_4)).setText(brand4.getName());
                view.findViewById(R.id.ll_brand_4).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        fragment.setSelectedBrand(brand4);
                    }
                });

                final BrandInfo brand5 = hotBrands.get(4);
                ImageUtils.load(String.format(BRAND_IMAGE_URL, brand5.getId()), (ImageView) view.findViewById(R.id.iv_icon_5), placeholderImage);
                ((TextView) view.findViewById(R.id.tv_name_5)).setText(brand5.getName());
                view.findViewById(R.id.ll_brand_5).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        fragment.setSelectedBrand(brand5);
                    }
                });

                final BrandInfo brand6 = hotBrands.get(5);
                ImageUtils.load(String.format(BRAND_IMAGE_URL, brand6.getId()), (ImageView) view.findViewById(R.id.iv_icon_6), placeholderImage);
                ((TextView) view.findViewById(R.id.tv_name_6)).setText(brand6.getName());
                view.findViewById(R.id.ll_brand_6).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        fragment.setSelectedBrand(brand6);
                    }
                });

                final BrandInfo brand7 = hotBrands.get(6);
                ImageUtils.load(String.format(BRAND_IMAGE_URL, brand7.getId()), (ImageView) view.findViewById(R.id.iv_icon_7), placeholderImage);
                ((TextView) view.findViewById(R.id.tv_name_7)).setText(brand7.getName());
                view.findViewById(R.id.ll_brand_7).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        fragment.setSelectedBrand(brand7);
                    }
                });

                final BrandInfo brand8 = hotBrands.get(7);
                ImageUtils.load(String.format(BRAND_IMAGE_URL, brand8.getId()), (ImageView) view.findViewById(R.id.iv_icon_8), placeholderImage);
                ((TextView) view.findViewById(R.id.tv_name_8)).setText(brand8.getName());
                view.findViewById(R.id.ll_brand_8).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        fragment.setSelectedBrand(brand8);
                    }
                });
                break;
            case TYPE_BRAND:
                BrandViewHolder viewHolder;
                if (view == null) {
                    view = inflater.inflate(R.layout.listview_item_content, null);
                    // First inflation caches the child views in the tag so later binds of a
                    // recycled row skip findViewById.
                    viewHolder = new BrandViewHolder();
                    viewHolder.nameView = (TextView) view.findViewById(R.id.carbrand);
                    viewHolder.logoView = (ImageView) view.findViewById(R.id.carimage);
                    viewHolder.divider = view.findViewById(R.id.divider);
                    view.setTag(viewHolder);
                } else {
                    viewHolder = (BrandViewHolder) view.getTag();
                }
                BrandInfo brand = (BrandInfo) getItem(position);
                viewHolder.nameView.setText(brand.getName());
                int id = brand.getId();
                if (id > 0) {
                    ImageUtils.load(String.format(BRAND_IMAGE_URL, id), viewHolder.logoView, placeholderImage);
                } else {
                    ImageUtils.load("drawable://" + R.drawable.img_logo_moren, viewHolder.logoView,
                            placeholderImage);
                }
                if (selectedPosition == position) {
                    view.setBackgroundColor(fragment.getResources().getColor(R.color.line));
                } else {
                    // The reset is needed because a recycled row may still carry the highlight
                    // from the position it showed before.
                    view.setBackgroundResource(0);
                }
                // The divider is hidden on the last brand of each section, where the next row is a
                // header or lies past the end.
                if (getItemViewType(position + 1) == TYPE_HEADER) {
                    viewHolder.divider.setVisibility(View.GONE);
                } else {
                    viewHolder.divider.setVisibility(View.VISIBLE);
                }
                break;
        }

        return view;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    private Float dpToPx(int dp) {
        float density = fragment.getResources().getDisplayMetrics().density;
        // Scales by screen density, e.g. 30 dp at density 2.0 gives 60.0 px, which the caller
        // truncates with intValue.
        return dp * density;
    }

    /**
     * One row: data is a String for headers and the hot row and a BrandInfo for brand rows, and
     * type says which, so the casts in this class follow type.
     */
    private static class ListItem {

        Object data;
        int type;

        ListItem(Object data, int type) {
            this.data = data;
            this.type = type;
        }

    }

    private static class BrandViewHolder {

        TextView nameView;
        ImageView logoView;
        View divider;
    }
}
