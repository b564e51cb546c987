/*
 * Shows a list of cars that match a set of search parameters and lets the user narrow or widen it
 * with removable tags, a price popup, a brand picker and an advanced filter screen. The parameters
 * come from the launching intent, either from a subscription or from plain extras renamed to API
 * keys, and are kept in searchParams. Loads run on worker threads and report back to the main
 * thread through handler9 messages, which update the adapter and the paging flags. reloadCarList
 * is the one entry point for any filter change: it defers itself while a load runs. When the first
 * page is empty, the screen switches to nearby-car paging through fetchCarList.
 */
package com.privetor.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.collection.ArrayMap;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.privetor.activity.R;
import com.privetor.adapter.CarFragmentTabAdapter;
import com.privetor.adapter.CarListAdapter;
import com.privetor.api.ApiClient;
import com.privetor.component.FilterCallback;
import com.privetor.component.NetHintView;
import com.privetor.component.PriceFilterPopup;
import com.privetor.component.SortPopupListener;
import com.privetor.data.CityInfo;
import com.privetor.data.Constant;
import com.privetor.data.Data;
import com.privetor.data.ModelInfo;
import com.privetor.data.RestResult;
import com.privetor.data.SubscribeInfo;
import com.privetor.net.HttpHelper;
import com.privetor.util.AnalyticsTracker;
import com.privetor.util.CommonUtils;
import com.privetor.util.JsonUtils;
import com.privetor.util.ThreadPoolUtils;
import com.privetor.util.UiHelper;
import com.ralrevel.toc.helper2.LoginManager;
import com.ralrevel.toc.helper2.ReportableEvent;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class FilterCarListActivity extends NoFragmentActivity implements FilterCallback {

    /**
     * Page numbers start at 1. Both the nearby counter and a task built without a page number
     * begin here.
     */
    private static final int FIRST_PAGE = 1;
    // 距离列表底部多少条时开始预加载下一页
    private static final int PREFETCH_THRESHOLD = 6;
    /**
     * Renders tagValues. A tap on an item goes to removeTag with that item's position.
     */
    CarFragmentTabAdapter tabAdapter;
    private RecyclerView carListView;
    private CarListAdapter carListAdapter;
    private SwipeRefreshLayout refreshLayout;
    // 已成功加载的页数（每次成功加载后 +1）
    private int loadedPages = 0;
    // 附近车源下一次请求的页码
    private int nextPage = FIRST_PAGE;
    //请求参数
    private Map<String, String> searchParams;
    //额外的查询条件
    private Map<String, String> extraParams = new HashMap<>();
    /**
     * Built in onCreate with the starting price parameter. removeTag resets it when the price tag
     * goes, and the advanced-filter result resets it too.
     */
    private PriceFilterPopup priceSelector;
    private RecyclerView tagListView;
    /**
     * Parent of tagListView. It is hidden along with the list so the car list can move up when
     * there are no tags.
     */
    private View tagListContainer;
    private View backToTopView;
    private LinearLayout filterLayout;
    private ImageView switchView;
    /**
     * Set when a page comes back short or empty. While it is true, the scroll listener requests
     * nothing more. reloadCarList clears it.
     */
    private boolean noMoreData;
    /**
     * Single-load guard shared by every entry point. It is set on the main thread before a worker
     * starts and cleared by the handler on messages 13, 14, 22 and 32. Message 23 leaves it as it
     * is.
     */
    private boolean loading;
    /**
     * Set when a reload is asked for while a page is loading. The handler runs it once that load
     * has ended, so the list follows the filters picked meanwhile.
     */
    private boolean reloadPending;
    private TextView carCountView;
    SubscribeInfo subscribeInfo;
    NetHintView netHintView;
    //标记来源
    private String sourceFlag;
    /**
     * While this is true, scroll-triggered paging calls fetchCarList with nextPage instead of
     * loadPage with loadedPages + 1.
     */
    private boolean reachedEnd;//首页无结果，改为加载附近车源
    /**
     * Main-thread receiver for worker results, keyed by msg.what: 13 is a first page, 14 a
     * failure, 22 a further page and 32 a nearby page. Code 23 shows the spinner, and 25, 26 and
     * 27 handle other requests. The sort listener and UiHelper.toggleListMode are also given this
     * handler.
     */
    Handler handler9 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Results that arrive after the activity has started finishing are dropped, so no view
            // of a closing screen is touched.
            if (isFinishing()) {
                return;
            }
            switch (msg.what) {

                // First page of a reload. A null list means the request returned no data, so only
                // a warning is shown.
                case 13:
                    loading = false;
                    refreshLayout.setRefreshing(false);
                    List cars = (List) msg.obj;
                    if (cars == null) {
                        showWarning(R.string.network_error);
                    } else {
                        // Runs after loading was cleared just above, so its own loading guard lets
                        // the count request through.
                        loadCarCount();
                        // An empty first page switches to nearby mode. The list is cleared, the
                        // no-result notice is shown and nearby page 1 is fetched. Because loading
                        // is already false, fetchCarList's guard passes.
                        if (cars.size() == 0) {
                            reachedEnd = true;
                            nextPage = FIRST_PAGE;
                            carListAdapter.showNoSearch();
                            carListAdapter.clear();
                            // Cleared so that scrolling can keep paging through nearby results.
                            noMoreData = false;
                            fetchCarList();
                        } else {
                            // Counts the first page, so the next scroll-triggered request asks for
                            // page 2.
                            loadedPages++;
                            carListAdapter.hideNoSearch();
                            UiHelper.addCarsUnique(carListView, cars);
                            // Fewer than 20 cars is treated as the last page. For example, 12 cars
                            // sets the footer to no-more-data and stops further page requests.
                            if (cars.size() < 20) {
                                carListAdapter.setNoMoreData(true);
                                noMoreData = true;
                            }
                        }
                    }
                    netHintView.setVisibility(View.GONE);
                    break;

                // Failure from any of the loaders. With an empty list, the full-screen bad-network
                // view is shown, whose reload button comes back to onClick. Otherwise only a toast
                // is shown.
                case 14:
                    loading = false;
                    refreshLayout.setRefreshing(false);
                    String message = (String) msg.obj;
                    if (carListAdapter.getCars() == null || carListAdapter.getCars().size() == 0) {
                        netHintView.showBadNetView();
                    } else {
                        showToast(message);
                    }
                    break;
                case 22:
                    // 加载更多
                    loading = false;
                    List cars2 = (List) msg.obj;
                    if (cars2 == null) {
                        showWarning(R.string.network_error);
                    } else {
                        // Counts the page even when it is empty, so loadedPages follows the number
                        // of successful responses.
                        loadedPages++;
                        if (cars2.size() == 0) {
                            noMoreData = true;
                            carListAdapter.setNoMoreData(true);
                            // The early return skips the pending-reload check at the end of the
                            // method and the super call. The deferred reload is therefore started
                            // here directly, and netHintView is left as it was.
                            if (reloadPending) reloadCarList();
                            return;
                        } else {
                            UiHelper.addCarsUnique(carListView, cars2);
                            noMoreData = false;
                        }
                    }
                    netHintView.setVisibility(View.GONE);
                    break;
                // Sent by CarListTask at the start of a first-page load, so the spinner also shows
                // for loads not started by a pull gesture.
                case 23:
                    if (!refreshLayout.isRefreshing()) refreshLayout.setRefreshing(true);
                    break;
                case 25:
                    onOpened();
                    break;
                // Appends cars without touching loading, the page counters or noMoreData.
                case 26:
                    cars = (List) msg.obj;
                    UiHelper.addCarsUnique(carListView, cars);
                    break;

                // Replaces the extra query conditions with the map in the message and restarts
                // from page 1.
                case 27:
                    extraParams = (Map) msg.obj;
                    reloadCarList();
                    break;
                // Nearby page result. The list is handed to the adapter as it is, and fewer than
                // 20 cars ends nearby paging.
                case 32://附近车源数据
                {
                    loading = false;
                    List rawCars = (List) msg.obj;
                    carListAdapter.setCars(rawCars);
                    if (rawCars.size() < 20) {
                        carListAdapter.setNoMoreData(true);
                        noMoreData = true;
                    }
                    // Advances the nearby counter after each delivered page, so page 1 is followed
                    // by a request for page 2.
                    nextPage++;
                }
                break;

            }
            // Starts a reload that was asked for while a load ran, once no load is running. For
            // example, a price picked mid-load sets reloadPending, and the reload starts here when
            // that load's message arrives. After case 13 with an empty page, fetchCarList has set
            // loading again, so the reload waits for the nearby result.
            if (reloadPending && !loading) reloadCarList();

            super.handleMessage(msg);
        }
    };
    private View subscribeView;
    private int scrollOffset = 0;

    /**
     * Asks the server how many cars match searchParams, using the default API parameters. It is
     * skipped while a load runs.
     */
    private void loadCarCount() {
        if (loading) return;
        HttpHelper.newRequest(this)
                .setParams(searchParams)
                .params(ApiClient.buildParams(ApiClient.TYPE_DEFAULT))
                .setUrl("util/car/mixed_car_count")
                .execute(new HttpHelper.ResultCallback<JsonArray>() {

                    // Hands the response to onSuccess2, which does the parsing.
                    @Override
                    public void onSuccess(JsonArray response) throws Exception {
                        onSuccess2(response);
                    }

                    // Reads "count" from the first array element. For example, [{"count":"35"}]
                    // shows "35辆车". An empty array, a non-object element, a missing count or "0"
                    // shows nothing. The loading check drops a count that arrives after a new
                    // reload has started.
                    public void onSuccess2(JsonArray response) {
                        if (loading) return;
                        if (response == null || response.size() == 0) return;
                        JsonElement element = response.get(0);
                        if (element == null || !element.isJsonObject()) return;
                        JsonElement carCount = element.getAsJsonObject().get("count");
                        if (carCount == null) return;
                        String countStr = carCount.getAsString();
                        if (!CommonUtils.isEmpty(countStr) && !"0".equals(countStr))
                            showCarCount(countStr);
                    }
                });
    }

    /**
     * True only for the two same-price and same-series source flags. Those screens hide the tag
     * bar and show the count by sliding it down into view.
     */
    private boolean isFromSeriesOrPriceList() {
        return "car_detail_from_same_price_list".equals(sourceFlag)
                || "car_detail_from_same_series_list".equals(sourceFlag);
    }

    /**
     * Shows the count with a 500 ms slide and fade. When that ends, a hide is scheduled 2 s later.
     * The hide runnable is kept in the view's tag so that a newer count can cancel the pending
     * hide of an older one.
     */
    private void showCarCount(String carCount) {

        carCountView.setText(carCount + "辆车");

        Runnable tag = (Runnable) carCountView.getTag();
        handler9.removeCallbacks(tag);
        carCountView.clearAnimation();

        ObjectAnimator translate;
        // For series and price sources the view starts hidden (see onCreate), so it is made
        // visible and slides from 51 dp above into place. Otherwise it slides 51 dp down from its
        // layout position.
        if (isFromSeriesOrPriceList()) {
            carCountView.setVisibility(View.VISIBLE);
            translate = ObjectAnimator.ofFloat(carCountView, "translationY", -UiHelper.dpToPxFloat(FilterCarListActivity.this, 51), 0);
        } else {
            translate = ObjectAnimator.ofFloat(carCountView, "translationY", 0, UiHelper.dpToPxFloat(FilterCarListActivity.this, 51));
        }
        ObjectAnimator alpha = ObjectAnimator.ofFloat(carCountView, "alpha", 0.5f, 1f);

        // Each animator plays once. Repeat mode only matters when repeating, so the hide is done
        // by an explicit reverse in playTagAnimation.
        translate.setRepeatCount(0);
        translate.setRepeatMode(ValueAnimator.REVERSE);
        alpha.setRepeatCount(0);
        alpha.setRepeatMode(ValueAnimator.REVERSE);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(translate).with(alpha);

        // Effectively final copy of translate, which the lambda below needs to capture it.
        ObjectAnimator finalTranslate = translate;
        Runnable tagRunnable = () -> playTagAnimation(animatorSet, finalTranslate, alpha);
        carCountView.setTag(tagRunnable);
        animatorSet.setInterpolator(new LinearInterpolator());
        animatorSet.setDuration(500).addListener(new AnimatorListenerAdapter() {

            // Fires after the forward play and schedules the hide 2 s later.
            @Override
            public void onAnimationEnd(Animator animation) {
                Log.i("AnimatorListenerAdapter", "onAnimationEnd 一个参数方法");
                handler9.postDelayed(tagRunnable, 2000);
            }

            // On API 26 and above, AnimatorSet reports its end through this two-argument form, and
            // the interface default forwards to the one-argument method. Returning on isReverse
            // keeps the hide play from scheduling another hide, which would loop.
            @Override
            public void onAnimationEnd(Animator animation, boolean isReverse) {
                Log.i("AnimatorListenerAdapter", "onAnimationEnd 两个参数方法 isReverse:" + isReverse);
                if (isReverse) {
                    return;
                }
                super.onAnimationEnd(animation, isReverse);
            }
        });
        animatorSet.start();
    }

    /**
     * AnimatorSet.reverse exists only from API 26. Older devices reverse each animator on its own,
     * and this does not notify the set's listener.
     */
    private static void playTagAnimation(AnimatorSet animatorSet, ObjectAnimator translate, ObjectAnimator alpha) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            animatorSet.reverse();
        } else {
            translate.reverse();
            alpha.reverse();
        }
    }

    /**
     * Wires the views, builds searchParams from the intent, then sets up tags and starts the first
     * load. The adapter and tabAdapter must exist before reloadCarList, because refreshTags uses
     * both.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_filter_car);
        findViewById(R.id.card_view).setVisibility(View.GONE);
        setupTitleBar("车源列表", R.drawable.left_arrow, 0);

        ImageButton backButton = (ImageButton) findViewById(R.id.titlebar_back);
        backButton.setOnClickListener(this);

        netHintView = findViewById(R.id.netHintView);
        netHintView.setBadReloadClick(this);

        filterLayout = (LinearLayout) findViewById(R.id.lin_filter);
        filterLayout.setOnClickListener(this);

        carCountView = findViewById(R.id.tv_car_count);

        tagListView = (RecyclerView) findViewById(R.id.tag_list);

        tagListContainer = findViewById(R.id.ll_tag_list);

        backToTopView = findViewById(R.id.backtotop);
        subscribeView = findViewById(R.id.iv_sub);
        backToTopView.setOnClickListener(this);
        subscribeView.setOnClickListener(this);

        TextView sortButton = (TextView) findViewById(R.id.sort);
        switchView = findViewById(R.id.iv_switch);
        switchView.setOnClickListener(this);
        LinearLayout sortLayout = (LinearLayout) findViewById(R.id.lin_sort);
        ImageView sortUpdown = (ImageView) findViewById(R.id.arrow);
        // The sort popup gets the handler and the two views it updates when a sort is picked.
        sortLayout.setOnClickListener(new SortPopupListener(this, handler9, sortButton, sortUpdown));

        findViewById(R.id.lin_brand).setOnClickListener(this);

        View priceView = findViewById(R.id.price);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setColorSchemeResources(R.color.orange);
        // A pull gesture goes through reloadCarList, so a pull during a load is deferred rather
        // than ignored.
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reloadCarList();
            }
        });
        carListView = (RecyclerView) findViewById(R.id.car_list);
        carListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Callbacks with no movement, such as those from a layout pass, are skipped so
                // scrollOffset and the back-to-top button stay unchanged.
                if (dx == 0 && dy == 0) {
                    return;
                }

                //记录滑动距离
                scrollOffset += dy;

                //不在顶部且向上滑动时显示
                if (scrollOffset > 0 && dy < 0) {
                    backToTopView.setVisibility(View.VISIBLE);
                } else {
                    backToTopView.setVisibility(View.GONE);
                }
                synchronized (this) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) carListView.getLayoutManager();
                    int itemCount = layoutManager.getItemCount();
                    int lastVisiblePosition = layoutManager.findLastVisibleItemPosition();

                    // No page is requested while one is running or after the last page was seen.
                    if (noMoreData || loading) {
                        return;
                    }
                    // 距离列表底部 PREFETCH_THRESHOLD 条时触发加载下一页
                    if (lastVisiblePosition + PREFETCH_THRESHOLD >= itemCount) {
                        // For example, with 40 items and item 34 last visible, 34 + 6 >= 40
                        // triggers a load. After two normal pages that load is page 3.
                        if (reachedEnd) {
                            fetchCarList();
                        } else {
                            loadPage(loadedPages + 1);
                        }
                    }
                }
            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        carListView.setLayoutManager(layoutManager);
        carListAdapter = new CarListAdapter(this);
        carListAdapter.showHeader();
        carListAdapter.enableFooter();
        carListAdapter.setSubscribeClickListener(this);
        carListView.setAdapter(carListAdapter);

        // Filled below from exactly one source: the subscription when there is one, otherwise all
        // intent extras.
        searchParams = new HashMap<>();
        Intent data = getIntent();
        if (data.getBooleanExtra("showSub", false)) {
            subscribeView.setVisibility(View.VISIBLE);
        } else {
            subscribeView.setVisibility(View.GONE);
        }
        // A non-empty sort map becomes extraParams, so every request carries it, and it sets the
        // sort label.
        HashMap<String, String> sort = (HashMap<String, String>) data.getSerializableExtra("sort");
        if (sort != null && sort.size() > 0) {
            UiHelper.showSortLabel(sort, sortButton, sortUpdown);
            extraParams = sort;
        } else {
            sortButton.setText("默认排序");
        }
        sourceFlag = data.getStringExtra("flag");
        carListAdapter.setJudgeSource(sourceFlag);
        subscribeInfo = (SubscribeInfo) data.getSerializableExtra("subscribeInfo");
        // Copies each subscription field under the key the list API expects, for example the city
        // id under "city".
        if (subscribeInfo != null) {
            //来自车源订阅
            Map<String, String> map = new HashMap<>();
            map.put("subKey", subscribeInfo.getSubKey());
            map.put("city", subscribeInfo.getCityId());
            map.put("prov", subscribeInfo.getProvId());
            map.put("brand", subscribeInfo.getBrandId());
            map.put("series", subscribeInfo.getSeriesId());
            map.put("model", subscribeInfo.getModelId());
            map.put("engine", subscribeInfo.getEngineType());
            map.put("gear", subscribeInfo.getGearType());
            map.put("mile", subscribeInfo.getCarMile());
            map.put("year", subscribeInfo.getCarAge());
            map.put("price", subscribeInfo.getCarPrice());
            map.put("liter", subscribeInfo.getCarLiter());
            map.put("ds", subscribeInfo.getStandard());
            map.put("sellerType", subscribeInfo.getSellerType());
            map.put("level", subscribeInfo.getLevel());
            map.put("color", subscribeInfo.getColor_());
            map.put("makerType", subscribeInfo.getMade_());
            //车系名称参数不是 seriesName,而是 series_name
            map.put("brandName", subscribeInfo.getBrandName());
            map.put("series_name", subscribeInfo.getSeriesName());
            map.put("modelName", subscribeInfo.getModelName());
            map.put("carName", subscribeInfo.getTitle());// 加车名
            searchParams.putAll(map);
        } else {
            //上个页面的查询条件直接过来的
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                for (String key : bundle.keySet()) {
                    String value = String.valueOf(bundle.get(key));
                    if (CommonUtils.isNullOrNullString(value)) {
                        continue;
                    }
                    searchParams.put(key, value);
                }
                //以下参数需要转化成后台api对应的参数名
                String series_name = searchParams.remove("seriesName");
                // Each rename moves a value only when it is non-empty. For example, seriesId "12"
                // becomes series "12", and an empty seriesId is simply dropped.
                if (CommonUtils.isNotEmpty(series_name)) {
                    searchParams.put("series_name", series_name);
                }
                String carAge = searchParams.remove("carAge");
                if (CommonUtils.isNotEmpty(carAge)) {
                    searchParams.put("year", carAge);
                }
                String cityId = searchParams.remove("cityId");
                if (CommonUtils.isNotEmpty(cityId)) {
                    searchParams.put("city", cityId);
                }
                String provId = searchParams.remove("provId");
                if (CommonUtils.isNotEmpty(provId)) {
                    searchParams.put("prov", provId);
                }
                String brandId = searchParams.remove("brandId");
                if (CommonUtils.isNotEmpty(brandId)) {
                    searchParams.put("brand", brandId);
                }
                String seriesId = searchParams.remove("seriesId");
                if (CommonUtils.isNotEmpty(seriesId)) {
                    searchParams.put("series", seriesId);
                }
            }
        }

        //转换排放标准参数
        if (searchParams.containsKey("ds")) {
            // Replaced only when the conversion returns non-null. Otherwise the original ds value
            // stays.
            String ds = CommonUtils.convertDsValue(searchParams.get("ds"));
            if (ds != null) {
                searchParams.put("ds", ds);
            }
        }

        // Starts the popup with the current price parameter, which may be absent.
        priceSelector = new PriceFilterPopup(this, searchParams.get("price"), this);
        priceView.setOnClickListener(priceSelector);

        TextView title = findViewById(butterknife.R.id.title);
        String titleString = data.getStringExtra("title");
        // The "title" extra overrides the title text only when it is non-empty.
        if (CommonUtils.isNotEmpty(titleString)) {
            title.setText(titleString);
        }

        // Must run before reloadCarList, which calls refreshTags and then notifies tabAdapter.
        setupTabs();

        // These sources show no tags. The header is shrunk to 1 and the count view is hidden until
        // showCarCount brings it in.
        if (isFromSeriesOrPriceList()) {
            // 如果是价格or车系跳转过来的列表页面不需要顶部标签，并将高度变小
            findViewById(R.id.tag_list).setVisibility(View.GONE);
            findViewById(R.id.ll_tag_list).setVisibility(View.GONE);
            carListAdapter.setHeaderHeight(1);

            carCountView.setVisibility(View.GONE);
        }

        // First load. The loading flag is false here, so it starts at once.
        reloadCarList();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Stores the current parameters under "FilterSearchMap" each time the screen resumes.
        // onDestroy stores an empty map under the same key.
        dataLoader.saveMap("FilterSearchMap", searchParams);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dataLoader.saveMap("FilterSearchMap", new HashMap<>());
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    /**
     * The adapter is built over the tagValues list itself. refreshTags clears and refills that
     * list rather than replacing it, so the adapter always sees the current tags.
     */
    private void setupTabs() {

        tabAdapter = new CarFragmentTabAdapter(this, tagValues);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        tagListView.setLayoutManager(layoutManager);
        tabAdapter.setOnItemClickListener(this::removeTag);
        tagListView.setAdapter(tabAdapter);
    }

    /**
     * tagValues and tagKeys are parallel lists. The value is removed first, and the key at the
     * same position is read before it is removed. Then the parameters that depend on it are
     * cleared, and for multi-value keys the comma-joined parameter is rebuilt from the tags left.
     */
    private void removeTag(View v, int position) {
        // The tap is ignored while loading.
        if (loading) return;
        String tagValue = tagValues.remove(position);
        if (tagValues.size() == 0) {
            tagListView.setVisibility(View.GONE);
            //没有标签隐藏占位，使列表往上滚;有标签时再显示。
            tagListContainer.setVisibility(View.GONE);
        }
        tabAdapter.notifyDataSetChanged();
        // Read before tagKeys.remove below, while the key list still holds the removed tag at this
        // position.
        String tagIndex = tagKeys.get(position);
        switch (tagIndex) {
            // Removing the brand also drops the series and model, which sit under it.
            case "brandName":
                searchParams.remove("brand");
                searchParams.remove("series");
                searchParams.remove("model");
                searchParams.remove("series_name");
                searchParams.remove("modelName");
                break;
            case "series_name":
                searchParams.remove("series");
                searchParams.remove("model");
                searchParams.remove("modelName");
                // The brand id is dropped too when no brand tag is shown, since then it only
                // existed to support this series.
                if (!tagKeys.contains("brandName")) {
                    searchParams.remove("brand");
                }
                break;

            case "modelName":
                searchParams.remove("model");
                if (!tagKeys.contains("series_name")) {
                    searchParams.remove("series");
                }
                break;
            case "price":
                // Clears the popup's selection. The price parameter itself is removed a few lines
                // below.
                priceSelector.setSelectedPrice("");
                break;
            default:
                break;
        }
        // Removing the key here, before the rebuild loops, keeps tagValues and tagKeys aligned by
        // index.
        tagKeys.remove(position);


        // Drops the parameter named by the tag key. Multi-value keys are rebuilt below, and
        // ignore_cities is parsed from the old value kept here.
        String originalValue = searchParams.remove(tagIndex);
        // For example, color "红,白" shows two tags. Removing 红 leaves one color tag, so color is
        // set back to "白". Removing the last one leaves the parameter absent.
        if ("color".equals(tagIndex)) {
            StringBuilder builder = new StringBuilder("");
            for (int index = 0; index < tagValues.size(); index++) {
                if ("color".equals(tagKeys.get(index))) {
                    builder.append(tagValues.get(index));
                    builder.append(",");
                }
            }
            if (builder.length() > 0) {
                builder.deleteCharAt(builder.length() - 1);
                searchParams.put("color", builder.toString());
            }
        }
        if ("country".equals(tagIndex)) {
            StringBuilder builder = new StringBuilder("");
            for (int index = 0; index < tagValues.size(); index++) {
                if ("country".equals(tagKeys.get(index))) {
                    builder.append(tagValues.get(index));
                    builder.append(",");
                }
            }
            if (builder.length() > 0) {
                builder.deleteCharAt(builder.length() - 1);
                searchParams.put("country", builder.toString());
            }
        }
        if ("carSource".equals(tagIndex)) {
            StringBuilder builder = new StringBuilder("");
            for (int index = 0; index < tagValues.size(); index++) {
                // Tags hold display names, which are mapped back to ids. Names with no id are
                // skipped.
                String code = CommonUtils.makerIdFromName(tagValues.get(index));
                if ("carSource".equals(tagKeys.get(index)) && code != null) {
                    builder.append(code);
                    builder.append(",");
                }
            }
            if (builder.length() > 0) {
                builder.deleteCharAt(builder.length() - 1);
                searchParams.put("carSource", builder.toString());
            }
        }
        if ("highlightConfig".equals(tagIndex)) {
            StringBuilder builder = new StringBuilder("");
            for (int index = 0; index < tagValues.size(); index++) {
                // Same rebuild as carSource, with names mapped through standardIdFromName.
                String code = CommonUtils.standardIdFromName(tagValues.get(index));
                if ("highlightConfig".equals(tagKeys.get(index)) && code != null) {
                    builder.append(code);
                    builder.append(",");
                }
            }
            if (builder.length() > 0) {
                builder.deleteCharAt(builder.length() - 1);
                searchParams.put("highlightConfig", builder.toString());
            }
        }
        if ("fuel_type".equals(tagIndex)) {
            StringBuilder builder = new StringBuilder("");
            for (int index = 0; index < tagValues.size(); index++) {
                if ("fuel_type".equals(tagKeys.get(index))) {
                    builder.append(tagValues.get(index));
                    builder.append(",");
                }
            }
            if (builder.length() > 0) {
                builder.deleteCharAt(builder.length() - 1);
                // The remaining names are joined, then converted to ids with sellValueToId.
                searchParams.put("fuel_type", CommonUtils.sellValueToId("fuel_type", builder.toString()));
            }
        } else if ("ignore_cities".equals(tagIndex)) {
            //删除屏蔽城市
            List<CityInfo> cityInfos = parseCityList(originalValue);
            cityInfos.remove(cityInfoMap.get(tagValue));
            if (cityInfos.isEmpty()) {
                searchParams.remove("ignore_cities");
            } else {
                String newValue = JsonUtils.listToJson(cityInfos);
                searchParams.put(tagIndex, newValue);
            }
        }
        // reloadCarList calls refreshTags, which rebuilds both tag lists from searchParams, so the
        // in-place list edits above only last until then.
        reloadCarList();
        dataLoader.saveMap("FilterSearchMap", searchParams);
    }

    /**
     * Returns a new mutable list, so callers can remove from it. Null or empty input gives an
     * empty list. Otherwise Gson reads a JSON array of CityInfo.
     */
    private ArrayList<CityInfo> parseCityList(String originalValue) {
        ArrayList<CityInfo> cityInfos = new ArrayList<>();
        if (CommonUtils.isEmpty(originalValue)) return cityInfos;
        cityInfos.addAll(JsonUtils.fromJsonList(originalValue, new com.google.gson.reflect.TypeToken<ArrayList<CityInfo>>() {
        }));
        return cityInfos;
    }

    /**
     * 屏蔽城市从 json 格式 List<CityInfo> 转成逗号分割的城市 ID
     */
    private String joinCityIds(String json) {
        // For example, JSON for cities with ids 10 and 20 gives "10,20". Null or empty input gives
        // "".
        if (CommonUtils.isEmpty(json)) {
            return "";
        }
        Iterator<CityInfo> iterator = parseCityList(json).iterator();
        StringBuilder ids = new StringBuilder();
        if (iterator.hasNext()) {
            ids.append(iterator.next().getId());
        }
        while (iterator.hasNext()) {
            ids.append(",");
            ids.append(iterator.next().getId());
        }
        return ids.toString();
    }

    /**
     * 从屏蔽城市列表中移除当前所选城市
     */
    private void removeIgnoredCityFromParams() {
        // Compares each ignored city's id as a string with the current "city" parameter. Matches
        // are removed from a copy, so the list being iterated is not modified. An empty result
        // drops the parameter.
        String cityId = searchParams.get("city");
        List<CityInfo> cityInfos = parseCityList(searchParams.get("ignore_cities"));
        ArrayList<CityInfo> copyCityInfos = new ArrayList<>(cityInfos);
        for (CityInfo city : cityInfos) {
            if (String.valueOf(city.getId()).equals(cityId)) {
                copyCityInfos.remove(city);
            }
        }
        if (copyCityInfos.isEmpty()) {
            searchParams.remove("ignore_cities");
        } else {
            String newValue = JsonUtils.listToJson(copyCityInfos);
            searchParams.put("ignore_cities", newValue);
        }
    }

    /**
     * Index i of both lists describes one tag: the label shown and the searchParams key it came
     * from. A multi-value key appears once per value.
     */
    List<String> tagValues = new ArrayList<>();
    ArrayList<String> tagKeys = new ArrayList<>(8);
    /**
     * Maps each "屏蔽" tag label to its CityInfo. It is rebuilt in refreshTags and read by
     * removeTag.
     */
    private ArrayMap<String, CityInfo> cityInfoMap = new ArrayMap<>(10);
    /**
     * Cleared at the start of each first-page load and sent as max_page_id. After a successful
     * first page, it is read back from the parameter map passed to getCarList.
     */
    private String maxPageId = "";

    /**
     * Rebuilds the tag lists from searchParams in a fixed order and resizes the header to match.
     * Nothing is done for series and price sources, which keep the tags hidden.
     */
    private void refreshTags() {
        if (isFromSeriesOrPriceList()) {
            return;
        }
        tagValues.clear();
        tagKeys.clear();
        String brandName = searchParams.get("brandName");
        // Names containing "不限" mean no limit and get no tag.
        if (CommonUtils.isNotEmpty(brandName) && !brandName.contains("不限")) {
            tagValues.add(brandName);
            tagKeys.add("brandName");
        }
        //车型等级
        String levelValue = CommonUtils.levelNameFromId(searchParams.get("level"));
        if (CommonUtils.isNotEmpty(levelValue)) {
            tagValues.add(levelValue);
            tagKeys.add("level");
        }

        String series_name = searchParams.get("series_name");
        if (CommonUtils.isNotEmpty(series_name) && !series_name.contains("不限")) {
            tagValues.add(series_name);
            tagKeys.add("series_name");
        }
        String modelName = searchParams.get("modelName");
        if (CommonUtils.isNotEmpty(modelName) && !modelName.contains("不限")) {
            tagValues.add(modelName);
            tagKeys.add("modelName");
        }
        String price = searchParams.get("price");
        // Price "0" means no limit. "5-10" becomes "5-10万", and a single value such as "20"
        // becomes "20万以上".
        if (CommonUtils.isNotEmpty(price) && !price.equals("0")) {
            if (price.contains("-")) {
                tagValues.add(price + "万");
            } else {
                tagValues.add(price + "万以上");
            }
            tagKeys.add("price");
        }
        String cityNoShow = searchParams.get("ignore_cities");
        cityInfoMap.clear();
        if (CommonUtils.isNotEmpty(cityNoShow)) {
            // One tag per ignored city. The label uses the city name, or the province name when
            // the city name is empty.
            List<CityInfo> cityInfos = parseCityList(cityNoShow);
            for (CityInfo cityInfo : cityInfos) {
                String cityName = cityInfo.getCityName();
                if (CommonUtils.isEmpty(cityName)) {
                    cityName = cityInfo.getProvinceName();
                }
                String tagValue = "屏蔽" + cityName;
                tagValues.add(tagValue);
                cityInfoMap.put(tagValue, cityInfo);
                tagKeys.add("ignore_cities");
            }
        }
        String mile = searchParams.get("mile");
        if (CommonUtils.isNotEmpty(mile) && !mile.equals("0")) {
            if (mile.contains("-")) {
                tagValues.add(mile + "万公里");
            } else {
                tagValues.add(mile + getString(R.string.filter_mile_only_min_mile));
            }
            tagKeys.add("mile");
        }
        String year = searchParams.get("year");
        if (CommonUtils.isNotEmpty(year) && !year.equals("0")) {
            if (year.contains("-")) {
                tagValues.add(year + "年");
            } else {
                tagValues.add(year + getString(R.string.filter_year_only_min_year));
            }
            tagKeys.add("year");
        }
        String liter = searchParams.get("liter");
        if (CommonUtils.isNotEmpty(liter) && !liter.equals("0")) {
            if (liter.contains("-")) {
                tagValues.add(liter + "L");
            } else {
                tagValues.add(liter + "L及以上");
            }
            tagKeys.add("liter");
        }
        String engine = searchParams.get("engine");
        if (CommonUtils.isNotEmpty(engine)) {
            // Only "0" and "1" produce a tag. Any other engine value is sent but shown nowhere.
            if (engine.equals("0")) {
                tagValues.add("自然吸气");
                tagKeys.add("engine");
            } else if (engine.equals("1")) {
                tagValues.add("涡轮增压");
                tagKeys.add("engine");
            }
        }
        String gear = searchParams.get("gear");
        if (CommonUtils.isNotEmpty(gear)) {
            // Only "2" (automatic) and "1" (manual) produce a tag.
            if (gear.equals("2")) {
                tagValues.add("自动");
                tagKeys.add("gear");
            } else if (gear.equals("1")) {
                tagValues.add("手动");
                tagKeys.add("gear");
            }
        }
        String driveType = searchParams.get("driveType");
        if (CommonUtils.isNotEmpty(driveType)) {
            tagValues.add(CommonUtils.idToLabel("driveType", driveType));
            tagKeys.add("driveType");
        }
        String ds = searchParams.get("ds");
        if (CommonUtils.isNotEmpty(ds)) {
            tagValues.add(CommonUtils.idToLabel("ds", ds));
            tagKeys.add("ds");
        }
        String sellerType = CommonUtils.sellerTypeLabel(searchParams.get("sellerType"));
        if (CommonUtils.isNotEmpty(sellerType)) {
            tagValues.add(sellerType);
            tagKeys.add("sellerType");
        }
        String color = searchParams.get("color");
        if (CommonUtils.isNotEmpty(color)) {
            // Each comma-separated value becomes its own tag, so removeTag can rejoin the rest.
            String[] colors = color.split(",");
            for (String c : colors) {
                tagValues.add(c);
                tagKeys.add("color");
            }
        }
        String country = searchParams.get("country");
        if (CommonUtils.isNotEmpty(country)) {
            String[] countrys = country.split(",");
            for (String c : countrys) {
                tagValues.add(c);
                tagKeys.add("country");
            }
        }
        String carSource = searchParams.get("carSource");
        if (CommonUtils.isNotEmpty(carSource)) {
            String[] carSources = carSource.split(",");
            for (String c : carSources) {
                // Ids for which makerNamesFromIds returns nothing get no tag.
                if (CommonUtils.isNotEmpty(CommonUtils.makerNamesFromIds(c))) {
                    tagValues.add(CommonUtils.makerNamesFromIds(c));
                    tagKeys.add("carSource");
                }
            }
        }
        String makerType = CommonUtils.gearTypeLabel(searchParams.get("makerType"));
        if (CommonUtils.isNotEmpty(makerType)) {
            tagValues.add(makerType);
            tagKeys.add("makerType");
        }
        String fuelType = searchParams.get("fuel_type");
        if (CommonUtils.isNotEmpty(fuelType)) {
            String[] fuelTypesArray = fuelType.split(",");
            for (String ft : fuelTypesArray) {
                if (CommonUtils.isNotEmpty(CommonUtils.oilIdToName(ft))) {
                    tagValues.add(CommonUtils.oilIdToName(ft));
                    tagKeys.add("fuel_type");
                }
            }
        }

        //座位数
        String seatNumberValue = CommonUtils.findBrandMainByAttach(searchParams.get("seatNumber"));
        if (CommonUtils.isNotEmpty(seatNumberValue)) {
            tagValues.add(seatNumberValue);
            tagKeys.add("seatNumber");
        }

        String highlightConfig = searchParams.get("highlightConfig");
        if (CommonUtils.isNotEmpty(highlightConfig)) {
            String[] cnArray = highlightConfig.split(",");
            for (String ft : cnArray) {
                String str = CommonUtils.highlightNamesFromIds(ft);
                if (CommonUtils.isNotEmpty(str)) {
                    tagValues.add(str);
                    tagKeys.add("highlightConfig");
                }
            }
        }
        // With tags, the header grows to 86 and the refresh spinner stops at 131 dp. Without tags,
        // they are 41 and 86 dp, keeping both clear of the filter bar.
        if (tagValues.size() > 0) {
            findViewById(R.id.tag_list).setVisibility(View.VISIBLE);
            findViewById(R.id.ll_tag_list).setVisibility(View.VISIBLE);
            carListAdapter.setHeaderHeight(86);
            refreshLayout.setProgressViewEndTarget(true, UiHelper.dpToPx(this, 131));
        } else {
            findViewById(R.id.tag_list).setVisibility(View.GONE);
            findViewById(R.id.ll_tag_list).setVisibility(View.GONE);
            carListAdapter.setHeaderHeight(41);
            refreshLayout.setProgressViewEndTarget(true, UiHelper.dpToPx(this, 86));
        }
        tabAdapter.notifyDataSetChanged();
    }

    //加载附近车源
    private void fetchCarList() {
        // Shares the loading guard with the other loaders. The worker copies searchParams, adds
        // the nextPage number and applies extraParams last, so extraParams keys win. It posts 32
        // on success and 14 on failure, and the handler advances nextPage.
        if (loading) return;
        loading = true;
        // Resets the footer while the request runs.
        carListAdapter.setNoMoreData(false);
        new Thread(new Runnable() {
            @Override
            public void run() {

                RestResult carList;
                Map<String, String> apiParams = new HashMap<>();
                apiParams.putAll(searchParams);
                apiParams.put("page", Integer.toString(nextPage));
                apiParams.putAll(extraParams);
                carList = dataLoader.getNearCarList(apiParams);
                if (carList.isSuccess()) {
                    handler9.obtainMessage(32, carList.getData()).sendToTarget();
                } else {
                    handler9.obtainMessage(14, carList.getMessage()).sendToTarget();
                }
            }
        }).start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titlebar_back:
                finish();
                break;
            case R.id.iv_switch:
                // The list-mode toggle gets the data loader, the switch icon, the list and the
                // handler.
                UiHelper.toggleListMode(this, dataLoader, switchView, carListView, handler9);
                break;
            case R.id.backtotop:
                carListView.scrollToPosition(0);
                backToTopView.setVisibility(View.GONE);
                break;
            case R.id.lin_brand:
                Intent brand = new Intent(this, CarSelectorActivity.class);
                brand.putExtra("enableNoLimit", true);
                brand.putExtra("category", "default");
                brand.putExtra("carSelectLevel", Constant.CAR_SELECT_LEVEL_SERIES);
                startActivityForResult(brand, Constant.REQUEST_MODEL);
                break;

            case R.id.lin_filter:
                // onOpened does nothing here. The analytics event is only sent for the two known
                // source flags.
                onOpened();
                if (sourceFlag != null) {
                    switch (sourceFlag) {
                        case "car_detail_from_assess_taoche":
                            AnalyticsTracker.getInstance().trackEnterAdvancedFilter("估值报告-全网淘车");
                            break;
                        case "car_detail_from_accurate_taoche":
                            AnalyticsTracker.getInstance().trackEnterAdvancedFilter("精准定价报告-车源列表");
                            break;
                    }
                }
                Intent dialog = new Intent(this, NewBookCarActivity.class);
                dialog.putExtra("bookCarActivityType", Constant.ADVANCE_SEARCH_FROM_FILTER_LIST);
                // The current parameters go to the advanced filter screen. Its result comes back
                // in onActivityResult under request code 1.
                dialog.putExtra("carMap", (Serializable) searchParams);//添加已有参数
                startActivityForResult(dialog, 1);
                break;

            // Reload button of the bad-network view.
            case com.branerio.library.R.id.reload:
                netHintView.setVisibility(View.GONE);
                reloadCarList();
                break;
            case R.id.iv_sub:
                // With no network, only a toast is shown. Otherwise LoginManager.startLogin is
                // given an event whose run opens the subscription screen with the current
                // parameters.
                if (!CommonUtils.isNetworkAvailable(this)) {
                    showToast(getString(R.string.network_error_new));
                    return;
                }
                LoginManager.startLogin(this, new ReportableEvent() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(FilterCarListActivity.this, NewBookCarActivity.class);
                        intent.putExtra("bookCarActivityType", Constant.ADD_SUBSCRIPTION);
                        intent.putExtra("carMap", (Serializable) searchParams);// 添加已有参数
                        startActivity(intent);
                    }
                });
                break;
            // Opens the subscription screen directly, without the network check or login step of
            // the floating subscribe button.
            case R.id.tv_subscription_car:// 车源订阅
                Intent subIntent = new Intent(FilterCarListActivity.this, NewBookCarActivity.class);
                subIntent.putExtra("bookCarActivityType", Constant.ADD_SUBSCRIPTION);
                subIntent.putExtra("carMap", (Serializable) searchParams);// 添加已有参数
                startActivity(subIntent);

                break;


        }
    }

    /**
     * Starts over from the first page: leaves nearby mode, resets paging, clears the list and
     * rebuilds the tags. A reload asked for while a load is running waits for that load to end.
     */
    private void reloadCarList() {
        if (loading) {
            reloadPending = true;
            return;
        }
        reloadPending = false;
        loading = true;
        reachedEnd = false;
        // Tags are rebuilt before the task starts, so they match the parameters the task sends.
        refreshTags();
        loadedPages = 0;
        noMoreData = false;
        // The list is emptied now, and the first-page result fills it through message 13.
        carListAdapter.clear();
        ThreadPoolUtils.execute(new CarListTask());

    }

    /**
     * Loads one more page through the shared loading guard. The handler reports the result as
     * message 22.
     */
    private void loadPage(int page) {
        if (loading) {
            return;
        }
        loading = true;
        carListAdapter.setNoMoreData(false);
        ThreadPoolUtils.execute(new CarListTask(page));
    }

    /**
     * Built without a page number, it loads page 1 as a reload: it shows the spinner, clears
     * maxPageId and reports 13. Built with a page number, it loads that page for paging and
     * reports 22. Failures report 14 either way.
     */
    class CarListTask implements Runnable {
        private int pageNumber = FIRST_PAGE;
        private boolean loadMore = false;

        CarListTask(int pageNumber) {
            this.pageNumber = pageNumber;
            this.loadMore = true;
        }

        CarListTask() {

        }

        @Override
        public void run() {
            RestResult carList;
            if (!loadMore) {
                maxPageId = "";
                handler9.obtainMessage(23).sendToTarget();
            }
            Map<String, String> apiParams = new HashMap<>();
            apiParams.putAll(searchParams);
            apiParams.put("page", Integer.toString(pageNumber));
            // An empty extraParams gets one entry with an empty key and empty value, and that
            // entry is then copied into the request parameters.
            if (extraParams.size() == 0) {
                extraParams.put("", "");
            }
            apiParams.putAll(extraParams);
            // The stored JSON city list is sent as comma-joined ids. An absent value is sent as
            // "".
            String originalValue = apiParams.remove("ignore_cities");
            apiParams.put("ignore_cities", joinCityIds(originalValue));
            apiParams.put("max_page_id", maxPageId);
            // Blocking call, so it runs on the worker thread.
            carList = dataLoader.getCarList(apiParams);
            if (carList.isSuccess()) {
                if (loadMore) {
                    handler9.obtainMessage(22, carList.getData()).sendToTarget();
                } else {
                    maxPageId = apiParams.get("max_page_id");
                    handler9.obtainMessage(13, carList.getData()).sendToTarget();
                }
            } else {
                handler9.obtainMessage(14, carList.getMessage()).sendToTarget();
            }
        }

    }


    /**
     * Applies brand, series and model from the callback map. A present model, or an id above 0,
     * sets the id and name. Otherwise the id becomes "0" and the name null, which the tag builder
     * skips. For example, brandId 0 gives brand "0" and no brand tag.
     */
    @Override
    public void onConditionsApplied(Map<String, Serializable> map) {
        ModelInfo model = (ModelInfo) map.get("modelInfo");
        if (model != null) {
            searchParams.put("model", String.valueOf(model.getId()));
            searchParams.put("modelName", model.getName());
        } else {
            searchParams.put("model", "0");
            searchParams.put("modelName", null);
        }
        int seriesId = CommonUtils.toInt(map.get("seriesId"));
        if (seriesId > 0) {
            searchParams.put("series", String.valueOf(seriesId));
            searchParams.put("series_name", (String) map.get("series_name"));
        } else {
            searchParams.put("series", "0");
            searchParams.put("series_name", null);
        }
        int brandId = CommonUtils.toInt(map.get("brandId"));
        if (brandId > 0) {
            searchParams.put("brand", String.valueOf(brandId));
            searchParams.put("brandName", (String) map.get("brandName"));
        } else {
            searchParams.put("brand", "0");
            searchParams.put("brandName", null);
        }
        reloadCarList();
    }

    @Override
    public void onCancelled() {

    }

    /**
     * Empty, so message 25 and the filter-bar click do no extra work here.
     */
    @Override
    public void onOpened() {
    }

    /**
     * An empty price or "0" removes the price limit entirely instead of sending it.
     */
    @Override
    public void onPriceSelected(String priceStr) {
        if (CommonUtils.isNotEmpty(priceStr) && !priceStr.equals("0")) {
            searchParams.put("price", priceStr);
        } else {
            searchParams.remove("price");
        }
        reloadCarList();
    }

    @Override
    public void onReset() {

    }

    /**
     * Closes the screen directly.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Only RESULT_OK results change the filters. Each handled request ends in reloadCarList.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) return;

        switch (requestCode) {
            // The advanced filter result replaces all parameters. cityName is derived from the
            // prov and city ids, then every non-empty string extra is copied. Non-string extras
            // give null from getStringExtra and are skipped.
            case 1:
                searchParams.clear();
                String city = data.getStringExtra("city");
                String prov = data.getStringExtra("prov");
                String cityName = Data.getCityName(CommonUtils.toInt(prov), CommonUtils.toInt(city));
                searchParams.put("cityName", cityName);
                for (String key : data.getExtras().keySet()) {
                    String value = data.getStringExtra(key);
                    if (CommonUtils.isEmpty(value)) {
                        continue;
                    }
                    searchParams.put(key, value);
                }
                // Keeps the popup's selection in step with the new price.
                priceSelector.setSelectedPrice(data.getStringExtra("price"));
                reloadCarList();
                break;
            // With noLimit set, only brand and series are used, -1 is mapped to 0, the model is 0
            // and carName is the noLimit text. For example, brandId -1 gives brand "0". Otherwise
            // the model's name and id come from the returned ModelInfo.
            case Constant.REQUEST_MODEL: {
                //noLimit 不为空时未选具体车型
                String modelName = "";
                String noLimit = data.getStringExtra("noLimit");
                int brandId = 0, seriesId = 0, modelId;
                if (noLimit != null) {
                    brandId = data.getIntExtra("brandId", 0);
                    if (brandId == -1) {
                        brandId = 0;
                    }
                    seriesId = data.getIntExtra("seriesId", 0);
                    if (seriesId == -1) {
                        seriesId = 0;
                    }
                    modelId = 0;
                } else {
                    ModelInfo modelInfo = (ModelInfo) data.getSerializableExtra("modelInfo");
                    brandId = data.getIntExtra("brandId", 0);
                    seriesId = data.getIntExtra("seriesId", 0);
                    modelName = modelInfo.getName();
                    modelId = modelInfo.getId();
                    noLimit = modelInfo.getName();
                }
                searchParams.put("carName", noLimit);
                searchParams.put("brand", "" + brandId);
                searchParams.put("series", "" + seriesId);
                searchParams.put("model", "" + modelId);
                searchParams.put("brandName", data.getStringExtra("brandName"));
                searchParams.put("series_name", data.getStringExtra("series_name"));
                searchParams.put("modelName", modelName);
                reloadCarList();
                break;
            }
        }
    }

    /**
     * Title text reported to the base activity.
     */
    @Override
    public String getTitleText() {
        return "筛选后车源";
    }
}
