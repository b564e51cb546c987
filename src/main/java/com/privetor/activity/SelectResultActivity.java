/*
 * Lists car series that match filter criteria passed in the "map" extra. Without that map the
 * activity finishes at once; otherwise loadResults posts a copy of it to the model filter endpoint
 * on the io scheduler and handles the JSON array on the main thread. That handler parses the rows,
 * sets a new adapter and adds a click listener that opens a series' price page with brand details
 * from the criteria and records analytics. The hint view's reload button and the back icon both
 * lead to onClick.
 */
package com.privetor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import rx.Subscriber;

import com.privetor.adapter.baseAdapter.AbstractListAdapter;
import com.privetor.adapter.baseAdapter.CommonViewHolder;
import com.privetor.api.ApiClient;
import com.privetor.component.NetHintView;
import com.privetor.data.SelectResultInfo;
import com.privetor.util.AnalyticsTracker;
import com.privetor.util.JsonUtils;
import com.ralrevel.toc.helper2.WebLinkHelper;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;

/**
 * 选车组件中的选车结果列表页面
 */
public class SelectResultActivity extends NoFragmentActivity {
    private ListView listView;
    HashMap<String, String> queryParams;
    NetHintView hintView;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An unchecked cast: the caller must put a HashMap of string pairs under "map".
        queryParams = (HashMap<String, String>) getIntent().getSerializableExtra("map");
        if (queryParams == null) {
            // Returning before setContentView means no views are looked up or requested when no
            // criteria were given.
            finish();
            return;
        }
        setContentView(R.layout.activity_list_error);
        setupTitleBar("选车结果", R.drawable.left_arrow, 0);
        listView = (ListView)   findViewById(R.id.list);
        hintView = (NetHintView) findViewById(R.id.hint);
        // The activity becomes the reload click listener, handled in the R.id.reload case of
        // onClick.
        hintView.setBadReloadClick(this);
        loadResults();
        findViewById(R.id.icon1).setOnClickListener(this);
    }


    private void loadResults() {
        hintView.showLoading();
        // The request gets its own copy of the criteria, and queryParams is read again later for
        // the brand extras.
        HashMap<String, String> params = new HashMap<>(queryParams);
        ApiClient.postJsonElement(true, ApiClient.TYPE_DEFAULT, "util/car_model/model_filter_series_list", params)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {
                    @Override public void onCompleted() {}

                    @Override public void onError(Throwable e) {
                        // Any error, parsing included, shows the bad-network view, whose reload
                        // button calls loadResults again.
                        hintView.showBadNetView();
                    }

                    @Override public void onNext(Object value) {
                        handleResponse((JsonArray) value);
                    }

                    public void handleResponse(JsonArray result) {
                        // The hint is hidden before parsing, so if parsing returns null the screen
                        // shows neither the hint nor a new list.
                        hintView.setVisibility(View.GONE);
                        final List<SelectResultInfo> results = JsonUtils.fromJsonList(result.toString(), new TypeToken<List<SelectResultInfo>>() {});
                        if (results==null) return;
                        // An empty result still gets an adapter below, which clears rows from an
                        // earlier load, and the toast explains the empty list.
                        if (results.size() == 0) showToast("无符合条件车型");
                        listView.setAdapter(new AbstractListAdapter<SelectResultInfo>(SelectResultActivity.this, results, R.layout.item_select_car_result) {
                            // Each row shows the series name, a price range such as
                            // "<direct_price>: 12.5-20.3万" for a lowest price of 12.5 and a
                            // highest of 20.3, and a count such as 8 followed by the
                            // type_car_enabled string.
                            @Override
                            public void convert(CommonViewHolder helper, SelectResultInfo item) {
                                ((TextView) helper.getRootView().findViewById(R.id.tv_series_name)).setText(item.getSeries_name());
                                ((TextView) helper.getRootView().findViewById(R.id.price)).setText(SelectResultActivity.this.getResources().getString(R.string.direct_price) + ": " + item.getLowest_price() + "-" + item.getHighest_price() + "万");
                                ((TextView) helper.getRootView().findViewById(R.id.item)).setText(String.valueOf(item.getCount()) + SelectResultActivity.this.getResources().getString(R.string.type_car_enabled) );
                            }
                        });
                        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // results is the final list this adapter was built from, and no
                                // header views are added, so position indexes it directly.
                                SelectResultInfo item = results.get(position);
                                Intent intent = new Intent();
                                String series = String.valueOf(item.getSeries_id());
                                String seriesName = item.getSeries_name();
                                intent.putExtra("series", series);
                                intent.putExtra("series_name", seriesName);
                                // The brand and brandName come from the original filter criteria,
                                // not from the tapped series.
                                intent.putExtra("brand", queryParams.get("brand"));
                                intent.putExtra("brandName", queryParams.get("brandName"));
                                intent.putExtra("last_class_name", "HomeFragment");
                                WebLinkHelper.openFloorPriceWebView(view.getContext(), intent);
                                AnalyticsTracker.getInstance().trackSeriesPage("", item.getSeries_name(), "新车底价-条件选车-选车结果");
                                AnalyticsTracker.reportKeyValueEvent("进入本地新车底价车系页", "来源", "新车报价选车结果页");

                            }
                        });
                    }
                });


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Sent here by the hint view's reload button, registered in onCreate.
            case R.id.reload:
                loadResults();
                break;
            case R.id.icon1:
                finish();
                break;
        }
    }
}
