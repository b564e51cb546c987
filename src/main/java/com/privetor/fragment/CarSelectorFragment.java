/*
 * Drives a three-step vehicle picker: a brand list, then a series drawer, then a model drawer, and
 * reports the final choice through a FilterCallback. loadBrands, LoadSeriesTask and loadModels
 * fetch on plain threads and post message codes to uiHandler, which builds the adapters and wires
 * the click listeners on the thread that owns the handler. The fields brandId, seriesId,
 * brandName, seriesName and carSelectHisInfo hold the selection in progress, and navigateToResult
 * and saveHistory read them. initViews reads carSelectLevel and enableNoLimit from the arguments
 * before the first load. setModelSelectCallback must be called before any selection completes,
 * because both finish paths call the callback directly.
 */
package com.privetor.fragment;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.privetor.activity.R;
import com.privetor.adapter.CarBrandAdapter;
import com.privetor.adapter.ModelListAdapter;
import com.privetor.adapter.SeriesAdapter;
import com.privetor.component.ChannelLinearLayout;
import com.privetor.component.CorrectMeasureDrawerLayout;
import com.privetor.component.FilterCallback;
import com.privetor.component.LooseGravityLimitDrawerLayout;
import com.privetor.component.NetHintView;
import com.privetor.component.SlideBar;
import com.privetor.data.BrandInfo;
import com.privetor.data.CarSelectorHisInfo;
import com.privetor.data.Constant;
import com.privetor.data.DataLoader;
import com.privetor.data.ModelInfo;
import com.privetor.data.ModelListInfo;
import com.privetor.data.SeriesInfo;
import com.privetor.util.AnalyticsTracker;
import com.privetor.util.CommonUtils;
import com.privetor.util.ToastUtils;
import com.privetor.util.UiHelper;
import com.ralrevel.toc.helper2.CacheHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 品牌（车系、车型）选择器
 */
public class CarSelectorFragment extends Fragment {
    /**
     * Message codes that the loader threads and click handlers post to uiHandler; each code picks
     * one branch of handleMessage.
     */
    private static final int MSG_NETWORK_ERROR = 1;
    private static final int MSG_RESERVED = 2;
    private static final int MSG_RESET_LOADING = 3;
    private static final int MSG_BRANDS_READY = 4;
    private static final int MSG_SERIES_READY = 5;
    private static final int MSG_MODELS_READY = 6;
    private static final int MSG_NO_SERIES = 7;
    private static final int MSG_NO_MODELS = 8;
    private static final int MSG_NO_BRANDS = 9;
    private View mContentView;
    /**
     * Written by the brand loader thread and read on the handler thread when MSG_BRANDS_READY
     * builds the CarBrandAdapter.
     */
    private List<BrandInfo> brands = null;
    private List<SeriesInfo> series = null;
    /**
     * Assigned on the model loader thread and read when MSG_MODELS_READY arrives 300 ms later, so
     * it always holds the most recently finished fetch.
     */
    private ModelListInfo modelList = null;
    private SlideBar slideBar;
    private ListView mBrandListView;
    private ListView mSeriesListView;
    private ListView mModelListView;
    private CorrectMeasureDrawerLayout mDrawerLayout;
    private LinearLayout llSeriesContainer;
    private LinearLayout llModelContainer;
    private NetHintView netHintView;
    private NetHintView modelLoadingView;
    /**
     * Read from the "carSelectLevel" argument and compared with the Constant level values to
     * decide whether a pick ends at the brand, the series or the model.
     */
    private int carSelectLevel;
    /**
     * When false, the first cached brand and the "#" initial are dropped. When true, rows with id
     * -1 are prepended to the series and model lists so the user can pick no limit.
     */
    private boolean enableNoLimit;

    private FilterCallback modelSelectCallback;
    /**
     * History entry being built from the current picks; saveHistory stores this object and then
     * replaces the field with a copy, so later edits don't change the stored entry.
     */
    private CarSelectorHisInfo carSelectHisInfo = new CarSelectorHisInfo();
    /**
     * Recent picks, loaded under the key "historyBrand" when brands arrive and rewritten by
     * saveHistory.
     */
    private List<CarSelectorHisInfo> carSelectHisInfos = new ArrayList<>();

    /**
     * Width for each model row, set in initViews as the model list width minus 25 dp.
     */
    private float modelItemWidth;
    private int brandId;
    private int seriesId;
    private String brandName;
    private String seriesName;

    /** 保证brand的series可以顺利选上 */
    private boolean reserveSeriesId;
    /**
     * Counter raised by each loadSeries call. Each LoadSeriesTask captures its value and
     * MSG_SERIES_READY drops replies that carry an older one. Example: tap brand A (request 1),
     * then B (request 2); if A's reply arrives last, its arg1 is 1, not 2, so it is ignored.
     */
    private int seriesRequest;
    @SuppressLint("HandlerLeak")
    private Handler uiHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // Messages can still arrive after the fragment has left its activity; without
                    // an activity there is nothing to update, so the message is dropped.
                    FragmentActivity activity = getActivity();
                    if (activity == null) {
                        return;
                    }
                    switch (msg.what) {
                        case MSG_NETWORK_ERROR :
                            netHintView.setVisibility(View.GONE);
                            showToast("网络开小差了，请检查网络！");
                            break;
                        case MSG_NO_BRANDS :
                            netHintView.showBadNetView();
                            break;
                        case MSG_BRANDS_READY : {

                            // Brands are ready, so the loading hint is hidden before the index bar
                            // and list are filled.
                            netHintView.setVisibility(View.GONE);
                            List<String> initals = DataLoader
                                    .getInstance(activity).getBrandInitials();
                            // The "#" letter goes with the first brand that loadBrands drops when
                            // no-limit is off, so the index bar offers no letter without matching
                            // rows.
                            if (!enableNoLimit) {
                                initals.remove("#");
                            }

                            if (initals != null) {
                                String[] initialData = new String[initals.size()];
                                initals.toArray(initialData);
                                slideBar.setLetters(initialData);

                            }
                            slideBar.invalidate();

                            // The history is read on each brand load so the header reflects picks
                            // saved in earlier sessions.
                            carSelectHisInfos = DataLoader.getInstance(activity)
                                    .getCarSelectHisList(activity,
                                            "historyBrand");
                            // The history chips go into a list header, so the brand adapter
                            // positions shift by one from here on.
                            if (carSelectHisInfos.size() > 0) {
                                // 添加历史车系
                                LinearLayout historyLayout = (LinearLayout) getActivity()
                                        .getLayoutInflater().inflate(
                                                R.layout.listview_item_history,
                                                mBrandListView, false);
                                ChannelLinearLayout channelLinearLayout = (ChannelLinearLayout) historyLayout
                                        .findViewById(R.id.cl_his);
                                channelLinearLayout.removeAllViewsInLayout();
                                View.OnClickListener histroyCliciListener = new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        // A history chip restores the stored brand and series into
                                        // carSelectHisInfo and the brand fields, then either
                                        // selects them in the lists or finishes at once.
                                        Object tag = v.getTag();
                                        if (tag instanceof CarSelectorHisInfo) {
                                            CarSelectorHisInfo info = (CarSelectorHisInfo) tag;
                                             String initial = info
                                                    .getInitial();
                                            brandId = info.getId();
                                            brandName = info.getName();
                                            carSelectHisInfo.setId(brandId);
                                            carSelectHisInfo.setName(brandName);
                                             carSelectHisInfo
                                                    .setSeriesName(info
                                                            .getSeriesName());
                                            carSelectHisInfo
                                                    .setSeriesId(info
                                                            .getSeriesId());
                                            carSelectHisInfo
                                                    .setInitial(initial);
                                            
                                                            // Reports which brand was chosen from history before
                                                            // navigating.
                                                            AnalyticsTracker.reportKeyValueEvent("品牌选择器点历史记录", "品牌", brandName);
                                             

                                            // Reselecting through applyArguments only makes sense
                                            // when there is a real brand, its initial is not "#",
                                            // and the picker goes deeper than brands. Otherwise
                                            // the stored brand ends the pick.
                                            if (brandId > 0
                                                    && !"#"
                                                            .equals(initial)
                                                    && carSelectLevel
                                                            != Constant.CAR_SELECT_LEVEL_BRAND) {
                                                HashMap<String, String> params = new HashMap<>();
                                                params.put("brand", String.valueOf(carSelectHisInfo.getId()));
                                                params.put("series", String.valueOf(carSelectHisInfo.getSeriesId()));
                                                params.put("brandName", carSelectHisInfo.getName());
                                                params.put("series_name", carSelectHisInfo.getSeriesName());
                                                // Passing the stored series id makes applyArguments
                                                // set reserveSeriesId, so the series list preselects
                                                // it once loaded.
                                                applyArguments(params);
                                            } else {
                                                navigateToResult(brandName);
                                            }

                                        }
                                    }
                                };

                                // The loop variable shadows the field of the same name, so each
                                // chip's tag is the stored history entry rather than the entry
                                // being built.
                                for (CarSelectorHisInfo carSelectHisInfo : carSelectHisInfos) {
                                    TextView textView = (TextView) LayoutInflater
                                            .from(activity).inflate(
                                                    R.layout.model_good_item,
                                                    null).findViewById(R.id.tv_hotsearch1);
                                    String seriesName = carSelectHisInfo
                                            .getSeriesName();
                                    // A series id of zero or less means the entry was a brand-only
                                    // pick, so the brand name is shown instead.
                                    if (carSelectHisInfo.getSeriesId() <= 0) {
                                        seriesName = carSelectHisInfo.getName();
                                    }
                                    // Entries with an empty label get no chip.
                                    if (!CommonUtils.isNotEmpty(seriesName)) {
                                        continue;
                                    }
                                    textView.setText(seriesName);
                                    channelLinearLayout.addView(textView);
                                    textView.setTag(carSelectHisInfo);
                                    textView
                                            .setOnClickListener(histroyCliciListener);

                                }

                                // Adding a header makes ListView wrap the adapter in a
                                // HeaderViewListAdapter. That is why the other handlers unwrap it,
                                // and why the header is added before setAdapter.
                                mBrandListView.addHeaderView(historyLayout);
                            }
                            CarBrandAdapter adapter = new CarBrandAdapter(
                                    CarSelectorFragment.this, brands);
                            mBrandListView.setAdapter(adapter);

                            // The "NewCarSearchMap" argument may carry an earlier search;
                            // applyArguments preselects it and does nothing when it is null.
                            Serializable serializable = getArguments()
                                    .getSerializable("NewCarSearchMap");
                            Map<String, String> params = (Map<String, String>) serializable;
                            applyArguments(params);
                            collapseOpenPanel();
                            break;
                        }
                        case MSG_SERIES_READY : {
                            // Drops a reply from an older series request; see seriesRequest.
                            if (msg.arg1 != seriesRequest) {
                                return;
                            }
                            series = (List<SeriesInfo>) msg.obj;
                            netHintView.setVisibility(View.GONE);
                            // The hint is hidden before the null check so a null list doesn't
                            // leave the loading text visible.
                            if (series == null) {
                                return;
                            }

                            final SeriesAdapter seriesAdapter = new SeriesAdapter(
                                    activity, series);
                            mSeriesListView.setAdapter(seriesAdapter);

                            // The listener is set again on each load so it always reads the
                            // adapter that is current at click time.
                            mSeriesListView
                                    .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(
                                                AdapterView<?> parent,
                                                View view, int position, long id) {
                                            uiHandler.obtainMessage(
                                                    MSG_RESET_LOADING)
                                                    .sendToTarget();
                                            SeriesAdapter seriesAdapter = (SeriesAdapter) mSeriesListView
                                                    .getAdapter();

                                            Object item = seriesAdapter
                                                    .getItem(position);
                                            if (item == null) {
                                                return;
                                            }

                                            // String items are not series rows and cannot be
                                            // selected, so they are skipped.
                                            if (item instanceof String) {
                                                return;
                                            }

                                            seriesAdapter
                                                    .setSelectedPosition(position);
                                            seriesAdapter
                                                    .notifyDataSetChanged();

                                            SeriesInfo selectedSeries = (SeriesInfo) item;
                                            seriesId = selectedSeries.getId();
                                            seriesName = selectedSeries
                                                    .getName();
                                            carSelectHisInfo
                                                    .setSeriesId(seriesId);
                                            carSelectHisInfo
                                                    .setSeriesName(seriesName);
                                            // The id -1 row is the no-limit series that
                                            // LoadSeriesTask prepends; it finishes with the brand
                                            // name as the no-limit label.
                                            if (seriesId == -1) {
                                                navigateToResult(brandName);
                                                return;
                                            }
                                            // The series level stops here. Deeper levels lock the
                                            // drawer while models load. loadModels sets mode 0
                                            // again after 500 ms.
                                            if (carSelectLevel == Constant.CAR_SELECT_LEVEL_SERIES) {
                                                navigateToResult(seriesName);
                                            } else {
                                                mDrawerLayout
                                                        .setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                                                loadModels();
                                            }
                                        }
                                    });

                            // Opening the series drawer works because loadSeries has already
                            // unlocked the drawer layout.
                            mDrawerLayout
                                    .openDrawer(llSeriesContainer);

                            // Runs 300 ms after the drawer opens. If applyArguments asked for a
                            // series, it finds that row, scrolls to it, then after another 100 ms
                            // highlights it and loads its models. If the series is not in the
                            // list, it clears the request and asks the user to pick one.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (reserveSeriesId) {


                                        int position = seriesAdapter
                                                .positionOfSeriesId(seriesId);
                                        if (position == -1) {
                                            reserveSeriesId = false;
                                            showToast("请选择车系");
                                            return;
                                        }
                                        // The name is taken from the loaded row rather than from
                                        // the arguments, so the stored history uses the list's own
                                        // text.
                                        seriesName = ((SeriesInfo) seriesAdapter.getItem(position)).getName();
                                        carSelectHisInfo.setSeriesId(seriesId);
                                        carSelectHisInfo

                                                .setSeriesName(seriesName);
                                        mSeriesListView.setSelection(position);

                                        final int myposition = position;
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                seriesAdapter
                                                        .setSelectedPosition(myposition);
                                                seriesAdapter
                                                        .notifyDataSetChanged();

                                                ModelListAdapter modelAdapter = (ModelListAdapter) mModelListView
                                                        .getAdapter();

                                                loadModels();
                                            }
                                        }, 100);
                                        // The flag is cleared right away, so later series loads
                                        // for other brands don't try to preselect again.
                                        reserveSeriesId = false;
                                    }
                                }
                            }, 300);
                            break;
                        }
                        case MSG_MODELS_READY : {
                            // Nothing is shown if the fetch left no model list.
                            if (modelList == null) {
                                return;
                            }

                            final ModelListAdapter modelAdapter = new ModelListAdapter(
                                    activity, modelList, modelItemWidth);
                            mModelListView.setAdapter(modelAdapter);

                            mModelListView
                                    .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(
                                                AdapterView<?> parent,
                                                View view, int position, long id) {
                                            // The item is read through the list's own adapter,
                                            // which is the ModelListAdapter set just above.
                                            Object item = mModelListView.getAdapter()
                                                    .getItem(position);
                                            if (item == null) {
                                                return;
                                            }

                                            if (item instanceof String) {
                                                return;
                                            }

                                            ModelInfo modelInfo = (ModelInfo) item;
                                            // The id -1 row is the no-limit model added by
                                            // loadModels; it finishes with the series name as the
                                            // no-limit label.
                                            if (modelInfo.getId() == -1) {
                                                navigateToResult(seriesName);
                                                return;
                                            }
                                            // History is saved first, then the callback receives
                                            // the brand, series and the chosen ModelInfo.
                                            saveHistory();
                                            Map<String, Serializable> params = new HashMap<>();
                                            params.put("brandId", brandId);
                                            params.put("brandName", brandName);
                                            params.put("seriesId", seriesId);
                                            params.put("series_name", seriesName);
                                            params.put("modelInfo", modelInfo);
                                            modelSelectCallback
                                                    .onConditionsApplied(params);
                                        }
                                    });

                            // Reverses what loadModels did before fetching: the list shows again
                            // and the loading view hides.
                            mModelListView.setVisibility(View.VISIBLE);
                            modelLoadingView.setVisibility(View.GONE);
                            break;
                        }
                        case MSG_NO_SERIES :
                            netHintView.setVisibility(View.GONE);
                            showToast("暂无车系");

                            break;
                        case MSG_NO_MODELS :
                            netHintView.setVisibility(View.GONE);
                            showToast("暂无车型");
                            break;
                        default :
                            break;
                    }
                }
            };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
            @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates the layout, then initViews finds the views and starts the brand load before the
        // view is returned.
        mContentView = inflater.inflate(R.layout.car_brand_list, container,
                false);
        initViews();
        return mContentView;
    }

    /**
     * getArguments must be non-null here. The two argument reads come before loadBrands because
     * the loader thread reads enableNoLimit.
     */
    public void initViews() {

        FragmentActivity activity = getActivity();

        netHintView = (NetHintView) mContentView
                .findViewById(R.id.rv_hint);
        // The reload button in the error view starts a new brand load.
        netHintView.findViewById(com.branerio.library.R.id.reload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadBrands();
            }
        });

        llSeriesContainer = (LinearLayout) mContentView
                .findViewById(R.id.ll_seriesList);
        llModelContainer = (LinearLayout) mContentView
                .findViewById(R.id.ll_modelList);

        mBrandListView = (ListView) mContentView.findViewById(R.id.carBrandList);
        mSeriesListView = (ListView) mContentView
                .findViewById(R.id.carSerieslist);

        final ViewGroup.LayoutParams seriesParams = llSeriesContainer
                .getLayoutParams();
        DisplayMetrics display = getResources().getDisplayMetrics();
        // The series panel fills the screen except a 65 dp strip. Example: 1080 px wide at density
        // 3 gives 1080 - 195 = 885 px.
        seriesParams.width = (int) (display.widthPixels - 65 * display.density);
        llSeriesContainer.setLayoutParams(seriesParams);

        mModelListView = (ListView) mContentView
                .findViewById(R.id.carModelList);
        ViewGroup.LayoutParams modelParams = mModelListView.getLayoutParams();
        // The model list takes 60% of the screen width. Example: 1080 px gives 648 px, and at
        // density 3 modelItemWidth is then 648 - 75 = 573 px.
        modelParams.width = scaledScreenWidth(0.6).intValue();
        mModelListView.setLayoutParams(modelParams);
        modelItemWidth = modelParams.width - UiHelper.dpToPxFloat(activity, 25.0F);

        modelLoadingView = (NetHintView) llModelContainer
                .findViewById(R.id.ll_model_loading);
        modelParams = modelLoadingView.getLayoutParams();
        modelParams.width = scaledScreenWidth(0.6).intValue();
        // The loading view is sized like the model list, with a height of the screen height minus
        // 150 dp.
        modelParams.height = (int) ((display.heightPixels - 150 * display.density));
        modelLoadingView.setLayoutParams(modelParams);

        llSeriesContainer.findViewById(R.id.ll_packup_series).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // When the model drawer is also open, setCloseMore(true) makes the close
                        // listener shut the series drawer too once the model drawer has closed.
                        // Otherwise only the series drawer closes.
                        if (mDrawerLayout.isDrawerOpen(llModelContainer)) {
                            mDrawerLayout.setCloseMore(true);
                            mDrawerLayout.closeDrawer(llModelContainer);
                        } else {

                            mDrawerLayout.closeDrawer(llSeriesContainer);
                        }
                    }
                });

        llModelContainer.findViewById(R.id.ll_packup_models).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mDrawerLayout.closeDrawer(llModelContainer);
                    }
                });

        slideBar = (SlideBar) mContentView.findViewById(R.id.slidbar);
        slideBar
                .setOnTouchLetterChangeListenner(new SlideBar.OnTouchLetterChangeListener() {
                    @Override
                    public void onTouchLetterChanged(MotionEvent event,
                            String letter) {

                        // Only press and drag events scroll the list; lift and cancel are ignored.
                        int action = event.getAction();
                        if (action != MotionEvent.ACTION_DOWN
                                && action != MotionEvent.ACTION_MOVE) {
                            return;
                        }

                        CarBrandAdapter carAdapter = null;
                        // Once a history header exists, the brand adapter sits inside a
                        // HeaderViewListAdapter and must be unwrapped.
                        if (mBrandListView.getHeaderViewsCount() == 0) {

                            carAdapter = (CarBrandAdapter) mBrandListView
                                    .getAdapter();
                        } else {
                            carAdapter = (CarBrandAdapter) ((HeaderViewListAdapter) mBrandListView
                                    .getAdapter()).getWrappedAdapter();
                        }

                        if (carAdapter == null) {
                            return;
                        }

                        // Jumps to the first row of the touched letter's section, using the
                        // position the adapter reports.
                        mBrandListView.setSelection(carAdapter
                                .getSectionPosition(letter));
                    }
                });

        mDrawerLayout = (CorrectMeasureDrawerLayout) mContentView
                .findViewById(R.id.carAndModelDrawerLayout);
        // Starts locked closed so neither drawer can be swiped open before a brand is picked;
        // loadSeries unlocks it.
        mDrawerLayout
                .setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        // No scrim, so the brand list stays fully visible behind the drawers.
        mDrawerLayout.setScrimColor(Color.TRANSPARENT);
        mDrawerLayout
                .setDrawerListener(new LooseGravityLimitDrawerLayout.DrawerStateListener() {
                    @Override
                    public void onDrawerClosed(View drawerView) {
                        // Closing the series drawer locks the layout again. Closing the model
                        // drawer with closeMore set also closes the series drawer. closeMore is
                        // reset after every close so it affects only one close.
                        int resLayoutId = drawerView.getId();

                        if (resLayoutId != R.id.ll_modelList) {
                            if (resLayoutId == R.id.ll_seriesList) {
                                mDrawerLayout
                                        .setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                            }
                        } else if (mDrawerLayout.isCloseMore()) {
                            mDrawerLayout
                                    .closeDrawer(llSeriesContainer);
                        }
                        mDrawerLayout.setCloseMore(false);

                    }

                    @Override
                    public void onDrawerOpened(View drawerView) {

                    }

                    @Override
                    public void onDrawerStateChanged(int newState) {

                    }

                    @Override
                    public void onDrawerSlide(View drawerView, float slideOffset) {

                    }
                });

        mBrandListView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {
                        // Sends MSG_RESET_LOADING, a code that handleMessage has no case for, so
                        // it falls to default.
                        uiHandler.obtainMessage(MSG_RESET_LOADING)
                                .sendToTarget();

                        int carHeaderViewsCount = mBrandListView
                                .getHeaderViewsCount();
                        CarBrandAdapter brandAdapter = null;
                        if (carHeaderViewsCount == 0) {

                            brandAdapter = (CarBrandAdapter) mBrandListView
                                    .getAdapter();
                        } else {
                            brandAdapter = (CarBrandAdapter) ((HeaderViewListAdapter) mBrandListView
                                    .getAdapter()).getWrappedAdapter();
                        }

                        // Converts the list position to an adapter position. Example: with one
                        // history header, tapping list position 3 selects adapter item 2.
                        position = position - carHeaderViewsCount;

                        Object item = brandAdapter.getItem(position);

                        if (item == null) {
                            return;
                        }

                        if (item instanceof String) {
                            return;
                        }

                        brandAdapter.setSelectedPosition(position);
                        brandAdapter.notifyDataSetChanged();

                        // The hint shows and the old series list is cleared before the fetch, so
                        // stale series don't stay visible while loading.
                        netHintView.showHint("加载车系中");

                        SeriesAdapter seriesAdapter = (SeriesAdapter) mSeriesListView
                                .getAdapter();
                        if (seriesAdapter != null) {
                            seriesAdapter.clear();
                        }
                        BrandInfo selectedBrand = (BrandInfo) item;
                         String initial = selectedBrand
                                .getInitial();
                        brandId = selectedBrand.getId();
                        brandName = selectedBrand.getName();
                        carSelectHisInfo.setId(brandId);
                        carSelectHisInfo.setName(brandName);
                        carSelectHisInfo.setInitial(initial);

                        // A "#" brand or the brand-only level ends the pick here with the brand
                        // name; otherwise the series load starts.
                        if ("#".equals(initial)
                                || carSelectLevel == Constant.CAR_SELECT_LEVEL_BRAND) {
                            navigateToResult(brandName);
                            return;
                        }
                        loadSeries();
                    }
                });

        Bundle arguments = getArguments();
        // enableNoLimit defaults to false; carSelectLevel defaults to 0 when the argument is
        // missing.
        this.enableNoLimit = arguments.getBoolean("enableNoLimit", false);
        this.carSelectLevel = arguments.getInt("carSelectLevel");
        loadBrands();
    }

    private Double scaledScreenWidth(double scale) {
        // Needs an attached activity; returns screen width times scale, for example 1080 × 0.6 =
        // 648.0.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay()
                .getMetrics(displayMetrics);
        return displayMetrics.widthPixels * scale;
    }

    /** 关闭打开的车型或车系抽屉，关闭了则返回 true */
    public boolean closeOpenDrawer() {

        // Closes at most one drawer per call, checking the model drawer first, so repeated calls
        // close models and then series. Returns false when hidden, before setup, or when nothing
        // is open.
        if (!isVisible()) {
            return false;
        }

        if (mDrawerLayout == null) {
            return false;
        }

        if (isDrawerOpenFor(llModelContainer)) {
            mDrawerLayout
                    .closeDrawer(llModelContainer);
            return true;
        } else if (isDrawerOpenFor(llSeriesContainer)) {

            mDrawerLayout
                    .closeDrawer(llSeriesContainer);
            return true;
        }
        return false;
    }

    private boolean isDrawerOpenFor(View drawer) {
        // Guards against calls before initViews has set the drawer fields.
        if (drawer == null) {
            return false;
        }

        if (mDrawerLayout == null) {
            return false;
        }

        return mDrawerLayout.isDrawerOpen(drawer);

    }

    private void loadBrands() {
        // Shows the hint on the calling thread, then reads the cached brand list on a new thread
        // and reports through uiHandler.
        netHintView.showHint("加载品牌中");
        new Thread(new Runnable() {
            @Override
            public void run() {

                uiHandler.obtainMessage(MSG_RESET_LOADING).sendToTarget();

                brands = CacheHelper.getBrandList();

                // A null or empty cache shows the bad-network view, whose reload button calls this
                // method again.
                if (brands == null ||  brands.size() == 0) {
                    uiHandler.obtainMessage(MSG_NO_BRANDS).sendToTarget();
                    return;
                }

                // Copies the cached list before dropping its first entry, so the cache's own list
                // is not changed. Collections.copy needs a destination at least as long as the
                // source, hence the pre-filled list of nulls. Example: [X, A, B] becomes [A, B].
                if (!enableNoLimit) {
                    ArrayList<BrandInfo> newBrands = new ArrayList<BrandInfo>(
                            Arrays.asList(new BrandInfo[brands.size()]));
                    Collections.copy(newBrands, brands);
                    brands = newBrands;
                    brands.remove(0);
                }
                uiHandler.obtainMessage(MSG_BRANDS_READY).sendToTarget();
            }
        }).start();

    }

    /* 加载车系 */
    private void loadSeries() {
        // The drawer is unlocked before the series load starts. The series drawer relocks on close.
        mDrawerLayout
                .setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        // Raised before the task is built, so the task's field captures the new value.
        seriesRequest++;
        new Thread(new LoadSeriesTask()).start();
    }

    class LoadSeriesTask implements Runnable {
        /**
         * Both values are captured at construction on the calling thread, so a brand change made
         * while the fetch runs doesn't change what this task loads or how it is tagged.
         */
        private final int request = seriesRequest;
        private final int taskBrandId = brandId;

        @Override
        public void run() {
            List<SeriesInfo> series = DataLoader.getInstance(getActivity()).getCarSeriesList(
                    taskBrandId);
            // A null result is treated as a network failure, and an empty list as a brand with no
            // series.
            if (series == null) {
                uiHandler.obtainMessage(MSG_NETWORK_ERROR).sendToTarget();
                return;
            }

            if (series.size() == 0) {
                uiHandler.obtainMessage(MSG_NO_SERIES).sendToTarget();
                return;
            }
            // The no-limit row with id -1 is added to a copy, at index 0, so the loader's list is
            // left as it was.
            if (enableNoLimit) {
                ArrayList<SeriesInfo> newSeries = new ArrayList<SeriesInfo>(
                        Arrays.asList(new SeriesInfo[series.size()]));
                Collections.copy(newSeries, series);
                series = newSeries;

                SeriesInfo seriesInfo = new SeriesInfo();
                seriesInfo.setId(-1);
                seriesInfo.setSeriesGroupName("不限车系");
                seriesInfo.setName("不限车系");
                series.add(0, seriesInfo);
            }

            // The request number travels in arg1 so the handler can drop stale replies.
            uiHandler.obtainMessage(MSG_SERIES_READY, request, 0, series).sendToTarget();
        }
    }

    /* 加载车型 */
    private void loadModels() {
        // Hides the list and shows the loading view in the model drawer before the fetch. The
        // thread reads seriesId when it runs, so it loads whatever series is current at that
        // moment.
        mModelListView.setVisibility(View.GONE);
        modelLoadingView.showHint("加载车型中");
        mDrawerLayout.openDrawer(llModelContainer);

        new Thread(new Runnable() {
            @Override
            public void run() {
                modelList = DataLoader.getInstance(getActivity())
                        .getCarModelList(seriesId);

                // A null result is treated as a network failure, and an empty model list shows
                // "暂无车型".
                if (modelList == null) {
                    uiHandler.obtainMessage(MSG_NETWORK_ERROR).sendToTarget();
                    return;
                }

                if (modelList.getModelInfos().size() == 0) {
                    uiHandler.obtainMessage(MSG_NO_MODELS).sendToTarget();
                    return;
                }

                // add no limit if configed no limit
                if (enableNoLimit) {
                    ArrayList<ModelInfo> newModels = new ArrayList<ModelInfo>(
                            Arrays.asList(new ModelInfo[modelList.getModelInfos()
                                    .size()]));
                    Collections.copy(newModels, modelList.getModelInfos());
                    ModelInfo noLimitModelInfo = new ModelInfo();
                    noLimitModelInfo.setId(-1);
                    noLimitModelInfo.setSimpleName("不限车型");
                    noLimitModelInfo.setYear("不限车型");
                    newModels.add(0, noLimitModelInfo);
                    ModelListInfo newModelListInfo = new ModelListInfo();

                    newModelListInfo.setModelInfos(newModels);
                    newModelListInfo.setGearMap(modelList.getGearMap());
                    modelList = newModelListInfo;
                }
                // The ready message is delayed 300 ms after the data is in place.
                uiHandler.sendEmptyMessageDelayed(MSG_MODELS_READY, 300);
            }
        }).start();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mDrawerLayout
                        .setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            }
        }, 500);
    }

    /**
     * Adds the current pick to the front of the history, removing one earlier duplicate, keeps at
     * most five entries and persists the list under "historyBrand". Entries without a brand name
     * are not saved.
     */
    private void saveHistory() {

        if (carSelectHisInfo == null || carSelectHisInfo.getName() == null) {
            return;
        }

        // 去重
        for (int i = 0; i < carSelectHisInfos.size(); i++) {
            CarSelectorHisInfo tempHisInfo = carSelectHisInfos.get(i);
            int seriesId = carSelectHisInfo.getSeriesId();
            int tempSeriesId = tempHisInfo.getSeriesId();
            // Two entries match when both have a series id of zero or less and the same brand id,
            // or when they share a positive series id. Example: stored series 12 and new series 12
            // match even under different brand ids.
            if ((tempSeriesId <= 0 && seriesId <= 0
                    && carSelectHisInfo.getId() == tempHisInfo.getId())
                    || (seriesId > 0 && seriesId == tempSeriesId)) {
                carSelectHisInfos.remove(i);
                break;
            }
        }

        carSelectHisInfos.add(0, carSelectHisInfo);
        // The stored object is kept as is and the field gets a fresh copy, so later picks don't
        // rewrite history entries.
        carSelectHisInfo = copyOf(carSelectHisInfo);

        if (carSelectHisInfos.size() > 5) {
            // subList keeps the five newest, since new entries are always added at index 0.
            carSelectHisInfos = carSelectHisInfos.subList(0, 5);
        }

        DataLoader.getInstance(getContext()).setCarSelectHisList(getContext(),
                "historyBrand", carSelectHisInfos);

    }

    private static CarSelectorHisInfo copyOf(CarSelectorHisInfo source) {
        // Copies the five fields that CarSelectorHisInfo carries here.
        CarSelectorHisInfo copy = new CarSelectorHisInfo();
        copy.setId(source.getId());
        copy.setName(source.getName());
        copy.setSeriesId(source.getSeriesId());
        copy.setSeriesName(source.getSeriesName());
        copy.setInitial(source.getInitial());
        return copy;
    }

    /**
     * Ends the pick without a model: saves history unless the brand initial is "#", hides the
     * hint, and sends the ids, names and the no-limit label through the callback.
     */
    private void navigateToResult(String noLimitName) {
        if (!"#".equals(carSelectHisInfo.getInitial())) {
            saveHistory();
        }

        netHintView.setVisibility(View.GONE);
        Map<String, Serializable> params = new HashMap<>();
        params.put("brandId", brandId);
        params.put("brandName", brandName);
        params.put("seriesId", seriesId);
        params.put("series_name", seriesName);
        params.put("noLimit", noLimitName);

        modelSelectCallback.onConditionsApplied(params);
    }

    /**
     * Selects a brand from outside: sets the brand fields, scrolls to its row, and after 100 ms
     * highlights it and loads its series. It needs the brand adapter to be in place already.
     */
    public void selectBrand(BrandInfo brandInfo) {
        brandId = brandInfo.getId();
        brandName = brandInfo.getName();
        carSelectHisInfo.setId(brandId);
        carSelectHisInfo.setName(brandName);
        carSelectHisInfo.setInitial(brandInfo.getInitial());

        CarBrandAdapter carBrandAdapter = null;
        if (mBrandListView.getHeaderViewsCount() == 0) {

            carBrandAdapter = (CarBrandAdapter) mBrandListView.getAdapter();
        } else {
            carBrandAdapter = (CarBrandAdapter) ((HeaderViewListAdapter) mBrandListView
                    .getAdapter()).getWrappedAdapter();
        }

        // The position is in adapter terms, so with a history header, setSelection lands one row
        // above the brand.
        final int position = carBrandAdapter.getBrandPosition(brandId);

        mBrandListView.setSelection(position);

        final CarBrandAdapter brandAdapter = carBrandAdapter;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                brandAdapter
                        .setSelectedPosition(position);
                brandAdapter
                        .notifyDataSetChanged();
                netHintView.showHint("加载车系中");

                SeriesAdapter seriesAdapter = (SeriesAdapter) mSeriesListView
                        .getAdapter();
                if (seriesAdapter != null) {
                    seriesAdapter.clear();
                }
                loadSeries();
            }
        }, 100);
    }

    /** 收起展开的车型或车系 */
    public void collapseOpenPanel() {
        // If models are open, closeMore lets the close listener take down the series drawer too,
        // collapsing both levels; otherwise only series close.
        if (isDrawerOpenFor(llModelContainer)) {
            mDrawerLayout.setCloseMore(true);

            mDrawerLayout
                    .closeDrawer(llModelContainer);
        } else if (isDrawerOpenFor(llSeriesContainer)) {

            mDrawerLayout
                    .closeDrawer(llSeriesContainer);
        }

    }

    /**
     * Reads "brand", "series", "brandName" and "series_name", then either finishes at once or
     * selects the brand in the list and reloads its series. A null map leaves everything
     * unchanged.
     */
    public void applyArguments(Map<String, String> params) {
        if (params == null) {
            return;
        }
         brandId = CommonUtils.toIntOrMax(params.get("brand"));
         seriesId = CommonUtils.toIntOrMax(params.get("series"));
        brandName = params.get("brandName");
        seriesName = params.get("series_name");

        // At the series level, a known series ends the pick without touching the lists.
        if (carSelectLevel == Constant.CAR_SELECT_LEVEL_SERIES) {

            if (seriesId > 0) {
                navigateToResult(seriesName);
                return;
            }
        }
         if (brandId > 0) {
            collapseOpenPanel();
            CarBrandAdapter carBrandAdapter = null;
            if (mBrandListView.getHeaderViewsCount() == 0) {

                carBrandAdapter = (CarBrandAdapter) mBrandListView.getAdapter();
            } else {
                carBrandAdapter = (CarBrandAdapter) ((HeaderViewListAdapter) mBrandListView
                        .getAdapter()).getWrappedAdapter();
            }
            // No adapter means the brands have not loaded yet, so the selection is skipped.
            if (carBrandAdapter == null) {
                return;
            }

            final int position = carBrandAdapter.getBrandPosition(brandId);

            // A brand not in the loaded list shows "该品牌不支持" and stops, keeping the brand and
            // series ids already copied from the map.
            if (position == -1) {
                showToast("该品牌不支持");
                return;
            }
            final CarBrandAdapter brandAdapter = carBrandAdapter;
            // After 500 ms the brand name and initial are replaced with the adapter row's values
            // and the list scrolls to it. After another 100 ms the row is highlighted and the
            // series load starts.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    brandName = ((BrandInfo) brandAdapter
                            .getItem(position)).getName();
                    carSelectHisInfo.setId(brandId);
                    carSelectHisInfo.setName(brandName);
                    carSelectHisInfo.setInitial(
                            ((BrandInfo) brandAdapter.getItem(position))
                                    .getInitial());

                    mBrandListView.setSelection(position);

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            brandAdapter.setSelectedPosition(position);
                            brandAdapter.notifyDataSetChanged();
                            netHintView.showHint("加载车系中");

                            SeriesAdapter seriesAdapter = (SeriesAdapter) mSeriesListView
                                    .getAdapter();
                            if (seriesAdapter != null) {
                                seriesAdapter.clear();
                            }

                            // A positive series id sets reserveSeriesId, so MSG_SERIES_READY
                            // selects that series once the list arrives.
                            if (seriesId > 0) {
                                reserveSeriesId = true;
                            }
                            loadSeries();
                        }
                    }, 100);
                }
            }, 500);

        }
    }

    public void setModelSelectCallback(FilterCallback modelSelectCallback) {
        // Must be set before any pick completes; both finish paths call it without a null check.
        this.modelSelectCallback = modelSelectCallback;
    }

    private void showToast(String hint) {
        // The activity check lets delayed or background-triggered toasts be dropped after the
        // fragment leaves its activity.
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }

        ToastUtils.showShortToast(activity, hint);
    }

    /** 清空选择的数据 */
    public void clearSelection() {
         // Resets only the four selection fields; carSelectHisInfo and the highlighted rows in the
         // adapters stay as they are.
         brandId = 0;
         brandName = "";
         seriesId = 0;
         seriesName = "";
    }

}
