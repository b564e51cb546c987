/*
 * Shows the signed-in user's saved cars, with a "二手车" tab backed by a RecyclerView and a "新车" tab
 * backed by a lazily added FavoriteNewCarFragment. Favorites are fetched off the main thread by
 * FetchFavoritesTask, and each result or error is posted to the single main-thread handler. Brand,
 * series, model and price filtering happens locally in filterCars, driven by filterParams and
 * priceRange. Message 2 is the common redraw step: it re-filters carInfos, rebuilds the list and
 * compare bar, and regenerates the removable filter tags. Edit mode is tracked in the inherited
 * selectedAll flag and switches the bottom bar from compare to delete.
 */
package com.privetor.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.privetor.adapter.FavoriteListAdapter;
import com.privetor.component.FilterCallback;
import com.privetor.component.HorizontalListView;
import com.privetor.component.IndexListener;
import com.privetor.component.NetHintView;
import com.privetor.component.PriceFilterPopup;
import com.privetor.component.SortMenuController;
import com.privetor.component.swipe.util.Attributes;
import com.privetor.data.CarInfo;
import com.privetor.data.Constant;
import com.privetor.data.ModelInfo;
import com.privetor.data.RestResult;
import com.privetor.event.EventHolder;
import com.privetor.util.CommonUtils;
import com.privetor.util.ThreadPoolUtils;
import com.privetor.util.UiHelper;
import com.ralrevel.toc.helper2.LoginManager;
import com.ralrevel.toc.helper2.ReportableEvent;
import com.ralrevel.toc.module.favorite.FavoriteNewCarFragment;
import com.ralrevel.toc.tracking.Tracker;
import com.google.android.material.tabs.TabLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 我的收藏页
 */
public class FavoriteActivity extends BaseNoSelectAllActivity implements FavoriteListAdapter.CompareListener, FilterCallback, IndexListener {
    View sortLayout;
    /**
     * Running sum of vertical scroll deltas, so it approximates the distance from the top of the
     * list. It is reset to 0 by the back-to-top click and whenever filterCars is given the full
     * carInfos list, which is when the list is rebuilt.
     */
    private int scrollOffset = 0;
    View filterListContainer;
    private HorizontalListView filterList;
    private ArrayAdapter filterAdapter;
    private TextView compareButton;
    SwipeRefreshLayout refreshLayout;
    RecyclerView carList;
    private FavoriteListAdapter adapter;
    private NetHintView netHintView;
    View backToTopView;

    public boolean allSelected = false;
    /**
     * Last unfiltered favorites list received in handler message 1. Message 2 always filters from
     * this list, so changing a filter never needs a new network request.
     */
    private List<CarInfo> carInfos = new ArrayList<>();
    /**
     * Current filter conditions. The keys are brandId, seriesId and modelInfo for filtering,
     * brandName and series_name for tag labels, and price. filterCars and refreshFilterTags both
     * read this map.
     */
    private Map<String, Serializable> filterParams = new HashMap<>();
    /**
     * Query parameters sent by FetchFavoritesTask. They are replaced wholesale by handler message
     * 27, and they get a default sort entry when empty.
     */
    private Map<String, String> requestParams = new HashMap<>();
    /**
     * Labels shown in the horizontal tag row, bound directly to filterAdapter. filterKeys holds
     * the filterParams key for each label at the same index, and refreshFilterTags always adds to
     * both lists together so the indexes stay aligned.
     */
    private List<String> filterLabels = new ArrayList<>();
    private List<String> filterKeys = new ArrayList<>();
    /**
     * Makes showHistory run only after the first non-empty load.
     */
    private boolean firstLoad = true;
    /**
     * Price filter text, either "low-high" or a single lower bound. Null, empty or "0" means no
     * price filter.
     */
    private String priceRange;
    private PriceFilterPopup brandSelector;
    private TabLayout tabLayout;
    private static final int DEFAULT_SPAN_COUNT = 2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite);
        initTabs();

        netHintView = (NetHintView) findViewById(R.id.favorite_hint);
        netHintView.setBadReloadClick(this);
        initLayoutViews();
        countLayout.setVisibility(View.GONE);
        ((ImageButton) findViewById(R.id.btn_left)).setImageResource(R.drawable.left_arrow);
        findViewById(R.id.btn_left).setOnClickListener(this);

        sortLayout = findViewById(R.id.ll_sort);
        TextView sortText = (TextView) findViewById(R.id.tv_sort);
        TextView switchLayout = (TextView) findViewById(R.id.tv_performance);
        ((ImageView) findViewById(R.id.iv_switch)).setOnClickListener(this);

        findViewById(R.id.reload).setOnClickListener(this);

        LinearLayout sortButton = (LinearLayout) findViewById(R.id.btn_sort);
        ImageView switcher = (ImageView) findViewById(R.id.iv_sort);
        // The handler field is initialised when the activity is constructed, so it already exists
        // here when it is handed to the sort controller.
        SortMenuController sortMenuController = new SortMenuController(this, handler, sortText, switcher, switchLayout);
        sortButton.setOnClickListener(sortMenuController);
        switchLayout.setOnClickListener(sortMenuController);
        sortText.setText(getString(R.string.default_sort));

        ((LinearLayout) findViewById(R.id.lin_brand)).setOnClickListener(this);
        // The popup starts from the current priceRange, which is null on first creation, and
        // reports back through onPriceSelected. It is kept in brandSelector so that removing the
        // price tag can clear its selection.
        findViewById(R.id.btn_filter).setOnClickListener(brandSelector = new PriceFilterPopup(this, priceRange, this));

        compareButton = (TextView) findViewById(R.id.tv_action2);
        filterList = (HorizontalListView) findViewById(R.id.tag_list);
        filterListContainer = findViewById(R.id.ll_tag_list);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.sl_refresh);
        refreshLayout.setEnabled(false);
        carList = (RecyclerView) findViewById(R.id.car_list);
        carList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Calls with no movement, such as the one made after a layout pass, must not
                // change the offset or toggle any views.
                if (dx == 0 && dy == 0)
                    return;
                // The offset is updated before the edit-mode check, so it stays accurate while the
                // rows are frozen in edit mode.
                scrollOffset += dy;
                /*编辑模式下不显示回到顶部按钮和筛选栏*/
                if (selectedAll)
                    return;
                // The back-to-top button appears only while the list is away from the top and
                // moving upward, and it hides on any downward scroll.
                if (scrollOffset > 0 && dy < 0) {
                    backToTopView.setVisibility(View.VISIBLE);
                } else {
                    backToTopView.setVisibility(View.GONE);
                }
                // The sort and tag rows hide only after more than 100 dp of scrolling and a
                // downward step of over 10 px, so small jitters leave them alone. For example, at
                // offset 400 px on a device where 100 dp is 300 px, a dy of 12 hides them and a dy
                // of 8 does not.
                if (scrollOffset > UiHelper.dpToPx(FavoriteActivity.this, 100.0F) && dy > 10) {
                    if (sortLayout.getVisibility() == View.VISIBLE) {
                        sortLayout.setVisibility(View.GONE);
                    }
                    if (filterList.getVisibility() == View.VISIBLE) {
                        filterList.setVisibility(View.GONE);
                    }
                    if (filterListContainer.getVisibility() == View.VISIBLE) {
                        filterListContainer.setVisibility(View.GONE);
                    }
                } else if (dy < -10) {
                    if (sortLayout.getVisibility() == View.GONE) {
                        sortLayout.setVisibility(View.VISIBLE);
                    }
                    if (filterList.getVisibility() == View.GONE && filterLabels.size() > 0) {
                        filterList.setVisibility(View.VISIBLE);
                    }
                    if (filterListContainer.getVisibility() == View.GONE && filterLabels.size() > 0) {
                        filterListContainer.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        carList.setLayoutManager(layoutManager);
        // The header height of 41 matches the default used by updateTagLayout when no filter tags
        // are shown. The activity registers itself as the select-all, count and compare listener.
        adapter = new FavoriteListAdapter(this);
        adapter.showTopHeader();
        adapter.enableFooter();
        adapter.setHeaderHeight(41);
        adapter.setSelectAllListener(this);
        adapter.setCountListener(this);
        adapter.setSwipeEnabled(true);
        adapter.setMode(Attributes.Mode.Single);
        adapter.setCompareListener(this);
        carList.setAdapter(adapter);
        carList.setItemAnimator(null);

        initActions();
        backToTopView = findViewById(R.id.img);
        backToTopView.setOnClickListener(this);
        // Starts the first fetch as soon as the views are ready.
        updateSelection();
        // Registration is guarded so that a second register call on the same subscriber cannot
        // throw. onDestroy unregisters it.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // Must run after filterList has been looked up, because it binds filterAdapter to that
        // view.
        initFilterList();
    }

    private void onCompareClick(View view) {
        if (adapter == null)
            return;
        // The ids list is built in the same order as compareList, so the comparison screen can
        // pair each id with its CarInfo by index.
        List<CarInfo> compareList = adapter.getCompareList();
        new Tracker()
                .putParam("来源", "我的收藏页面")
                .onEvent("我的收藏-开始对比");

        ArrayList<String> ids = new ArrayList<>();
        for (CarInfo temp : compareList) {
            ids.add(temp.getCarID());
        }
        startActivity(new Intent(this, CarInfoCmpActivity.class).putExtra("ids", ids)
                .putExtra("carInfos", (Serializable) compareList));
    }

    @Override
    public void updateCompareList(List<CarInfo> compareList) {
        // With zero or one car selected, comparing is pointless, so the button is hidden and
        // prepared as a delete button. With two or more, it shows the count, for example "开始对比(3)"
        // for 3 cars, and opens the comparison.
        int selectedNumber = compareList.size();
        if (selectedNumber <= 1) {
            compareButton.setVisibility(View.GONE);
            compareButton.setText("删除");
            compareButton.setOnClickListener(this);
        } else {
            compareButton.setVisibility(View.VISIBLE);
            compareButton.setText("开始对比(" + selectedNumber + ")");
            compareButton.setOnClickListener(compareClickListener);
        }
    }

    private FavoriteNewCarFragment getNewCarFragment() {
        // The fragment is looked up by tag and, on first use, added hidden. commitNow makes it
        // exist synchronously, so the caller can show or hide it straight away in a new
        // transaction.
        Fragment fragment = getSupportFragmentManager()
                .findFragmentByTag("NEW_CAR");
        if (fragment == null) {
            fragment = new FavoriteNewCarFragment();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment, fragment, "NEW_CAR")
                    .hide(fragment)
                    .commitNow();
        }
        return (FavoriteNewCarFragment) fragment;
    }

    /**
     * 新车fragment是否可见
     *
     * @return 可见 true，否则false
     */
    private boolean isNewCarFragmentVisible() {
        Fragment fragment = getSupportFragmentManager()
                .findFragmentByTag("NEW_CAR");
        // A fragment that has been added but is hidden, or one that is not marked as user-visible,
        // counts as not visible. In that case edit actions apply only to the used-car list.
        return fragment != null && fragment.isVisible() && fragment.getUserVisibleHint();
    }

    private void showUsedCarList() {
        // Switching tabs always leaves edit mode first, so the bottom bar and header are back in
        // their normal state.
        exitEditMode();
        FrameLayout fragmentContainer = (FrameLayout) findViewById(R.id.fragment);
        // The container tag holds the child visibilities saved by showNewCarList. If the new-car
        // tab was never shown, the tag is null and nothing is restored.
        int[] visibilities = (int[]) fragmentContainer.getTag();
        if (visibilities != null) {
            int count = visibilities.length;
            for (int i = 0; i < count; i++) {
                View childAt = fragmentContainer.getChildAt(i);
                if (childAt != null) {
                    childAt.setVisibility(visibilities[i]);
                }
            }
        }
        findViewById(R.id.recent_card).setVisibility(View.GONE);
        List<CarInfo> cars = adapter.getCars();
        // The delete/cancel text is offered only when the used-car adapter has cars.
        if (cars == null || cars.isEmpty()) {
            deleteText.setVisibility(View.GONE);
        } else {
            deleteText.setVisibility(View.VISIBLE);
        }
        FavoriteNewCarFragment fragment = getNewCarFragment();
        // Uses an asynchronous commit. getNewCarFragment has already made sure the fragment
        // exists.
        getSupportFragmentManager().beginTransaction().hide(fragment).commit();
    }

    private void showNewCarList() {
        exitEditMode();
        FrameLayout fragmentContainer = (FrameLayout) findViewById(R.id.fragment);
        int childCount = fragmentContainer.getChildCount();
        // Saves every child's visibility in the container tag before hiding the visible ones, so
        // showUsedCarList can put them back exactly as they were. Children that are already gone
        // or invisible are recorded but not touched.
        int[] visibilities = new int[childCount];
        fragmentContainer.setTag(visibilities);
        for (int i = 0; i < childCount; i++) {
            View childAt = fragmentContainer.getChildAt(i);
            int visibility = childAt.getVisibility();
            visibilities[i] = visibility;
            if (visibility == View.GONE
                    || visibility == View.INVISIBLE) {
                continue;
            }
            childAt.setVisibility(View.GONE);
        }
        findViewById(R.id.recent_card).setVisibility(View.VISIBLE);
        FavoriteNewCarFragment fragment = getNewCarFragment();
        getSupportFragmentManager().beginTransaction().show(fragment).commit();
    }

    private void initTabs() {
        new Tracker()
                .putParam("名称", "二手车")
                .onEvent("进入我的收藏页面");
        TabLayout tabLayout = this.tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        tabLayout.addTab(tabLayout.newTab().setText("二手车"));
        tabLayout.addTab(tabLayout.newTab().setText("新车"));
        tabLayout.addOnTabSelectedListener(new TabLayout.BaseOnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The position is read from tabLayout rather than from the tab argument. Position
                // 0 is the used-car list and position 1 is the new-car fragment, and each switch
                // is tracked as a page-entry event.
                switch (tabLayout.getSelectedTabPosition()) {
                    case 0:
                        new Tracker()
                                .putParam("名称", "二手车")
                                .onEvent("进入我的收藏页面");
                        showUsedCarList();
                        break;
                    case 1:
                        new Tracker()
                                .putParam("名称", "新车")
                                .onEvent("进入我的收藏页面");
                        showNewCarList();
                        break;
                    default:
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    @Override
    protected void showEmpty() {
        // Clears the adapter as well, so stale cars do not stay on screen behind the empty state.
        super.showEmpty();
        adapter.clear();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_left:
                finish();
                break;
            case R.id.text_right:
                // The fragment gets the opposite of the current edit flag before selectedAll is
                // toggled below, so both lists switch into the same mode.
                if (isNewCarFragmentVisible()) {
                    getNewCarFragment().setEditMode(!selectedAll);
                }
                if (selectedAll) {
                    exitEditMode();
                } else {
                    enterEditMode();
                }
                break;

            case R.id.icon3:
                // Toggles select-all and flips the button text between reset and select-all. The
                // new value is also passed to the new-car fragment if it is the one showing.
                boolean newVal = !allSelected;
                if (newVal) {
                    selectAllItems(true);
                    actionIcon.setText(getResources().getString(R.string.reset));
                } else {
                    actionIcon.setText(getResources().getString(R.string.select_all));
                    selectAllItems(false);
                }
                allSelected = newVal;
                if (isNewCarFragmentVisible()) {
                    getNewCarFragment().selectAll(newVal);
                }
                break;

            case R.id.img:
                // Resets the offset and, outside edit mode, restores the sort row and any
                // non-empty tag row before jumping to the first item.
                scrollOffset = 0;
                if (!selectedAll) {
                    if (filterLabels != null && filterLabels.size() > 0) {
                        filterList.setVisibility(View.VISIBLE);
                        filterListContainer.setVisibility(View.VISIBLE);
                    }
                    sortLayout.setVisibility(View.VISIBLE);
                }
                carList.scrollToPosition(0);
                backToTopView.setVisibility(View.GONE);
                break;

            case R.id.lin_brand:
                Intent intent = new Intent(this, CarSelectorActivity.class);
                intent.putExtra("enableNoLimit", true);
                intent.putExtra("category", "default");
                intent.putExtra("carSelectLevel", Constant.CAR_SELECT_LEVEL_SERIES);
                // REQUEST_MODEL is matched in onActivityResult to apply the chosen brand and
                // series.
                startActivityForResult(intent, Constant.REQUEST_MODEL);
                break;

            case R.id.reload:
                updateSelection();
                break;

            case R.id.tv_action2:
                // The bottom-bar button acts as delete only in edit mode. An empty selection shows
                // a toast and keeps edit mode active.
                List<Integer> selectedItems = adapter.getSelectedPositions();
                if (selectedItems == null || selectedItems.size() == 0) {
                    showToast("请选择至少一项删除");
                    return;
                }
                deleteSelected(selectedItems);
                exitEditMode();
                break;

            default:
                break;
        }
    }

    /**
     * 根据selected是否选中所有的车辆项
     *
     * @param selected true, select all cars, otherwise unselect all cars
     */
    private void selectAllItems(boolean selected) {
        // Does nothing while the new-car fragment is showing, because that fragment handles its
        // own select-all. The adapter's selection list is changed in place.
        if (isNewCarFragmentVisible())
            return;
        List<Integer> selectedPositions = adapter.getSelectedPositions();
        if (selected) {
            // Selects positions 0 through getItemCount() - 2, leaving out the last adapter item.
            // Positions already selected are not added twice.
            for (int i = 0; i < adapter.getItemCount() - 1; i++) {
                Integer integer = Integer.valueOf(i);
                if (!selectedPositions.contains(integer)) {
                    selectedPositions.add(integer);
                }
            }
        } else {
            selectedPositions.clear();
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * exit edit mode
     */
    public void exitEditMode() {
        // Restores the normal browsing UI. The tag row comes back only if filter tags exist.
        findViewById(R.id.btn_left).setVisibility(View.VISIBLE);
        sortLayout.setVisibility(View.VISIBLE);
        if (filterLabels.size() > 0) {
            filterListContainer.setVisibility(View.VISIBLE);
            filterList.setVisibility(View.VISIBLE);
        }
        adapter.showTopHeader();
        allSelected = false;
        actionIcon.setVisibility(View.GONE);
        adapter.setClickLocked(false);
        adapter.setEditMode(false);
        selectedAll = false;
        // After edit mode ends, the bottom bar stays visible only if two or more cars are marked
        // for comparison, and it then turns back into the compare button.
        int selectedNumber = adapter.getCompareList().size();
        if (selectedNumber <= 1) {
            bottomBar.setVisibility(View.GONE);
        } else {
            compareButton.setText("开始对比(" + selectedNumber + ")");
            compareButton.setOnClickListener(compareClickListener);
        }
        deleteText.setText("删除");

        adapter.notifyDataSetChanged();
    }

    /**
     * 进入编辑模式
     */
    public void enterEditMode() {
        // Hides navigation, the sort and tag rows and back-to-top. The top header is removed from
        // the adapter and notified as item 0 being removed.
        findViewById(R.id.btn_left).setVisibility(View.GONE);
        sortLayout.setVisibility(View.GONE);
        filterListContainer.setVisibility(View.GONE);
        filterList.setVisibility(View.GONE);
        backToTopView.setVisibility(View.GONE);
        adapter.hideTopHeader();
        adapter.notifyItemRemoved(0);

        allSelected = false;
        actionIcon.setText("全选");
        actionIcon.setVisibility(View.VISIBLE);
        actionIcon.setOnClickListener(this);
        adapter.closeAllItems();
        adapter.setClickLocked(true);
        adapter.setEditMode(true);
        selectedAll = true;
        bottomBar.setVisibility(View.VISIBLE);
        deleteText.setText("取消");
        // In edit mode the bottom button becomes "删除" and routes to onClick's tv_action2 case
        // instead of the comparison screen.
        compareButton.setOnClickListener(this);
        compareButton.setText("删除");
        compareButton.setVisibility(View.VISIBLE);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onIndexChanged(int index) {
        // Index 0 is treated as the signal to show the empty state.
        if (index == 0) {
            showEmpty();
        }
    }

    /**
     * 拉取收藏数据，并显示
     */
    @Override
    public void updateSelection() {
        // The fetch is wrapped in the login flow. Once the callback runs, the loading hint is
        // shown and the request runs on the thread pool, with its result arriving as handler
        // message 1 or 0.
        LoginManager.startLogin(this, new ReportableEvent() {
            @Override
            public void run() {
                netHintView.showLoading();
                ThreadPoolUtils.execute(new FetchFavoritesTask());
            }
        });
    }

    @Override
    protected void deleteSelected(List<Integer> selected) {
        // Builds a comma-separated id string from adapter positions. For example, positions [0, 2]
        // holding ids "a" and "c" give "a,c". The deleted CarInfo objects are kept so they can be
        // removed from the compare list later.
        final StringBuilder allCarIds = new StringBuilder();
        int length = selected.size();
        int i = 0;
        final ArrayList<CarInfo> deleteInfos = new ArrayList<>();
        for (int position : selected) {
            CarInfo carInfo = adapter.getCars().get(position);
            deleteInfos.add(carInfo);
            allCarIds.append(carInfo.getCarID());
            // A comma is added after every id except the last, based on the iteration count rather
            // than the position value.
            if (i < length - 1) {
                allCarIds.append(",");
            }
            i++;
        }

        // An empty selection produces no ids, so no delete request is sent.
        if (allCarIds.length() == 0)
            return;
        netHintView.showHint("删除中");
        // The delete request runs off the main thread. The handler receives the error message as
        // what 0, or the deleted cars as MSGID_DELETE_FINISH.
        new Thread(new Runnable() {
            @Override
            public void run() {
                RestResult restResult = dataLoader.deleteFavorite(allCarIds.toString());
                if (!restResult.isSuccess()) {
                    handler.obtainMessage(0, restResult.getMessage()).sendToTarget();
                } else {
                    handler.obtainMessage(MSGID_DELETE_FINISH, deleteInfos).sendToTarget();
                }
            }
        }).start();
    }

    @Override
    public void onConditionsApplied(Map<String, Serializable> params) {
        // Any earlier brand, series or model keys are cleared before merging, so a deeper level
        // from an old choice cannot linger under a new brand. The price entry is kept.
        filterParams.remove("modelInfo");
        filterParams.remove("seriesId");
        filterParams.remove("brandId");
        filterParams.remove("brandName");
        filterParams.remove("series_name");
        filterParams.putAll(params);
        handler.sendEmptyMessage(2);
    }

    @Override
    public void onPriceSelected(String price) {
        // The trimmed value goes both into priceRange, which filterCars reads, and into
        // filterParams, which refreshFilterTags reads for the tag label.
        this.priceRange = price.trim();
        filterParams.remove("price");
        filterParams.put("price", priceRange);
        handler.sendEmptyMessage(2);
    }

    @Override
    public void onReset() {
        // Hides the delete text while it is invisible, and onCancelled shows it again.
        deleteText.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onCancelled() {
        deleteText.setVisibility(View.VISIBLE);
    }


    /**
     * Passing the full carInfos list, compared by identity, means the list is being rebuilt, so
     * the scroll offset is reset. Compare-list filtering leaves the offset alone.
     */
    private List<CarInfo> filterCars(List<CarInfo> rawCars) {
        if (rawCars == carInfos) {
            scrollOffset = 0;
        }
        ModelInfo modelInfo = (ModelInfo) filterParams.get("modelInfo");
        int modelId = 0;
        if (modelInfo != null) {
            modelId = modelInfo.getId();
        }
        int seriesId = CommonUtils.toInt(filterParams.get("seriesId"));
        int brandId = CommonUtils.toInt(filterParams.get("brandId"));
        List<CarInfo> filtered = new ArrayList<>();
        // Filtering works as a cascade. A brand id of 0 or less keeps every car, then series and
        // model narrow it only when they are positive. For example, brandId 5 with seriesId 0
        // keeps all cars whose brand id parses to 5, whatever their series.
        for (CarInfo carInfo : rawCars) {
            if (brandId <= 0) {
                filtered.add(carInfo);
                continue;
            }
            if (Integer.parseInt(carInfo.getCarBrandID()) != brandId) {
                continue;
            }
            if (seriesId <= 0) {
                filtered.add(carInfo);
                continue;
            }
            if (Integer.parseInt(carInfo.getCarSeriesID()) != seriesId) {
                continue;
            }
            if (modelId <= 0) {
                filtered.add(carInfo);
                continue;
            }
            if (Integer.parseInt(carInfo.getCarModelID()) != modelId) {
                continue;
            }
            filtered.add(carInfo);
        }

        // Price bounds are inclusive. "10-20" keeps a car priced 15 or 20 and drops one priced 25,
        // while "30" has no upper bound, so it keeps every car from 30 up.
        if (CommonUtils.isNotEmpty(priceRange) && !priceRange.equals("0")) {
            String[] extremes = priceRange.split("-");
            double lowest = Double.valueOf(extremes[0]);
            double highest;
            if (extremes.length > 1) {
                highest = Double.valueOf(extremes[1]);
            } else {
                highest = Double.MAX_VALUE;
            }
            List<CarInfo> results = new ArrayList<>();
            for (CarInfo carInfo : filtered) {
                double carPrice = Double.valueOf(carInfo.getCarPrice());
                if (carPrice < lowest || carPrice > highest) {
                    continue;
                }
                results.add(carInfo);
            }
            return results;
        } else {
            return filtered;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result other than RESULT_OK is ignored, including a cancelled brand picker.
        if (resultCode != RESULT_OK)
            return;
        switch (requestCode) {
            case 0:
                // Request code 0 only triggers a refetch.
                updateSelection();
                break;

            case Constant.REQUEST_MODEL:
                String nolimit = data.getStringExtra("noLimit");
                int seriesId = 0, brandId = 0;
                // When the picker reports "no limit", a brand or series id of -1 is turned into 0,
                // and filterCars reads 0 as no restriction at that level.
                if (nolimit != null) {
                    brandId = data.getIntExtra("brandId", 0);
                    if (brandId == -1)
                        brandId = 0;
                    seriesId = data.getIntExtra("seriesId", 0);
                    if (seriesId == -1)
                        seriesId = 0;
                } else {
                    ModelInfo modelInfo = (ModelInfo) data.getSerializableExtra("modelInfo");
                    brandId = data.getIntExtra("brandId", 0);
                    seriesId = data.getIntExtra("seriesId", 0);
                }
                /*remove all previous filter conditions*/
                filterParams.remove("modelInfo");
                filterParams.remove("seriesId");
                filterParams.remove("brandId");
                filterParams.remove("brandName");
                filterParams.remove("series_name");

                /*add brandName & series_name to filter tag list*/
                filterParams.put("modelInfo", data.getSerializableExtra("modelInfo"));
                filterParams.put("brandName", data.getStringExtra("brandName"));
                filterParams.put("series_name", data.getStringExtra("series_name"));
                // The ids are stored as Integer values, and filterCars reads them back through
                // CommonUtils.toInt.
                filterParams.put("seriesId", seriesId);
                filterParams.put("brandId", brandId);
                handler.sendEmptyMessage(2);
                break;
        }
    }

    @Override
    public void finish() {
        // The result is set on every exit path, because setting it here covers both the back
        // button and the left toolbar button.
        setResult(RESULT_OK);
        super.finish();
    }

    @Override
    public void onToggled(boolean newVal) {
        // Called by the adapter as the select-all listener, so the flag and button text follow
        // selections made item by item.
        if (newVal) {
            allSelected = true;
            actionIcon.setText(getResources().getString(R.string.reset));
        } else {
            allSelected = false;
            actionIcon.setText(getResources().getString(R.string.select_all));
        }
    }

    @Override
    public void onOpened() {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserEvent(EventHolder.EventType eventType) {
        // Copies the updated remark onto every cached car whose id matches, ignoring case. The
        // scan stops completely at the first null entry.
        if (eventType == EventHolder.EventType.FAVORITE_REMARK_REFRESH) {
            CarInfo value = (CarInfo) eventType.getValue();
            if (value == null) {
                return;
            }
            for (int i = 0; i < adapter.getCars().size(); i++) {
                CarInfo carInfo = adapter.getCars().get(i);
                if (carInfo == null) {
                    return;
                } else if (carInfo.getCarID().equalsIgnoreCase(value.getCarID())) {
                    adapter.getCars().get(i).setComments(value.getComments());
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Message ids used by the handler. The other ids it handles are 0 for error text, 1 for loaded
     * data, 2 for redraw and 25 for onOpened.
     */
    private static final int MSGID_DELETE_FINISH = 20;
    private static final int MSGID_DELETE_CARS = 26;
    private static final int MSGID_FILTERS_ALTERED = 27;
    /**
     * A method reference is used because onClick already handles the id of the same button as a
     * delete.
     */
    private View.OnClickListener compareClickListener = this::onCompareClick;

    @Override
    protected void onDestroy() {
        // Pending messages are dropped first, so no fetch or delete result arrives after the
        // activity is destroyed.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Results that arrive while the activity is finishing are dropped before any view is
            // touched.
            if (isFinishing()) {
                return;
            }
            // Any message ends the loading or "删除中" hint that was shown before the request.
            netHintView.setVisibility(View.GONE);
            switch (msg.what) {
                case 0: {
                    String hint = (String) msg.obj;
                    // An error message equal to this fixed text shows the bad-network view, which
                    // offers a reload. Any other error text is shown as a toast.
                    if ("网络开小差了，请检查网络！".equals(hint)) {
                        netHintView.showBadNetView();
                    } else {
                        showToast(hint);
                    }
                    break;
                }
                case 1: {
                    // An empty result goes straight to the empty state. Otherwise the list is
                    // stored and redrawn through message 2, and on the first non-empty load
                    // showHistory is called once.
                    carInfos = (List<CarInfo>) msg.obj;
                    if (carInfos.size() == 0) {
                        showEmpty();
                        break;
                    }
                    if (firstLoad) {
                        showHistory();
                        firstLoad = false;
                    }
                    sendEmptyMessage(2);
                    break;
                }
                case 2: {
                    // Rebuilds the list from scratch. The compare list is filtered with the same
                    // conditions, so selections hidden by the current filter drop out of the
                    // compare bar.
                    UiHelper.clearCars(carList);
                    List<CarInfo> filtered = filterCars(carInfos);
                    if (filtered.size() == 0) {
                        adapter.showEmptyState();
                        deleteText.setVisibility(View.GONE);
                        countLayout.setVisibility(View.GONE);
                        adapter.updateCompareList(null);
                    } else {
                        adapter.hideEmptyState();
                        deleteText.setVisibility(View.VISIBLE);
                        List<CarInfo> compareList = filterCars(adapter.getCompareList());
                        adapter.updateCompareList(compareList);
                        updateCompareList(compareList);
                        UiHelper.addCarsUnique(carList, filtered);
                    }
                    refreshFilterTags();
                    break;
                }
                case 25:
                    onOpened();
                    break;
                // Adds the given cars to the list, skipping any that are already there.
                case MSGID_DELETE_CARS: {
                    List<CarInfo> cars = (List<CarInfo>) msg.obj;
                    UiHelper.addCarsUnique(carList, cars);
                    break;
                }
                case MSGID_DELETE_FINISH: {
                    // Removes the deleted cars from the compare selection before refetching, so
                    // the compare bar never counts cars that no longer exist.
                    List<CarInfo> compareList = adapter.getCompareList();
                    compareList.removeAll((List<CarInfo>) msg.obj);
                    adapter.updateCompareList(compareList);
                    updateSelection();
                    break;
                }
                case MSGID_FILTERS_ALTERED:
                    // Replaces the request parameters and refetches from the server.
                    requestParams = (Map<String, String>) msg.obj;
                    updateSelection();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 拉取收藏数据的线程
     */
    private class FetchFavoritesTask implements Runnable {
        @Override
        public void run() {
            // With no parameters set, a default descending post-date sort is written into
            // requestParams itself, so later fetches send it too.
            if (requestParams.size() == 0) {
                requestParams.put("postDateSort", "desc");
            }
            RestResult restResult = dataLoader.getFavorites(requestParams);
            if (restResult.isSuccess()) {
                handler.obtainMessage(1, restResult.getData()).sendToTarget();
            } else {
                handler.obtainMessage(0, restResult.getMessage()).sendToTarget();
            }
        }
    }

    private void initFilterList() {
        // The adapter wraps filterLabels directly, so editing that list and calling
        // notifyDataSetChanged is enough to update the tag row.
        filterAdapter = new ArrayAdapter<>(this, R.layout.select_item, R.id.tv_select, filterLabels);
        filterList.setAdapter(filterAdapter);
        filterList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The label is removed first. The matching key is still read at the same position
                // because filterKeys is shortened only after the switch.
                filterLabels.remove(position);
                if (filterLabels.size() == 0) {
                    filterList.setVisibility(View.GONE);
                    filterListContainer.setVisibility(View.GONE);
                }
                filterAdapter.notifyDataSetChanged();
                //update filterParams
                final String key = filterKeys.get(position);
                switch (key) {
                    case "brandName":
                        /*品牌删除时，其下的车系也一并删除*/
                        filterParams.remove("brandName");
                        filterParams.remove("brandId");
                        filterParams.remove("seriesId");
                        filterParams.remove("series_name");
                        break;
                    case "series_name":
                        filterParams.remove("seriesId");
                        filterParams.remove("series_name");
                        /*车系删除，如果没有品牌的话删除brand*/
                        if (!filterKeys.contains("brandName")) {
                            filterParams.remove("brand");
                        }
                        break;
                    case "price":
                        filterParams.remove("price");
                        brandSelector.setSelectedPrice("");
                        // Setting priceRange to "0" turns off the price filter in filterCars, and
                        // the popup's selection is cleared to match.
                        priceRange = "0";
                        break;
                }

                filterKeys.remove(position);
                handler.sendEmptyMessage(2);
            }
        });
    }

    private void refreshFilterTags() {
        // Both parallel lists are rebuilt from filterParams in a fixed order: brand, then series,
        // then price. Names containing "不限" produce no tag.
        filterLabels.clear();
        filterKeys.clear();
        String brandName = (String) filterParams.get("brandName");
        if (CommonUtils.isNotEmpty(brandName) && !brandName.contains("不限")) {
            filterLabels.add(brandName);
            filterKeys.add("brandName");
        }
        String series_name = (String) filterParams.get("series_name");
        if (CommonUtils.isNotEmpty(series_name) && !series_name.contains("不限")) {
            filterLabels.add(series_name);
            filterKeys.add("series_name");
        }
        String price = (String) filterParams.get("price");
        if (CommonUtils.isNotEmpty(price) && !price.equals("0")) {
            // A range such as "10-20" is labelled with a "万" suffix. A single lower bound uses the
            // lower-bound-only string resource instead.
            if (price.contains("-"))
                filterLabels.add(price + "万");
            else
                filterLabels.add(price + getResources().getString(R.string.filter_price_only_min_price));
            filterKeys.add("price");
        }
        if (filterLabels.size() > 0) {
            filterList.setVisibility(View.VISIBLE);
            filterListContainer.setVisibility(View.VISIBLE);
        } else {
            filterList.setVisibility(View.GONE);
            filterListContainer.setVisibility(View.GONE);
        }
        updateTagLayout();
        filterAdapter.notifyDataSetChanged();
    }

    private void updateTagLayout() {
        // With tags showing, the list header grows from 41 to 86 and the refresh spinner's end
        // target grows from 86 dp to 131 dp. Both grow by 45, making room for the tag row.
        int headerHeight = 41;
        int progressEndDp = 86;
        if (filterLabels.size() > 0) {
            filterList.setVisibility(View.VISIBLE);
            filterListContainer.setVisibility(View.VISIBLE);
            headerHeight = 86;
            progressEndDp = 131;
        } else {
            filterList.setVisibility(View.GONE);
            filterListContainer.setVisibility(View.GONE);
        }
        adapter.setHeaderHeight(headerHeight);
        refreshLayout.setProgressViewEndTarget(true,
                UiHelper.dpToPx(this, progressEndDp));
    }
}
