/*
 * Shows the user's pricing order history in a RecyclerView with swipe-to-refresh, scroll paging
 * and per-row deletion. The first show passes a callback to LoginManager.startLogin that calls
 * loadData. Swiping resets page and hasMore through refreshData, and stopping on the last row
 * advances page and loads again. Replies go into dataList, the list the adapter was given, and
 * page 1 clears it first. While a load runs, refreshLayout stays disabled, and that disabled state
 * also blocks scroll paging.
 */
package com.privetor.fragment.accuratedingjia;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import rx.schedulers.Schedulers;
import rx.Subscriber;

import com.privetor.activity.AssessHistoryActivity;
import com.privetor.activity.R;
import com.privetor.adapter.AccurateHistoryAdapter;
import com.privetor.api.ApiClient;
import com.privetor.component.NetHintView;
import com.privetor.data.AccurateHistoryInfo;
import com.privetor.fragment.BaseFragment;
import com.ralrevel.toc.helper2.LoginManager;
import com.ralrevel.toc.helper2.ReportableEvent;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

public class AccurateHistoryFragment extends BaseFragment {

    private RecyclerView recyclerView;
    private AccurateHistoryAdapter adapter;
    public static final int LIMIT = 10000;
    private RelativeLayout emptyLayout;
    private ImageView emptyImage;
    private TextView emptyText;
    private TextView reloadView;
    /**
     * The page last requested. onError steps it back when rows are already shown, so the next
     * scroll asks for the same page again.
     */
    private int page = 1;
    private SwipeRefreshLayout refreshLayout;

    private AssessHistoryActivity activity;
    /**
     * Cleared when a later page comes back empty while rows exist, and set again only by
     * refreshData.
     */
    private boolean hasMore = true;
    private NetHintView netHintView;
    /**
     * The same instance is handed to the adapter, so every change to it is followed by
     * notifyDataSetChanged.
     */
    private ArrayList<AccurateHistoryInfo.DataBean> dataList = new ArrayList<>();

    @Override
    public void initViews() {
        rootView.findViewById(R.id.rl_head).setVisibility(View.GONE);
        netHintView = (NetHintView) rootView.findViewById(R.id.net_hint_view);
        netHintView.setBadReloadClick(this);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swiperefresh);
        refreshLayout.setColorSchemeResources(R.color.orange);
        refreshLayout.setOnRefreshListener(() -> onSwipeRefresh());
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        emptyImage = (ImageView) rootView.findViewById(R.id.iv_icon);
        emptyImage.setImageResource(R.drawable.my_history_record_default);
        emptyText = (TextView) rootView.findViewById(R.id.tv_main);
        emptyText.setText("您还没有精准定价记录咦");
        emptyLayout = (RelativeLayout) rootView.findViewById(R.id.rl_no_record);
        emptyLayout.setVisibility(View.GONE);
        reloadView = (TextView) rootView.findViewById(com.branerio.library.R.id.reload);
        reloadView.setOnClickListener(this);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Reads the field, not the callback parameter. Both point to the same list, since
                // the listener is added to that view.
                LinearLayoutManager layoutManager = ((LinearLayoutManager) AccurateHistoryFragment.this.recyclerView.getLayoutManager());
                int count = layoutManager.getItemCount();
                int lastPosition = layoutManager.findLastVisibleItemPosition();

                // The next page loads only when scrolling stops on the last index (count - 1),
                // more pages are expected, and no refresh or request is running (loadData disables
                // refreshLayout until its reply). With 20 rows, that means last visible position 19.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastPosition == --count && hasMore && !refreshLayout.isRefreshing() && refreshLayout.isEnabled()) {
                    // page is raised before the request, and onError lowers it again when rows are
                    // already shown.
                    page++;
                    loadData();
                }
            }


            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        adapter = new AccurateHistoryAdapter(getActivity(), dataList);
        adapter.setDeleteListener((id) -> deleteOrder(id));
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);
        // The cast throws ClassCastException if the host activity is not AssessHistoryActivity.
        activity = (AssessHistoryActivity) getActivity();
    }

    private void onSwipeRefresh() {
        refreshData();
    }

    @Override
    public void onFirstShow() {
        LoginManager.startLogin(getContext(), new ReportableEvent() {
            @Override
            public void run() {
                loadData();
            }
        });
    }

    @Override
    public void onRefresh2() {

    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_maintenace_history, container, false);
    }

    /**
     * Resets paging so the reply to page 1 clears dataList, and allows scroll paging again.
     */
    public void refreshData() {
        hasMore = true;
        page = 1;
        loadData();
    }

    @Override
    public void onResume() {
        super.onResume();


    }

    @Override
    public void onClick(View v) {
        // The reload view retries the current page without changing it.
        if (v.getId() == com.branerio.library.R.id.reload) {
            loadData();
        }
    }


    public void loadData() {

        if (netHintView != null) {
            netHintView.showLoading();
        }
        // Re-enabled by onError and by handleResponse once the reply parses. Until then, both
        // swipe and scroll paging are blocked.
        refreshLayout.setEnabled(false);
        HashMap<String, String> map = new HashMap<>();
        map.put("page", "" + page);
        map.put("mch_type", "che300_c2c");
        // The request runs on the IO scheduler and the callbacks run on the main thread, so they
        // can update views.
        ApiClient.postJson(false, ApiClient.TYPE_APP, "api/inception/order_authorized/pricing_order_list", map).subscribeOn(Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Subscriber() {
            @Override
            public void onNext(Object ojb) {
                handleResponse(((JsonObject) ojb));
            }

            @Override
            public void onError(Throwable o) {

                refreshLayout.setRefreshing(false);
                refreshLayout.setEnabled(true);
                emptyLayout.setVisibility(View.GONE);

                // With rows shown, a failure keeps the rows and only toasts. With no rows, the
                // bad-network view replaces the list area.
                if (dataList.size() > 0) {
                    if (page > 1) {
                        page--;
                    }
                    netHintView.setVisibility(View.GONE);
                    showToast("网络开小差了，请检查网络！");
                } else {
                    netHintView.showBadNetView();
                }
            }

            @Override
            public void onCompleted() {

            }

            public void handleResponse(JsonObject in) {
                netHintView.setVisibility(View.GONE);
                Gson gson = new Gson();
                Type type = new TypeToken<AccurateHistoryInfo>() {
                }.getType();
                // Gson parses the reply's JSON text into AccurateHistoryInfo.
                AccurateHistoryInfo data = gson.fromJson(in.toString(), type);
                if (data != null) {
                    // This local shadows the field, so the field is reached as
                    // AccurateHistoryFragment.this.dataList.
                    ArrayList<AccurateHistoryInfo.DataBean> dataList = data.getData();
                    // A page-1 reply clears the old rows first, so a refresh replaces the list
                    // instead of adding to it.
                    if (page == 1) {
                        AccurateHistoryFragment.this.dataList.clear();
                        adapter.notifyDataSetChanged();
                    }
                    // For example, if page 3 returns no rows while 20 are shown, hasMore turns
                    // false and a toast says there is no more data. If page 1 returns no rows,
                    // only the empty layout appears.
                    if (dataList.size() > 0) {
                        AccurateHistoryFragment.this.dataList.addAll(dataList);
                        adapter.notifyDataSetChanged();
                    } else if (dataList.size() <= 0 && AccurateHistoryFragment.this.dataList.size() > 0) {
                        hasMore = false;
                        showToast("没有更多数据了");
                    }
                    refreshLayout.setRefreshing(false);
                    refreshLayout.setEnabled(true);

                    if (AccurateHistoryFragment.this.dataList.size() == 0) {
                        emptyLayout.setVisibility(View.VISIBLE);
                    } else if (AccurateHistoryFragment.this.dataList.size() > 0) {
                        emptyLayout.setVisibility(View.GONE);
                    }

                }
            }
        });
    }


    //删除订单
    public void deleteOrder(String id) {
        // Sends the order id as the "orders" parameter to delete_pricing_order.
        netHintView.showLoading();
        HashMap<String, String> map = new HashMap<>();
        map.put("orders", id);
        ApiClient.postJson(false, ApiClient.TYPE_APP, "api/inception/order_authorized/delete_pricing_order", map).subscribeOn(Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Subscriber() {
            @Override
            public void onNext(Object o) {
                handleDeleteResponse((JsonObject) o);
            }

            @Override
            public void onError(Throwable o) {
                netHintView.setVisibility(View.GONE);
                showToast("删除失败");
            }

            @Override
            public void onCompleted() {

            }

            public void handleDeleteResponse(JsonObject in) {
                netHintView.setVisibility(View.GONE);
                try {
                    // Only a status field whose string value is "true" counts as success. A
                    // missing field, any other value, or a Gson exception from getAsString falls
                    // through to the failure toast.
                    if (in.has("status") && in.get("status").getAsString().equals("true")) {
                        showToast("删除成功");

                        // Removes the first row whose order id matches, ignoring case, and returns
                        // before the failure toast. If no row matches, no row is removed and no
                        // failure toast shows.
                        for (int i = 0; i < dataList.size(); i++) {
                            String orderId = dataList.get(i).getOrder_id();
                            if (orderId != null && orderId.equalsIgnoreCase(id)) {
                                // The adapter is told the index before the row leaves dataList,
                                // and then the whole list is refreshed.
                                adapter.onItemRemoved(i);
                                dataList.remove(i);
                                adapter.notifyDataSetChanged();
                                return;
                            }
                        }
                        return;
                    }
                } catch (Exception e) {
                    // reported below as a failed deletion
                }
                showToast("删除失败");
            }
        });

    }


}
