/*
 * Shows a car-brand list with an alphabet slide bar and, in an end-side drawer, the series of the
 * chosen brand. Tapping a series opens a floor-price web page and reports analytics. Brands and
 * series are fetched on background threads, and the results come back to the Handler as message
 * codes, which bind adapters or show net hints and toasts. A preselected brand can arrive through
 * the "NewCarSearchMap" argument, an EventBus event or setSelectedBrand, and each path ends in
 * scrollToSelectedBrand, which highlights the brand and loads its series. onCreateView must run
 * first, because both loaders use the views it sets up.
 */
package com.privetor.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.privetor.activity.R;
import com.privetor.adapter.BrandAdapter;
import com.privetor.adapter.GroupedAdapter;
import com.privetor.component.LoadingDialog;
import com.privetor.component.NetHintView;
import com.privetor.component.SlideBar;
import com.privetor.data.BrandInfo;
import com.privetor.data.DataLoader;
import com.privetor.data.NewBrandInfo;
import com.privetor.data.SeriesInfo;
import com.privetor.event.EventHolder;
import com.privetor.util.AnalyticsTracker;
import com.privetor.util.CommonUtils;
import com.privetor.util.ToastUtils;
import com.privetor.util.UiHelper;
import com.ralrevel.toc.util.ViewUtilKt;
import com.ralrevel.toc.helper2.WebLinkHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class BrandSelectFragment extends Fragment implements View.OnClickListener {
    /**
     * Message codes for the handler: loadBrandList sends MSG_SHOW_NET_HINT or MSG_BRANDS_LOADED,
     * and loadSeriesList ends in one of the other three.
     */
    private static final int MSG_NETWORK_ERROR = 1;
    private static final int MSG_SHOW_NET_HINT = 2;
    private static final int MSG_BRANDS_LOADED = 4;
    private static final int MSG_SERIES_LOADED = 5;
    private static final int MSG_NO_SERIES = 7;
    private ListView brandListView;
    private ListView seriesListView;
    private LoadingDialog loadingDialog;
    private SlideBar slideBar;
    private DrawerLayout drawerLayout;
    /**
     * Written by the brand-loading thread before it sends its message, and null until a load has
     * finished; onEvent uses null to decide whether to load brands or only scroll.
     */
    private NewBrandInfo brandData = null;
    /**
     * Set only by loadSeriesList's posted callback, and only for the brand that is still selected.
     */
    private List<SeriesInfo> seriesList = null;
    private NetHintView netHintView;
    /**
     * The current brand; an id of zero or less means none is chosen. loadSeriesList compares this
     * object's identity to discard stale results.
     */
    private BrandInfo selectedBrand;
    /**
     * Bound to the looper of the thread that constructs the fragment. It returns early once
     * getActivity is null, so background results that arrive after detaching are ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            FragmentActivity context = getActivity();
            if (context == null) return;
            switch (msg.what) {
                case MSG_NETWORK_ERROR:
                    loadingDialog.dismiss();
                    ToastUtils.showShortToast(getActivity(), "网络开小差了，请检查网络！");
                    break;
                case MSG_SHOW_NET_HINT:
                    netHintView.showBadNetView();
                    break;
                case MSG_BRANDS_LOADED:
                    netHintView.setVisibility(View.GONE);
                    if (brandData == null) return;
                    List<String> lst = brandData.getInitial();
                    if (lst != null){
                        // If the initials list is null, the slide bar keeps whatever letters it
                        // had before.
                        slideBar.setLetters(lst.toArray(new String[lst.size()]));
                    }
                    slideBar.invalidate();
                    BrandAdapter adapter = new BrandAdapter(BrandSelectFragment.this, brandData.getData(), brandData.getHot_brand_list());
                    brandListView.setAdapter(adapter);
                    Map<String, String> maps = null;
                    // The argument map's "brand" value is an id string; for example, "12" sets
                    // selectedBrand's id to 12 before scrolling. It overrides an id already set by
                    // onEvent or setSelectedBrand. An empty value keeps the previous id, and a
                    // non-numeric one makes parseInt throw.
                    if (getArguments() != null) maps = (Map<String, String>) getArguments().getSerializable("NewCarSearchMap");
                    if (maps != null) {
                        String brand = maps.get("brand");
                        if (selectedBrand == null) selectedBrand = new BrandInfo();
                        if (CommonUtils.isNotEmpty(brand)) {
                            int idBrand = Integer.parseInt(brand);
                            selectedBrand.setId(idBrand);
                        }
                    }
                    scrollToSelectedBrand();
                    break;
                case MSG_SERIES_LOADED:
                    loadingDialog.dismiss();
                    if (seriesList == null) return;
                    // The drawer was locked closed in onCreateView, and it becomes usable only
                    // once a series list exists.
                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                    // Rows come from groupSeriesByGroup, keyed by group name in first-seen order;
                    // bindChildView fills each series row.
                    GroupedAdapter<SeriesInfo> gpAdapter = new GroupedAdapter<SeriesInfo>(context, groupSeriesByGroup(seriesList), R.layout.item_new_series) {
                        @Override
                        public void bindChildView(View convertView, SeriesInfo series) {
                            ImageView ivSeries = convertView.findViewById(R.id.iv_series);
                            if (CommonUtils.isNotEmpty(series.getImage())) {
                                ViewUtilKt.loadRoundedImage(ivSeries, series.getImage(), 6f);
                            } else {
                                ivSeries.setImageResource(R.drawable.button_6dp_f5f5f5);
                            }
                            ((TextView) convertView.findViewById(R.id.tv_item_series)).setText(series.getName());
                            TextView tvPrice = (TextView) convertView.findViewById(R.id.price);
                            // A stop_sale of "1" replaces the price with the discontinued text;
                            // otherwise the range is concatenated, for example lowest 10.5 and
                            // highest 15 give "指导价：10.5-15万".
                            if (CommonUtils.isNotEmpty(series.getStop_sale()) && series.getStop_sale().equals("1")) {
                                tvPrice.setText("该车系已停售");
                            } else {
                                tvPrice.setText("指导价：" + series.getLowestPrice() + "-" + series.getHighestPrice() + "万");
                            }
                        }
                    };
                    seriesListView.setAdapter(gpAdapter);
                    // 设置item单击事件监听
                    seriesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            GroupedAdapter<SeriesInfo> adapter = (GroupedAdapter<SeriesInfo>) seriesListView.getAdapter();
                            SeriesInfo item = (SeriesInfo) adapter.getItem(position);
                            Intent intent = new Intent();
                            intent.putExtra("series", String.valueOf(item.getId()));
                            intent.putExtra("series_name", item.getName());
                            // The brand id and name come from selectedBrand at click time, not
                            // from when the series list was bound.
                            intent.putExtra("brand", String.valueOf(selectedBrand.getId()));
                            intent.putExtra("brandName", selectedBrand.getName());
                            intent.putExtra("last_class_name", "HomeFragment");
                            WebLinkHelper.openFloorPriceWebView(getActivity(), intent);
                            // 报告事件
                            AnalyticsTracker.getInstance().trackSeriesPage(selectedBrand.getName(), item.getName(), "新车底价-品牌选车-选择车系");
                            AnalyticsTracker.reportKeyValueEvent("进入本地新车底价车系页", "来源", "新车报价选择新车-品牌选车");
                        }
                    });
                    drawerLayout.openDrawer(Gravity.END);
                    break;
                case MSG_NO_SERIES:
                    loadingDialog.dismiss();
                    ToastUtils.showShortToast(getActivity(), "暂无车系");
                    break;
            }
        }
    };

    /**
     * Groups consecutive runs of equal group name, not all matches. For example, A,A,B gives {A:[2
     * items], B:[1]}. For A,B,A, the last run overwrites the first A entry, which keeps its first
     * position, so the first two A items drop out.
     */
    private LinkedHashMap<String, List<SeriesInfo>> groupSeriesByGroup(List<SeriesInfo> list) {
        LinkedHashMap<String, List<SeriesInfo>> result = new LinkedHashMap<>();
        String lastSeriesGroupName = "";
        List<SeriesInfo> subList = new ArrayList<>();
        for (SeriesInfo info : list) {
            String group = info.getSeriesGroupName();
            if (!lastSeriesGroupName.equals(group)) {
                if (subList.size() > 0) {
                    //add to result
                    result.put(lastSeriesGroupName, subList);
                }
                // The first item starts the first run. Its group compares against "", so an item
                // whose group is "" simply joins the initial list.
                subList = new ArrayList<>();
                lastSeriesGroupName = group;
            }
            subList.add(info);
        }
        // The final run is only stored after the loop. With an empty input, this stores an empty
        // list under the key "".
        result.put(lastSeriesGroupName, subList);
        return result;
    }

    private void scrollToSelectedBrand() {
        // An id of zero or less means no brand is chosen, so there is nothing to scroll to. Without
        // a brand adapter there is no list to scroll either.
        if (selectedBrand == null || selectedBrand.getId() <= 0) return;
        // The brand adapter exists only after MSG_BRANDS_LOADED has bound it; before that, the
        // selection is applied later by that message.
        final BrandAdapter adapter = (BrandAdapter) brandListView.getAdapter();
        if (adapter == null) return;
        final int pos = adapter.getPositionForBrand(selectedBrand.getId());
        brandListView.setSelection(pos);
        // Posts to a Handler on the calling thread's looper. The highlight and the series load run
        // 100 ms after setSelection instead of immediately.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                adapter.setSelectedPosition(pos);
                adapter.notifyDataSetChanged();
                loadSeriesList();
            }
        }, 100);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated root is the DrawerLayout, so it is both the returned view and the container
        // searched for every child view.
        drawerLayout = (DrawerLayout) inflater.inflate(R.layout.fragment_brand_select, container, false);
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        initViews();
        return drawerLayout;
    }

    public void initViews() {
        // Registration is guarded so that a repeated initViews does not register twice;
        // unregistering happens in onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
        seriesListView = (ListView) drawerLayout.findViewById(R.id.series_list);
        // The series drawer is 80% of the screen width, rounded: a 1080 px screen gives
        // 1080*0.8+0.5 = 864.5, which becomes 864.
        seriesListView.setLayoutParams(new LinearLayout.LayoutParams((int) (UiHelper.getDisplayMetrics(getActivity()).widthPixels * 0.8 + 0.5), LinearLayout.LayoutParams.MATCH_PARENT));
        drawerLayout.findViewById(R.id.ll_back_series).setOnClickListener(this);
        FragmentActivity context = getActivity();
        loadingDialog = new LoadingDialog(context);
        netHintView = (NetHintView) drawerLayout.findViewById(R.id.netHintView);
        drawerLayout.findViewById(com.branerio.library.R.id.reload).setOnClickListener(this);
        // The slide bar and netHintView must exist before initBrandList, because it starts
        // loadBrandList, whose handler messages use both.
        initSlideBar();
        initBrandList();
    }

    private void initBrandList() {
        brandListView = (ListView) drawerLayout.findViewById(R.id.carBrandList);
        brandListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                BrandAdapter adapter = (BrandAdapter) brandListView.getAdapter();
                Object obj = adapter.getItem(position);
                // Rows holding a String or null are not brands and cannot be selected.
                if (obj == null || obj instanceof String) return;
                adapter.setSelectedPosition(position);
                adapter.notifyDataSetChanged();
                selectedBrand = (BrandInfo) obj;
                loadSeriesList();
            }
        });
        loadBrandList();
    }

    private void initSlideBar() {
        slideBar = (SlideBar) drawerLayout.findViewById(R.id.slideBar);
        // 设置字母导航触摸监听
        slideBar.setOnTouchLetterChangeListenner(new SlideBar.OnTouchLetterChangeListener() {
            @Override
            public void onTouchLetterChanged(MotionEvent event, String letter) {
                int action = event.getAction();
                // Only press and drag jump the list; lifting or cancelling leaves the position as
                // it is.
                if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
                    BrandAdapter adapter = (BrandAdapter) brandListView.getAdapter();
                    if (adapter == null) return;
                    int pos = adapter.getPositionForInitial(letter);
                    brandListView.setSelection(pos);// 选择到首字母出现的位置
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ll_back_series) {
            drawerLayout.closeDrawer(Gravity.END);
        } else if (id == com.branerio.library.R.id.reload) {
            // Retries the brand fetch after the net hint view has shown a failure.
            loadBrandList();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(EventHolder.EventType eventType) {
        if (eventType == null) return;
        switch (eventType) {
            case NEW_CAR_SELECTED_BRAND:
                HashMap<String, String> params = (HashMap<String, String>) eventType.getValue();
                String brand = params.get("brand");
                if (selectedBrand == null) selectedBrand = new BrandInfo();
                if (CommonUtils.isNotEmpty(brand)) {
                    int idBrand = Integer.parseInt(brand);
                    selectedBrand.setId(idBrand);
                }
                if (brandData == null) {
                    loadBrandList();
                } else {
                    scrollToSelectedBrand();
                }
                break;
        }
    }

    /**
     * Returns true only when it actually closed the series drawer, so a caller can tell whether
     * the action was consumed. It returns false while the fragment is hidden or has no view.
     */
    public boolean closeDrawerIfOpen() {
        if (!isVisible()) return false;
        if (drawerLayout==null)return false;
        if (drawerLayout.isDrawerOpen(Gravity.END)) {
            drawerLayout.closeDrawer(Gravity.END);
            return true;
        }
        return false;
    }

    private void loadBrandList() {
        netHintView.showLoading();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A null result or an empty data list both count as failure and show the
                // bad-network view.
                brandData = DataLoader.getInstance(getActivity()).getNewCarBrandList();
                if (brandData == null || brandData.getData() == null || brandData.getData().size() == 0) {
                    handler.obtainMessage(MSG_SHOW_NET_HINT).sendToTarget();
                } else {
                    handler.obtainMessage(MSG_BRANDS_LOADED).sendToTarget();
                }
            }
        }).start();
    }

    /**
     * If brands are not loaded yet, the scroll returns early; MSG_BRANDS_LOADED later scrolls to
     * this same brand object.
     */
    public void setSelectedBrand(BrandInfo brand) {
        this.selectedBrand = brand;
        scrollToSelectedBrand();
    }

    /**
     * Requires a non-null selectedBrand. It captures the brand object and its id at call time, so
     * the posted check can detect a newer selection. For example, after tapping brand A and then
     * B, A's result is dropped, and the loading dialog stays until B's result arrives.
     */
    private void loadSeriesList() {
        loadingDialog.setMessage("加载车系中");
        loadingDialog.show();
        GroupedAdapter<SeriesInfo> adapter = (GroupedAdapter<SeriesInfo>) seriesListView.getAdapter();
        final BrandInfo brand = selectedBrand;
        final int brandId = brand.getId();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs off the main thread; the result is handed back through handler.post so that
                // seriesList is only assigned on the handler's thread.
                final List<SeriesInfo> list = DataLoader.getInstance(getActivity()).getNewCarSeriesList(brandId);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Results for a brand that is no longer selected are dropped.
                        if (brand != selectedBrand || brandId != brand.getId()) return;
                        seriesList = list;
                        if (seriesList == null) {
                            // A null list is treated as a network failure and an empty list as "no
                            // series". Each outcome becomes a message code, so the handler's
                            // detached-activity check applies to it.
                            handler.obtainMessage(MSG_NETWORK_ERROR).sendToTarget();
                        } else if (seriesList.size() == 0) {
                            handler.obtainMessage(MSG_NO_SERIES).sendToTarget();
                        } else {
                            handler.obtainMessage(MSG_SERIES_LOADED).sendToTarget();
                        }
                    }
                });
            }
        }).start();
    }
}
