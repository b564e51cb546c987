/*
 * Shows a paged list of dealers filtered by sort order, price, brand and series, and by the city
 * stored in shared preferences. All filter state lives in filterParams; reload rebuilds the tag
 * row, resets paging to page 1, bumps loadGeneration, requests the first page and saves
 * filterParams as JSON, and initFilters restores that JSON on the next start. Scrolling near the
 * end requests the next page. Each response is checked against the generation captured at request
 * time, so a reply from before a reload is dropped. A city change while the fragment is hidden
 * sets pendingReload, and the reload runs once the fragment becomes visible.
 */
package com.privetor.fragment;

import com.privetor.util.CommonUtils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.privetor.activity.CarSelectorActivity;
import com.privetor.activity.R;
import com.privetor.activity.webview.SimpleWebViewActivity;
import com.privetor.adapter.baseAdapter.AbstractListAdapter;
import com.privetor.adapter.baseAdapter.CommonViewHolder;
import com.privetor.net.HttpHelper;
import com.privetor.component.HorizontalListView;
import com.privetor.data.Constant;
import com.privetor.data.Data;
import com.privetor.data.JsonArrayInfo;
import com.privetor.data.SellerListInfo;
import com.privetor.data.TwoInfo;
import com.privetor.util.AnalyticsTracker;
import com.privetor.util.PrefsUtils;
import com.common.crypt.Crypt;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SellerFragment extends BaseFragment implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Preference key for the JSON copy of filterParams that reload writes and initFilters reads
     * back.
     */
    private static final String SELLER_LOAD_MAP_KEY = "sellerLoadMap";
    @BindView(R.id.iv_brand)
    ImageView ivBrand;
    @BindView(R.id.iv_price)
    ImageView ivPrice;
    @BindView(R.id.no_seller)
    LinearLayout noSeller;

    /**
     * Wraps the sellers list, which is cleared or extended in place and then announced through
     * notifyDataSetChanged.
     */
    private BaseAdapter sellerAdapter;
    private ArrayList<SellerListInfo> sellers = new ArrayList<>();
    private com.privetor.component.ListFooter loadingFooter;


    /**
     * Set when the city changes while the fragment is not shown; setUserVisibleHint consumes it
     * and reloads once.
     */
    boolean pendingReload = false;
    /**
     * Backs the tag row adapter; refreshTags rebuilds it from filterParams on every reload.
     */
    List<TwoInfo> filterTags = new ArrayList<>();
    private com.ralrevel.toc.module.newEnergy.SortPopup sortSelector;
    com.privetor.component.PriceFilterPopup2 priceSelector;
    /**
     * Page number, starting at 1. The scroll listener increments it before a load, and onFailed
     * decrements it again for pages above 1.
     */
    private int page;
    /**
     * Incremented by each reload; callbacks compare it with the value they captured. Example: page
     * 3 is pending under generation 4 and the user changes the price, so the generation becomes 5
     * and the page 3 reply is ignored.
     */
    private int loadGeneration;
    private boolean hasMore = true;
    /**
     * True from loadSellers until a current-generation callback arrives; while true, scroll paging
     * and tag removal do nothing.
     */
    boolean loading = false;
    @BindView(R.id.tv_sort)
    TextView tvSort;
    @BindView(R.id.iv_sort)
    ImageView ivSort;
    @BindView(R.id.lin_sort)
    LinearLayout linSort;
    @BindView(R.id.tv_brand)
    TextView tvBrand;
    @BindView(R.id.lin_brand)
    LinearLayout linBrand;
    @BindView(R.id.tv_price)
    TextView tvPrice;
    @BindView(R.id.lin_price)
    LinearLayout linPrice;
    @BindView(R.id.selector)
    LinearLayout selector;
    @BindView(R.id.lv_tag_list)
    HorizontalListView lvTagList;
    @BindView(R.id.tag_line)
    View tagLine;
    @BindView(R.id.lv_seller)
    ListView lvSeller;
    @BindView(R.id.refresh)
    SwipeRefreshLayout refresh;

    /**
     * Keys used here are sort, price, priceName, brand_id, series_id, brandName, series_name,
     * city_id and prov_id. The whole map goes out as request parameters.
     */
    HashMap<String, String> filterParams = new HashMap<>();

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_seller, container, false);
    }

    @Override
    public void initViews() {
        // Views must be bound before initFilters and initSellerList touch them.
        ButterKnife.bind(this, rootView);
        initFilters();
        initSellerList();
        reload();

        // Listens on the "share" preferences file; onDestroy unregisters from the same file name.
        getActivity().getSharedPreferences("share", Context.MODE_PRIVATE).registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onDestroy() {
        getActivity().getSharedPreferences("share", Context.MODE_PRIVATE).unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Reloads only if a city change was deferred and the fragment is now both hinted visible
        // and actually shown.
        if (isVisibleToUser && isVisible() && pendingReload) {
            pendingReload = false;
            reload();
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Only the city key reacts. It reloads at once when the fragment is visible, otherwise it
        // defers the reload through pendingReload.
        switch (key) {
            case "HomeLeftTopCityName":
                if (getUserVisibleHint() && isVisible()) {
                    reload();
                } else {
                    pendingReload = true;
                }
                break;
        }
    }

    private void initFilters() {
        priceSelector = new com.privetor.component.PriceFilterPopup2(
                getContext(), price -> onPriceSelected(price));
        linPrice.setOnClickListener(priceSelector);
        // A non-null choice stores its attach value as the sort parameter and reloads. A null
        // choice only resets the arrow icon and leaves the filters unchanged.
        sortSelector = new com.ralrevel.toc.module.newEnergy.SortPopup(getActivity(), Constant.sellerSortItem) {
            @Override
            public void onSortSelected(TwoInfo t) {
                if (t != null) {
                    filterParams.put("sort", t.getAttach());
                    reload();
                } else {
                    ivSort.setImageResource(R.drawable.down_arrow);
                }
            }
        };

        // Restores the filters saved by the last reload. When the stored JSON yields null, the
        // defaults below are used instead.
        String carHistory = PrefsUtils.getString3(getActivity(), SELLER_LOAD_MAP_KEY);
        HashMap<String, String> map = new Gson().fromJson(carHistory, new TypeToken<HashMap<String, String>>() {
        }.getType());
        if (map != null) {
            // A saved "onsale_count_sort" is replaced with "default_sort" before use.
            if ("onsale_count_sort".equals(map.get("sort"))) {
                map.put("sort", "default_sort");
            }
            filterParams.putAll(map);
        } else {
            filterParams.put("sort", "default_sort");
            filterParams.put("price", "");
            filterParams.put("brand_id", "");
            filterParams.put("series_id", "");
        }
        // The sort label is set from the entry whose attach value matches; if none matches, tvSort
        // keeps its layout text.
        priceSelector.setPrice(filterParams.get("price"));
        for (TwoInfo twoInfo : Constant.sellerSortItem) {
            if (twoInfo.getAttach().equals(filterParams.get("sort"))) {
                tvSort.setText(twoInfo.getMain());
            }
        }
        initTagList();
    }

    /**
     * Empty, null or "0" clears the price filter. Otherwise a range such as "10-20" becomes
     * priceName "10-20万", and a single value such as "50" becomes "50万以上".
     */
    private void onPriceSelected(String price) {
        MobclickAgent.onEvent(getActivity(), "shops_filter_price");
        if (CommonUtils.isNotEmpty(price) && !price.equals("0")) {
            if (price.contains("-")) {
                filterParams.put("priceName", price + "万");
                AnalyticsTracker.getInstance().trackPriceRangeFilter(price + "万");
            } else {
                filterParams.put("priceName", price + "万以上");
                AnalyticsTracker.getInstance().trackPriceRangeFilter(price + "万以上");
            }
        } else {
            // priceName is not cleared here, but refreshTags shows a price tag only while price is
            // non-empty.
            price = "";
            AnalyticsTracker.getInstance().trackPriceRangeFilter("不限");
        }
        filterParams.put("price", price);
        reload();
    }

    private void initTagList() {
        lvTagList.setAdapter(new ArrayAdapter<TwoInfo>(getContext(), R.layout.select_item, R.id.tv_select, filterTags));
        lvTagList.setOnItemClickListener(this::onTagClick);
    }

    // Removes the clicked filter tag and reloads the list
    private void onTagClick(AdapterView<?> parent, View view, int position, long id) {
        // Ignored while a page is loading, so a tag can't be removed in the middle of a request.
        if (!loading) {
            TwoInfo tag = filterTags.get(position);
            // The tag's attach value names the filter key, and that key is blanked. Removing the
            // brand also clears the series, because a series is chosen under a brand.
            filterParams.put(tag.getAttach(), "");
            if ("price".equals(tag.getAttach())) {
                priceSelector.setPrice("");
            } else if ("brand_id".equals(tag.getAttach())) {
                filterParams.put("series_id", "");
                filterParams.put("series_name", "");
            }
            // Also blanks the tag's display-name key when it has one, such as brandName for the
            // brand tag.
            if (CommonUtils.isNotEmpty(tag.getOther())) {
                filterParams.put(tag.getOther(), "");
            }
            reload();
        }
    }

    private void initSellerList() {
        // Rows show the certified and top badges only for the value "1", and hide the brand line
        // when no brands are given.
        sellerAdapter = new AbstractListAdapter<SellerListInfo>(getActivity(), sellers, R.layout.item_seller) {
            @Override
            public void convert(CommonViewHolder holder, SellerListInfo sellerListInfo) {
                holder.getView(R.id.certified).setVisibility("1".equals(sellerListInfo.getIs_certified()) ? View.VISIBLE : View.GONE);
                holder.getView(R.id.top).setVisibility("1".equals(sellerListInfo.getIs_top()) ? View.VISIBLE : View.GONE);

                if (CommonUtils.isNotEmpty(sellerListInfo.getOnsale_brands())) {
                    holder.getView(R.id.tv_brand).setVisibility(View.VISIBLE);
                    holder.setText(R.id.tv_brand, "主营品牌：" + sellerListInfo.getOnsale_brands());
                } else {
                    holder.getView(R.id.tv_brand).setVisibility(View.GONE);
                }
                holder.setText(R.id.tv_seller_name, sellerListInfo.getDealer_name());
                holder.setText(R.id.tv_seller_point, sellerListInfo.getDealer_score());
                holder.setText(R.id.tv_credit, sellerListInfo.getDealer_credit());
                holder.setText(R.id.tv_address, sellerListInfo.getAddress());
            }
        };
        lvSeller.setAdapter(sellerAdapter);
        refresh.setColorSchemeResources(R.color.orange);
        // A pull-to-refresh is a full reload from page 1 with the current filters.
        refresh.setOnRefreshListener(this::reload);
        lvSeller.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Uses equality, not "at least": it fires only when the last visible position is
                // exactly three before the end. Example: with 23 items it fires when position 20
                // is the last visible one.
                if (!loading && view.getLastVisiblePosition() == view.getCount() - 3 && hasMore) {
                    page++;
                    loadSellers();
                    loadingFooter.showLoading("拼命获取更多车商中...");
                }
            }
        });
        lvSeller.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions at or past sellers.size() are ignored, so only real seller rows open
                // the shop page.
                if (position < sellers.size()) {
                    if ("1".equals(sellers.get(position).getIs_top())) {
                        MobclickAgent.onEvent(getContext(), "browse_shops_list_promotion");
                        AnalyticsTracker.getInstance().trackPromotionClick("商家列表");
                    }
                    AnalyticsTracker.getInstance().trackEnterDealerShop("商家页");
                    MobclickAgent.onEvent(getContext(), "shops_store");
                    Intent intent = new Intent(getActivity(), SimpleWebViewActivity.class);
                    intent.putExtra("url", sellers.get(position).getDetail_url());
                    intent.putExtra("title", "商家店铺");
                    startActivity(intent);
                }
            }
        });
        loadingFooter = new com.privetor.component.ListFooter(lvSeller);
    }

    /**
     * Resets paging and the generation before calling loadSellers, so that request runs as page 1
     * of the new generation.
     */
    final void reload() {
        refreshTags();
        hasMore = true;
        page = 1;
        loadGeneration++;
        // Hides the empty view; onLoaded shows it again if the first page comes back empty.
        if (noSeller.getVisibility() == View.VISIBLE) {
            noSeller.setVisibility(View.GONE);
        }
        if (!refresh.isRefreshing()) {
            refresh.setRefreshing(true);
        }

        loadSellers();
        // Saved after loadSellers, so the city_id and prov_id just written into filterParams are
        // persisted as well.
        PrefsUtils.putString(getActivity(), SELLER_LOAD_MAP_KEY, new Gson().toJson(filterParams));

    }

    /**
     * Rebuilds tags in brand, series, price order. Each tag pairs a display name with the key that
     * onTagClick clears.
     */
    private void refreshTags() {
        filterTags.clear();
        if (CommonUtils.isNotEmpty(filterParams.get("brand_id"))) {
            filterTags.add(new TwoInfo(filterParams.get("brandName"), "brand_id", "brandName"));
        }
        if (CommonUtils.isNotEmpty(filterParams.get("series_id"))) {
            filterTags.add(new TwoInfo(filterParams.get("series_name"), "series_id", "series_name"));
        }
        if (CommonUtils.isNotEmpty(filterParams.get("price"))) {
            filterTags.add(new TwoInfo(filterParams.get("priceName"), "price"));
        }
        // The tag row and its divider are hidden together when no filter is active.
        if (filterTags.size() > 0) {
            lvTagList.setVisibility(View.VISIBLE);
            tagLine.setVisibility(View.VISIBLE);
        } else {
            lvTagList.setVisibility(View.GONE);
            tagLine.setVisibility(View.GONE);
        }
        ((BaseAdapter) lvTagList.getAdapter()).notifyDataSetChanged();
    }

    private void loadSellers() {
        loading = true;
        // Page and generation are captured so the callbacks know which request they answer, even
        // after a later reload.
        final int pageNum = page;
        final int generation = loadGeneration;
        // The city name falls back to "全国" and is mapped to IDs. These are written into
        // filterParams, so they are also sent through params(filterParams).
        TwoInfo info = Data.getCityAndProvId(dataLoader.load(getContext(), "HomeLeftTopCityName", "全国"));
        filterParams.put("city_id", info.getAttach());
        filterParams.put("prov_id", info.getMain());
        // The sign input joins these values in a fixed order; a missing key is concatenated as
        // "null". Example: page 1 with default_sort and the other values empty gives
        // "1default_sort" followed by the city values and "android".
        String sort = filterParams.get("sort");
        String brand_id = filterParams.get("brand_id");
        String price = filterParams.get("price");
        String prov_id = filterParams.get("prov_id");
        String city_id = filterParams.get("city_id");
        String series_id = filterParams.get("series_id");
        // Coordinates fall back to "0" when none are stored.
        String longitude = dataLoader.load(getContext(), "Longitude", "0");
        String latitude = dataLoader.load(getContext(), "Latitude", "0");
        HttpHelper.newRequest(getActivity())
                .param("page", pageNum + "")
                .param("longitude", longitude)
                .param("latitude", latitude)
                .param("from", "android")
                .params(filterParams)
                .param("sign", Crypt.getEncryptText(getActivity(), pageNum + sort + brand_id + price + prov_id + city_id + series_id + "android"))
                .path("util/dealer/list")
                .execute(new HttpHelper.ResultCallback<JsonArrayInfo<SellerListInfo>>() {
                    @Override
                    public void onSuccess(JsonArrayInfo<SellerListInfo> data) throws Exception {
                        onLoaded(data);
                    }

                    public void onLoaded(JsonArrayInfo<SellerListInfo> data) {
                        // Drops replies from before the latest reload; the newer request's own
                        // callback will clear loading.
                        if (generation != loadGeneration) {
                            return;
                        }
                        loading = false;
                        loadingFooter.hideLoading();
                        refresh.setRefreshing(false);
                        if (HttpHelper.isSuccess(data)) {
                            // Page 1 replaces the list and scrolls to the top; later pages append.
                            if (pageNum == 1) {
                                sellers.clear();
                                lvSeller.smoothScrollToPositionFromTop(0, 0, 0);
                            }
                            sellers.addAll(data.getData());
                            sellerAdapter.notifyDataSetChanged();
                            // An empty first page shows the empty view. Any page with fewer than
                            // 20 items ends paging and shows the end-of-list footer.
                            if (data.getData().size() == 0 && pageNum == 1) {
                                noSeller.setVisibility(View.VISIBLE);
                            } else if (data.getData().size() == 0 || data.getData().size() < 20) {
                                hasMore = false;
                                loadingFooter.showFooterMessage("没有了，更多车商敬请期待～");
                            }
                        } else {
                            // A reply the server marks as unsuccessful only shows its message;
                            // page is left as it is.
                            showToast(data.getMsg());
                        }

                    }

                    @Override
                    public void onFailed(String msg) {
                        if (generation != loadGeneration) {
                            return;
                        }
                        loading = false;
                        loadingFooter.hideLoading();
                        refresh.setRefreshing(false);
                        showToast("网络开小差了，请检查网络！");
                        // Rolls back the page number so the next scroll retries the same page;
                        // page 1 is never rolled back.
                        if (pageNum != 1)
                            page--;

                    }
                });
    }

    public void loadData() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Binds fields against the view the base class creates.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        ButterKnife.bind(this, view);
        return view;
    }

    /**
     * Sort opens the popup and flips the arrow up; only a null sort choice turns it back down.
     * Brand opens the selector at series level, with a no-limit option enabled.
     */
    @OnClick({R.id.lin_sort, R.id.lin_brand})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lin_sort:
                sortSelector.showPopup(tvSort, v);
                ivSort.setImageResource(R.drawable.up_arrow);
                break;
            case R.id.lin_brand:
                Intent intent = new Intent(getContext(), CarSelectorActivity.class);
                intent.putExtra("enableNoLimit", true);
                intent.putExtra("category", "default");
                intent.putExtra("carSelectLevel", Constant.CAR_SELECT_LEVEL_SERIES);
                // The request code REQUEST_MODEL must match the case in onActivityResult.
                startActivityForResult(intent, Constant.REQUEST_MODEL);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK are ignored.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case Constant.REQUEST_MODEL:
                    // An ID of 0 or less, including a missing extra, is stored as "" and means no
                    // filter. Example: brandId 12 with seriesId 0 gives brand_id "12" and
                    // series_id "".
                    int brandId = data.getIntExtra("brandId", 0);
                    int seriesId = data.getIntExtra("seriesId", 0);
                    // Joins the brand name and series name for tracking; a missing name is
                    // concatenated as "null".
                    AnalyticsTracker.getInstance().trackBrandFilter(data.getStringExtra("brandName") + data.getStringExtra("series_name"));
                    MobclickAgent.onEvent(getActivity(), "shops_filter_brand");
                    filterParams.put("brand_id", brandId <= 0 ? "" : String.valueOf(brandId));
                    filterParams.put("series_id", seriesId <= 0 ? "" : String.valueOf(seriesId));
                    filterParams.put("brandName", data.getStringExtra("brandName"));
                    filterParams.put("series_name", data.getStringExtra("series_name"));
                    reload();
                    break;
            }

        }

    }

}
