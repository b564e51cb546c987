/*
 * Lists remote detection reports page by page, with pull-to-refresh and loading of more rows when
 * the list is scrolled to its end. Each request runs on a thread pool as a HistoryRequest that
 * captures its own page number and posts the result to the main-thread handler with that page in
 * arg1. The handler merges pages into historyList, which backs the HistoryAdapter, and it also
 * resets the refresh spinner and the empty or bad-network views. A separate thread loads the city
 * list, which decides whether the empty state offers an apply button. pageNo, hasMore and
 * loadingMore are shared by the scroll listener, the refresh paths and the handler.
 */
package com.privetor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.privetor.activity.R;
import com.privetor.activity.webview.SimpleWebViewActivity;
import com.privetor.adapter.HistoryAdapter;
import com.ralrevel.toc.application.Car300App;
import com.privetor.component.NetHintView;
import com.privetor.data.CityInfo;
import com.privetor.data.CloudDetectionHistoryInfo;
import com.privetor.data.DataLoader;
import com.privetor.data.RestResult;
import com.privetor.util.ThreadPoolUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：远程检测历史
 */
public class CloudDetectionHistoryActivity extends BaseActivity {

    public ListView listView;
    NetHintView hintView;

    private BaseAdapter adapter;
    private SwipeRefreshLayout refreshLayout;

    /**
     * One-based page that the next requestHistory call asks for.
     */
    private int pageNo = 1;
    /**
     * Shared by reference with the adapter; it is cleared when page 1 arrives and appended to for
     * later pages.
     */
    private List<CloudDetectionHistoryInfo> historyList = new ArrayList<>();
    /**
     * Set to false by an empty page and set back to true only by the swipe refresh listener.
     */
    private boolean hasMore = true;
    /**
     * True while a request for a page after the first is in flight.
     */
    private boolean loadingMore = false;

    private static final int MSG_LOAD_FAILED = 0;
    private static final int MSG_LOAD_SUCCESS = 1;

    /**
     * Replaced from a background thread when the city request returns, so until then the empty
     * state finds no match and shows no button.
     */
    ArrayList<CityInfo> cityList = new ArrayList<>();

    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            // Results that arrive after the activity starts finishing are dropped instead of
            // touching its views.
            if (isFinishing()) {
                return;
            }

            switch (msg.what) {
                case MSG_LOAD_FAILED:
                    // arg1 holds the failed request's page. Only load-more failures roll back, and
                    // only if no newer request has moved pageNo. Example: page 3 fails while
                    // pageNo is 3, so it becomes 2.
                    if (msg.arg1 > 1) {
                        loadingMore = false;
                        if (pageNo == msg.arg1) {
                            pageNo--;
                        }
                    }
                    refreshLayout.setRefreshing(false);
                    // The swipe gesture is re-enabled 100 ms after the spinner stops, through this
                    // handler's own queue.
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshLayout.setEnabled(true);
                        }
                    }, 100);
                    // With nothing listed, the full bad-network view is shown; otherwise the rows
                    // stay and the error text is shown as a toast.
                    if (historyList.size() == 0) {
                        hintView.showBadNetView();
                    } else {
                        String errorHint = (String) msg.obj;
                        showToast(errorHint);
                        hintView.setVisibility(View.GONE);
                    }
                    break;
                case MSG_LOAD_SUCCESS:
                    if (msg.arg1 > 1) {
                        loadingMore = false;
                    }
                    refreshLayout.setRefreshing(false);
                    postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshLayout.setEnabled(true);
                        }
                    }, 100);
                    hintView.setVisibility(View.GONE);

                    List<CloudDetectionHistoryInfo> pageHistoryList = (List<
                            CloudDetectionHistoryInfo>) msg.obj;
                    int count = pageHistoryList.size();
                    // An empty page ends paging. On page 1 it means no records at all; later it
                    // only means the end was reached. The return skips the adapter update.
                    if (count == 0) {
                        hasMore = false;
                        if (msg.arg1 == 1) {
                            showEmptyState();
                        } else {
                            showToast("没有更多数据了");
                        }
                        return;
                    }
                    showList();
                    // Page 1 replaces the list, so a pull refresh does not duplicate rows already
                    // shown.
                    if (msg.arg1 == 1) {
                        historyList.clear();
                    }
                    historyList.addAll(pageHistoryList);
                    checkEmpty(count);
                    adapter.notifyDataSetChanged();
                    break;

                // Posted by HistoryRequest before a page-1 fetch; it starts the spinner unless a
                // swipe already started it.
                case 23:
                    if (!refreshLayout.isRefreshing()) {
                        refreshLayout.measure(0, 0);
                        refreshLayout.setRefreshing(true);
                    }
                    break;
                default:

                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detection_new);
        hintView = (NetHintView) findViewById(R.id.net_hint_view);
        hintView.setBadReloadClick(this);
        setupTitleBar(R.string.detection_report, R.drawable.left_arrow, 0);
        findViewById(R.id.back).setOnClickListener(this);
        listView = (ListView) findViewById(R.id.detection_list);
        // The adapter holds historyList itself, so notifyDataSetChanged is enough to show appended
        // rows.
        adapter = new HistoryAdapter(this, historyList);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Opens the tapped report's URL in the web view screen under a fixed title.
                CloudDetectionHistoryInfo history = (CloudDetectionHistoryInfo) adapter.getItem(i);
                Intent intent = new Intent(CloudDetectionHistoryActivity.this,
                        SimpleWebViewActivity.class);
                intent.putExtra("url", history.getReport_url());
                intent.putExtra("title", "报告详情");
                startActivity(intent);
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
                // The next page is requested only when scrolling stops with the last row visible
                // and hasMore set.
                if (i == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    if (absListView.getLastVisiblePosition() == absListView.getCount() - 1) {
                        if (hasMore && !loadingMore) {
                            loadingMore = true;
                            // pageNo is advanced before requestHistory because HistoryRequest
                            // copies it when it is constructed.
                            pageNo++;
                            requestHistory();
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        refreshLayout = (SwipeRefreshLayout) this.findViewById(R.id.swipe_refresh_widget);
        refreshLayout.setColorSchemeResources(R.color.orange);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull refresh restarts from page 1 and re-allows paging; loadingMore is left as
                // it is.
                hasMore = true;
                pageNo = 1;
                requestHistory();
            }
        });

        // The city list loads in parallel with the first page, so it may not be ready when the
        // empty state is first shown.
        loadCityList();
        refresh();

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.bad_reload:
                // Both views are hidden so the reload starts from a blank screen until the handler
                // shows the result.
                listView.setVisibility(View.GONE);
                hintView.setVisibility(View.GONE);
                refresh();
                break;
            // This button receives its listener only in showEmptyState, when the home city is in
            // cityList.
            case R.id.tv_btn:
                Intent intent = new Intent(this, InspectActivity.class);
                intent.putExtra("last_class_name", getIntent().getStringExtra("last_class_name"));
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    public void checkEmpty(int count) {
        if (count == 0) {
            showEmptyState();
        }
    }

    public void refresh() {
        pageNo = 1;
        // When offline, no request is made and the bad-network view is shown straight away.
        if (((Car300App) getApplication()).isNetworkConnected()) {
            requestHistory();
        } else {
            hintView.showBadNetView();
        }
    }

    public void requestHistory() {
        // Each request snapshots the current pageNo, so later changes to the field do not alter
        // it.
        ThreadPoolUtils.execute(new HistoryRequest(pageNo));
    }

    /**
     * 空状态
     */
    protected void showEmptyState() {
        listView.setVisibility(View.GONE);
        ViewStub vsNoRecordRoot = (ViewStub) findViewById(R.id.vs_no_record);
        // After its first inflate the ViewStub leaves the hierarchy and the lookup returns null,
        // so repeated calls skip inflating.
        if (null != vsNoRecordRoot) {
            vsNoRecordRoot.inflate();
        }
        View llNoData = findViewById(R.id.ll_nodata);
        if (null != llNoData) {
            llNoData.setVisibility(View.VISIBLE);
        }
        ImageView ivIcon = (ImageView) findViewById(R.id.iv_icon);
        ivIcon.setImageResource(R.drawable.my_examining_report_default);
        TextView tvContent = (TextView) findViewById(R.id.tv_message);
        tvContent.setText("您还没有检测记录呦");

        TextView tvBtn = (TextView) findViewById(R.id.tv_btn);
        boolean show = false;
        // The button is shown when the home city from DataLoader equals any loaded city name,
        // ignoring case.
        if (cityList != null) {
            String city = DataLoader.getInstance(CloudDetectionHistoryActivity.this)
                    .getHomeLeftTopCity();
            for (int i = 0; i < cityList.size(); i++) {
                if (cityList.get(i).getCityName().equalsIgnoreCase(city)) {
                    show = true;
                }
            }
        }
        if (show) {
            tvBtn.setText("申请检测");
            tvBtn.setOnClickListener(this);
            tvBtn.setVisibility(View.VISIBLE);
        }
    }

    public void showList() {
        listView.setVisibility(View.VISIBLE);
        View llNoData = findViewById(R.id.ll_nodata);
        if (null != llNoData) {
            llNoData.setVisibility(View.GONE);
        }
    }

    class HistoryRequest implements Runnable {

        /**
         * This pageNo shadows the activity's field, so the handler is told which page this request
         * actually asked for.
         */
        private int pageNo;

        HistoryRequest(int pageNo) {
            this.pageNo = pageNo;
        }

        @Override
        public void run() {
            // Only page-1 loads, meaning the first load and refreshes, show the spinner first.
            if (pageNo == 1)
                handler.obtainMessage(23).sendToTarget();
            // This is a blocking call, which is why it runs on a pool thread rather than the main
            // thread.
            RestResult restResult = dataLoader.getDetectionHistory(pageNo);
            if (restResult.isSuccess()) {
                // arg1 carries the page; obj carries the page's list on success or the error
                // message on failure.
                handler.obtainMessage(MSG_LOAD_SUCCESS, pageNo, 0, restResult.getData()).sendToTarget();
            } else {
                handler.obtainMessage(MSG_LOAD_FAILED, pageNo, 0, restResult.getMessage()).sendToTarget();
            }
        }
    }

    // 加载申请检测可以选择的城市
    private void loadCityList() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                RestResult restResult = dataLoader.getTestCity();
                // cityList is replaced only when data came back, so a failed request keeps the
                // previous list.
                if (restResult != null && restResult.getData() != null) {
                    ArrayList<CityInfo> list = (ArrayList<CityInfo>) restResult.getData();
                    cityList = list;
                }
            }
        }).start();
    }

}
