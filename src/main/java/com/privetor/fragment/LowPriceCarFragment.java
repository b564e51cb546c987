/*
 * Shows a list of car brands under a header fragment, with an alphabet slide bar and a right-hand
 * drawer that lists the chosen brand's car series in groups. Brands and series load on background
 * threads, which write the shared `brands` and `seriesInfos` fields and then post a message to a
 * main-thread `Handler`. That handler binds the adapters, shows toasts and opens the drawer.
 * Tapping a series, or a search result that carries a series id, opens a floor-price web page;
 * other search results go to `NewCarPriceActivity`. Pull-to-refresh and a network-recovery
 * EventBus event reload brands and the header, and back press and pause close the drawer.
 */
package com.privetor.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.privetor.activity.NewCarPriceActivity;
import com.privetor.activity.NewSearchActivity;
import com.privetor.activity.R;
import com.privetor.adapter.BrandListAdapter;
import com.privetor.adapter.GroupedAdapter;
import com.privetor.component.CorrectMeasureDrawerLayout;
import com.privetor.component.LooseGravityLimitDrawerLayout;
import com.privetor.component.SlideBar;
import com.privetor.data.BrandInfo;
import com.privetor.data.Constant;
import com.privetor.data.DataLoader;
import com.privetor.data.SeriesInfo;
import com.privetor.event.EventHolder;
import com.privetor.util.AnalyticsTracker;
import com.privetor.util.UiHelper;
import com.privetor.util.CommonUtils;
import com.ralrevel.toc.helper2.CacheHelper;
import com.ralrevel.toc.helper2.WebLinkHelper;
import com.ralrevel.toc.module.newCar.NewCarHeaderFragment;
import com.ralrevel.toc.tracking.Tracker;
import com.ralrevel.toc.util.ViewUtilKt;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LowPriceCarFragment extends BaseFragment {

    private ListView brandList;
    private SlideBar slideBar;
    private int brandId;
    private String brandName;
    private List<BrandInfo> brands = new ArrayList();
    private List<SeriesInfo> seriesInfos = new ArrayList();
    private CorrectMeasureDrawerLayout drawerLayout;
    private LinearLayout seriesListLayout;
    private ListView seriesListView;
    private SwipeRefreshLayout refreshLayout;
    private View headerView;

    private static final int MSG_NETWORK_ERROR = 1;
    private static final int MSG_BRANDS_LOADED = 4;
    private static final int MSG_SERIES_LOADED = 5;
    private static final int MSG_NO_SERIES = 7;
    private static final int MSG_BRANDS_FAILED = 9;
    private int seriesId;
    private String seriesName;


    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.new_car_list, container, false);
    }

    @Override
    public void initViews() {
        setupViews();
        // The isRegistered guard keeps a repeated initViews call from registering twice.
        // Registration is paired with the unregister in onDestroy.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
    }


    private void setupViews() {
        brandList = (ListView) rootView.findViewById(R.id.carBrandList);
        slideBar = (SlideBar) rootView.findViewById(R.id.slideBar);
        seriesListLayout = (LinearLayout) rootView.findViewById(R.id.ll_seriesList);
        View packUpSeries = rootView.findViewById(R.id.ll_packup_series);
        seriesListView = (ListView) rootView.findViewById(R.id.carSerieslist);
        // The series list takes 80% of the screen width, rounded by adding 0.5 before truncating;
        // a 1080 px wide screen gives 864.5, so 864 px.
        seriesListView.setLayoutParams(new LinearLayout.LayoutParams((int) (UiHelper.getDisplayMetrics(getContext()).widthPixels * 0.8 + 0.5), ViewGroup.LayoutParams.FILL_PARENT));
        drawerLayout = (CorrectMeasureDrawerLayout) rootView.findViewById(R.id.drawerLayout);
        slideBar.setVisibility(View.GONE);
        rootView.findViewById(R.id.titlebarSearchBtn).setOnClickListener(this);
        Context context = getContext();
        headerView = new FrameLayout(context);
        headerView.setId(R.id.fl_new_car_header);
        // An existing child fragment in the header container is reused, so a new
        // NewCarHeaderFragment is created and committed only when none is found.
        // commitNowAllowingStateLoss runs the transaction at once rather than queuing it.
        NewCarHeaderFragment headerFragment = findHeaderFragment();
        if (headerFragment == null) {
            headerFragment = new NewCarHeaderFragment();
            getChildFragmentManager().beginTransaction().replace(R.id.fl_new_car_header, headerFragment).commitNowAllowingStateLoss();
        }

        // These callbacks read the refreshLayout field when they are called, not here, so they
        // rely on the assignment a few lines below having already run.
        headerFragment.setLoadingListener(new NewCarHeaderFragment.LoadingListener() {
            @Override
            public void startLoading() {
                refreshLayout.setRefreshing(true);
            }

            @Override
            public void stopLoading() {
                refreshLayout.setRefreshing(false);
            }
        });
        // The header is added before setAdapter, so ListView wraps the brand adapter in a
        // HeaderViewListAdapter. That is why the listeners and the handler unwrap it with
        // getWrappedAdapter when the header count is non-zero.
        brandList.addHeaderView(headerView);

        BrandListAdapter brandListAdapter = new BrandListAdapter(LowPriceCarFragment.this, brands);
        brandList.setAdapter(brandListAdapter);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.refreshLayout);
        refreshLayout.setColorSchemeResources(R.color.orange);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // loadBrands returns at once when brands are already held, so in that case a
                // refresh only reloads the header.
                loadBrands();
                refreshHeader();
            }
        });

        packUpSeries.setOnClickListener(v -> onPackUpClick(v));
        // On touch down or move, the letter is mapped to its position in the brand adapter and
        // shifted past the header rows. For example, a letter at adapter position 5 with one
        // header selects list row 6.
        slideBar.setOnTouchLetterChangeListenner(new SlideBar.OnTouchLetterChangeListener() {
            @Override
            public void onTouchLetterChanged(MotionEvent me, String letter) {
                int action = me.getAction();
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:
                        int headerCount = brandList.getHeaderViewsCount();
                        BrandListAdapter adapter;
                        if (headerCount == 0)
                            adapter = (BrandListAdapter) brandList.getAdapter();
                        else
                            adapter = (BrandListAdapter) ((HeaderViewListAdapter) brandList.getAdapter()).getWrappedAdapter();

                        if (adapter == null)
                            return;
                        int position = adapter.getSectionPosition(letter);
                        brandList.setSelection(position + headerCount);
                        break;
                }
            }
        });

        // The series drawer stays locked closed so it cannot be swiped open. The series-loaded
        // message unlocks it before opening it, and onDrawerClosed locks it again.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        drawerLayout.setScrimColor(Color.TRANSPARENT); //去除外侧半透明背景
        drawerLayout.setDrawerListener(new LooseGravityLimitDrawerLayout.DrawerStateListener() {
            @Override
            public void onDrawerClosed(View drawerView) {
                if (drawerView.getId() == R.id.ll_seriesList) {
                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                }
                drawerLayout.setCloseMore(false);
            }

            @Override
            public void onDrawerStateChanged(int state) {

            }

            @Override
            public void onDrawerOpened(View drawerView) {

            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }
        });

        brandList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int headerCount = brandList.getHeaderViewsCount();
                BrandListAdapter adapter;
                if (headerCount == 0)
                    adapter = (BrandListAdapter) brandList.getAdapter();
                else
                    adapter = (BrandListAdapter) ((HeaderViewListAdapter) brandList.getAdapter()).getWrappedAdapter();

                // The list position includes header rows, so the header count is subtracted to
                // index the brand adapter. Entries that are null or Strings are not BrandInfo and
                // are ignored before the cast below.
                int pos = position - headerCount;
                Object item = adapter.getItem(pos);
                if (item == null || item instanceof String)
                    return;

                // The tapped row is marked selected and redrawn before the brand's series are
                // requested.
                adapter.setSelectedPosition(pos);
                adapter.notifyDataSetChanged();

                selectBrand(((BrandInfo) item).getId(), ((BrandInfo) item).getName());
            }
        });

        brandList.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The header's top goes negative as it scrolls up, and its absolute value is taken
                // as the scrolled distance. The slide bar stays hidden until that distance reaches
                // the header height minus 20 dp. For example, with a 300 px header and 60 px for
                // 20 dp, it appears once 240 px have scrolled away.
                int visibleHeight = Math.abs(headerView.getTop());

                if (visibleHeight < headerView.getHeight() - UiHelper.dpToPx(getContext(), 20)) {
                    // Each branch returns early when the bar is already in the wanted state, so
                    // the letters are rebuilt only on the change from hidden to visible.
                    if (slideBar.getVisibility() == View.GONE)
                        return;
                    slideBar.setVisibility(View.GONE);
                    return;
                }

                if (slideBar.getVisibility() == View.VISIBLE)
                    return;

                slideBar.setVisibility(View.VISIBLE);
                List<String> initials = DataLoader.getInstance(getContext()).getBrandInitials();
                if (initials != null) {
                    // "#" is removed from the initials before they are passed to the slide bar as
                    // an array.
                    initials.remove("#");
                    String[] letter = new String[initials.size()];
                    letter = initials.toArray(letter);
                    slideBar.setLetters(letter);
                }
                slideBar.invalidate();
            }
        });

        loadBrands();
    }

    private void onPackUpClick(View v) {
        // Bound to the pack-up view inside the series drawer, so that view closes the drawer.
        drawerLayout.closeDrawer(seriesListLayout);
    }


    private NewCarHeaderFragment findHeaderFragment() {
        // Returns null when the fragment is detached, so callers such as refreshHeader do nothing
        // then.
        if (getActivity() == null)
            return null;
        Fragment headerFragment = getChildFragmentManager().findFragmentById(R.id.fl_new_car_header);
        if (headerFragment instanceof NewCarHeaderFragment)
            return (NewCarHeaderFragment) headerFragment;

        return null;
    }

    public void refreshHeader() {
        NewCarHeaderFragment headerFragment = findHeaderFragment();
        // The header reloads its current tab only while it is visible.
        if (headerFragment != null && headerFragment.isVisible()) {
            headerFragment.reloadCurrentTab();
        }
    }

    public void selectBrand(int id, String brandFirstName) {
        // brandId is stored before the loader starts because SeriesLoader reads it on its own
        // thread.
        brandId = id;
        brandName = brandFirstName;
        loadSeries();
    }


    public void loadBrands() {
        // Brands load once; after a non-empty list is held, later calls from refresh or network
        // recovery do nothing.
        if (brands != null && brands.size() > 0)
            return;

        new Thread(new Runnable() {
            @Override
            public void run() {
                // The brands field is replaced on the worker thread and read by the handler on the
                // main thread once MSG_BRANDS_LOADED arrives. A null or empty cache result posts
                // MSG_BRANDS_FAILED, which the handler ignores.
                brands = CacheHelper.getBrandList();
                if (brands == null || brands.size() == 0) {
                    handler.obtainMessage(MSG_BRANDS_FAILED).sendToTarget();
                    return;
                }

                //去除0
                List<BrandInfo> list = new ArrayList<>(Arrays.asList(new BrandInfo[brands.size()]));
                Collections.copy(list, brands);
                brands = list;
                brands.remove(0);

                handler.obtainMessage(MSG_BRANDS_LOADED).sendToTarget();
            }
        }).start();

    }

    private void loadSeries() {
        new Thread(new SeriesLoader()).start();
    }

    /**
     * The null checks let this run before setupViews has set the drawer fields, for example from
     * onPause or back handling.
     */
    private boolean isDrawerOpened(View drawerView) {
        if (drawerView == null)
            return false;
        CorrectMeasureDrawerLayout drawerLayout = this.drawerLayout;
        if (drawerLayout == null)
            return false;
        return drawerLayout.isDrawerOpen(drawerView);
    }

    public void closeSeriesDrawer() {
        if (isDrawerOpened(seriesListLayout)) {
            drawerLayout.closeDrawer(seriesListLayout);
        }
    }

    /**
     * A Handler built without a Looper binds to the thread that creates the fragment, so messages
     * posted by the worker threads are handled there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            FragmentActivity context = getActivity();
            // Messages that arrive after the fragment has left its activity are dropped.
            if (context == null)
                return;
            switch (msg.what) {
                case MSG_NETWORK_ERROR:
                    showToast("网络开小差了，请检查网络！");
                    break;
                case MSG_BRANDS_LOADED:
                    BrandListAdapter adapter;

                    if (brandList.getHeaderViewsCount() == 0) {
                        adapter = (BrandListAdapter) brandList.getAdapter();
                    } else {
                        adapter = (BrandListAdapter) ((HeaderViewListAdapter) brandList.getAdapter()).getWrappedAdapter();
                    }
                    // The new brand list is handed to the wrapped adapter, and any open series
                    // drawer is closed because it may show a different brand's series.
                    adapter.setBrands(brands);
                    closeSeriesDrawer();
                    break;

                case MSG_SERIES_LOADED:
                    if (seriesInfos == null)
                        return;

                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);

                    // A fresh GroupedAdapter is built for each load from the series grouped by
                    // group name. Each row shows a rounded image, or a plain drawable when the
                    // image URL is empty.
                    GroupedAdapter seriesListAdapter = new GroupedAdapter<SeriesInfo>(context, groupSeries(seriesInfos), R.layout.item_new_series) {
                        @Override
                        public void bindChildView(View convertView, SeriesInfo cur) {
                            ImageView imageView = (ImageView) convertView.findViewById(R.id.iv_series);

                            if (CommonUtils.isNotEmpty(cur.getImage())) {
                                ViewUtilKt.loadRoundedImage(imageView, cur.getImage(), 6);
                            } else {
                                imageView.setImageResource(R.drawable.button_6dp_f5f5f5);
                            }

                            TextView series = (TextView) convertView.findViewById(R.id.series);
                            series.setText(cur.getName());

                            TextView price = (TextView) convertView.findViewById(R.id.price);
                            // Only a stop_sale value of "1" shows the discontinued text. Otherwise
                            // the price range is shown, so a lowest price of 10.98 and a highest
                            // of 15.98 give "指导价：10.98-15.98万".
                            if (CommonUtils.isNotEmpty(cur.getStop_sale()) && cur.getStop_sale().equals("1")) {
                                price.setText("该车系已停售");
                            } else {
                                price.setText("指导价：" + cur.getLowestPrice() + "-" + cur.getHighestPrice() + "万");
                            }

                        }
                    };
                    seriesListView.setAdapter(seriesListAdapter);

                    seriesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                            MobclickAgent.onEvent(getContext(), "click_choose_series");
                            GroupedAdapter seriesInfoListAdapter = (GroupedAdapter) seriesListView.getAdapter();
                            // The position is used unchanged because no header views are added to
                            // seriesListView. The chosen id and name are stored in fields that
                            // openSeriesPage reads.
                            SeriesInfo seriesInfo = (SeriesInfo) seriesInfoListAdapter.getItem(position);
                            seriesId = seriesInfo.getId();
                            seriesName = seriesInfo.getName();
                            openSeriesPage();
                            AnalyticsTracker.reportKeyValueEvent("进入本地新车底价车系页", "来源", "新车列表-品牌选择器");
                        }
                    });

                    // Gravity.END opens the drawer on the end side, where the series list sits.
                    drawerLayout.openDrawer(Gravity.END);//打开右侧
                    break;


                case MSG_NO_SERIES:
                    showToast("暂无车系");
                    break;
                case MSG_BRANDS_FAILED:
                    break;
            }
        }
    };

    class SeriesLoader implements Runnable {
        @Override
        public void run() {
            // A null result is reported as a network error, and an empty list as having no series.
            // Only a non-empty list reaches the handler to fill and open the drawer.
            seriesInfos = DataLoader.getInstance(getActivity()).getCarSeriesList(brandId);
            if (seriesInfos == null) {
                handler.obtainMessage(MSG_NETWORK_ERROR).sendToTarget();
                return;
            }

            if (seriesInfos.size() == 0) {
                handler.obtainMessage(MSG_NO_SERIES).sendToTarget();
                return;
            }

            handler.obtainMessage(MSG_SERIES_LOADED).sendToTarget();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the title bar search button is handled. It opens the search screen with a request
        // code that onActivityResult checks.
        Intent intent = new Intent();
        if (v.getId() == R.id.titlebarSearchBtn) {
            // 进入首页车系页搜索页
            new Tracker().putParam("来源", "新车首页搜索").onEvent("进入搜索页面");
            intent.setClass(getActivity(), NewSearchActivity.class);
            intent.putExtra("category", "newcarprice");
            intent.putExtra("last_class_name", "newCarPrice");
            startActivityForResult(intent, Constant.REQUEST_SEARCH_CAR);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results are ignored.
        if (resultCode != Activity.RESULT_OK)
            return;
        // REQUEST_SEARCH_CAR matches the search launch in onClick.
        if (requestCode == Constant.REQUEST_SEARCH_CAR) {//首页车系数搜索跳转
            HashMap<String, String> paramMap = (HashMap<String, String>) data.getSerializableExtra("NewCarSearchMap");
            String seriesStr = paramMap.get("series");
            // The series page opens only when the "series" value is non-empty and its parsed id is
            // positive. Any other result passes the whole search map to the new-car price screen
            // with select set to "brand".
            seriesId = CommonUtils.toIntOrMax(seriesStr);
            seriesName = paramMap.get("series_name");
            if (CommonUtils.isNotEmpty(seriesStr) && seriesId > 0) {
                openSeriesPage();
            } else {
                openNewCarPrice("brand", paramMap);
            }
        }
    }

    private void openSeriesPage() {
        Intent intent = new Intent();
        // The series id is passed as a string, together with the name and the caller tag, to the
        // floor-price web view.
        intent.putExtra("series", String.valueOf(seriesId));
        intent.putExtra("series_name", seriesName);
        intent.putExtra("last_class_name", "HomeFragment");
        WebLinkHelper.openFloorPriceWebView(getActivity(), intent);
    }

    private void openNewCarPrice(String select, HashMap<String, String> paramMap) {
        // The entry is logged with the analytics tracker before the new-car price screen starts
        // with the search parameters.
        AnalyticsTracker.getInstance().trackEnterNewCarBottomPrice("首页入口");
        Intent intent = new Intent(getActivity(), NewCarPriceActivity.class);
        intent.putExtra("select", select);
        intent.putExtra("title", "选择新车");
        intent.putExtra("NewCarSearchMap", paramMap);
        startActivity(intent);
    }


    @Override
    public boolean handleBackPressed() {
        // Returning true consumes the back press, which happens only when the fragment is visible
        // and the series drawer is open. In every other case it returns false so the back press
        // goes elsewhere.
        if (!isVisible())
            return false;

        if (drawerLayout == null)
            return false;

        if (isDrawerOpened(seriesListLayout)) {
            drawerLayout.closeDrawer(seriesListLayout);
            return true;
        }

        return false;
    }

    //用于接收网络恢复的消息
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserEvent(EventHolder.EventType eventType) {
        // Only the network-recovery event type triggers a reload; other event types are ignored.
        if (eventType == EventHolder.EventType.NEWWORK_RECOVER_4HOMEFRAGMENT) {
            loadBrands();
            refreshHeader();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
    }


    @Override
    public void onPause() {
        super.onPause();

        // Closing the drawer on pause means the series list is not still open when the fragment
        // comes back.
        closeSeriesDrawer();
    }

    /**
     * 按车系分组名对车系分组
     */
    private LinkedHashMap<String, List<SeriesInfo>> groupSeries(List<SeriesInfo> seriesInfos) {
        // Groups consecutive entries that share a group name, keeping order through the
        // LinkedHashMap. A run is stored when the name changes, and the last run after the loop,
        // so names A, A, B give A with two entries and B with one. An empty input maps "" to an
        // empty list.
        LinkedHashMap<String, List<SeriesInfo>> groups = new LinkedHashMap();
        String groupName = "";
        List<SeriesInfo> curGroup = new ArrayList();
        for (SeriesInfo seriesInfo : seriesInfos) {
            String curName = seriesInfo.getSeriesGroupName();
            if (!groupName.equals(curName)) {
                if (curGroup.size() > 0) {
                    groups.put(groupName, curGroup);
                }
                curGroup = new ArrayList<>();
                groupName = curName;
            }
            curGroup.add(seriesInfo);
        }
        groups.put(groupName, curGroup);
        return groups;
    }


}
