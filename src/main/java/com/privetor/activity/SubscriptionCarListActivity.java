/*
 * Shows the cars that match one saved subscription. It supports paged loading, removable filter
 * chips, a sort menu, and editing or deleting the subscription. Query conditions live in
 * filterParams, which starts from the SubscribeInfo extra. buildFilterLabels turns them into two
 * parallel lists, chip labels and their keys; chip clicks, the price popup, the brand picker and
 * the editor's result all change filterParams and then call refreshCarList. List requests run on
 * worker threads (CarListTask on the pool, loadNearCarList on a plain thread) and report back to
 * handler21 by message code, where loading, pageNo and noMoreData are updated on the main thread.
 * Every list entry point returns early while loading is set, so only one list load runs at a time,
 * and a sort change that arrives mid-load is deferred through sortRefreshPending.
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
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.privetor.adapter.CarListAdapter;
import com.privetor.adapter.SubscriptionCarListAdapter;
import com.privetor.api.ApiClient;
import com.privetor.component.FilterCallback;
import com.privetor.component.HorizontalListView;
import com.privetor.component.LoadingDialog;
import com.privetor.component.PriceFilterPopup;
import com.privetor.component.SortMenuController;
import com.privetor.data.Constant;
import com.privetor.data.Data;
import com.privetor.data.ModelInfo;
import com.privetor.data.RestResult;
import com.privetor.data.SubscribeInfo;
import com.privetor.net.HttpHelper;
import com.privetor.util.AnalyticsTracker;
import com.privetor.util.BaseDialogBuilder;
import com.privetor.util.CommonUtils;
import com.privetor.util.ThreadPoolUtils;
import com.privetor.util.UiHelper;
import com.ralrevel.toc.tracking.Tracker;
import com.ralrevel.toc.util.NumberUtils;
import com.google.gson.JsonElement;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Implements FilterCallback so the price popup and the condition pickers can call onPriceSelected
 * and onConditionsApplied. onReset, onOpened and onCancelled have empty bodies here.
 */
public class SubscriptionCarListActivity extends NoFragmentActivity implements FilterCallback {
    private static final int REQUEST_EDIT_SUBSCRIPTION = 2; // 进入"编辑订阅"页面, 返回数据

    /**
     * Load-more starts when the last visible row is within this many rows of the adapter's item
     * count. For example, 40 items with last visible position 34 gives 34 + 6 >= 40, so the next
     * page is requested.
     */
    private static final int LOAD_MORE_THRESHOLD = 6;

    private View noItemView;

    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView carList;
    private CarListAdapter carAdapter;
    private HorizontalListView filterList;
    /**
     * Stays null when no SubscribeInfo extra was given; both later uses check for null first.
     */
    private PriceFilterPopup priceSelector;
    private ImageView switchView;
    private TextView carCountView;
    private View sortView;
    private View tagListView;
    private View backToTopView;

    /**
     * Key of the subscription on screen; the delete request sends it, and a newSubKey returned by
     * the editor replaces it.
     */
    private String subKey;

    /**
     * Pages of the plain list loaded so far. refreshCarList resets it to 0 and messages 13 and 22
     * increment it, so load-more asks for pageNo + 1: the first response makes it 1 and the next
     * scroll asks for page 2.
     */
    private int pageNo = 0;
    /**
     * Next page to request in nearby mode. It starts at 1, advances after each message 32, and
     * refreshCarList does not reset it.
     */
    private int nearPageNo = 1;
    /**
     * Set when a page comes back short or empty; it stops the scroll listener from asking for more
     * until refreshCarList clears it.
     */
    private boolean noMoreData;
    /**
     * True while a list request is running. It is set before a task starts and cleared on the main
     * thread by messages 13, 14, 22 and 32; every loader, the count request and chip removal check
     * it first.
     */
    private boolean loading;
    /**
     * Chooses which loader the scroll listener uses for the next page; refreshCarList clears it.
     */
    private boolean nearMode;
    /**
     * Records that a sort change arrived during a load, so the list reloads once that load has
     * finished.
     */
    private boolean sortRefreshPending;

    /**
     * Conditions sent with every list and count request. Each CarListTask copies this map when it
     * is created, so edits made after that do not reach a queued request.
     */
    private Map<String, String> filterParams;
    ArrayAdapter filterAdapter;
    /**
     * Conditions from the sort menu. CarListTask puts postDateSort desc into this map when it is
     * empty, so the default order is newest first.
     */
    private Map<String, String> sortParams = new HashMap<>();

    //向上滑动距离
    private int scrollOffset = 0;
    /**
     * Built with the no-argument Handler constructor while the activity is being constructed, so
     * it runs on the main thread; worker threads post their results here. Messages that arrive
     * after finish are dropped.
     */
    Handler handler21 = new Handler() {

        @Override
        public void handleMessage(Message message) {

            if (isFinishing()) {
                return;
            }

            // Message codes: 13 first page, 14 request error, 22 next page, 23 show the refresh
            // spinner, 25 popup opened, 26 extra cars to append, 27 new sort map, 32 nearby list.
            switch (message.what) {
                case 13:
                    // new car list
                    loading = false;
                    swipeRefresh.setRefreshing(false);
                    // A null list is shown as a network error and an empty list shows the no-item
                    // view. Otherwise the count banner is requested and the cars are added.
                    List cars = (List) message.obj;
                    if (cars == null) {
                        showWarning(R.string.network_error);
                    } else if (cars.size() == 0) {
                        noItemView.setVisibility(View.VISIBLE);
                    } else {
                        // loading was cleared a few lines earlier, so loadCarCount's own loading
                        // guard lets this count request through.
                        loadCarCount();
                        noItemView.setVisibility(View.GONE);
                        pageNo++;
                        carAdapter.setNoMoreData(false);
                        UiHelper.addCarsUnique(carList, cars);
                        // Pages hold 20 cars. A shorter first page means nothing more exists, so
                        // the footer switches to its no-more state.
                        if (cars.size() < 20) {
                            carAdapter.setNoMoreData(true);
                        }
                    }
                    break;
                case 14:
                    // The error path dismisses the dialog and spinner and shows the message text.
                    // pageNo and noMoreData are left unchanged, so the next scroll near the end
                    // asks for the same page again.
                    loadingDialog.dismiss();
                    loading = false;
                    swipeRefresh.setRefreshing(false);
                    String error = (String) message.obj;
                    showToast(error);
                    break;
                case 22:
                    // more car list
                    loadingDialog.dismiss();
                    loading = false;
                    List moreCars = (List) message.obj;
                    if (moreCars == null) {
                        showWarning(R.string.network_error);
                    } else {
                        // pageNo advances even for an empty page; an empty page also sets
                        // noMoreData, which stops further load-more calls.
                        pageNo++;
                        if (moreCars.size() == 0) {
                            noMoreData = true;
                            carAdapter.setNoMoreData(true);
                            // This break leaves the switch, but the sortRefreshPending check after
                            // it still runs.
                            break;
                        } else {
                            UiHelper.addCarsUnique(carList, moreCars);
                            noMoreData = false;
                        }
                    }
                    break;

                case 23:
                    if (!swipeRefresh.isRefreshing()) {
                        swipeRefresh.setRefreshing(true);
                    }
                    break;
                case 25:
                    onOpened();
                    break;
                case 26:
                    List moreCars2 = (List) message.obj;
                    // Appends the given cars without touching pageNo, loading or noMoreData.
                    UiHelper.addCarsUnique(carList, moreCars2);
                    break;
                case 27:
                    // A new sort map always leads to a reload. If nothing is loading,
                    // refreshCarList runs now. If a load is running, refreshCarList returns early
                    // and pending stays true; the check after the switch then reloads once a later
                    // message clears loading. Example: a sort chosen during a page-2 load sets
                    // pending, message 22 then clears loading, and the list reloads from page 1
                    // with the new sort.
                    sortParams = (Map<String, String>) message.obj;
                    sortRefreshPending = loading;
                    refreshCarList();
                    break;
                case 32:
                    loading = false;
                    List nearCars = (List) message.obj;
                    // Nearby results replace the adapter's content instead of being appended.
                    // Fewer than 20 marks the end of the nearby list.
                    carAdapter.setCars(nearCars);
                    if (nearCars.size() < 20) {
                        carAdapter.setNoMoreData(true);
                        noMoreData = true;
                    }
                    nearPageNo += 1;
                    break;
            }

            // Runs after every handled message, so a deferred sort refresh fires as soon as any
            // message leaves loading false.
            if (sortRefreshPending && !loading) {
                sortRefreshPending = false;
                refreshCarList();
            }

            super.handleMessage(message);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscription_car);
        findViewById(R.id.ll_car_mode).setVisibility(View.GONE);
        // 标题
        setupTitleBar("我的订阅", R.drawable.left_arrow, 0);
        ((TextView) findViewById(R.id.tv_change_sub)).setOnClickListener(this);
        ((ImageButton) findViewById(R.id.btn_back)).setOnClickListener(this);
        findViewById(R.id.tv_cancel_sub).setOnClickListener(this::onClick);
        // Messages 14 and 22 dismiss this dialog.
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setMessage("加载更多车源中");
        sortView = findViewById(R.id.ll_sort);
        filterList = (HorizontalListView) findViewById(R.id.lv_filter);
        tagListView = findViewById(R.id.ll_tag_list);
        backToTopView = findViewById(R.id.fl_bottom_btn);
        backToTopView.setOnClickListener(this);
        TextView sortTitle = (TextView) findViewById(R.id.tv_sort_title);
        TextView sortTypeTv = (TextView) findViewById(R.id.tv_performance);

        switchView = (ImageView) findViewById(R.id.iv_switch);
        switchView.setOnClickListener(this);

        LinearLayout sortLayout = (LinearLayout) findViewById(R.id.ll_sort_layout);
        ImageView sortArrow = (ImageView) findViewById(R.id.sort_arrow);
        // The sort controller gets handler21 together with the sort views. A new sort map is
        // applied when message 27 arrives at the handler.
        SortMenuController sortWidget = new SortMenuController(this, handler21, sortTitle, sortArrow,
                sortTypeTv);
        sortLayout.setOnClickListener(sortWidget);
        sortTypeTv.setOnClickListener(sortWidget);
        ((LinearLayout) findViewById(R.id.lin_brand)).setOnClickListener(this);
        View priceLayout = findViewById(R.id.ll_price_layout);

        noItemView = findViewById(R.id.no_item);

        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
        swipeRefresh.setColorSchemeResources(R.color.orange);
        // Pull-to-refresh reloads from the first page; refreshCarList ignores it while another
        // load is running.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                refreshCarList();
            }
        });
        carList = (RecyclerView) findViewById(R.id.car_list);
        carList.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                super.onScrolled(recyclerView, dx, dy);
                // RecyclerView also calls onScrolled with zero deltas after layout changes; those
                // calls must not count as scrolling.
                if (dx == 0 && dy == 0) {
                    return;
                }
                // Running sum of dy. refreshCarList and back-to-top reset it to 0, so it
                // approximates the distance from the top.
                scrollOffset += dy;
                // Back-to-top shows only while the list is below the top and the user is scrolling
                // up; any other movement hides it.
                if (scrollOffset > 0 && dy < 0) {
                    backToTopView.setVisibility(View.VISIBLE);
                } else {
                    backToTopView.setVisibility(View.GONE);
                }
                // Beyond 100dp and scrolling down by more than 10px in one event, the count
                // banner, sort bar and chip rows collapse. Scrolling up by more than 10px brings
                // back the sort bar, and the chip rows only if chips exist.
                if (scrollOffset > UiHelper.dpToPx(SubscriptionCarListActivity.this, 100.0F) && dy > 10) {
                    carCountView.setVisibility(View.GONE);
                    if (sortView.getVisibility() == View.VISIBLE) {
                        sortView.setVisibility(View.GONE);
                    }
                    if (filterList.getVisibility() == View.VISIBLE) {
                        filterList.setVisibility(View.GONE);
                    }
                    if (tagListView.getVisibility() == View.VISIBLE) {
                        tagListView.setVisibility(View.GONE);
                    }
                } else if (dy < -10) {
                    if (tagListView.getVisibility() == View.GONE && selectedLabels.size() > 0) {
                        tagListView.setVisibility(View.VISIBLE);
                    }
                    if (filterList.getVisibility() == View.GONE && selectedLabels.size() > 0) {
                        filterList.setVisibility(View.VISIBLE);
                    }
                    if (sortView.getVisibility() == View.GONE) {
                        sortView.setVisibility(View.VISIBLE);
                    }
                }
                // Loads more when within LOAD_MORE_THRESHOLD rows of the end, unless a load is
                // running or the last page was reached. nearMode picks the nearby loader instead
                // of the paged one.
                synchronized (this) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) carList.getLayoutManager();
                    int totalItemCount = layoutManager.getItemCount();
                    int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                    if (!noMoreData && !loading) {
                        if (lastVisibleItem + LOAD_MORE_THRESHOLD >= totalItemCount) {
                            if (nearMode) {
                                loadNearCarList();
                            } else {
                                loadCarList(pageNo + 1);
                            }
                        }
                    }
                }
            }
        });
        Intent intent = getIntent();
        // The SubscribeInfo extra supplies the subscription key, the initial conditions and the
        // price popup's starting value. Without it, filterParams starts empty and the price row
        // gets no click handler.
        SubscribeInfo info = (SubscribeInfo) intent.getSerializableExtra("subscribeInfo");
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        carList.setLayoutManager(layoutManager);
        carAdapter = new SubscriptionCarListAdapter(this, info);
        // Header and footer are enabled before the adapter is attached; updateFilterVisibility
        // later sets the header height.
        carAdapter.showHeader();
        carAdapter.enableFooter();
        carList.setAdapter(carAdapter);
        filterParams = new HashMap<String, String>();
        if (info != null) {
            subKey = info.getSubKey();
            Map map = info.toBookCarMap(false);
            priceSelector = new PriceFilterPopup(this, (String) map.get("price"), this);
            priceLayout.setOnClickListener(priceSelector);
            filterParams.putAll(map);
        }
        carCountView = (TextView) findViewById(R.id.tv_car_count);

        // A non-empty title extra overrides the title set by setupTitleBar.
        TextView titleView = (TextView) findViewById(butterknife.R.id.title);
        String title = intent.getStringExtra("title");
        if (CommonUtils.isNotEmpty(title)) {
            titleView.setText(title);
        }

        // The chip adapter must exist before refreshCarList runs, because buildFilterLabels
        // notifies it.
        setupFilterList();
        refreshCarList();
    }

    /**
     * Asks the server for the number of cars matching the current filters and shows it in the
     * banner. It is skipped while a list load runs, and the response is dropped if a load started
     * in the meantime.
     */
    private void loadCarCount() {
        if (loading) {
            //假如加载或者刷新中则返回
            return;
        }
        // The query combines filterParams with the default API parameters.
        HttpHelper.newRequest(this)
                .params(filterParams)
                .params(ApiClient.buildParams(ApiClient.TYPE_DEFAULT))
                .path("util/car/mixed_car_count")
                .callback(new HttpHelper.ResultCallback<com.google.gson.JsonArray>() {
                    @Override
                    public void onSuccess(com.google.gson.JsonArray result) throws Exception {
                        handleCount(result);
                    }

                    public void handleCount(com.google.gson.JsonArray result) {
                        if (loading) {
                            //假如加载或者刷新中则停止
                            return;
                        }
                        String count = null;
                        // Expects a non-empty array whose first element is an object with a count
                        // field. Any other shape, an empty count, or a count of 0 shows nothing.
                        if (result == null || result.size() == 0) return;
                        JsonElement element = result.get(0);
                        if (element == null || !element.isJsonObject()) return;
                        JsonElement jsonCount = element.getAsJsonObject().get("count");
                        if (jsonCount == null) return;
                        count = jsonCount.getAsString();
                        if (CommonUtils.isEmpty(count) || "0".equals(count)) return;
                        showCarCount(count);
                    }
                });
    }

    /**
     * Slides the banner down 51dp while fading it from half to full opacity over 500ms, then
     * reverses it 2 seconds after the animation ends. The pending reverse runnable is kept in the
     * view's tag, so a newer count cancels the old collapse. Example: two counts 1 second apart
     * keep the banner out until 2 seconds after the second animation ends.
     */
    private void showCarCount(String count) {
        //提示框展开
        carCountView.setVisibility(View.VISIBLE);
        carCountView.setText(count + "辆车");
        handler21.removeCallbacks((Runnable) carCountView.getTag());
        carCountView.clearAnimation();
        ObjectAnimator elevationAnimator = ObjectAnimator.ofFloat(carCountView, "translationY",
                0, UiHelper.dpToPxFloat(this, 51.0F));
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(carCountView, "alpha", 0.5f, 1f);
        // A repeat count of 0 means each animator runs once, so the reverse repeat mode never
        // applies; the collapse comes from reverseAnimators.
        elevationAnimator.setRepeatCount(0);

        elevationAnimator.setRepeatMode(ValueAnimator.REVERSE);
        alphaAnimator.setRepeatCount(0);
        alphaAnimator.setRepeatMode(ValueAnimator.REVERSE);
        //动画集合
        AnimatorSet set = new AnimatorSet();
        //一起显示
        set.play(elevationAnimator).with(alphaAnimator);
        //收起动画
        Runnable reverseAnimators = () -> reverseAnimators(set, elevationAnimator, alphaAnimator);
        carCountView.setTag(reverseAnimators);

        set.setInterpolator(new LinearInterpolator());
        // Both end callbacks are overridden. The one-argument form schedules the collapse. From
        // API 26 the platform calls the two-argument form, whose default forwards to the
        // one-argument form. Returning early for the reversed run stops the collapse from
        // scheduling yet another collapse.
        set.setDuration(500).addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                Log.i("AnimatorListenerAdapter", "onAnimationEnd 一个参数方法");
                handler21.postDelayed(reverseAnimators, 2000);
            }

            @Override
            public void onAnimationEnd(Animator animation, boolean isReverse) {
                Log.i("AnimatorListenerAdapter", "onAnimationEnd 两个参数方法 isReverse:" + isReverse);
                if (isReverse) return;
                super.onAnimationEnd(animation, isReverse);
            }
        });
        set.start();
    }

    /**
     * AnimatorSet.reverse exists only from API 26 (O). Older platforms reverse the two animators
     * one by one, and that path does not fire the set's end listener.
     */
    private static void reverseAnimators(AnimatorSet set, ObjectAnimator elevationAnimator, ObjectAnimator alphaAnimator) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            set.reverse();
        } else {
            elevationAnimator.reverse();
            alphaAnimator.reverse();

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume stores the current conditions under FilterSearchMap; onDestroy overwrites
        // that entry with an empty map.
        dataLoader.saveMap("FilterSearchMap", filterParams);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dataLoader.saveMap("FilterSearchMap", new HashMap());
    }

    /**
     * Parallel lists: selectedLabels[i] is a chip's text and selectedKeys[i] is the filterParams
     * key it came from. Every add and remove must keep the two lists in step, because chip removal
     * finds the key by the clicked position.
     */
    List<String> selectedLabels = new ArrayList<>();
    ArrayList<String> selectedKeys = new ArrayList<>(8);


    /**
     * Binds selectedLabels to the chip row; clicking a chip removes that condition and reloads the
     * list.
     */
    private void setupFilterList() {
        HorizontalListView lv = (HorizontalListView) findViewById(R.id.lv_filter);
        filterAdapter = new ArrayAdapter(this, R.layout.select_item, R.id.tv_select,
                selectedLabels);
        lv.setAdapter(filterAdapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicks are ignored during a load, so the conditions cannot change before the
                // current response arrives.
                if (loading) {
                    return;
                }
                // Only the label list has shifted at this point, so reading selectedKeys at the
                // same position still returns the clicked chip's key.
                selectedLabels.remove(position);
                if (selectedLabels.size() == 0) {
                    filterList.setVisibility(View.GONE);
                    tagListView.setVisibility(View.GONE);
                }
                filterAdapter.notifyDataSetChanged();
                String key = selectedKeys.get(position);

                // Brand, series and model form a hierarchy. Removing the brand clears series and
                // model too. Removing the series keeps the brand id only while a brand chip
                // remains. Removing the model keeps the series id only while a series chip
                // remains.
                switch (key) {
                    case "brandName":
                        filterParams.remove("brand");
                        filterParams.remove("series");
                        filterParams.remove("model");
                        filterParams.remove("series_name");
                        filterParams.remove("modelName");
                        break;
                    case "series_name":
                        filterParams.remove("series");
                        filterParams.remove("model");
                        filterParams.remove("modelName");
                        if (!selectedKeys.contains("brandName")) {
                            filterParams.remove("brand");
                        }
                        break;
                    case "modelName":
                        filterParams.remove("model");
                        if (!selectedKeys.contains("series_name")) {
                            filterParams.remove("series");
                        }
                        break;
                    case "price":
                        if (priceSelector != null) {
                            priceSelector.setSelectedPrice("");
                        }
                        break;
                    default:
                        break;
                }
                selectedKeys.remove(position);
                // The clicked key is always removed; removedValue keeps the old value for
                // rebuilding ignore_cities.
                String removedValue = filterParams.remove(key);
                
                // Multi-value keys are rebuilt from the remaining chips that share the key.
                // Example: color A,B with chip A removed leaves color B. If no chip remains, the
                // key stays removed.
                if ("color".equals(key)) {
                    StringBuilder values = new StringBuilder("");
                    for (int i = 0; i < selectedLabels.size(); i++) {
                        if ("color".equals(selectedKeys.get(i))) {
                            values.append(selectedLabels.get(i)).append(",");
                        }
                    }

                    //没有的话就不放进去，并不需要重新设置values,因为点击删除的时候没有选择color。
                    if (values.length() > 0) {
                        values.deleteCharAt(values.length() - 1);
                        filterParams.put("color", values.toString());
                    }
                }

                if ("country".equals(key)) {
                    StringBuilder values = new StringBuilder("");
                    for (int i = 0; i < selectedLabels.size(); i++) {
                        if ("country".equals(selectedKeys.get(i))) {
                            values.append(selectedLabels.get(i)).append(",");
                        }
                    }

                    //没有的话就不放进去，并不需要重新设置values,因为点击删除的时候没有选择country。
                    if (values.length() > 0) {
                        values.deleteCharAt(values.length() - 1);
                        filterParams.put("country", values.toString());
                    }
                }

                if ("carSource".equals(key)) {
                    StringBuilder values = new StringBuilder("");
                    for (int i = 0; i < selectedLabels.size(); i++) {
                        // carSource and highlightConfig chips hold names, so each name is mapped
                        // back to its id; names with no id are skipped.
                        String key1 = CommonUtils.makerIdFromName(selectedLabels.get(i));
                        if ("carSource".equals(selectedKeys.get(i)) &&
                                null != key1) {
                            values.append(key1).append(",");
                        }
                    }

                    //没有的话就不放进去，并不需要重新设置values,因为点击删除的时候没有选择carSource。
                    if (values.length() > 0) {
                        values.deleteCharAt(values.length() - 1);
                        filterParams.put("carSource", values.toString());
                    }
                }

                if ("highlightConfig".equals(key)) {
                    StringBuilder values = new StringBuilder("");
                    for (int i = 0; i < selectedLabels.size(); i++) {
                        String key1 = CommonUtils.standardIdFromName(selectedLabels.get(i));
                        if ("highlightConfig".equals(selectedKeys.get(i)) &&
                                null != key1) {
                            values.append(key1).append(",");
                        }
                    }

                    //没有的话就不放进去，并不需要重新设置values,因为点击删除的时候没有选择highlightConfig。
                    if (values.length() > 0) {
                        values.deleteCharAt(values.length() - 1);
                        filterParams.put("highlightConfig", values.toString());
                    }
                }

                if ("fuel_type".equals(key)) {
                    StringBuilder values = new StringBuilder("");
                    for (int i = 0; i < selectedLabels.size(); i++) {
                        if ("fuel_type".equals(selectedKeys.get(i))) {
                            values.append(selectedLabels.get(i)).append(",");
                        }
                    }

                    //没有的话就不放进去，并不需要重新设置values,因为点击删除的时候没有选择fuel_type。
                    if (values.length() > 0) {
                        values.deleteCharAt(values.length() - 1);
                        // fuel_type chips hold names, so the joined names are converted back
                        // through sellValueToId before being stored.
                        filterParams.put("fuel_type", CommonUtils.sellValueToId("fuel_type", values.toString()));
                    }
                } else if ("body_type".equals(key)) {
                    StringBuilder typesBuilder = new StringBuilder();
                    //车身类型
                    for (int i = 0; i < selectedLabels.size(); i++) {
                        if ("body_type".equals(selectedKeys.get(i))) {
                            typesBuilder.append(selectedLabels.get(i)).append(",");
                        }
                    }
                    if (typesBuilder.length() > 0) {
                        typesBuilder.deleteCharAt(typesBuilder.length() - 1);
                        filterParams.put("body_type", typesBuilder.toString());
                    }
                } else if ("ignore_cities".equals(key)) {
                    StringBuilder typesBuilder = new StringBuilder();
                    //屏蔽的城市
                    for (String s : TextUtils.split(removedValue, ",")) {
                        String cityName = Data.getCityName(NumberUtils.toInt(s));
                        if (CommonUtils.isNotEmpty(cityName) && selectedLabels.contains("屏蔽" + cityName)) {
                            typesBuilder.append(s).append(",");
                        }
                    }
                    if (typesBuilder.length() > 0) {
                        typesBuilder.deleteCharAt(typesBuilder.length() - 1);
                        filterParams.put("ignore_cities", typesBuilder.toString());
                    }
                }

                // Reloads with the reduced conditions, then stores them under FilterSearchMap.
                refreshCarList();
                //保存缓存
                dataLoader.saveMap("FilterSearchMap", filterParams);
            }
        });
    }

    /**
     * Rebuilds both chip lists from filterParams in a fixed order, then updates visibility and
     * notifies the adapter. This runs on every refresh, so a set price is also reported to
     * AnalyticsTracker each time.
     */
    private void buildFilterLabels() {
        selectedLabels.clear();
        selectedKeys.clear();
        // 品牌
        String brand = filterParams.get("brandName");
        if (CommonUtils.isNotEmpty(brand)) {
            // Brand, series and model names that contain 不限 produce no chip.
            if (!brand.contains("不限")) {
                selectedLabels.add(brand);
                selectedKeys.add("brandName");
            }
        }
        String level = CommonUtils.levelNameFromId(filterParams.get("level"));
        if (CommonUtils.isNotEmpty(level)) {
            selectedLabels.add(level);
            selectedKeys.add("level");
        }
        //车系
        brand = filterParams.get("series_name");
        if (CommonUtils.isNotEmpty(brand)) {
            if (!brand.contains("不限")) {
                selectedLabels.add(brand);
                selectedKeys.add("series_name");
            }
        }

        //车型
        brand = filterParams.get("modelName");
        if (CommonUtils.isNotEmpty(brand)) {
            if (!brand.contains("不限")) {
                selectedLabels.add(brand);
                selectedKeys.add("modelName");
            }
        }

        // 价格
        String price = filterParams.get("price");
        // Empty or 0 means no price condition. A value with a dash is a range and gets the 万
        // suffix, e.g. 5-10 becomes 5-10万; a single value gets the 万以上 suffix. mile, year and
        // liter follow the same pattern.
        if (CommonUtils.isNotEmpty(price) && !price.equals("0")) {
            if (price.contains("-")) {
                selectedLabels.add(price + "万");
                AnalyticsTracker.getInstance().trackPriceRangeFilter(price + "万");
            } else {
                selectedLabels.add(price + "万以上");
                AnalyticsTracker.getInstance().trackPriceRangeFilter(price + "万以上");
            }
            selectedKeys.add("price");
        }
        //屏蔽城市。
        String ignoreCities = filterParams.get("ignore_cities");
        if (CommonUtils.isNotEmpty(ignoreCities)) {
            // Adds one chip per id whose city name is known; ids with no known name get no chip
            // but stay in filterParams.
            for (String s : TextUtils.split(ignoreCities, ",")) {
                String cityName = Data.getCityName(NumberUtils.toInt(s));
                if (CommonUtils.isNotEmpty(cityName)) {
                    selectedLabels.add("屏蔽" + cityName);
                    selectedKeys.add("ignore_cities");
                }

            }
        }

        // 里程
        String mile = filterParams.get("mile");
        if (CommonUtils.isNotEmpty(mile) && !mile.equals("0")) {
            if (mile.contains("-")) {
                selectedLabels.add(mile + "万公里");
            } else {
                selectedLabels.add(mile + getString(R.string.filter_mile_only_min_mile));
            }
            selectedKeys.add("mile");
        }

        // 车龄
        String year = filterParams.get("year");
        if (CommonUtils.isNotEmpty(year) && !year.equals("0")) {
            if (year.contains("-")) {
                selectedLabels.add(year + "年");
            } else {
                selectedLabels.add(year + getString(R.string.filter_year_only_min_year));
            }
            selectedKeys.add("year");
        }

        // 升排量
        String liter = filterParams.get("liter");
        if (CommonUtils.isNotEmpty(liter) && !liter.equals("0")) {
            if (liter.contains("-")) {
                selectedLabels.add(liter + "L");
            } else {
                selectedLabels.add(liter + "L及以上");
            }
            selectedKeys.add("liter");
        }

        // 进气方式
        String engine = filterParams.get("engine");
        if (CommonUtils.isNotEmpty(engine)) {
            // engine, gear and ds add the key first and remove it again when the value has no
            // label, so the two lists stay the same length.
            selectedKeys.add("engine");
            if (engine.equals("0")) {
                selectedLabels.add("自然吸气");
            } else if (engine.equals("1")) {
                selectedLabels.add("涡轮增压");
            } else {
                selectedKeys.remove("engine");
            }
        }

        String body_type = filterParams.get("body_type");
        if (CommonUtils.isNotEmpty(body_type)) {
            String[] types = body_type.split(",");
            for (String type : types) {
                if (CommonUtils.isNotEmpty(type)) {
                    selectedLabels.add(type);
                    selectedKeys.add("body_type");
                }
            }
        }

        // 变速箱
        String gear = filterParams.get("gear");
        if (CommonUtils.isNotEmpty(gear)) {
            selectedKeys.add("gear");
            if (gear.equals("2")) {
                selectedLabels.add("自动");
            } else if (gear.equals("1")) {
                selectedLabels.add("手动");
            } else {
                selectedKeys.remove("gear");
            }
        }

        // 驱动方式
        String driveType = filterParams.get("driveType");
        if (CommonUtils.isNotEmpty(driveType) && !driveType.equals("0")) {
            selectedLabels.add(CommonUtils.idToLabel("driveType", driveType));
            selectedKeys.add("driveType");
        }

        //Ds
        String ds = filterParams.get("ds");
        if (CommonUtils.isNotEmpty(ds)) {
            selectedKeys.add("ds");
            String ds0 = CommonUtils.idToLabel("ds", ds);
            if (null == ds0) {
                selectedKeys.remove("ds");
            } else {
                selectedLabels.add(ds0);
            }
        }

        // 商家类型
        String sellerType = CommonUtils.sellerTypeLabel(filterParams.get("sellerType"));
        if (CommonUtils.isNotEmpty(sellerType)) {
            selectedLabels.add(sellerType);
            selectedKeys.add("sellerType");
        }

        //车源颜色
        String key = filterParams.get("color");
        if (CommonUtils.isNotEmpty(key)) {
            // color and country values are comma-separated labels, one chip each.
            for (String color : key.split(",")) {
                selectedLabels.add(color);
                selectedKeys.add("color");
            }
        }

        //车源国别
        key = filterParams.get("country");
        if (CommonUtils.isNotEmpty(key)) {
            for (String color : key.split(",")) {
                selectedLabels.add(color);
                selectedKeys.add("country");
            }
        }

        //车源来源
        key = filterParams.get("carSource");
        if (CommonUtils.isNotEmpty(key)) {
            for (String s : key.split(",")) {
                if (CommonUtils.isNotEmpty(CommonUtils.makerNamesFromIds(s))) {
                    selectedLabels.add(CommonUtils.makerNamesFromIds(s));
                    selectedKeys.add("carSource");
                }
            }
        }

        key = CommonUtils.gearTypeLabel(filterParams.get("makerType"));
        if (CommonUtils.isNotEmpty(key)) {
            selectedLabels.add(key);
            selectedKeys.add("makerType");
        }

        // 燃油
        key = filterParams.get("fuel_type");
        if (CommonUtils.isNotEmpty(key)) {
            for (String s : key.split(",")) {
                if (CommonUtils.isNotEmpty(CommonUtils.oilIdToName(s))) {
                    selectedLabels.add(CommonUtils.oilIdToName(s));
                    selectedKeys.add("fuel_type");
                }
            }
        }

        // 座位数
        key = filterParams.get("seatNumber");
        if (CommonUtils.isNotEmpty(key)) {
            selectedLabels.add(CommonUtils.findBrandMainByAttach(key));
            selectedKeys.add("seatNumber");
        }

        //车源亮点
        key = filterParams.get("highlightConfig");
        if (CommonUtils.isNotEmpty(key)) {
            for (String s : key.split(",")) {
                String label = CommonUtils.highlightNamesFromIds(s);
                if (CommonUtils.isNotEmpty(label)) {
                    selectedLabels.add(label);
                    selectedKeys.add("highlightConfig");
                }
            }
        }
        updateFilterVisibility();
        filterAdapter.notifyDataSetChanged();
    }

    /**
     * When chips exist, the header height goes from 41 to 86 and the refresh spinner's end target
     * from 86dp to 131dp (86 + 45).
     */
    private void updateFilterVisibility() {
        int offset = 41;
        int endOffset = 86;
        if (selectedLabels.size() > 0) {
            filterList.setVisibility(View.VISIBLE);
            tagListView.setVisibility(View.VISIBLE);
            offset = 86;
            endOffset = 86 + 45;
        } else {
            filterList.setVisibility(View.GONE);
            tagListView.setVisibility(View.GONE);
        }
        carAdapter.setHeaderHeight(offset);
        swipeRefresh.setProgressViewEndTarget(true, UiHelper.dpToPx(this, (float) endOffset));
    }

    /**
     * Loads one nearby page on a new thread, using the filters, page nearPageNo and the sort
     * conditions. Success posts message 32 and failure posts message 14.
     */
    private void loadNearCarList() {
        if (loading) {
            return;
        }
        loading = true;
        carAdapter.setNoMoreData(false);
        new Thread(new Runnable() {

            @Override
            public void run() {
                Map<String, String> params = new HashMap<String, String>();
                params.putAll(filterParams);
                params.put("page", Integer.toString(nearPageNo));
                params.putAll(sortParams);
                RestResult result = dataLoader.getNearCarList(params);
                if (result.isSuccess()) {
                    handler21.obtainMessage(32, result.getData()).sendToTarget();
                } else {
                    handler21.obtainMessage(14, result.getMessage()).sendToTarget();
                }
            }
        }).start();
    }

    @Override
    public void onOpened() {

    }

    @Override
    public void onCancelled() {

    }

    /**
     * Handles clicks from the views registered in onCreate.
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.tv_subscription_car:
                intent = new Intent(this, NewBookCarActivity.class);
                intent.putExtra("bookCarActivityType", Constant.ADD_SUBSCRIPTION);
                intent.putExtra("carMap", (Serializable) filterParams);
                startActivity(intent);
                break;
            case R.id.iv_switch:
                UiHelper.toggleListMode(this, dataLoader, switchView, carList, handler21);
                break;

            case R.id.fl_bottom_btn:
                // Back-to-top restores the bars that scrolling hid, jumps to the first row and
                // resets scrollOffset, so the scroll rules start again from the top.
                sortView.setVisibility(View.VISIBLE);
                if (selectedLabels.size() > 0) {
                    filterList.setVisibility(View.VISIBLE);
                    tagListView.setVisibility(View.VISIBLE);
                }
                carList.scrollToPosition(0);
                scrollOffset = 0;
                backToTopView.setVisibility(View.GONE);
                break;
            // Opens the subscription editor with the current conditions; the edited conditions
            // come back in onActivityResult under REQUEST_EDIT_SUBSCRIPTION.
            case R.id.tv_change_sub:
                new Tracker().putParam("来源", "我的订阅车源列表页")
                        .onEvent("修改订阅条件");
                intent = new Intent(this, NewBookCarActivity.class);
                intent.putExtra("bookCarActivityType", Constant.EDIT_SUBSCRIPTION);
                intent.putExtra("carMap", (Serializable) filterParams);
                //以便修改后通过 onActivityResult 重置价格
                startActivityForResult(intent, REQUEST_EDIT_SUBSCRIPTION);
                break;
            // The brand and series picker allows a no-limit choice; its result arrives under
            // REQUEST_MODEL.
            case R.id.lin_brand:
                // 车系选择
                intent = new Intent(this, CarSelectorActivity.class);
                intent.putExtra("enableNoLimit", true);
                intent.putExtra("category", "default");
                intent.putExtra("carSelectLevel", Constant.CAR_SELECT_LEVEL_SERIES);
                startActivityForResult(intent, Constant.REQUEST_MODEL);
                break;
            case R.id.tv_cancel_sub:
                new Tracker().putParam("来源", "我的订阅车源列表")
                        .onEvent("删除订阅条件");
                // Deletion runs only after the dialog's positive button is pressed.
                new BaseDialogBuilder(this)
                        .setTitle("确认删除当前订阅条件？")
                        .setMessage("删除后将不会再收到当前条件的车源推送")
                        .setPositiveListener((View.OnClickListener) positiveButton -> onDeleteClick(positiveButton))
                        .create()
                        .show();
                break;
        }

    }

    private void onDeleteClick(View v) {
        confirmDelete();
    }

    /**
     * The delete request runs on the thread pool. Its result is posted back to handler21, so the
     * toast and finish happen on the main thread.
     */
    private void confirmDelete() {
        ThreadPoolUtils.execute(() -> {
            deleteSubscriptionRequest();
        });
    }

    private void deleteSubscriptionRequest() {
        RestResult result = dataLoader.deleteSubscription(subKey);
        handler21.post(() -> onDeleteResult(result));
    }

    /**
     * Success closes the screen; failure shows the server's message and leaves the list as it is.
     */
    private void onDeleteResult(RestResult result) {
        if (result.isSuccess()) {
            Toast.makeText(this, "取消订阅成功", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            showToast(result.getMessage());
        }
    }


    /**
     * Starts a reload from page 1. It resets paging and scroll state, rebuilds the chips from
     * filterParams, empties the adapter and runs a CarListTask. It does nothing while loading;
     * sort changes cover that case through sortRefreshPending.
     */
    private void refreshCarList() {
        if (loading) {
            return;
        }
        loading = true;
        nearMode = false;
        buildFilterLabels();
        pageNo = 0;
        noMoreData = false;
        carAdapter.clear();
        scrollOffset = 0;
        sortView.setVisibility(View.VISIBLE);
        ThreadPoolUtils.execute(new CarListTask());
    }

    /**
     * Requests the given page for appending; the response arrives as message 22.
     */
    private void loadCarList(int page) {
        if (loading) {
            return;
        }
        loading = true;
        carAdapter.setNoMoreData(false);
        ThreadPoolUtils.execute(new CarListTask(page));
    }

    /**
     * Fetches one page of the list on a worker thread. The filters map is copied when the task is
     * constructed, on the caller's thread, so later edits to filterParams do not affect a queued
     * request.
     */
    class CarListTask implements Runnable {

        private int pageNo = 1;
        private boolean loadMore = false;
        private final Map<String, String> filters = new HashMap<String, String>(filterParams);

        CarListTask() {

        }

        /**
         * The page constructor marks the task as load-more; the default constructor loads page 1
         * as a fresh list.
         */
        CarListTask(int pageNo) {
            this.pageNo = pageNo;
            loadMore = true;
        }

        @Override
        public void run() {
            // A fresh load clears maxPageId and shows the refresh spinner through message 23.
            if (!loadMore) {
                maxPageId = "";
                handler21.obtainMessage(23).sendToTarget();
            }
            Map<String, String> params = new HashMap<String, String>();
            params.putAll(filters);
            params.put("page", Integer.toString(pageNo));
            // sortParams is also written on the main thread. When it is empty, postDateSort desc
            // is added here and stays in sortParams for later requests.
            if (sortParams.size() == 0) {
                sortParams.put("postDateSort", "desc");
            }
            params.putAll(sortParams);
            params.put("max_page_id", maxPageId);
            RestResult result = dataLoader.getCarList(params);
            if (result.isSuccess()) {
                if (loadMore) {
                    handler21.obtainMessage(22, result.getData()).sendToTarget();
                } else {
                    // After a fresh load, maxPageId takes whatever value max_page_id holds in the
                    // params map once getCarList returns; load-more requests then send that value.
                    maxPageId = params.get("max_page_id");
                    handler21.obtainMessage(13, result.getData()).sendToTarget();
                }
            } else {
                handler21.obtainMessage(14, result.getMessage()).sendToTarget();
            }
        }
    }

    /**
     * Sent with every list page as max_page_id and cleared at each fresh load.
     */
    private String maxPageId = "";

    @Override
    public void onReset() {

    }

    @Override
    public void onConditionsApplied(Map<String, Serializable> allConditions) {
        // Missing model, series or brand is stored as id 0 with a null name; the list then reloads
        // with the new hierarchy.
        ModelInfo modelInfo = (ModelInfo) allConditions.get("modelInfo");
        if (modelInfo != null) {
            int modelId = modelInfo.getId();
            filterParams.put("model", String.valueOf(modelId));
            filterParams.put("modelName", modelInfo.getName());
        } else {
            filterParams.put("model", "0");
            filterParams.put("modelName", null);
        }

        int seriesId = CommonUtils.toInt(allConditions.get("seriesId"));
        if (seriesId > 0) {
            filterParams.put("series", String.valueOf(seriesId));
            filterParams.put("series_name", (String) allConditions.get("series_name"));
        } else {
            filterParams.put("series", "0");
            filterParams.put("series_name", null);
        }

        int brandId = CommonUtils.toInt(allConditions.get("brandId"));
        if (brandId > 0) {
            filterParams.put("brand", String.valueOf(brandId));
            filterParams.put("brandName", (String) allConditions.get("brandName"));
        } else {
            filterParams.put("brand", "0");
            filterParams.put("brandName", null);
        }
        refreshCarList();
    }
    @Override
    public void onPriceSelected(String selectedPrice) {
        // Empty or 0 clears the price condition, so its chip disappears on the following refresh.
        if (CommonUtils.isNotEmpty(selectedPrice) && !selectedPrice.equals("0")) {
            filterParams.put("price", selectedPrice);
        } else {
            filterParams.remove("price");
        }
        refreshCarList();
    }

    /**
     * Back always finishes the screen directly.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results change nothing.
        if (resultCode != RESULT_OK) {
            return;
        }
        String modelId;
        switch (requestCode) {
            case REQUEST_EDIT_SUBSCRIPTION:
                // 如果重置条件, 则保留 id
                modelId = filterParams.get("id");
                filterParams.clear();
                filterParams.put("id", modelId);

                // Every non-empty string extra becomes a condition. Extras that are not strings
                // read as null from getStringExtra and are skipped.
                Bundle extras = data.getExtras();
                Set<String> keys = extras.keySet();
                for (String key : keys) {
                    String value = data.getStringExtra(key);
                    if (CommonUtils.isEmpty(value)) {
                        continue;
                    }
                    filterParams.put(key, value);
                }


                // A changed subscription key replaces subKey, so a later delete targets the edited
                // subscription.
                String subKey1 = data.getStringExtra("newSubKey");
                if (CommonUtils.isNotEmpty(subKey1)) {
                    this.subKey = subKey1;
                }
                // Syncs the price popup to the edited price.
                if (priceSelector != null) {
                    priceSelector.setSelectedPrice(data.getStringExtra("price"));
                }
                refreshCarList();
                break;
            case Constant.REQUEST_MODEL: // 车系返回标签
                String carName;
                String modelName = "";
                String noLimit = data.getStringExtra("noLimit");
                int brand = 0;
                int series = 0;
                int model = 0;

                // A noLimit result carries only brand and series; -1 means none and is stored as
                // 0, and the model stays 0. Otherwise the ModelInfo extra supplies the model id
                // and name.
                if (noLimit != null) {
                    // 品牌, 车系
                    carName = noLimit;
                    brand = data.getIntExtra("brandId", 0);
                    if (brand == -1)
                        brand = 0;
                    series = data.getIntExtra("seriesId", 0);
                    if (series == -1)
                        series = 0;
                } else {
                    // 车型
                    ModelInfo model_info = (ModelInfo) data.getSerializableExtra("modelInfo");
                    brand = data.getIntExtra("brandId", 0);
                    series = data.getIntExtra("seriesId", 0);
                    modelName = model_info.getName();
                    model = model_info.getId();
                    carName = model_info.getName();
                }
                // All picker fields are written, replacing any earlier brand, series and model
                // conditions.
                filterParams.put("carName", carName);
                filterParams.put("brand", brand + "");
                filterParams.put("series", series + "");
                filterParams.put("model", model + "");
                filterParams.put("brandName", data.getStringExtra("brandName"));
                filterParams.put("series_name", data.getStringExtra("series_name"));
                filterParams.put("modelName", modelName);
                refreshCarList();
                break;
        }
    }

    /**
     * Fixed title text returned to the base activity.
     */
    @Override
    public String getTitleText() {
        return "筛选后车源";
    }

}
