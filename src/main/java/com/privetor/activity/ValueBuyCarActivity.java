/*
 * Lists cars from the worth-buying endpoint page by page, optionally limited to the city passed in
 * the launching intent, and opens a car's detail screen on tap. The page and hasMore fields drive
 * paging. Pull-to-refresh resets them and reloads page 1, scrolling to the bottom while idle asks
 * for the next page, and handleResponse either replaces or extends cars, which the adapter
 * displays. The swipe spinner doubles as a busy flag that stops a bottom scroll from starting a
 * load while one is running. A back-to-top button follows the scroll direction.
 */
package com.privetor.activity;

import com.ralrevel.toc.module.car_deatil.CarDetailActivity;
import android.content.Intent;
import android.os.Bundle;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.privetor.adapter.ValueBuyCarAdapter;
import com.privetor.component.NetHintView;
import com.privetor.data.Data;
import com.privetor.data.CarBaseInfo;
import com.privetor.api.ApiClient;
import com.google.gson.reflect.TypeToken;
import com.google.gson.Gson;
import com.google.gson.JsonArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.schedulers.Schedulers;
import rx.Subscriber;
import rx.Subscription;

/**
 * 什么车值得买
 */
public class ValueBuyCarActivity extends BaseActivity {


    @BindView(R.id.detection_list)
    ListView list;
    @BindView(R.id.refresh_layout)
    SwipeRefreshLayout refreshLayout;
    @BindView(R.id.netHintView)
    NetHintView mViewStub;
    private String cityName;
    @BindView(R.id.icon1)
    ImageButton icon1;
    private View backToTopView;

    /**
     * The adapter was given this same list, so it is cleared and filled in place and never
     * reassigned.
     */
    private List<CarBaseInfo> cars;
    /**
     * The 1-based number of the last requested page; it is rolled back by one when a later page
     * fails.
     */
    private int page = 1;
    private ValueBuyCarAdapter carAdapter;
    /**
     * Cleared when a page comes back empty; only a pull-to-refresh sets it again.
     */
    private boolean hasMore = true;
    /**
     * The first visible row from the previous onScroll call, used to tell scrolling toward the top
     * from scrolling down.
     */
    private int lastFirstVisibleItem = 0;
    /**
     * Only the most recent request is kept here, and onDestroy unsubscribes that one.
     */
    private Subscription subscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detection_new);
        ButterKnife.bind(this);
        setupTitleBar("什么车值得买", R.drawable.left_arrow, 0);
        // The activity itself handles the back icon, back-to-top and the hint view's reload clicks
        // in onClick.
        icon1.setOnClickListener(this);
        mViewStub.setBadReloadClick(this);
        backToTopView = findViewById(R.id.back_to_top);
        backToTopView.setOnClickListener(this);
        cars = new ArrayList<>();
        cityName = getIntent().getStringExtra("city");
        setupList();

        refreshLayout.setColorSchemeResources(R.color.orange);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resets paging so the reload replaces the list instead of appending; the spinner
                // is already showing, so loadCars does not start it again.
                hasMore = true;
                page = 1;

                loadCars();
            }
        });

        loadCars();
    }


    private void setupList() {

        carAdapter = new ValueBuyCarAdapter(this,cars);

        list.setAdapter(carAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes cars directly; no header rows are added to this list.
                CarBaseInfo selectCar = cars.get(position);

                Intent intent = new Intent(ValueBuyCarActivity.this, CarDetailActivity.class);
                intent.putExtra("id",selectCar.getId());
                startActivity(intent);

            }
        });
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Loads the next page only after scrolling stops with the last row visible. A
                // hasMore of false after an empty page, or a running load, blocks it. Example:
                // with 20 rows, last visible position 19 equals getCount() - 1, so page goes from
                // 1 to 2.
                if (scrollState == SCROLL_STATE_IDLE
                        && view.getLastVisiblePosition() == view.getCount() - 1) {
                    if (hasMore && !refreshLayout.isRefreshing()) {
                        page++;
                        loadCars();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Acts only when the first visible row changes. Example: going from row 8 to row 5
                // shows the button, going from row 5 to row 9 hides it, and reaching row 0 hides
                // it in either direction.
                if (firstVisibleItem != lastFirstVisibleItem) {

                    // 向上滚动且不在顶部时显示回到顶部按钮
                    if (firstVisibleItem==0||firstVisibleItem>lastFirstVisibleItem){
                        backToTopView.setVisibility(View.GONE);
                    }else {

                        backToTopView.setVisibility(View.VISIBLE);
                    }
                    lastFirstVisibleItem = firstVisibleItem;
                }
            }
        });



    }


    private void loadCars() {
        // A pull gesture has already started the spinner; otherwise it is started here, which also
        // marks a load as running for the scroll listener.
        if (!refreshLayout.isRefreshing()) {
            refreshLayout.measure(0, 0);
            refreshLayout.setRefreshing(true);
        }
        backToTopView.setVisibility(View.GONE);
        Map<String, String> params = new HashMap<>();
        params.put("page", "" + page);
        // A non-positive ID from Data.getCityID leaves the city parameter out of the request.
        int city = Data.getCityID(cityName);
        if (city > 0) {
            params.put("city", "" + city);
        }
        Observable<JsonArray> response =
                ApiClient.requestArray(true, ApiClient.BASE_URL,
                        "car/worth_car_list", params);



        subscription = response.subscribeOn(Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override
                    public void onNext(Object o) {
                        handleResponse(((JsonArray) o));
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Undoes the scroll listener's page++ so the next bottom scroll retries
                        // the same page; page 1 is never decremented. Example: if page 3 fails,
                        // page returns to 2, and the next scroll asks for 3 again.
                        if (page > 1) {
                            page--;
                        }

                        // With no rows shown, the full bad-network view appears; with rows already
                        // listed, they stay and only a toast reports the failure.
                        if (cars == null || cars.size() == 0) {
                            mViewStub.showBadNetView();
                        } else {
                            showToast("网络操作失败");

                        }
                        refreshLayout.setRefreshing(false);
                    }

                    public void handleResponse(JsonArray data) {

                        refreshLayout.setRefreshing(false);
                        mViewStub.setVisibility(View.GONE);
                        List<CarBaseInfo> child = new Gson().fromJson(data, new TypeToken<List<CarBaseInfo>>() {}.getType());
                        // A null parse result shows the bad-network view and leaves cars and the
                        // paging fields untouched.
                        if (child == null) {
                            mViewStub.showBadNetView();
                        } else {
                            // An empty page ends paging. On page 1 it also empties the list, so a
                            // refresh that finds nothing clears the old rows.
                            if (child.size() <= 0) {
                                hasMore = false;
                                if (page == 1) {
                                    cars.clear();
                                    carAdapter.notifyDataSetChanged();
                                }
                                showToast( "没有更多数据了");
                            } else {
                                // Page 1 replaces the current rows and later pages append, so a
                                // pull-to-refresh does not duplicate items.
                                if (page == 1) {

                                    cars.clear();
                                }
                                cars.addAll(child);
                                carAdapter.notifyDataSetChanged();
                            }
                        }

                    }
                });
    }

    @Override
    protected void onDestroy() {
        if (subscription != null) {
            subscription.unsubscribe();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.icon1:
                finish();
                break;
            case R.id.back_to_top:
                // Reset so the next onScroll compares against the top row.
                lastFirstVisibleItem=0;
                carAdapter.notifyDataSetChanged();
                list.setSelection(0);
                backToTopView.setVisibility(View.GONE);
                break;
            case R.id.reload:
                mViewStub.setVisibility(View.GONE);
                loadCars();
                break;
        }
    }
}
