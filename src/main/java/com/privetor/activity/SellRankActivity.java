/*
 * Shows a province's top-selling used-car brands and series in two swipeable tabs, and opens a
 * filtered car list when a row is tapped. The province label is what the query uses: onCreate
 * fills it from the launching intent, the province picker can replace it, and every load reads it
 * back when building the two requests. loadRankData sends both ranking requests together and
 * parses the results into the list fields. On the main thread it then hands those fields to the
 * two adapters, and the tap handlers read the same fields.
 */
package com.privetor.activity;

import com.privetor.util.CommonUtils;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import com.google.android.material.tabs.TabLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.privetor.adapter.RankAdapter;
import com.privetor.adapter.TabPagerAdapter;
import com.privetor.component.NetHintView;
import com.privetor.component.UselessViewPager;
import com.privetor.data.CarRankInfo;
import com.privetor.data.Constant;
import com.privetor.data.Data;
import com.privetor.data.DataLoader;
import com.privetor.data.SubscribeInfo;
import com.privetor.api.ApiClient;
import com.ralrevel.toc.util.LifecycleScopes;
import com.google.gson.reflect.TypeToken;
import com.google.gson.Gson;
import com.google.gson.JsonArray;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import rx.functions.Func2;
import rx.Observable;
import rx.schedulers.Schedulers;
import rx.Subscriber;

/**
 * 热销排行榜：按省份展示热门品牌和热门车系
 */



public class SellRankActivity extends BaseActivity {

    /**
     * Its displayed text is what both requests send, after Data.getProvinceIdByProvinceName turns
     * the name into a province ID.
     */
    @BindView(R.id.gps_city)
    TextView prov;
    /**
     * Created in setupViews rather than bound from the layout; they become the two pages of the
     * view pager, brand first.
     */
    private ListView seriesListView;
    private ListView brandListView;
    private RankAdapter seriesAdapter;
    private RankAdapter brandAdapter;
    @BindView(R.id.back)
    ImageView back;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.tab_layout)
    TabLayout tabLayout;
    @BindView(R.id.viewpager)
    UselessViewPager viewpager;
    @BindView(R.id.ll_location)
    LinearLayout llLocation;
    @BindView(R.id.reload)
    TextView reload;
    @BindView(R.id.netHintView)
    NetHintView netHintView;
    @BindView(R.id.content)
    RelativeLayout content;
    /**
     * Each successful load replaces these lists with new ones rather than changing them in place.
     * The click listeners read the fields at tap time, so once onNext has run, a tapped position
     * indexes the list the adapter was last given.
     */
    private ArrayList<CarRankInfo.SeriesHotSaleRankBean> seriesList = new ArrayList<>();
    private ArrayList<CarRankInfo.BrandHotSaleRankBean> brandList=new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sell_rank);
        ButterKnife.bind(this);
        initTitle();
        setupViews();

        // An absent or empty province_name extra falls back to the default province label, so the
        // first load always has a name to send.
        String prov_name = getIntent().getStringExtra("province_name");
        if (CommonUtils.isEmpty(prov_name)) {
            prov.setText("江苏");
        } else {
            prov.setText(prov_name);
        }
        // Both the content area and the hint view start hidden; loadRankData then asks the hint
        // view to show loading until the requests finish.
        content.setVisibility(View.GONE);
        netHintView.setVisibility(View.GONE);
        loadRankData();

    }

    private void setupViews() {
        ArrayList<View> viewList = new ArrayList();
        brandListView=new ListView(this);
        brandListView.setVerticalScrollBarEnabled(false);
        seriesListView = new ListView(this);
        seriesListView.setVerticalScrollBarEnabled(false);

        // The second argument is 0 for the brand adapter and 1 for the series adapter; onNext
        // passes the same values when it refreshes them.
        brandAdapter = new RankAdapter(this);
        brandAdapter.setData(brandList,0);
        seriesAdapter = new RankAdapter(this);
        seriesAdapter.setData(seriesList,1);
        brandListView.setAdapter(brandAdapter);
        seriesListView.setAdapter(seriesAdapter);
        brandListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Brand rows carry only the brand ID and name, while series rows below also add
                // the series ID and name. The + "" concatenation turns each value into a string,
                // so a null name becomes the text "null".
                CarRankInfo.BrandHotSaleRankBean item = brandList.get(position);
                SubscribeInfo info = new SubscribeInfo();
                info.setBrandId(item.getBrand_id()+"");
                info.setBrandName(item.getBrand_name() + "");
                openCarList(info);

            }
        });

        seriesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CarRankInfo.SeriesHotSaleRankBean item = seriesList.get(position);
                SubscribeInfo info = new SubscribeInfo();
                info.setBrandId(item.getBrand_id() + "");
                info.setBrandName(item.getBrand_name() + "");
                info.setSeriesId(item.getSeries_id() + "");
                info.setSeriesName(item.getSeries_name());
                openCarList(info);
            }
        });
        // Order matters: index 0 is the brand page and index 1 the series page, matching the two
        // tab titles and the select() call below.
        viewList.add(brandListView);
        viewList.add(seriesListView);

        TabPagerAdapter adapter = new TabPagerAdapter(viewList);
        adapter.setTitles(Arrays.asList(getResources().getString(R.string.hot_brand), getResources().getString(R.string.hot_series)));
        viewpager.setAdapter(adapter);
        tabLayout.setBackgroundColor(Color.WHITE);
        tabLayout.setupWithViewPager(viewpager);

        String data_type = getIntent().getStringExtra("intent_data_type");
        // The hot_sell_car_show_series extra, compared case-insensitively, opens on the series
        // tab; any other value, or none, keeps the brand tab.
        if (data_type!=null&&data_type.equalsIgnoreCase("hot_sell_car_show_series")){
            tabLayout.getTabAt(1).select();
        }

    }

    /**
     * Completes the tapped item with city and province IDs derived from the stored car city, not
     * from the province shown here. It then launches the car list with flag carRank and records
     * the same tag through DataLoader before starting it.
     */
    private void openCarList(SubscribeInfo item) {
        int cityID = Data.getCityID(dataLoader.getCarCity());
        item.setCityId(""+cityID);
        item.setProvId(""+Data.getCityProvinceID(cityID));

        Intent intent = new Intent(SellRankActivity.this, FilterCarListActivity.class);
        intent.putExtra("subscribeInfo", item);
        intent.putExtra("flag", "carRank");
        DataLoader.getInstance(this).save(this, "To_FilterCarList_Activity", "carRank");

        startActivity(intent);
    }

    private void initTitle() {
        title.setText("热销排行榜");
    }

    @OnClick(R.id.back)
    public void back() {
        finish();
    }

    /**
     * REQUEST_PROV must match the case in onActivityResult.
     */
    @OnClick(R.id.ll_location)
    public void selectProvince() {
        Intent intent = new Intent(this, GetProvActivity.class);
        intent.putExtra("getAll", false);
        startActivityForResult(intent, Constant.REQUEST_PROV);
    }

    @OnClick(R.id.reload)
    public void reload() {
        loadRankData();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result for REQUEST_PROV is handled. A null province leaves the label and data
        // unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case Constant.REQUEST_PROV:
                    String prov_name = data.getStringExtra("prov");
                    if (prov_name != null) {
                        prov.setText(prov_name);
                        loadRankData();
                    }
                    break;
            }
        }
    }

    /**
     * Asks the series ranking endpoint for a ranking length of 10 in the province whose name the
     * label shows at call time; the brand request below differs only in its endpoint.
     */
    private Observable<JsonArray> buildSeriesRankRequest() {
        HashMap<String, String> params = new HashMap<>();
        params.put("rank_length", "10");
        params.put("prov_id", Data.getProvinceIdByProvinceName(prov.getText().toString()));

        return ApiClient.requestArray(true,ApiClient.BASE_URL,"Used_car_rank/hot_series_sale_rank",params);
    }

    private Observable<JsonArray> buildBrandRankRequest() {
        HashMap<String, String> params = new HashMap<>();
        params.put("rank_length", "10");
        params.put("prov_id", Data.getProvinceIdByProvinceName(prov.getText().toString()));

        return ApiClient.requestArray(true,ApiClient.BASE_URL,"Used_car_rank/hot_brand_sale_rank",params);
    }

    private void loadRankData() {
        netHintView.showLoading();
        // Observable.zip waits for both requests and calls the combiner once, with brand results
        // first and series results second, despite the parameter names. If either request errors,
        // onError runs instead and neither list is replaced. The resulting subscription is passed
        // to LifecycleScopes.bindToActivity together with this activity.
        LifecycleScopes.bindToActivity(Observable.zip(buildBrandRankRequest(),buildSeriesRankRequest(), new Func2<JsonArray, JsonArray, Object>() {
            @Override
            public Object call(JsonArray jsonObject, JsonArray jsonObject2) {
                // Parsing runs in the combiner, before observeOn moves delivery to the main
                // thread, so onNext only has to give the new lists to the adapters.
                seriesList = new Gson().fromJson(jsonObject2, new TypeToken<List<CarRankInfo.SeriesHotSaleRankBean>>() {
                }.getType());
                brandList = new Gson().fromJson(jsonObject, new TypeToken<List<CarRankInfo.BrandHotSaleRankBean>>() {
                }.getType());
                // The returned value is never read; onNext uses the emission only as a signal that
                // both lists are ready.
                return "";
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Object>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Any failure hides the rankings and shows the bad-network view; the view
                        // bound to reload() starts loadRankData again.
                        netHintView.showBadNetView();
                        content.setVisibility(View.GONE);
                    }

                    @Override
                    public void onNext(Object o) {
                        netHintView.setVisibility(View.GONE);
                        content.setVisibility(View.VISIBLE);
                        // The adapters must be handed the new list objects, because the combiner
                        // replaced the fields rather than filling the old lists.
                        brandAdapter.setData(brandList,0);
                        brandAdapter.notifyDataSetChanged();
                        seriesAdapter.setData(seriesList,1);
                        seriesAdapter.notifyDataSetChanged();
                    }
                }), this);
    }
}
