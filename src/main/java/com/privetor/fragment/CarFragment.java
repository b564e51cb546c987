/*
 * Shows a paged list of used cars filtered by the shared filterMap, with removable filter chips, a
 * sort control, a price popup and an optional series-ranking header. Filter changes from activity
 * results, chip taps, the price popup, rank items and city changes call reloadCarList, which
 * copies filterMap into a CarListTask run on a worker thread. The task posts numbered messages to
 * handler, and handler updates the adapter on the main thread, advances paging and saves the
 * filters. The loading flag gates page loads, nearby loads and chip removals, and reloadPending
 * holds back a reload until handler clears loading. An empty first page switches to nearby mode,
 * whose pages come from loadNearbyPage through message 32.
 */
package com.privetor.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.privetor.activity.CarSelectorActivity;
import com.privetor.activity.NewBookCarActivity;
import com.privetor.activity.NewSearchActivity;
import com.privetor.activity.R;
import com.privetor.adapter.CarFragmentTabAdapter;
import com.privetor.adapter.CarListAdapter;
import com.privetor.adapter.baseAdapter.RPAdapter;
import com.privetor.adapter.holder.ViewHolderHelper;
import com.privetor.api.ApiClient;
import com.privetor.component.ItemColorDecoration;
import com.privetor.component.PriceFilterPopup;
import com.privetor.component.FilterCallback;
import com.privetor.component.SortPopupListener;
import com.privetor.data.CarInfo;
import com.privetor.data.CityInfo;
import com.privetor.data.Constant;
import com.privetor.data.Data;
import com.privetor.data.ModelInfo;
import com.privetor.data.RestResult;
import com.privetor.data.TwoInfo;
import com.privetor.data.car.CarRankCount;
import com.privetor.event.EventHolder;
import com.privetor.net.HttpHelper;
import com.privetor.util.BaseDialogBuilder;
import com.privetor.util.AnalyticsTracker;
import com.privetor.util.JsonUtils;
import com.privetor.util.PrefsUtils;
import com.privetor.util.ThreadPoolUtils;
import com.privetor.util.UiHelper;
import com.privetor.util.CommonUtils;
import com.ralrevel.toc.helper2.CarRankLoader;
import com.ralrevel.toc.helper2.LoginManager;
import com.ralrevel.toc.helper2.ReportableEvent;
import com.ralrevel.toc.tracking.Tracker;
import com.common.crypt.Crypt;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CarFragment extends BaseFragment implements SharedPreferences.OnSharedPreferenceChangeListener, FilterCallback {

    /**
     * Items before the end of the list at which the scroll listener starts the next page: with 40
     * items, the load begins once item 34 is the last visible, since 34 + 6 >= 40.
     */
    private static final int PREFETCH_OFFSET = 6;

    /**
     * Request code for the filter screen opened from lin_filter; onActivityResult handles its
     * result.
     */
    private static final int REQUEST_FILTER = 2;

    private RelativeLayout badNetworkLayout;
    private RelativeLayout tagLayout;
    private View sortLayout;
    private TextView carCountText;

    private RecyclerView carListView, tabRecyclerView, rankRecyclerView;
    private TextView rankTitleView;
    private View rankHeaderView;
    private TextView sortText;

    private ImageView sortIcon;
    private TextView cityTextView;
    private ImageView switchIcon;
    CarFragmentTabAdapter tabAdapter;
    private SwipeRefreshLayout refreshLayout;
    private LinearLayout subscribeLayout;
    private View backToTopView;

    /**
     * Live filter state, keyed by request parameter names. Every request copies it, rebuildTags
     * derives the chips from it, and saveFilterState persists it.
     */
    private Map<String, String> filterMap = new HashMap<String, String>();
    /**
     * Sort and filters of the last successful car list request, written by CarListTask.
     * reloadOrRefresh compares them with the current state.
     */
    private Map<String, String> lastSortMap = new HashMap<>();
    private Map<String, String> lastFilterMap = new HashMap<String, String>();
    /**
     * Cars from every page loaded so far. Case 13 clears and refills it, case 22 appends to it,
     * and reloadOrRefresh redraws the list from it without a request.
     */
    private List<CarInfo> carList = new ArrayList<>();
    /**
     * City name that restoreFilters turns into the city and prov ids. REQUEST_FILTER compares the
     * returned city against it to decide whether the home city is saved.
     */
    private String currentCityName;
    private CarListAdapter carAdapter;
    /**
     * Set when a request starts and cleared by the handler. While it is set, page loads and tag
     * removals are ignored, and a new reload waits for it to clear.
     */
    private boolean loading;
    /**
     * Set when a reload is asked for while a page is loading. The handler runs it once that load
     * has ended, so the list follows the filters picked meanwhile.
     */
    private boolean reloadPending;
    /**
     * Set when a page comes back short or empty, which stops the scroll listener from requesting
     * more. Reloads and failures reset it.
     */
    private boolean noMoreData;
    /**
     * Pages received in normal mode. The scroll listener asks for pageNumber + 1, so after two
     * pages it requests page 3.
     */
    private int pageNumber = 0;
    private PriceFilterPopup priceFilter;
    /**
     * The shared carSortKey as it was before a search-map instance cleared it. onDestroy writes it
     * back.
     */
    private Map<String, String> savedSortMap;
    /**
     * Set while the nearby fallback for an empty result is showing, so a later failure does not
     * cover it with the bad network view.
     */
    private boolean emptyFlag = false;
    /**
     * When set, the scroll listener pages through nearby cars instead of the filtered list. Only
     * reloadCarList clears it.
     */
    private boolean nearbyMode;
    /**
     * Next nearby page to request. It starts at 1 in showEmptyList and goes up by one per nearby
     * page received.
     */
    private int nearPage = 1;

    /**
     * Main-thread receiver for worker results and UI requests. After any message it starts a
     * deferred reload if no request is running any more.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            // Results can arrive after the fragment has left its activity. In that case the
            // message is dropped before any view is touched.
            if (getActivity() == null) return;
            switch (msg.what) {
                // first page of the car list loaded
                case 13:
                    Log.d("CarFragment", "------------LOAD_CAR_OK");
                    loading = false;
                    refreshLayout.setRefreshing(false);
                    List<CarInfo> cars = (List<CarInfo>) msg.obj;
                    // A null list is reported as a network error and leaves the shown list,
                    // carList and paging as they were.
                    if (cars == null) {
                        showToastRes(R.string.network_error);
                    } else {
                        badNetworkLayout.setVisibility(View.GONE);
                        // A first page replaces everything, so adapter and carList are emptied
                        // before either the new cars or the nearby fallback appear.
                        carAdapter.clear();
                        carList.clear();
                        if (cars.size() == 0) {
                            showEmptyList();
                        } else {
                            // loading was cleared above, so the count request is allowed through.
                            // Its answer is dropped if another load has started by then.
                            loadCarCount();
                            onCarsLoaded(cars);
                            sortLayout.setVisibility(View.VISIBLE);
                            if (tagLabels.size() > 0) {
                                tagLayout.setVisibility(View.VISIBLE);
                            }
                            carListView.scrollToPosition(0);
                            // Moves pageNumber from 0 to 1, so the next scroll-triggered load asks
                            // for page 2.
                            pageNumber++;
                            carList.addAll(cars);
                            carAdapter.hideNoSearch();
                            emptyFlag = false;
                            backToTopView.setVisibility(View.GONE);
                            // carList keeps its own copy for redraws, while the list view gets the
                            // cars through UiHelper.addCarsUnique.
                            UiHelper.addCarsUnique(carListView, cars);
                            // A first page with fewer than 20 cars, for example 12, is treated as
                            // the whole result: the footer shows no more data and scrolling stops
                            // requesting pages.
                            if (cars.size() < 20) {
                                carAdapter.setNoMoreData(true);
                                noMoreData = true;
                            }
                        }

                        // Runs for empty and non-empty results alike, so filters that matched
                        // nothing are still saved. saveFilterState skips search-map instances.
                        saveFilterState();
                    }
                    break;

                // loading failed
                case 14:
                    Log.d("CarFragment", "------------LOAD_CAR_FAIL");
                    loading = false;
                    // Cleared so that scrolling can try again after a failed page.
                    noMoreData = false;
                    refreshLayout.setRefreshing(false);
                    String msgStr = (String) msg.obj;
                    showToast(msgStr);
                    // The bad network view appears only when nothing is listed and the nearby
                    // fallback is not showing. A failed next page leaves the loaded cars on
                    // screen.
                    if (!emptyFlag && carAdapter.getCars().isEmpty()) {
                        badNetworkLayout.setVisibility(View.VISIBLE);
                    }

                    break;
                // next page loaded
                case 22:
                    loading = false;
                    List<CarInfo> moreCars = (List<CarInfo>) msg.obj;
                    if (moreCars == null) {
                        showToastRes(R.string.network_error);
                    } else {
                        // pageNumber advances even for an empty page; noMoreData then stops
                        // further requests.
                        pageNumber++;
                        carList.addAll(moreCars);
                        if (moreCars.size() == 0) {
                            carAdapter.setNoMoreData(true);
                            noMoreData = true;
                        } else {
                            UiHelper.addCarsUnique(carListView, moreCars);
                            noMoreData = false;
                        }
                    }
                    break;

                // page of nearby cars loaded
                case 32:
                    loading = false;
                    List<CarInfo> moreNearCars = (List<CarInfo>) msg.obj;
                    // Nearby results go to the adapter through setCars and are not added to
                    // carList, so reloadOrRefresh cannot redraw them.
                    carAdapter.setCars(moreNearCars);
                    if (moreNearCars.size() < 20) {
                        carAdapter.setNoMoreData(true);
                        noMoreData = true;
                    }
                    // Advances only on success, so a failed nearby page is asked for again on the
                    // next scroll.
                    nearPage += 1;
                    break;

                case 26:
                    List<CarInfo> addCars = (List<CarInfo>) msg.obj;
                    // Adds the given cars to the list view without changing carList, pageNumber or
                    // the loading state.
                    UiHelper.addCarsUnique(carListView, addCars);
                    break;

                case 23:
                    // Sent by CarListTask at the start of a fresh load. The check keeps a refresh
                    // the user pulled from being restarted.
                    if (!refreshLayout.isRefreshing()) {
                        refreshLayout.setRefreshing(true);
                    }
                    break;

                // sort order chosen
                case 27:
                    // SortPopupListener, which gets handler in initViews, delivers the chosen sort
                    // here. The sort is saved under carSortKey before the reload because
                    // CarListTask reads it from there on its worker thread.
                    Map<String, String> mapSort = (Map<String, String>) msg.obj;
                    dataLoader.saveMap("carSortKey", mapSort);
                    reloadCarList();
                    break;

                case 25:
                    onOpened();
                    break;
                case 81: {
                    // Sent by fetchBuyCityList. The RestResult in msg.obj is not read; the message
                    // only triggers reloadOrRefresh.
                    reloadOrRefresh();
                }

                break;
            }
            // Runs after every case. A reload held back while a request was in flight therefore
            // starts as soon as a case above clears loading, and cases that leave loading set keep
            // it waiting.
            if (reloadPending && !loading) reloadCarList();
        }
    };

    /**
     * Rebuilds the chips, then compares the saved sort and filterMap with those of the last
     * successful request. If both match, the list view is redrawn from carList, or the nearby
     * fallback restarts when carList is empty, with no car list request. Any difference calls
     * reloadCarList: changing price from 5-10 to 10-15, for example, makes filterMap differ from
     * lastFilterMap.
     */
    private void reloadOrRefresh() {
        rebuildTags();
        if (dataLoader.loadMap("carSortKey").equals(lastSortMap) && filterMap.equals(lastFilterMap)) {
            UiHelper.clearCars(carListView);
            if (carList.size() == 0) {
                showEmptyList();
            } else {
                UiHelper.addCarsUnique(carListView, carList);
            }
        } else {
            reloadCarList();
        }
    }

    /**
     * Switches to nearby mode. Nearby paging restarts at 1, the no-result view is shown and the
     * first nearby page is fetched. Until the next reloadCarList clears nearbyMode, the scroll
     * listener calls loadNearbyPage instead of loadPage.
     */
    private void showEmptyList() {
        emptyFlag = true;
        nearbyMode = true;
        nearPage = 1;
        carAdapter.showNoSearch();
        carAdapter.clear();
        noMoreData = false;
        loadNearbyPage();
    }

    /**
     * Shows the count as a badge that slides down 51 dp while fading in over 500 ms, then plays
     * back 2 seconds later. The Runnable that plays it back is kept in the view's tag, so a later
     * call can cancel a playback still waiting from an earlier count.
     */
    private void showCarCount(String carCount) {
        carCountText.setText(carCount + "辆车");
        handler.removeCallbacks((Runnable) carCountText.getTag());
        carCountText.clearAnimation();

        final ObjectAnimator translationY = ObjectAnimator.ofFloat(carCountText, "translationY", 0f, UiHelper.dpToPxFloat(getContext(), 51));
        final ObjectAnimator alpha = ObjectAnimator.ofFloat(carCountText, "alpha", 0.5f, 1.0f);
        translationY.setRepeatCount(0);
        translationY.setRepeatMode(ObjectAnimator.REVERSE);
        alpha.setRepeatCount(0);
        alpha.setRepeatMode(ObjectAnimator.REVERSE);
        final AnimatorSet set = new AnimatorSet();
        set.play(translationY).with(alpha);

        Runnable restartTask = () -> restartCountAnimation(set, translationY, alpha);
        carCountText.setTag(restartTask);

        set.setInterpolator(new LinearInterpolator());
        set.setDuration(500).addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                Log.i("AnimatorListenerAdapter", "onAnimationEnd 一个参数方法");
                // Schedules the playback once for each forward run. The reverse run does not
                // schedule another one because of the check below.
                handler.postDelayed(restartTask, 2000);
            }

            @Override
            public void onAnimationEnd(Animator animation, boolean isReverse) {
                Log.i("AnimatorListenerAdapter", "onAnimationEnd 两个参数方法 isReverse:" + isReverse);
                if (isReverse) {
                    return;
                }
                super.onAnimationEnd(animation, isReverse);

            }
        });
        set.start();
    }

    /**
     * Plays the badge animation backwards. AnimatorSet.reverse exists only from API 26, so older
     * versions reverse each animator separately.
     */
    private static void restartCountAnimation(AnimatorSet set, ObjectAnimator translationY, ObjectAnimator alpha) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            set.reverse();
        } else {
            translationY.reverse();
            alpha.reverse();
        }
    }

    /**
     * Requests the number of cars matching filterMap and shows it through showCarCount. No request
     * is made while a load runs, and handleResult drops the answer if a load started meanwhile, so
     * a count for old filters never lands on a new list. An empty array, a first element that is
     * not an object, no count field, or a count that is empty or "0" shows nothing.
     */
    private void loadCarCount() {
        if (loading) return;

        HttpHelper.newRequest(this)
                .params(filterMap)
                .params(ApiClient.buildParams(ApiClient.TYPE_DEFAULT))
                .url("util/car/mixed_car_count")
                .execute(new HttpHelper.ResultCallback<JsonArray>() {
                    @Override public void onSuccess(JsonArray data) throws Exception {
                        handleResult(data);
                    }

                    public void handleResult(JsonArray data) {
                        if (loading || data == null || data.size() == 0) return;
                        JsonElement first = data.get(0);
                        if (first == null || !first.isJsonObject()) return;
                        JsonElement element = first.getAsJsonObject().get("count");
                        if (element == null) {
                            return;
                        }
                        String carCount = element.getAsString();
                        if (CommonUtils.isEmpty(carCount) || "0".equals(carCount)) return;
                        showCarCount(carCount);
                    }
                });
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.new_car_sourse_with_subscribe, container, false);
    }

    /**
     * Handles taps on the search and subscribe icons, the filter, brand and subscribe buttons, the
     * list mode switch, the reload button and the back-to-top button. Each screen started for a
     * result reports back through onActivityResult.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_search:
                if (getActivity() == null) return;
                AnalyticsTracker.reportKeyValueEvent("进入搜索页面", "来源", "淘车页");
                onOpened();
                // The search result comes back as REQUEST_SEARCH_CAR, which replaces every filter
                // except city and province.
                Intent searchIntent = new Intent(getBaseActivity(), NewSearchActivity.class);
                searchIntent.putExtra("city", getCityText());
                searchIntent.putExtra("category", "buy");
                searchIntent.putExtra("last_class_name", "carFragment");
                NewCarFragment.showUsedCarTab = true;
                startActivityForResult(searchIntent, Constant.REQUEST_SEARCH_CAR);
                break;
            case R.id.iv_sub:
                // The network check comes before login. Once login completes, the callback passed
                // to LoginManager.startLogin opens the subscription editor with filterMap as its
                // preset conditions.
                if (!CommonUtils.isNetworkAvailable(getActivity())) {
                    showToast(getString(R.string.network_error_new));
                    return;
                }
                AnalyticsTracker.reportKeyValueEvent("进入订阅编辑页面", "来源", "买车列表页悬浮icon");
                LoginManager.startLogin(getContext(), new ReportableEvent() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(getContext(), NewBookCarActivity.class);
                        intent.putExtra("intoBookFlag", "carInto");
                        intent.putExtra("bookCarActivityType", Constant.ADD_SUBSCRIPTION);
                        intent.putExtra("carMap", (Serializable) filterMap);
                        startActivity(intent);
                    }
                }, "买车列表订阅");
                break;
            case R.id.lin_filter:
                onOpened();
                Intent intent = new Intent(getBaseActivity(), NewBookCarActivity.class);
                // A search-map instance passes its filters so the filter screen edits them.
                // Otherwise the screen opens in advanced-search mode without them. Either way the
                // result returns as REQUEST_FILTER.
                if (fromSearchMap) {
                    intent.putExtra("bookCarActivityType", Constant.FILTER_FROM_SEARCH_CAR_LIST);
                    intent.putExtra("carMap", (Serializable) filterMap);
                } else {
                    intent.putExtra("bookCarActivityType", Constant.ADVANCE_SEARCH);
                }
                startActivityForResult(intent, REQUEST_FILTER);
                AnalyticsTracker.getInstance().trackEnterAdvancedFilter("淘车tab");
                break;

            case R.id.lin_brand:
                // Opens series-level brand selection with a no-limit option. The choice returns as
                // REQUEST_MODEL.
                Intent brandIntent = new Intent(getBaseActivity(), CarSelectorActivity.class);
                brandIntent.putExtra("enableNoLimit", true);
                brandIntent.putExtra("category", "default");
                brandIntent.putExtra("carSelectLevel", Constant.CAR_SELECT_LEVEL_SERIES);
                startActivityForResult(brandIntent, Constant.REQUEST_MODEL);
                break;

            case R.id.ll_subscribe:
                // Subscribes directly with the current filters through subscribeCar, run from the
                // login callback.
                if (filterMap.containsKey("from_home_search")) {
                    new Tracker().put("来源", "首页搜索进入二手车列表").track("进入订阅编辑页面");
                }
                AnalyticsTracker.reportKeyValueEvent("进入订阅编辑页面", "来源", "买车列表筛选栏订阅按钮");
                LoginManager.startLogin(getContext(), new ReportableEvent() {
                    @Override
                    public void run() {
                        subscribeCar();
                    }
                });
                break;
            case R.id.tv_subscription_car:
                if (filterMap.containsKey("from_home_search")) {
                    new Tracker().put("来源", "首页搜索进入二手车列表").track("进入订阅编辑页面");
                }
                Intent intnetTemp = new Intent(getBaseActivity(), NewBookCarActivity.class);
                intnetTemp.putExtra("bookCarActivityType", Constant.ADD_SUBSCRIPTION);
                intnetTemp.putExtra("intoBookFlag", "carInto");
                intnetTemp.putExtra("carMap", (Serializable) filterMap);
                startActivity(intnetTemp);
                break;
            case R.id.iv_switch:
                UiHelper.toggleListMode(getBaseActivity(), dataLoader, switchIcon, carListView, handler);
                break;
            // The reload button inside the bad network view retries the full first-page load.
            case com.branerio.library.R.id.reload:
                reloadCarList();
                break;
            case R.id.ivBackToTop:
                // Resetting scrollOffset keeps the scroll listener's offset in line with position
                // 0. The sort bar is shown again, and so are the chips when any exist.
                scrollOffset = 0;
                sortLayout.setVisibility(View.VISIBLE);
                if (tagLabels.size() > 0) {
                    tagLayout.setVisibility(View.VISIBLE);
                }
                carListView.scrollToPosition(0);
                backToTopView.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Sends the current filters to the subscription endpoint using a copy, so filterMap is left as
     * it is. In the copy, ignore_cities changes from a JSON city list to comma-separated ids, and
     * body_type is renamed bodyType. A true status shows a confirmation dialog. A false or missing
     * status shows the server's error text, or an empty toast when there is none.
     */
    private void subscribeCar() {
        Map<String, String> subscribeMap = new HashMap(filterMap);
        String excludeCity = subscribeMap.remove("ignore_cities");

        // For example, ignored cities with ids 12 and 34 become "12,34", and no ignored cities
        // become "".
        excludeCity = joinCityIds(excludeCity);
        subscribeMap.put("ignore_cities", excludeCity);
        String bindyType = subscribeMap.remove("body_type");
        // When body_type is absent, bodyType is still put, with a null value.
        subscribeMap.put("bodyType", bindyType);
        HttpHelper.newRequest(this)
                .params(ApiClient.buildParams(ApiClient.TYPE_DEFAULT))
                .params(subscribeMap)
                .url("subscribe_authorized/add")
                .execute(new HttpHelper.ResultCallback<JsonObject>() {
                    @Override public void onSuccess(JsonObject data) throws Exception {
                        handleResult(data);
                    }

                    public void handleResult(JsonObject data) {
                        String errorMessage = "";
                        boolean status = false;
                        if (data.has("status")) {
                            status = data.get("status").getAsBoolean();
                        }
                        if (data.has("error")) {
                            errorMessage = data.get("error").getAsString();
                        }
                        if (status) {
                            new BaseDialogBuilder(getBaseActivity())
                                    .setMessage("订阅成功，您可以在“个人中心-我的订阅”中查看订阅车源。")
                                    .hideButtons()
                                    .setMessageGravity(Gravity.CENTER)
                                    .setPositiveText("我知道了")
                                    .create()
                                    .show();
                        } else {
                            showToast(errorMessage);
                        }
                    }

                    @Override
                    public void onFailed(String cause) {
                        // On failure the cause text is shown as a toast after the base handling.
                        super.onFailed(cause);
                        showToast(cause);
                    }
                });
    }

    /**
     * Running sum of vertical scroll deltas since the last reload or back-to-top tap. A positive
     * value means the list is scrolled away from its top.
     */
    private int scrollOffset = 0;
    /**
     * Set when the fragment is created with a NewCarSearchMap argument. Such an instance does not
     * persist its filters, does not change the shared home city, and restores the shared sort in
     * onDestroy.
     */
    private boolean fromSearchMap = false;

    /**
     * The city label belongs to the host and may never be set, so every method that uses it checks
     * for null.
     */
    public void setCityView(TextView textView) {
        this.cityTextView = textView;
    }

    /**
     * Ignored for search-map instances. The one overlong city name is shown abbreviated, and
     * getCityText maps the abbreviation back.
     */
    private void updateCityText(String cityName) {
        if (fromSearchMap) return;
        if (cityTextView == null) return;
        if (cityName.equals("神农架林区")) {
            cityTextView.setText("神...林区");
        } else {
            cityTextView.setText(cityName);
        }
    }

    /**
     * Returns the label text as a full city name, undoing the abbreviation from updateCityText.
     * Returns "" when no label is set.
     */
    private String getCityText() {
        if (cityTextView == null) {
            return "";
        }
        if (cityTextView.getText().toString().equals("神...林区")) {
            return "神农架林区";
        } else {
            return cityTextView.getText().toString();
        }
    }

    @Override
    public void initViews() {

        LinearLayout filterLayout = (LinearLayout) rootView.findViewById(R.id.lin_filter);
        filterLayout.setOnClickListener(this);

        badNetworkLayout = (RelativeLayout) rootView.findViewById(com.branerio.library.R.id.bad_network);
        rootView.findViewById(com.branerio.library.R.id.reload).setOnClickListener(this);
        sortLayout = rootView.findViewById(R.id.ll_sort);
        tabRecyclerView = (RecyclerView) rootView.findViewById(R.id.rl_hot_car);
        tagLayout = (RelativeLayout) rootView.findViewById(R.id.rl_tag);
        sortText = (TextView) rootView.findViewById(R.id.car_sort_tv);
        switchIcon = (ImageView) rootView.findViewById(R.id.iv_switch);

        switchIcon.setOnClickListener(this);

        LinearLayout sort = (LinearLayout) rootView.findViewById(R.id.ll_sort_label);
        sortIcon = (ImageView) rootView.findViewById(R.id.car_sort_iv);

        // The sort popup gets handler and reports the chosen order as message 27.
        sort.setOnClickListener(new SortPopupListener(getBaseActivity(), handler, sortText, sortIcon));
        LinearLayout brand = (LinearLayout) rootView.findViewById(R.id.lin_brand);
        brand.setOnClickListener(this);
        subscribeLayout = (LinearLayout) rootView.findViewById(R.id.ll_subscribe);
        subscribeLayout.setOnClickListener(this);
        View priceLayout = rootView.findViewById(R.id.lin_price);
        refreshLayout = rootView.findViewById(R.id.swiperefresh);
        refreshLayout.setColorSchemeResources(R.color.orange);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reloadCarList();
            }
        });
        carListView = (RecyclerView) rootView.findViewById(R.id.car_list);
        carListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Layout passes report a (0, 0) scroll; these are ignored so they neither move the
                // offset nor start a load.
                if (dx == 0 && dy == 0) return;
                scrollOffset += dy;
                // The back-to-top button shows only while scrolling upward away from the top, and
                // hides on downward scrolls.
                if (scrollOffset > 0 && dy < 0) {
                    backToTopView.setVisibility(View.VISIBLE);
                } else {
                    backToTopView.setVisibility(View.GONE);
                }
                synchronized (this) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) carListView.getLayoutManager();

                    int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                    int itemCount = layoutManager.getItemCount();
                    // load the next page shortly before the end of the list is reached
                    if (!noMoreData && !loading
                            && lastVisibleItemPosition + PREFETCH_OFFSET >= itemCount) {
                        // In nearby mode the next nearby page is fetched. Otherwise the next
                        // normal page is fetched, for example page 3 after two pages have arrived.
                        if (nearbyMode) loadNearbyPage();
                        else loadPage(pageNumber + 1);
                    }
                }
            }
        });

        backToTopView = rootView.findViewById(R.id.ivBackToTop);
        backToTopView.setOnClickListener(this);

        rootView.findViewById(R.id.iv_sub).setOnClickListener(this);

        carCountText = (TextView) rootView.findViewById(R.id.tv_car_count);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        carListView.setLayoutManager(linearLayoutManager);

        carAdapter = new CarListAdapter(getContext());
        // The adapter gets a header, whose height updateTagLayout sets, and a footer that shows
        // the no-more-data state.
        carAdapter.showHeader();
        carAdapter.enableFooter();
        carAdapter.setSubscribeClickListener(this);
        carListView.setAdapter(carAdapter);

        initRankHeader();
        initTabs();
        migrateFilterMap();
        // Any arguments mark the fragment as embedded, so the floating buttons move to the bottom
        // right with 60 dp and 15 dp margins. A NewCarSearchMap argument replaces the restored
        // filters and takes city and prov from the home city name, or "0" for both when that name
        // is unknown.
        if (getArguments() != null) {
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.bottomMargin = UiHelper.dpToPx(getContext(), 60);
            layoutParams.rightMargin = UiHelper.dpToPx(getContext(), 15);
            layoutParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;
            rootView.findViewById(R.id.ll_right_bottom).setLayoutParams(layoutParams);
            Serializable carMap = getArguments().getSerializable("NewCarSearchMap");
            if (carMap != null) {
                fromSearchMap = true;
                Map<String, String> map = (HashMap) carMap;
                filterMap.clear();
                filterMap.putAll(map);
                String cityName = dataLoader.load(getContext(), "HomeLeftTopCityName", dataLoader.getInitCity());
                CityInfo cityInfo = Data.getCityInfo(cityName);
                if (cityInfo != null) {
                    filterMap.put("city", String.valueOf(cityInfo.getId()));
                    filterMap.put("prov", String.valueOf(cityInfo.getProvinceId()));
                    filterMap.put("cityName", cityName);
                } else {
                    filterMap.put("city", "0");
                    filterMap.put("prov", "0");
                }
            }
        }

        priceLayout.setOnClickListener(priceFilter);

        // A search-map instance starts without a sort: the shared carSortKey is kept in
        // savedSortMap and blanked, and onDestroy puts it back.
        if (fromSearchMap) {
            savedSortMap = dataLoader.loadMap("carSortKey");
            Map<String, String> map = new HashMap<>();
            dataLoader.saveMap("carSortKey", map);
        }
        UiHelper.showSortLabel(dataLoader.loadMap("carSortKey"), sortText, sortIcon);

        // Changes to the "share" preferences arrive in onSharedPreferenceChanged until onDestroy
        // unregisters the listener.
        getActivity().getSharedPreferences("share", Context.MODE_PRIVATE).registerOnSharedPreferenceChangeListener(this);
    }

    /**
     * Replaces every filter with the given map and sets city and prov to "0", the same values that
     * removing the city chip sets, then reloads.
     */
    public void applyFilter(HashMap<String, String> map) {
        filterMap.clear();
        filterMap.putAll(map);
        filterMap.put("city", "0");
        filterMap.put("prov", "0");
        reloadCarList();
    }

    /**
     * The header is inflated once. loadRankList adds it to the car list adapter or removes it,
     * depending on the ranking result.
     */
    private void initRankHeader() {
        rankHeaderView = LayoutInflater.from(getContext()).inflate(R.layout.item_car_rank_list_header, carListView, false);
        rankTitleView = rankHeaderView.findViewById(R.id.tv_car_rank_title);
        rankRecyclerView = rankHeaderView.findViewById(R.id.rv_car_rank);
        rankRecyclerView.addItemDecoration(new ItemColorDecoration(UiHelper.dpToPx(getContext(), 5.0f)));
        rankRecyclerView.setAdapter(new RPAdapter<CarRankCount>(getContext())
                .setLayoutId(R.layout.item_car_rank_layout)
                .setConverter((holder, carRankCount, position) -> bindRankItem(holder, carRankCount, position)));
    }

    /**
     * Rank numbers are 1-based: position 0 shows 1. Tapping a row filters the list by that series.
     */
    private void bindRankItem(ViewHolderHelper holder, CarRankCount carRankCount, int position) {
        holder.setText2(R.id.tv_rank_index, String.valueOf(position + 1));
        holder.setText2(R.id.tv_series_name, carRankCount.getSeriesName());
        holder.setText2(R.id.tv_car_count, carRankCount.getCount() + "辆");
        holder.getView().setOnClickListener(v -> onRankItemClick(carRankCount, v));
    }

    /**
     * Narrows the list to the tapped series. series_name and carName both get the series name, so
     * the chip and the rank title can find it. Brand, model and other filters stay as they are.
     */
    private void onRankItemClick(CarRankCount carRankCount, View v) {
        AnalyticsTracker.reportKeyValueEvent("点击二手车列表车系排行卡片", "来源", "二手车列表");
        filterMap.put("series", String.valueOf(carRankCount.getSeriesId()));
        String name = String.valueOf(carRankCount.getSeriesName());
        filterMap.put("series_name", name);
        filterMap.put("carName", name);
        reloadCarList();
    }

    @Override
    public void onFirstShow() {
        // The city list is fetched on first show. Its arrival, as message 81, only triggers
        // reloadOrRefresh.
        fetchBuyCityList();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        switch (key) {
            case "home_select_car":
                Map<String, String> selectCarMap = dataLoader.loadMap(key);
                if (selectCarMap.isEmpty()) return;
                String cityNameCar = selectCarMap.get("cityName");
                if (!CommonUtils.isEmpty(cityNameCar)) {
                    suppressCityEvent = true;
                    dataLoader.save(getContext(), "HomeLeftTopCityName", cityNameCar);
                }
                break;

            case "HomeLeftTopCityName":
                if (suppressCityEvent) {
                    suppressCityEvent = false;
                    return;
                }
                String city = sharedPreferences.getString(key, "全国");
                onCityChanged(city);
                break;
        }
    }


    /**
     * Registers with EventBus only if not yet registered, since the view can be recreated while
     * the fragment lives. onDestroyView unregisters, so refresh events arrive only while a view
     * exists.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }


    /**
     * Re-reads the persisted filters unless opened with a search map, then redraws or reloads.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshList(EventHolder.EventType type) {
        if (type != EventHolder.EventType.REFRESH_CAR_LIST) {
            return;
        }
        if (!fromSearchMap) migrateFilterMap();
        reloadOrRefresh();
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onDestroy() {
        // Gives back the shared sort that a search-map instance blanked in initViews.
        if (fromSearchMap) {
            dataLoader.saveMap("carSortKey", savedSortMap);
        }
        getActivity().getSharedPreferences("share", Context.MODE_PRIVATE).unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    /**
     * Chip texts shown by tabAdapter. Entries are index-aligned with tagKeys.
     */
    List<String> tagLabels = new ArrayList<>();

    /**
     * Horizontal chip list sharing tagLabels with the adapter. Tapping a chip calls onTagRemoved
     * with its position.
     */
    private void initTabs() {
        tabAdapter = new CarFragmentTabAdapter(getContext(), tagLabels);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        tabRecyclerView.setLayoutManager(layoutManager);
        tabAdapter.setOnItemClickListener((v, position) -> onTagRemoved(v, position));
        tabRecyclerView.setAdapter(tabAdapter);
    }

    /**
     * tagLabels and tagKeys are parallel lists, so index pos names the same tag in both. The key
     * is read before tagKeys.remove(pos) for that reason. The tap is ignored while loading.
     */
    private void onTagRemoved(View v, int pos) {
        if (loading) return;
        String temp = tagLabels.remove(pos);
        if (tagLabels.size() == 0) {
            tagLayout.setVisibility(View.GONE);
        }
        tabAdapter.notifyDataSetChanged();
        String key = tagKeys.get(pos);
        // Removing a chip also clears keys that depend on it. A series chip drops series and
        // model, and drops brand unless a brand chip remains. A brand chip drops brand, series,
        // model and their names. The city chip sets city and prov to "0".
        switch (key) {
            case "cityName":
                filterMap.put("prov", "0");
                filterMap.put("city", "0");
                break;
            case "series_name":
                filterMap.remove("series");
                filterMap.remove("model");
                filterMap.remove("modelName");
                if (!tagKeys.contains("brandName")) {
                    filterMap.remove("brand");
                }
                break;
            case "modelName":
                filterMap.remove("model");
                if (!tagKeys.contains("series_name")) {
                    filterMap.remove("series");
                }
                break;
            case "brandName":
                filterMap.remove("brand");
                filterMap.remove("series");
                filterMap.remove("model");
                filterMap.remove("series_name");
                filterMap.remove("modelName");
                break;
            case "price":
                // Clears the price popup's selection so it matches the removed price chip.
                priceFilter.setSelectedPrice("");
                break;
        }
        tagKeys.remove(pos);
        // The tapped key is removed as a whole, and multi-value keys are rebuilt below from the
        // chips that remain. For example, colors A,B with B tapped leave one color chip, so color
        // becomes A.
        String temp1 = filterMap.remove(key);
        String fuelValue = "";

        if ("color".equals(key)) {
            StringBuilder sb = new StringBuilder("");
            for (int i = 0; i < tagLabels.size(); i++) {
                String label = tagLabels.get(i);
                if ("color".equals(tagKeys.get(i))) {
                    sb.append(label);
                    sb.append(",");
                }
            }

            if (sb.length() > 0) {
                sb.deleteCharAt(sb.length() - 1);
                filterMap.put("color", sb.toString());
            }
        }
        //国别
        if ("country".equals(key)) {
            StringBuilder countryId = new StringBuilder("");
            for (int i = 0; i < tagLabels.size(); i++) {
                String label = tagLabels.get(i);
                if ("country".equals(tagKeys.get(i))) {
                    countryId.append(label);
                    countryId.append(",");
                }
            }

            if (countryId.length() > 0) {
                countryId.deleteCharAt(countryId.length() - 1);
                filterMap.put("country", countryId.toString());
            }
        }
        if ("carSource".equals(key)) {
            StringBuilder sb = new StringBuilder("");
            for (int i = 0; i < tagLabels.size(); i++) {
                String label = tagLabels.get(i);
                // carSource chips hold names, which are turned back into ids here. Names without
                // an id are left out.
                label = CommonUtils.makerIdFromName(label);
                if ("carSource".equals(tagKeys.get(i)) && label != null) {
                    sb.append(label);
                    sb.append(",");
                }
            }

            if (sb.length() > 0) {
                sb.deleteCharAt(sb.length() - 1);
                filterMap.put("carSource", sb.toString());
            }
        }
        if ("highlightConfig".equals(key)) {
            StringBuilder sb = new StringBuilder("");
            for (int i = 0; i < tagLabels.size(); i++) {
                String label = tagLabels.get(i);
                label = CommonUtils.standardIdFromName(label);
                if ("highlightConfig".equals(tagKeys.get(i)) && label != null) {
                    sb.append(label);
                    sb.append(",");
                }
            }

            if (sb.length() > 0) {
                sb.deleteCharAt(sb.length() - 1);
                filterMap.put("highlightConfig", sb.toString());
            }
        }
        //燃料类型
        if ("fuel_type".equals(key)) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < tagLabels.size(); i++) {
                String s = tagLabels.get(i);
                if ("fuel_type".equals(tagKeys.get(i))) {
                    sb.append(s);
                    sb.append(",");
                }
            }
            if (sb.length() > 0) {
                sb.deleteCharAt(sb.length() - 1);
                // The remaining fuel labels are joined first and then converted to ids as one
                // string by sellValueToId.
                fuelValue = CommonUtils.sellValueToId("fuel_type", sb.toString());
                filterMap.put("fuel_type", fuelValue);
            }
        } else if ("body_type".equals(key)) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < tagLabels.size(); i++) {
                String s = tagLabels.get(i);
                if ("body_type".equals(tagKeys.get(i))) {
                    sb.append(s);
                    sb.append(",");
                }
            }
            if (sb.length() > 0) {
                sb.deleteCharAt(sb.length() - 1);
                filterMap.put("body_type", sb.toString());
            }
        } else if ("ignore_cities".equals(key)) {
            // Uses the removed chip text to find its city in ignoredCityMap, which rebuildTags
            // filled, and drops that entry from the list parsed out of the old value. What remains
            // is stored as JSON again, or the key is removed when nothing is left.
            ArrayList<CityInfo> cityInfos = parseIgnoredCities(temp1);
            cityInfos.remove(ignoredCityMap.get(temp));
            if (cityInfos.isEmpty()) {
                filterMap.remove("ignore_cities");
            } else {
                filterMap.put(key, JsonUtils.listToJson(cityInfos));
            }
        }

        // reloadCarList calls rebuildTags, which recreates all chips from the updated filterMap.
        reloadCarList();

    }

    /**
     * Decides whether the series ranking header applies. city, prov and carName are ignored, and
     * so are empty or "0" values and the 不限 placeholder names, except that engine and fuel_type
     * keep a "0" value. The result is true only when something remains, brand and price are not
     * both set, and none of the listed detailed keys is present. Examples: {city 5, brand 3} gives
     * true; {brand 3, year 1-3} gives false.
     */
    private boolean isCustomFilter(Map<String, String> filters) {
        Map<String, String> map = new HashMap<>(filters);
        map.remove("city");
        map.remove("prov");
        map.remove("carName");

        for (Map.Entry<String, String> entry : filters.entrySet()) {
            String value = entry.getValue();
            String key = entry.getKey();
            if (key.equals("engine") && "0".equals(value)) continue;
            if (key.equals("fuel_type") && "0".equals(value)) continue;
            if (key.equals("series_name") && "不限车系".equals(value)) map.remove(key);
            if (key.equals("brandName") && "不限品牌".equals(value)) map.remove(key);
            if (CommonUtils.isEmpty(value) || "0".equals(value)) {
                map.remove(key);
            }
        }

        if (map.isEmpty()) return false;

        Set<String> allKeys = new HashSet<>(Arrays.asList(
                "level",
                "color",
                "ds",
                "mile",
                "search_title",
                "model",
                "modelName",
                "body_type",
                "series",
                "year",
                "liter",
                "engine",
                "gear",
                "driveType",
                "sellerType",
                "carSource",
                "makerType",
                "fuel_type",
                "ignore_cities",
                "seatNumber",
                "highlightConfig",
                "country"));
        Set<String> set = map.keySet();
        if (set.contains("brand") && set.contains("price")) return false;
        allKeys.retainAll(set);
        return allKeys.size() == 0;
    }

    /**
     * A reload requested while any page is loading waits for that load to end. Ignored cities are
     * cleaned and tags rebuilt before the task copies filterMap. Paging restarts at pageNumber 0,
     * which becomes 1 once the first page arrives.
     */
    private synchronized void reloadCarList() {
        if (loading) {
            reloadPending = true;
            return;
        }
        reloadPending = false;
        // Removes the selected city from the ignored cities before the chips and the request copy
        // are built.
        cleanIgnoredCities();

        loading = true;
        nearbyMode = false;
        rebuildTags();
        scrollOffset = 0;
        pageNumber = 0;
        noMoreData = false;
        sortLayout.setVisibility(View.VISIBLE);
        // CarListTask copies filterMap in its constructor, so edits made after this line do not
        // change this request.
        ThreadPoolUtils.execute(new CarListTask(filterMap));
        // The ranking header is requested only for filters that isCustomFilter accepts; otherwise
        // any shown header is removed.
        if (isCustomFilter(filterMap)) {
            loadRankList(filterMap);
        } else {
            carAdapter.removeExtraView(rankHeaderView);
        }
        String price = filterMap.get("price");
        // Price analytics: a range such as 5-10 is tracked with 万 appended, a single value such as
        // 20 with 万以上.
        if (CommonUtils.isNotEmpty(price) && !price.equals("0")) {
            if (price.contains("-")) {
                AnalyticsTracker.getInstance().trackPriceRangeFilter(price + "万");
            } else {
                AnalyticsTracker.getInstance().trackPriceRangeFilter(price + "万以上");
            }
        }
    }

    /**
     * Builds the ranking request. With a brand set, the title is brandName, falling back to
     * carName and then series_name; price is blanked and sign is brand+city+prov, so brand 3, city
     * 5 and prov 2 give "352". With only a price, the title is the range plus 万 or 万以上, brand is
     * blanked and sign is city+price+prov. A non-empty sign is encrypted with Crypt.
     */
    private void loadRankList(Map<String, String> filters) {
        String price = filters.get("price");
        String brand = filters.get("brand");
        String city = filters.get("city");
        String prov = filters.get("prov");
        String title = "";
        String sign = "";
        if (CommonUtils.isNotEmpty(brand) && !"0".equals(brand)) {
            String brandName = filters.get("brandName");
            if (CommonUtils.isEmpty(brandName)) {
                brandName = filters.get("carName");
            }
            title = CommonUtils.isEmpty(brandName) ? filters.get("series_name") : brandName;
            price = "";
            sign = brand + city + prov;
        } else if (CommonUtils.isNotEmpty(price)) {
            title = price;
            title += price.contains("-") ? "万" : "万以上";
            brand = "";
            sign = city + price + prov;
        }
        title += "在售数量排行";

        HashMap<String, String> params = new HashMap<>();
        params.put("brand", brand);
        params.put("price", price);
        params.put("city", city);
        params.put("prov", prov);
        params.put("sign", sign.isEmpty() ? sign : Crypt.getEncryptText(getContext(), sign));
        params.put("type", "car_source");

        String finalTitle = title;
        CarRankLoader.loadTopCarRank(params, carRankCounts -> {
            // A null result or fewer than 5 entries hides the header. Otherwise the title and rows
            // are filled and the header is added.
            if (carRankCounts == null || carRankCounts.size() < 5) {
                carAdapter.removeExtraView(rankHeaderView);
            } else {
                rankTitleView.setText(finalTitle);
                ((RPAdapter<CarRankCount>) rankRecyclerView.getAdapter()).setData(carRankCounts);
                carAdapter.addExtraView(rankHeaderView);
            }
            return null;
        });
    }

    /**
     * Requests an appended page and is skipped while any load runs. The footer's no-more state is
     * cleared first, so it can show loading again.
     */
    private void loadPage(int page) {
        if (loading) {
            return;
        }
        loading = true;
        carAdapter.setNoMoreData(false);
        ThreadPoolUtils.execute(new CarListTask(page, filterMap));
    }


    /**
     * Fetches one page of cars on a worker thread. params is the request copy, which gains page,
     * sort, ignore_cities ids and max_page_id. requested keeps the filters as given for
     * lastFilterMap. The single-map constructor is a fresh page 1 and answers with message 13; the
     * page constructor appends and answers with message 22.
     */
    class CarListTask implements Runnable {
        private int page;
        private Map<String, String> params = new HashMap<>();
        private Map<String, String> requested = new HashMap<>();
        private boolean append;

        CarListTask(int pageNo, Map<String, String> filterMap) {
            this.page = pageNo;
            this.append = true;
            params.putAll(filterMap);
            requested.putAll(filterMap);
        }

        CarListTask(Map<String, String> filterMap) {
            this.page = 1;
            this.append = false;
            params.putAll(filterMap);
            requested.putAll(filterMap);
        }

        @Override
        public void run() {
            // A fresh load clears maxPageId and asks handler to show the refresh spinner.
            if (!append) {
                maxPageId = "";
                handler.obtainMessage(23).sendToTarget();
            }
            params.put("page", Integer.toString(page));
            Map<String, String> sortMap = dataLoader.loadMap("carSortKey");
            // An empty saved sort, or one containing reduceRate, is replaced by the placeholder
            // {"": ""} and saved. The placeholder is stripped before use, so such requests go out
            // without sort parameters.
            if (sortMap.size() == 0 || CommonUtils.isNotEmpty(sortMap.get("reduceRate"))) {
                sortMap.clear();
                sortMap.put("", "");
                dataLoader.saveMap("carSortKey", sortMap);
            }
            if (sortMap.containsKey("")) {
                sortMap.remove("");
            }
            params.putAll(sortMap);

            // ignore_cities changes from a JSON city list to comma-separated ids, or "" when no
            // city is ignored.
            String excludeCity = params.remove("ignore_cities");
            excludeCity = joinCityIds(excludeCity);
            params.put("ignore_cities", excludeCity);

            params.put("max_page_id", maxPageId);

            RestResult result = dataLoader.getCarList(params);
            if (result.isSuccess()) {
                // These copies are made on the worker thread. lastFilterMap copies the filters
                // taken when the task was built, not the live filterMap. reloadOrRefresh compares
                // against both to decide between redrawing and refetching.
                lastSortMap.clear();
                lastSortMap.putAll(sortMap);
                lastFilterMap.clear();
                lastFilterMap.putAll(requested);
                if (append) {
                    handler.obtainMessage(22, result.getData()).sendToTarget();
                } else {
                    maxPageId = params.get("max_page_id");
                    handler.obtainMessage(13, result.getData()).sendToTarget();
                }
            } else {
                // Failures of fresh and appended pages both arrive as message 14, which clears
                // loading and noMoreData.
                handler.obtainMessage(14, result.getMessage()).sendToTarget();
            }

        }
    }


    private void onCarsLoaded(List<CarInfo> carList) {

    }

    /**
     * Sent as max_page_id with every page request and cleared at the start of each fresh load.
     */
    private String maxPageId = "";

    /**
     * Filter key for each chip, index-aligned with tagLabels. Multi-value filters such as color
     * repeat their key once per chip.
     */
    ArrayList<String> tagKeys = new ArrayList<>();
    /**
     * Maps each ignored-city chip label to its CityInfo, so onTagRemoved can find the city from
     * the tapped text. rebuildTags refills it.
     */
    private ArrayMap<String, CityInfo> ignoredCityMap = new ArrayMap<>(10);

    /**
     * Price popup callback: the fragment passes itself as the popup's FilterCallback in
     * restoreFilters.
     */
    @Override
    public void onPriceSelected(String price) {
        filterMap.put("price", price);
        reloadCarList();
    }

    /**
     * Makes onSharedPreferenceChanged skip exactly one HomeLeftTopCityName change, the one this
     * fragment causes itself.
     */
    private boolean suppressCityEvent = false;


    /**
     * Moves the list to the named city: the label gets the same abbreviation rule as
     * updateCityText, and city and prov are set from the name's ids before the reload. The
     * cityName key and its chip are not changed here.
     */
    public void onCityChanged(String cityName) {
        this.currentCityName = cityName;
        if (cityTextView != null) {
            if (cityName.equals("神农架林区")) {
                cityTextView.setText("神...林区");
            } else {
                cityTextView.setText(cityName);
            }
        }

        TwoInfo temp = Data.getCityAndProvId(cityName);
        filterMap.put("city", temp.getAttach());
        filterMap.put("prov", temp.getMain());

        reloadCarList();
    }

    /**
     * Returns a new mutable list, empty for a null or empty string and otherwise parsed from the
     * JSON CityInfo array, so callers can remove entries.
     */
    private ArrayList<CityInfo> parseIgnoredCities(String ignoreCityStr) {
        ArrayList<CityInfo> cityInfos = new ArrayList<>();
        if (CommonUtils.isEmpty(ignoreCityStr)) return cityInfos;
        cityInfos.addAll(JsonUtils.fromJsonList(ignoreCityStr, new TypeToken<ArrayList<CityInfo>>() {
        }));
        return cityInfos;
    }

    /**
     * Joins the ids of the stored ignored cities with commas and no trailing comma: ids 12 and 34
     * give "12,34". Empty input gives "".
     */
    private String joinCityIds(String ignoreCityStr) {
        if (CommonUtils.isEmpty(ignoreCityStr)) return "";
        ArrayList<CityInfo> cityInfos = parseIgnoredCities(ignoreCityStr);
        Iterator<CityInfo> iterator = cityInfos.iterator();
        StringBuilder sb = new StringBuilder();
        if (iterator.hasNext()) {
            sb.append(iterator.next().getId());
        }
        while (iterator.hasNext()) {
            sb.append(",");
            sb.append(iterator.next().getId());
        }
        return sb.toString();
    }

    @Override
    public void onConditionsApplied(Map<String, Serializable> map) {

    }

    @Override
    public void onReset() {

    }

    @Override
    public void onCancelled() {
    }

    @Override
    public void onOpened() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Canceled or failed results change nothing.
        if (resultCode != Activity.RESULT_OK) return;
        switch (requestCode) {
            case Constant.REQUEST_SEARCH_CAR: {
                // A search keeps only city and prov and lays the returned search map over them.
                clearFilters(false);
                Map<String, String> searchMap = (Map<String, String>) intent.getSerializableExtra("NewCarSearchMap");
                filterMap.putAll(searchMap);
                reloadCarList();
                break;
            }
            case REQUEST_FILTER: {
                // The filter screen returns its own city and prov among its extras, so every
                // filter is cleared first.
                clearFilters(true);

                String city = intent.getStringExtra("city");
                // Turns the returned prov and city ids back into a city name.
                String cityName = Data.getCityName(CommonUtils.toInt(intent.getStringExtra("prov")), CommonUtils.toInt(city));
                // The flag is set only when the city differs and is saved, which matches the case
                // where saveCity fires a change callback.
                suppressCityEvent = !fromSearchMap && !cityName.equals(currentCityName);
                currentCityName = cityName;
                if (fromSearchMap) {
                    filterMap.put("cityName", currentCityName);
                } else {
                    // Non-search instances save the city under the shared home key, which fires
                    // the change callback that suppressCityEvent is set to ignore.
                    dataLoader.saveCity("HomeLeftTopCityName", currentCityName);
                }
                updateCityText(currentCityName);
                // Every non-empty string extra becomes a filter, so extra keys must match request
                // parameter names. getStringExtra returns null for extras that are not strings, so
                // those are skipped.
                for (String key : intent.getExtras().keySet()) {
                    String value = intent.getStringExtra(key);
                    if (CommonUtils.isEmpty(value)) continue;
                    filterMap.put(key, value);
                }
                String price = intent.getStringExtra("price");
                // Syncs the price popup with the returned price, which may be null.
                priceFilter.setSelectedPrice(price);
                reloadCarList();
                break;
            }
            case Constant.REQUEST_MODEL: {
                String carName = "";
                String seriesName = "";
                String noLimit = intent.getStringExtra("noLimit");
                // modelId starts at 0 and only a model choice sets it.
                int brandId, seriesId, modelId = 0;
                // A no-limit choice carries its label in noLimit. Ids of -1 mean nothing was
                // chosen at that level and become 0, and no model is set.
                if (noLimit != null) {
                    brandId = intent.getIntExtra("brandId", 0);
                    if (brandId == -1) brandId = 0;
                    seriesId = intent.getIntExtra("seriesId", 0);
                    if (seriesId == -1) seriesId = 0;
                    carName = noLimit;
                } else {
                    // A model choice puts the model's name into both carName and modelName and its
                    // id into model.
                    ModelInfo info = (ModelInfo) intent.getSerializableExtra("modelInfo");
                    brandId = intent.getIntExtra("brandId", 0);
                    seriesId = intent.getIntExtra("seriesId", 0);
                    seriesName = info.getName();
                    modelId = info.getId();
                    carName = info.getName();
                }
                // A brand or series choice drops any search keyword.
                filterMap.remove("search_title");
                filterMap.put("carName", carName);
                filterMap.put("brand", brandId + "");
                filterMap.put("series", seriesId + "");
                filterMap.put("model", modelId + "");
                filterMap.put("brandName", intent.getStringExtra("brandName"));
                filterMap.put("series_name", intent.getStringExtra("series_name"));
                filterMap.put("modelName", seriesName);
                reloadCarList();
                AnalyticsTracker.getInstance().trackBrandSeriesFilter(intent.getStringExtra("brandName"), intent.getStringExtra("series_name"));
                break;
            }
            case Constant.REQUEST_CITY: {
                String cityName = intent.getStringExtra("cityName");
                // A result without a city name changes nothing.
                if (cityName == null) break;
                updateCityText(cityName);
                currentCityName = cityName;
                filterMap.remove("city");
                filterMap.remove("prov");
                TwoInfo temp = Data.getCityAndProvId(cityName);
                filterMap.put("city", temp.getAttach());
                filterMap.put("prov", temp.getMain());
                reloadCarList();
                break;
            }

        }
    }

    /**
     * Rebuilds all chips from filterMap in a fixed order, adding each label together with its key
     * so the two lists stay aligned. Values that are empty, "0" or contain 不限 produce no chip.
     * Ranges containing "-" get a unit suffix, and single values get an at-least suffix. A search
     * keyword also hides the subscribe button. The method ends by resizing the header area and
     * refreshing the chip list.
     */
    private void rebuildTags() {
        subscribeLayout.setVisibility(View.VISIBLE);
        tagLabels.clear();
        tagKeys.clear();


        String temp1 = filterMap.get("cityName");
        if (CommonUtils.isNotEmpty(temp1) && !temp1.equals("全国")) {
            tagLabels.add(temp1);
            tagKeys.add("cityName");
        }
        String brandName = filterMap.get("brandName");
        if (CommonUtils.isNotEmpty(brandName) && !brandName.contains("不限")) {
            tagLabels.add(brandName);
            tagKeys.add("brandName");
        }

        String level = filterMap.get("level");
        level = CommonUtils.levelNameFromId(level);

        if (CommonUtils.isNotEmpty(level)) {
            tagLabels.add(level);
            tagKeys.add("level");
        }

        String carName = filterMap.get("series_name");
        if (CommonUtils.isNotEmpty(carName) && !carName.contains("不限")) {
            tagLabels.add(carName);
            tagKeys.add("series_name");
        }
        String modelName = filterMap.get("modelName");
        if (CommonUtils.isNotEmpty(modelName) && !modelName.contains("不限")) {
            tagLabels.add(modelName);
            tagKeys.add("modelName");
        }

        String search = filterMap.get("search_title");
        if (CommonUtils.isNotEmpty(search)) {
            subscribeLayout.setVisibility(View.GONE);
            // Keywords longer than 10 characters are cut: a 12-character keyword shows its first
            // 10 characters followed by "...".
            if (search.length() > 10) {
                search = search.substring(0, 10) + "...";
            }
            tagLabels.add(search);
            tagKeys.add("search_title");
        }

        String price = filterMap.get("price");
        if (CommonUtils.isNotEmpty(price) && !price.equals("0")) {
            if (price.contains("-")) {
                tagLabels.add(price + "万");
            } else {
                tagLabels.add(price + "万以上");
            }
            tagKeys.add("price");
        }

        // Each ignored city gives one chip, made of 屏蔽 plus its city name, or its province name
        // when the city name is empty. ignoredCityMap maps that text back to the city.
        String ignoreCities = filterMap.get("ignore_cities");
        ignoredCityMap.clear();
        if (CommonUtils.isNotEmpty(ignoreCities)) {
            ArrayList<CityInfo> cityInfos = parseIgnoredCities(ignoreCities);
            for (CityInfo cityInfo : cityInfos) {
                String temp = cityInfo.getCityName();
                if (CommonUtils.isEmpty(temp)) temp = cityInfo.getProvinceName();
                temp = "屏蔽" + temp;
                tagLabels.add(temp);
                ignoredCityMap.put(temp, cityInfo);
                tagKeys.add("ignore_cities");
            }
        }

        String mile = filterMap.get("mile");
        if (CommonUtils.isNotEmpty(mile) && !mile.equals("0")) {
            if (mile.contains("-")) {
                tagLabels.add(mile + "万公里");
            } else {
                tagLabels.add(mile + getString(R.string.filter_mile_only_min_mile));
            }
            tagKeys.add("mile");
        }

        String year = filterMap.get("year");
        if (CommonUtils.isNotEmpty(year) && !year.equals("0")) {
            if (year.contains("-")) {
                tagLabels.add(year + "年");
            } else {
                tagLabels.add(year + getString(R.string.filter_year_only_min_year));
            }
            tagKeys.add("year");
        }

        String liter = filterMap.get("liter");
        if (CommonUtils.isNotEmpty(liter) && !liter.equals("0")) {
            if (liter.contains("-")) {
                tagLabels.add(liter + "L");
            } else {
                tagLabels.add(liter + "L及以上");
            }
            tagKeys.add("liter");
        }
        String engine = filterMap.get("engine");
        // The key is added first and taken back for values other than "0" and "1", so a value
        // without a label leaves both lists unchanged.
        if (CommonUtils.isNotEmpty(engine)) {
            tagKeys.add("engine");
            if (engine.equals("0")) {
                tagLabels.add("自然吸气");
            } else if (engine.equals("1")) {
                tagLabels.add("涡轮增压");
            } else {
                tagKeys.remove("engine");
            }
        }

        String bodyType = filterMap.get("body_type");
        if (CommonUtils.isNotEmpty(bodyType)) {
            // body_type holds comma-separated labels, and each non-empty part becomes its own
            // chip.
            String[] tempbody = bodyType.split(",");

            for (String temp : tempbody) {
                if (CommonUtils.isNotEmpty(temp)) {
                    tagLabels.add(temp);
                    tagKeys.add("body_type");
                }
            }
        }
        String gear = filterMap.get("gear");
        if (CommonUtils.isNotEmpty(gear)) {
            tagKeys.add("gear");
            if (gear.equals("2")) {
                tagLabels.add("自动");
            } else if (gear.equals("1")) {
                tagLabels.add("手动");
            } else {
                tagKeys.remove("gear");
            }
        }
        String driveType = filterMap.get("driveType");
        if (CommonUtils.isNotEmpty(driveType) && !driveType.equals("0")) {
            tagLabels.add(CommonUtils.idToLabel("driveType", driveType));
            tagKeys.add("driveType");
        }
        String ds = filterMap.get("ds");
        if (CommonUtils.isNotEmpty(ds)) {
            tagKeys.add("ds");
            String temp = CommonUtils.idToLabel("ds", ds);
            if (temp == null) tagKeys.remove("ds");
            else tagLabels.add(temp);
        }
        String sellerType = filterMap.get("sellerType");
        sellerType = CommonUtils.sellerTypeLabel(sellerType);
        if (CommonUtils.isNotEmpty(sellerType)) {
            tagLabels.add(sellerType);
            tagKeys.add("sellerType");
        }

        String color = filterMap.get("color");
        if (CommonUtils.isNotEmpty(color)) {
            String[] colorLabels = color.split(",");
            for (String s : colorLabels) {
                tagLabels.add(s);
                tagKeys.add("color");
            }
        }
        String country = filterMap.get("country");
        if (CommonUtils.isNotEmpty(country)) {
            String[] countryLabels = country.split(",");
            for (String s : countryLabels) {
                tagLabels.add(s);
                tagKeys.add("country");
            }
        }

        String carSource = filterMap.get("carSource");
        // carSource holds ids, and each id with a maker name becomes a chip showing that name.
        if (CommonUtils.isNotEmpty(carSource)) {
            String[] sourceLabels = carSource.split(",");
            for (String s : sourceLabels) {
                if (CommonUtils.isNotEmpty(CommonUtils.makerNamesFromIds(s))) {
                    tagLabels.add(CommonUtils.makerNamesFromIds(s));
                    tagKeys.add("carSource");
                }
            }
        }

        String makerType = filterMap.get("makerType");
        makerType = CommonUtils.gearTypeLabel(makerType);
        if (CommonUtils.isNotEmpty(makerType)) {
            tagLabels.add(makerType);
            tagKeys.add("makerType");
        }

        String fuelType = filterMap.get("fuel_type");
        // fuel_type holds comma-separated ids, and each one with a name becomes a chip.
        if (CommonUtils.isNotEmpty(fuelType)) {
            String[] fuelLabels = fuelType.split(",");
            for (String fml : fuelLabels) {
                if (CommonUtils.isNotEmpty(CommonUtils.oilIdToName(fml))) {
                    tagLabels.add(CommonUtils.oilIdToName(fml));
                    tagKeys.add("fuel_type");
                }
            }
        }

        String seatNumber = filterMap.get("seatNumber");
        seatNumber = CommonUtils.findBrandMainByAttach(seatNumber);
        if (CommonUtils.isNotEmpty(seatNumber)) {
            tagLabels.add(seatNumber);
            tagKeys.add("seatNumber");
        }

        String highlightConfig = filterMap.get("highlightConfig");
        if (CommonUtils.isNotEmpty(highlightConfig)) {
            String[] hcs = highlightConfig.split(",");
            for (String hc : hcs) {
                String temp = CommonUtils.highlightNamesFromIds(hc);
                if (CommonUtils.isNotEmpty(temp)) {
                    tagLabels.add(temp);
                    tagKeys.add("highlightConfig");
                }
            }
        }

        updateTagLayout();

        tabAdapter.notifyDataSetChanged();
    }

    /**
     * With chips, the adapter header height is 86 and the bad network view and the refresh spinner
     * sit 131 dp down. Without chips, the values are 41 and 86 dp.
     */
    private void updateTagLayout() {
        int tagHeight = 86;
        int carRequestHeight;
        if (tagLabels.size() > 0) {
            tagLayout.setVisibility(View.VISIBLE);
            carRequestHeight = 86;
            tagHeight = 131;
        } else {
            tagLayout.setVisibility(View.GONE);
            carRequestHeight = 41;
        }
        carAdapter.setHeaderHeight(carRequestHeight);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.topMargin = UiHelper.dpToPx(getActivity(), tagHeight);
        badNetworkLayout.setLayoutParams(layoutParams);
        refreshLayout.setProgressViewEndTarget(true, layoutParams.topMargin);
    }

    /**
     * With persist false, city and prov survive the clear. With true, nothing is kept.
     */
    private void clearFilters(boolean persist) {
        String city = filterMap.get("city");
        String prov = filterMap.get("prov");
        filterMap.clear();
        if (!persist) {
            filterMap.put("city", city);
            filterMap.put("prov", prov);
        }
    }

    /**
     * Runs its upgrade once: while the stored mapVersion is below 1, the saved NewCarSearchMap
     * loses mile, year, color and fuel_type, and version 1 is recorded. restoreFilters runs after
     * it every time.
     */
    private void migrateFilterMap() {
        int mapVersion = PrefsUtils.getIntWithDefault(getContext(), "mapVersion", 0);
        if (mapVersion < 1) {
            Map<String, String> carMap = dataLoader.loadMap("NewCarSearchMap");
            carMap.remove("mile");
            carMap.remove("year");
            carMap.remove("color");
            carMap.remove("fuel_type");
            dataLoader.saveMap("NewCarSearchMap", carMap);

            PrefsUtils.putInt(getContext(), "mapVersion", 1);
        }
        restoreFilters();
    }

    /**
     * Called after each first page. Search-map instances keep their filters out of the shared
     * storage.
     */
    private void saveFilterState() {
        if (fromSearchMap) return;
        dataLoader.saveMap("NewCarSearchMap", filterMap);
        dataLoader.saveCity("CarFragmentCity", currentCityName);
    }


    /**
     * Refills filterMap from exactly one stored source. After a return from home, where
     * fromHomeFra is reset to false, it uses NewCarSearchMap and the home city. Failing that, a
     * pending home_select_car map is used and emptied, and its city saved as home city. Failing
     * that, a CarSearchMap is used, moved into NewCarSearchMap and emptied. Otherwise
     * NewCarSearchMap is used. The ds value, city, prov, price popup and sort label are then
     * brought in line.
     */
    private void restoreFilters() {
        filterMap.clear();

        String back2fra = dataLoader.load(getBaseActivity(), "fromHomeFra", "false");
        Map<String, String> carFilter = dataLoader.loadMap("home_select_car");
        if (back2fra.equals("true")) {
            dataLoader.save(getBaseActivity(), "fromHomeFra", "false");
            if (CommonUtils.isNotEmpty(dataLoader.load(getContext(), "HomeLeftTopCityName", dataLoader.getInitCity()))) {
                currentCityName = dataLoader.load(getContext(), "HomeLeftTopCityName", dataLoader.getInitCity());
            }
            filterMap.putAll(dataLoader.loadMap("NewCarSearchMap"));
        } else if (!carFilter.isEmpty()) {
            String city = carFilter.get("cityName");
            if (CommonUtils.isEmpty(city)) {
                city = dataLoader.load(getActivity(), "HomeLeftTopCityName", "全国");
            } else {
                dataLoader.save(getActivity(), "HomeLeftTopCityName", city);
            }
            currentCityName = city;
            filterMap.putAll(carFilter);
            dataLoader.saveMap("home_select_car", new HashMap<>());
        } else {
            currentCityName = dataLoader.load(getActivity(), "HomeLeftTopCityName", "全国");
            Map<String, String> tempMap = dataLoader.loadMap("CarSearchMap");
            if (!tempMap.isEmpty()) {
                filterMap.putAll(tempMap);

                // A stored fuel_type of "3" is widened to "3,4" during the move.
                if ("3".equals(tempMap.get("fuel_type"))) {
                    filterMap.put("fuel_type", "3,4");
                }

                tempMap.clear();
                dataLoader.saveMap("CarSearchMap", tempMap);
                dataLoader.saveMap("NewCarSearchMap", filterMap);
            } else {
                filterMap.putAll(dataLoader.loadMap("NewCarSearchMap"));
            }
        }
        if (filterMap.containsKey("ds")) {
            String ds = CommonUtils.convertDsValue(filterMap.get("ds"));
            if (ds != null) {
                filterMap.put("ds", ds);
            }
        }

        updateCityText(currentCityName);

        // city and prov always come from currentCityName, overriding any ids in the stored map.
        TwoInfo temp = Data.getCityAndProvId(currentCityName);
        filterMap.put("city", temp.getAttach());
        filterMap.put("prov", temp.getMain());
        String price = filterMap.get("price");
        // The price popup is created only on the first restore; later restores just update its
        // selection.
        if (priceFilter == null)
            priceFilter = new PriceFilterPopup(getBaseActivity(), price, this);

        if (price == null || price.equals(""))
            priceFilter.setSelectedPrice("");
        else
            priceFilter.setSelectedPrice(price);

        Map<String, String> sortMap = dataLoader.loadMap("carSortKey");
        UiHelper.showSortLabel(sortMap, sortText, sortIcon);

    }

    /**
     * Removes from ignore_cities every city whose id equals the selected city id, so one city
     * cannot be both chosen and excluded: city 12 with ignored ids 12 and 34 leaves 34. The loop
     * reads the original list and removes from a copy. The key is removed when nothing remains.
     */
    private void cleanIgnoredCities() {
        String city = filterMap.get("city");

        String ignoredCities = filterMap.get("ignore_cities");
        ArrayList<CityInfo> cityInfos = parseIgnoredCities(ignoredCities);
        ArrayList<CityInfo> copy = new ArrayList<>(cityInfos);
        for (CityInfo cityInfo : cityInfos) {
            if (String.valueOf(cityInfo.getId()).equals(city)) copy.remove(cityInfo);
        }
        if (copy.isEmpty()) {
            filterMap.remove("ignore_cities");
        } else {
            filterMap.put("ignore_cities", JsonUtils.listToJson(copy));
        }
    }

    /**
     * Fetches the city list on a plain new thread and posts the result to handler as message 81.
     */
    private void fetchBuyCityList() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                RestResult restResult = dataLoader.getBuyEnabledCityList();
                handler.obtainMessage(81, restResult).sendToTarget();
            }
        }).start();
    }

    /**
     * Fetches nearby page nearPage and is skipped while any load runs. The filters are copied on
     * the main thread before the thread starts; the saved sort is added on the worker. Success
     * posts message 32, failure message 14.
     */
    private void loadNearbyPage() {
        if (loading) return;
        loading = true;
        carAdapter.setNoMoreData(false);
        final Map<String, String> params = new HashMap<>();
        params.putAll(filterMap);

        new Thread(new Runnable() {
            @Override
            public void run() {
                params.put("page", Integer.toString(nearPage));
                params.putAll(dataLoader.loadMap("carSortKey"));

                RestResult result = dataLoader.getNearCarList(params);
                if (result.isSuccess()) {
                    handler.obtainMessage(32, result.getData()).sendToTarget();
                } else {
                    handler.obtainMessage(14, result.getMessage()).sendToTarget();
                }
            }
        }).start();
    }
}
