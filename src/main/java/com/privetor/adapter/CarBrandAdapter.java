/*
 * Backs a brand picker list whose first two rows are a fixed header and a hot-brands row, followed
 * by brand rows grouped under one header per initial. Like the plain brand list, it builds these
 * rows in a single pass over input that is grouped by initial. The hot row is filled lazily: while
 * brands is null, binding it starts a thread that reads the hot list from CacheHelper into brands
 * and then posts the inflated row to messageHandler. Once brands is set, getView posts the row
 * straight to the handler. The handler fills eight icon, name and click slots, and a tap calls
 * fragment.selectBrand with that slot's brand. Headers, brand rows, the selection highlight and
 * section lookup all work by position in items.
 */
package com.privetor.adapter;

import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privetor.activity.R;
import com.privetor.data.BrandInfo;
import com.privetor.fragment.CarSelectorFragment;
import com.privetor.util.ImageUtils;
import com.ralrevel.toc.helper2.CacheHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CarBrandAdapter extends BaseAdapter {
    /**
     * Formatted with the brand id. Content rows use it only for ids above zero, while the hot row
     * uses it for every id.
     */
    private static final String IMAGE_URL_FORMAT = "http://assets.brandimages.example/theme/images/brand/large/b%s.jpg";
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_CONTENT = 1;
    /**
     * Type of the single row at index 1 that shows the hot brand grid.
     */
    private static final int TYPE_HOT = 2;
    /**
     * The only what value the handler acts on; the message's obj is the inflated hot row view.
     */
    private static final int MSG_HOT_BRANDS_LOADED = 0;
    private List<ListItem> items = new ArrayList<>();
    /**
     * Maps each initial to its header's index in items; the fixed hot header at index 0 is not
     * included.
     */
    private Map<Object, Integer> sectionIndex = new HashMap<>();
    /**
     * Hot brand list, null until a fetch thread assigns it. Once it is non-null, getView posts to
     * the handler without fetching again.
     */
    private List<BrandInfo> brands;
    private LayoutInflater inflater;
    private int selectedPosition = -1;
    private CarSelectorFragment fragment;
    /**
     * Created with the no-argument constructor, so messages run on the looper of the thread that
     * constructs the adapter. Views are touched only here, never on the fetch thread.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_HOT_BRANDS_LOADED) {
                // A null fetch result, or one with fewer than eight entries, leaves the hot row unbound.
                if (brands == null || brands.size() < 8) {
                    return;
                }
                // The hot row that getView attached as obj when it obtained this message.
                View hot_view = (View) msg.obj;
                // Indexes 0 to 7 are read; shorter lists were rejected above.
                // Slot N shows brands.get(N-1) and selects that brand on tap.
                final BrandInfo info = brands.get(0);
                // Unlike content rows, the id goes into the URL without a check that it is
                // positive.
                ImageUtils.load(
                        String.format(IMAGE_URL_FORMAT, info.getId()),
                        (ImageView) hot_view.findViewById(R.id.iv_icon_1),
                        imageOptions);
                ((TextView) hot_view.findViewById(R.id.tv_name_1)).setText(info.getName());
                // The listener captures info as a final local, so a tap selects the brand bound at
                // that time; each rebind replaces the listener.
                hot_view.findViewById(R.id.ll_brand_1).setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                fragment.selectBrand(info);
                            }
                        });
                final BrandInfo info2 = brands.get(1);
                ImageUtils.load(
                        String.format(IMAGE_URL_FORMAT, info2.getId()),
                        (ImageView) hot_view.findViewById(R.id.iv_icon_2),
                        imageOptions);
                ((TextView) hot_view.findViewById(R.id.tv_name_2)).setText(info2.getName());
                hot_view.findViewById(R.id.ll_brand_2).setOnClickListener(
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                fragment.selectBrand(info2);

                            }
                        });
                // Every slot repeats the same three steps, using its own icon, name and click-area
                // ids and the brand at the index one below its number.
                final BrandInfo info3 = brands.get(2);
                ImageUtils.load(
                        String.format(IMAGE_URL_FORMAT, info3.getId()),
                        (ImageView) hot_view.findViewById(R.id.iv_icon_3),
                        imageOptions);
                ((TextView) hot_view.findViewById(R.id.tv_name_3)).setText(info3.getName());
                hot_view.findViewById(R.id.ll_brand_3).setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                fragment.selectBrand(info3);
                            }
                        });
                final BrandInfo info4 = brands.get(3);
                ImageUtils.load(
                        String.format(IMAGE_URL_FORMAT, info4.getId()),
                        (ImageView) hot_view.findViewById(R.id.iv_icon_4),
                        imageOptions);
                ((TextView) hot_view.findViewById(R.id.tv_name_4)).setText(info4.getName());
                hot_view.findViewById(R.id.ll_brand_4).setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                fragment.selectBrand(info4);
                            }
                        });
                final BrandInfo info5 = brands.get(4);
                ImageUtils.load(
                        String.format(IMAGE_URL_FORMAT, info5.getId()),
                        (ImageView) hot_view.findViewById(R.id.iv_icon_5),
                        imageOptions);
                ((TextView) hot_view.findViewById(R.id.tv_name_5)).setText(info5.getName());
                hot_view.findViewById(R.id.ll_brand_5).setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                fragment.selectBrand(info5);

                            }
                        });
                final BrandInfo info6 = brands.get(5);
                ImageUtils.load(
                        String.format(IMAGE_URL_FORMAT, info6.getId()),
                        (ImageView) hot_view.findViewById(R.id.iv_icon_6),
                        imageOptions);
                ((TextView) hot_view.findViewById(R.id.tv_name_6)).setText(info6.getName());
                hot_view.findViewById(R.id.ll_brand_6).setOnClickListener(
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                fragment.selectBrand(info6);

                            }
                        });
                final BrandInfo info7 = brands.get(6);
                ImageUtils.load(
                        String.format(IMAGE_URL_FORMAT, info7.getId()),
                        (ImageView) hot_view.findViewById(R.id.iv_icon_7),
                        imageOptions);
                ((TextView) hot_view.findViewById(R.id.tv_name_7)).setText(info7.getName());
                hot_view.findViewById(R.id.ll_brand_7).setOnClickListener(
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                fragment.selectBrand(info7);

                            }
                        });
                final BrandInfo info8 = brands.get(7);
                ImageUtils.load(
                        String.format(IMAGE_URL_FORMAT, info8.getId()),
                        (ImageView) hot_view.findViewById(R.id.iv_icon_8),
                        imageOptions);
                ((TextView) hot_view.findViewById(R.id.tv_name_8)).setText(info8.getName());
                // The last of the eight slots; entries past index 7 in brands are never shown.
                hot_view.findViewById(R.id.ll_brand_8).setOnClickListener(
                        new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                fragment.selectBrand(info8);
                            }
                        });
            }
        }
    };
    /**
     * Built by the factory from the blank drawable. It is declared after the handler, but field
     * initialisers finish before the constructor body, so it is set before getView can post any
     * message.
     */
    private com.privetor.util.ImageUtils.DisplayOptions imageOptions = ImageUtils.DisplayOptionsFactory.forResource(R.drawable.blank);

    public CarBrandAdapter(CarSelectorFragment fragment,
                           List<BrandInfo> brandList) {
        this.fragment = fragment;
        // The fixed header and the hot row take indexes 0 and 1, so the first initial's header
        // lands at 2 and every sectionIndex value is 2 or more. The hot row's data is an empty
        // string and is never read as a brand.
        items.add(new ListItem("热门", TYPE_HEADER));
        items.add(new ListItem("", TYPE_HOT));
        String preInitial = "";
        for (BrandInfo brand : brandList) {
            String initial = brand.getInitial();
            // Example: initials A, B give [hot header, hot row, header A, brand, header B, brand]
            // with sectionIndex {A=2, B=4}. getInitial must not return null.
            if (!initial.equals(preInitial)) {
                preInitial = initial;
                sectionIndex.put(initial, items.size());
                items.add(new ListItem(initial, TYPE_HEADER));
            }

            items.add(new ListItem(brand, TYPE_CONTENT));
        }

        // Uses the fragment's activity as the inflation context.
        inflater = LayoutInflater.from(this.fragment.getActivity());
    }

    @Override
    public int getViewTypeCount() {
        // Covers types 0, 1 and 2; the framework needs this to exceed the largest type value.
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
        // Returns the header text, the hot row's empty string or a BrandInfo; out-of-range
        // positions return null.
        if (items == null || position < 0 || position >= getCount()) {
            return null;
        } else {
            return items.get(position).data;
        }
    }

    @Override
    public long getItemId(int position) {
        // The row index serves as the id.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        if (items == null || position < 0 || position >= getCount()) {
            // Out-of-range positions count as headers. This is why the last brand row, checking
            // position + 1 past the end, hides its divider.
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
        // Only headers are disabled; the hot row and brand rows report as clickable.
        return getItemViewType(position) != TYPE_HEADER;
    }

    public int getSectionPosition(String section) {
        Integer position = sectionIndex.get(section);
        // An unknown initial gives 0, the hot header at the top.
        return position == null ? 0 : position;
    }

    public int getBrandPosition(int brandId) {
        for (int i = 0; i < items.size(); ++i) {
            ListItem item = items.get(i);
            // The hot row's type is not TYPE_CONTENT, so it is skipped along with headers and its
            // String data is never cast.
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
                // The fixed header and each initial header hold their text as String data, so this
                // cast holds for every header row.
                tv.setText((String) getItem(position));
                tv.setLayoutParams(new LinearLayout.LayoutParams(
                        android.view.ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(30)
                        .intValue()));
                break;
            case TYPE_HOT:
                if (view == null) {
                    // A reused view here was produced for a hot row, since the list recycles views
                    // only within the same type.
                    view = inflater.inflate(R.layout.hot_brand, null);
                }
                // Each bind made while brands is still null starts another fetch thread, and every
                // finishing thread overwrites brands with its own result.
                if (brands == null) {
                    // A final copy so the runnable can capture the row it must fill.
                    final View carBrandHot = view;
                    // Fetch the hot brands off the main thread; the handler binds them to the view
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // Runs on the new thread; the result may be null or short, and the
                            // handler checks both cases before binding.
                            brands = CacheHelper.getHotBrandList();
                            // obtainMessage targets messageHandler and carries the row as obj, so
                            // binding happens on the handler's thread.
                            Message msg = messageHandler.obtainMessage(MSG_HOT_BRANDS_LOADED, carBrandHot);
                            msg.sendToTarget();
                        }
                    }).start();
                } else {
                    // Even with a cached list, binding is posted rather than done inline, so the
                    // hot row is filled after getView returns and only ever by the handler.
                    messageHandler.obtainMessage(MSG_HOT_BRANDS_LOADED, view).sendToTarget();
                }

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
                // setSelectedPosition does not redraw, so the highlight appears on the next bind.
                // Resource 0 clears a highlight left on a recycled view.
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
        // Returns pixels as a Float that callers truncate; 30dp at density 2.0 gives 60.
        return dp * fragment.getResources().getDisplayMetrics().density;
    }

    private static class ViewHolder {
        TextView nameView;
        ImageView logoView;
        View dividerView;
    }

    /**
     * One row: data is a String for headers and the hot row or a BrandInfo for brand rows, and
     * type selects how getView draws it.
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
