/*
 * Shows a ranked list of car series by residual value (保值率) for one car level and one province,
 * and opens a filtered used-car list when a row is tapped. onCreate reads the level name and
 * province from the intent; loadCarLevels then fetches the level table on a background thread and
 * posts it to the handler as message 98. The handler fills twoInfos and mainNames, installs the
 * title dropdown and calls loadRanking. loadRanking maps the title text to a level id and the
 * province text to an id, requests the ranking, and handleResult replaces beans and refreshes
 * RankAdapter; a new province, a new level or reload repeats the request.
 */
package com.privetor.activity;

import com.privetor.util.CommonUtils;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.privetor.activity.R;
import com.privetor.component.NetHintView;
import com.privetor.component.TitleDropdownListener;
import com.privetor.data.Constant;
import com.privetor.data.Data;
import com.privetor.data.DataLoader;
import com.privetor.data.PriceMaintenanceBean;
import com.privetor.data.RestResult;
import com.privetor.data.SubscribeInfo;
import com.privetor.data.TwoInfo;
import com.ralrevel.toc.util.LifecycleScopes;
import com.privetor.api.ApiClient;
import com.umeng.analytics.MobclickAgent;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.HashMap;

/**
 * 保值率排行
 */
public class PriceMaintenanceRankActivity extends BaseActivity {

    /**
     * Its text doubles as the selected level name: loadRanking reads it back to look up the
     * car_level id, so it must equal a TwoInfo main value.
     */
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.listview)
    ListView listview;
    @BindView(R.id.content)
    LinearLayout content;
    @BindView(R.id.reload)
    TextView reload;
    @BindView(R.id.net_hint)
    NetHintView netHintView;
    /**
     * Holds the province name shown to the user; loadRanking converts this displayed text into
     * prov_id through Data.getProvinceIdByProvinceName, so label and request stay in step.
     */
    @BindView(R.id.gps_city)
    TextView prov;
    @BindView(R.id.ll_location)
    LinearLayout llLocation;
    @BindView(R.id.back)
    ImageView back;

    /**
     * 保值率排行的数据集合
     */
    private ArrayList<PriceMaintenanceBean> beans = new ArrayList<>();

    /**
     * Reads beans directly, so every change to beans must be followed by notifyDataSetChanged on
     * the main thread.
     */
    private RankAdapter adapter = new RankAdapter();

    /**
     * Level names in the same order as twoInfos, handed to TitleDropdownListener as the dropdown
     * choices.
     */
    private ArrayList<String> mainNames = new ArrayList<>();

    /**
     * Level table from loadCarLevels; each entry pairs a display name (main) with the id sent as
     * car_level (attach). It stays empty until the first successful load, and ReLoad uses that to
     * decide what to retry.
     */
    private ArrayList<TwoInfo> twoInfos = new ArrayList<>();

    /**
     * This Handler is created during activity construction, so handleMessage runs on the main
     * thread and may touch views. Code 98 is sent from loadCarLevels. The TitleDropdownListener
     * codes are never sent in this class; the handler is passed to that listener in setupTitle.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case TitleDropdownListener.MSG_SELECTED:
                    // The chosen name becomes the title text before loadRanking runs, because
                    // loadRanking reads the level from the title.
                    String obj = msg.obj.toString();
                    title.setText(obj);
                    loadRanking();
                    title.setCompoundDrawablesWithIntrinsicBounds(null, null, getApplication().getResources().getDrawable(R.drawable.nav_arrow_down), null);
                    break;
                case TitleDropdownListener.MSG_DISMISSED:
                    title.setCompoundDrawablesWithIntrinsicBounds(null, null, getApplication().getResources().getDrawable(R.drawable.nav_arrow_down), null);
                    break;
                case 98:
                    // success is false when the loader returned an empty list, which shows the
                    // bad-network view here instead of an empty dropdown.
                    RestResult result = (RestResult) msg.obj;
                    if (result != null && result.isSuccess()) {
                        twoInfos = (ArrayList<TwoInfo>) result.getData();

                        // mainNames is appended to without being cleared. loadCarLevels is only
                        // called again while no levels have loaded, so this runs once per activity instance.
                        for (int i = 0; i < twoInfos.size(); i++) {
                            mainNames.add(twoInfos.get(i).getMain());
                        }
                        // setupTitle must follow the filling of mainNames because the dropdown
                        // listener receives that list; loadRanking needs twoInfos for
                        // findAttachByMain.
                        setupTitle();
                        loadRanking();

                    } else {
                        netHintView.showBadNetView();
                        content.setVisibility(View.GONE);
                    }
                    break;
            }

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_price_maintenance_rank);
        // Binding must come before initListView and the title and prov writes below, all of which
        // use bound fields.
        ButterKnife.bind(this);

        initListView();

        // car_type is the initial level name; if it matches no TwoInfo main, findAttachByMain
        // later yields an empty car_level.
        String type = getIntent().getStringExtra("car_type");
        String prov_name = getIntent().getStringExtra("province_name");

        title.setText(type);
        // When CommonUtils.isEmpty reports the extra as empty, the label falls back to 江苏 so the
        // first request still carries a province.
        if (CommonUtils.isEmpty(prov_name))
            prov.setText("江苏");
        else
            prov.setText(prov_name);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Ranking is not requested here; it starts only after the level table arrives in the
        // handler.
        loadCarLevels();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Only delegates: the new intent's car_type and province_name extras are not read, so the
        // screen keeps its current level and province.
        super.onNewIntent(intent);
    }

    /**
     * 获得车系分类头部
     */
    private void setupTitle() {
        // A new listener is created on each call and holds mainNames by reference, so later
        // additions to that list show up in the menu.
        title.setOnClickListener(new TitleDropdownListener(this, handler, mainNames, title));
        title.setCompoundDrawablesWithIntrinsicBounds(null, null, getApplication().getResources().getDrawable(R.drawable.nav_arrow_down), null);
        // Padding is in pixels and separates the title text from the arrow.
        title.setCompoundDrawablePadding(15);
    }

    /**
     * 单击事件，选择地区
     */
    @OnClick(R.id.ll_location)
    public void selectProvince() {
        Intent i = new Intent(this, GetProvActivity.class);
        i.putExtra("getAll", false);
        // REQUEST_PROV must match the case in onActivityResult.
        startActivityForResult(i, Constant.REQUEST_PROV);
    }

    /**
     * 单击事件，重新加载
     */
    @OnClick(R.id.reload)
    public void ReLoad() {
        // Empty twoInfos means the level load itself never succeeded, so that load is retried;
        // otherwise only the ranking request needs repeating.
        if (twoInfos.isEmpty()) {
            loadCarLevels();
        } else {
            loadRanking();
        }
    }


    private void initListView() {
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // position indexes beans directly, since the adapter shows beans in order and this
                // list view adds no header rows.
                PriceMaintenanceBean bean = beans.get(position);
                SubscribeInfo subscribeInfo = new SubscribeInfo();
                // The empty-string prefix turns the values into strings, e.g. a numeric brand id
                // 12 becomes "12".
                subscribeInfo.setBrandId("" + bean.getBrand_id());
                subscribeInfo.setBrandName("" + bean.getBrand_name());
                subscribeInfo.setSeriesId("" + bean.getSeries_id());
                subscribeInfo.setSeriesName(bean.getSeries_name());
                openFilterList(subscribeInfo);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker returns a code other than RESULT_OK and leaves the province and the
        // list unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case Constant.REQUEST_PROV:
                    String prov_name = data
                            .getStringExtra("prov");
                    // A result without a prov extra is ignored; otherwise the label changes first
                    // so that loadRanking sends the new province id.
                    if (prov_name != null) {

                        prov.setText(prov_name);
                        loadRanking();
                    }
                    break;
            }
        }
    }

    /**
     * 把一个车系的保值率放到集合
     *
     * @param list 该车系的保值率集合
     * @return 集合里的保值率数据
     */
    private ArrayList<String> getResidualRates(ArrayList<PriceMaintenanceBean.PriceBean> list) {
        // For zero to five rates the result always has five entries padded with "--", e.g. two
        // rates "0.8" and "0.7" give [0.8, 0.7, --, --, --]. Six or more rates match no branch,
        // and the list comes back empty.
        ArrayList<String> residual_rates = new ArrayList<>();
        if (list.size() == 0) {
            residual_rates.add("--");
            residual_rates.add("--");
            residual_rates.add("--");
            residual_rates.add("--");
            residual_rates.add("--");
        } else if (list.size() == 1) {
            residual_rates.add(list.get(0).getResidual_rate());
            residual_rates.add("--");
            residual_rates.add("--");
            residual_rates.add("--");
            residual_rates.add("--");
        } else if (list.size() == 2) {
            residual_rates.add(list.get(0).getResidual_rate());
            residual_rates.add(list.get(1).getResidual_rate());
            residual_rates.add("--");
            residual_rates.add("--");
            residual_rates.add("--");
        } else if (list.size() == 3) {
            residual_rates.add(list.get(0).getResidual_rate());
            residual_rates.add(list.get(1).getResidual_rate());
            residual_rates.add(list.get(2).getResidual_rate());
            residual_rates.add("--");
            residual_rates.add("--");
        } else if (list.size() == 4) {
            residual_rates.add(list.get(0).getResidual_rate());
            residual_rates.add(list.get(1).getResidual_rate());
            residual_rates.add(list.get(2).getResidual_rate());
            residual_rates.add(list.get(3).getResidual_rate());
            residual_rates.add("--");
        } else if (list.size() == 5) {
            residual_rates.add(list.get(0).getResidual_rate());
            residual_rates.add(list.get(1).getResidual_rate());
            residual_rates.add(list.get(2).getResidual_rate());
            residual_rates.add(list.get(3).getResidual_rate());
            residual_rates.add(list.get(4).getResidual_rate());
        }
        return residual_rates;
    }

    /**
     * 单个Item类
     */
    public final class RankViewHolder {
        /**
         * 排名文字
         */
        TextView rankText;
        /**
         * 车系名称
         */
        TextView seriesText;
        /**
         * 一号位置保值率
         */
        TextView price1;
        /**
         * 二号位置保值率
         */
        TextView price2;
        /**
         * 三号位置保值率
         */
        TextView price3;
        /**
         * 四号位置保值率
         */
        TextView price4;
        /**
         * 五号位置保值率
         */
        TextView price5;
        /**
         * 图片排名
         */
        ImageView rankImage;

    }

    /**
     * Listview 中间适配器
     */
    private class RankAdapter extends BaseAdapter {

        @Override
        public Object getItem(int position) {
            return beans.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public int getCount() {
            return beans.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RankViewHolder holder = null;
            // Rows are recycled: a new row is inflated and its views cached in a RankViewHolder
            // stored as the tag, while a recycled row reuses that holder, so the code below must
            // set every view it shows.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(
                        R.layout.price_maintenance_rank_listview_item, null);
                holder = new RankViewHolder();
                holder.rankText = (TextView) convertView
                        .findViewById(R.id.ranking_tv);
                holder.rankImage = (ImageView) convertView.findViewById(R.id.ranking_img);
                holder.seriesText = (TextView) convertView
                        .findViewById(R.id.car_series);
                // The five rate cells are looked up inside price_maintance_ll, so only the text1
                // to text5 views under that container are bound.
                holder.price1 = (TextView) convertView.findViewById(R.id.price_maintance_ll).findViewById(R.id.text1);
                holder.price2 = (TextView) convertView.findViewById(R.id.price_maintance_ll).findViewById(R.id.text2);
                holder.price3 = (TextView) convertView.findViewById(R.id.price_maintance_ll).findViewById(R.id.text3);
                holder.price4 = (TextView) convertView.findViewById(R.id.price_maintance_ll).findViewById(R.id.text4);
                holder.price5 = (TextView) convertView.findViewById(R.id.price_maintance_ll).findViewById(R.id.text5);
                convertView.setTag(holder);
            } else {
                holder = (RankViewHolder) convertView.getTag();
            }
            PriceMaintenanceBean bean = beans.get(position);
            // The top three rows show a medal image instead of a number, and later rows show
            // position + 1, e.g. position 3 shows "4". Both branches set the visibility of both
            // views because a row may be recycled from the other kind.
            if (position == 0 || position == 1 || position == 2) {
                holder.rankText.setVisibility(View.GONE);
                if (position == 0) {
                    holder.rankImage.setImageDrawable(getResources().getDrawable(R.drawable.list_top_one));
                } else if (position == 1) {
                    holder.rankImage.setImageDrawable(getResources().getDrawable(R.drawable.list_top_two));
                } else {
                    holder.rankImage.setImageDrawable(getResources().getDrawable(R.drawable.list_top_three));
                }
                holder.rankImage.setVisibility(View.VISIBLE);
            } else {
                holder.rankText.setVisibility(View.VISIBLE);
                holder.rankImage.setVisibility(View.GONE);
                holder.rankText.setText("" + (position + 1));
            }
            holder.seriesText.setText(bean.getSeries_name());

            ArrayList<PriceMaintenanceBean.PriceBean> list = bean.getData();

            ArrayList<String> residual_rates = getResidualRates(list);
            // The list is empty only when a series has more than five rates; the five texts are
            // not set in that case.
            if (!residual_rates.isEmpty()) {
                holder.price1.setText(residual_rates.get(0));
                holder.price2.setText(residual_rates.get(1));
                holder.price3.setText(residual_rates.get(2));
                holder.price4.setText(residual_rates.get(3));
                holder.price5.setText(residual_rates.get(4));
            }
            return convertView;
        }

    }

    /**
     * 请求保值率
     */
    private void loadRanking() {
        // The hint view stays in its loading state until handleResult hides it or onError switches
        // it to the bad-network view.
        netHintView.showLoading();
        HashMap<String, String> params = new HashMap<>();
        // rank_length is sent as ten; the adapter shows however many rows the response holds.
        params.put("rank_length", "10");
        // car_level is empty when the title text matches no loaded level, including before any
        // levels have loaded.
        params.put("car_level", findAttachByMain(title.getText().toString()));
        params.put("prov_id", Data.getProvinceIdByProvinceName(prov.getText().toString()));
        // Network work runs on the io scheduler and the callbacks on the main thread, so onNext
        // and onError may touch views; the subscription is passed to LifecycleScopes together with
        // this activity.
        LifecycleScopes.bindToActivity(ApiClient.requestArray(true,
                ApiClient.API_HOST,
                "Used_car_rank/series_residual_rank", params)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.Subscriber() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        netHintView.showBadNetView();
                        content.setVisibility(View.GONE);
                    }

                    @Override
                    public void onNext(Object object) {
                        // Each emitted item from requestArray is cast to JsonArray and parsed by
                        // handleResult.
                        handleResult((com.google.gson.JsonArray) object);
                    }

                }), this);

    }

    /**
     * Runs on the main thread because of observeOn, so it may update views and beans together.
     */
    private void handleResult(com.google.gson.JsonArray json) {

        netHintView.setVisibility(View.GONE);
        content.setVisibility(View.VISIBLE);

        com.google.gson.Gson gson = new com.google.gson.Gson();
        // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
        // PriceMaintenanceBean objects rather than maps.
        Type type = new com.google.gson.reflect.TypeToken<ArrayList<PriceMaintenanceBean>>() {
        }.getType();
        ArrayList<PriceMaintenanceBean> list = gson.fromJson(json.toString(), type);

        // The list is replaced rather than appended, so each province or level change shows only
        // the latest ranking.
        beans.clear();
        beans.addAll(list);
        adapter.notifyDataSetChanged();

    }

    /**
     * 获得car_leve的服务器现表
     */
    private void loadCarLevels() {
        netHintView.showLoading();
        // dataLoader.loadCarLevel runs on a plain thread, and the result goes back through handler
        // because views may be touched only on the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<TwoInfo> levels = dataLoader.loadCarLevel();
                RestResult result = new RestResult();
                // An empty level list counts as failure, so the handler shows the bad-network view
                // and ReLoad will retry this load.
                result.setSuccess(!levels.isEmpty());
                result.setData(levels);
                Message msg = new Message();
                msg.obj = result;
                // 98 must match the case in handleMessage.
                msg.what = 98;
                handler.sendMessage(msg);
            }
        }).start();
    }


    /**
     * 根据主分类得到二级分类id
     */
    private String findAttachByMain(String main) {
        // Returns an empty string when nothing matches; the comparison ignores case and the first
        // matching entry wins.
        String attach = "";
        for (int i = 0; i < twoInfos.size(); i++) {
            if (twoInfos.get(i).getMain().equalsIgnoreCase(main)) {
                attach = twoInfos.get(i).getAttach();
                break;
            }
        }
        return attach;
    }

    /**
     * @param info 跳转到二手车列表页
     */
    private void openFilterList(SubscribeInfo info) {
        // The city and province ids come from the stored car city, not from the province chosen on
        // this screen.
        TwoInfo towInfo = Data.getCityAndProvId(dataLoader.getCarCity());
        info.setCityId(towInfo.getAttach() + "");
        info.setProvId(towInfo.getMain() + "");
        Intent filterList = new Intent(PriceMaintenanceRankActivity.this,
                FilterCarListActivity.class);
        filterList
                .putExtra("subscribeInfo", info);
        //把flag传过去
        filterList.putExtra("flag", "carRank");
        // The same carRank flag is also saved under To_FilterCarList_Activity through DataLoader,
        // alongside the intent extra.
        DataLoader.getInstance(PriceMaintenanceRankActivity.this)
                .save(PriceMaintenanceRankActivity.this, "To_FilterCarList_Activity", "carRank");
        startActivity(filterList);

    }

    @Override
    protected void onPause() {
        super.onPause();
        // onPageEnd and onPageStart use the same string, so the analytics page start in onResume
        // and the page end here are paired.
        MobclickAgent.onPageEnd(getResources().getString(R.string.price_maintenance_rank));
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getResources().getString(R.string.price_maintenance_rank));
        MobclickAgent.onResume(this);
    }
}
