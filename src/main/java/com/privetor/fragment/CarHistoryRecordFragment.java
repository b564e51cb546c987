/*
 * Shows the user's vehicle-history pricing orders as a paged list and lets the user delete single
 * orders. After login on first show, loadOrders posts the current page number, and showOrderList
 * runs on the main thread to replace the rows (page 1) or append them (later pages). Scrolling to
 * the last row advances page and loads again, and pull-to-refresh or reloadOrders restarts at page
 * 1. The fields page, hasMore and orders are shared by all these paths. The refresh layout's
 * enabled flag marks a list request as in flight between loadOrders and either result callback.
 */
package com.privetor.fragment;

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

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.Subscriber;
import rx.Subscription;

import com.privetor.activity.AssessHistoryActivity;
import com.privetor.activity.R;
import com.privetor.adapter.HistroyAssessOrderAdapter;
import com.privetor.api.ApiClient;
import com.privetor.component.NetHintView;
import com.privetor.data.CarHistoryRecordBean;
import com.privetor.util.CommonUtils;
import com.privetor.util.JsonUtils;
import com.ralrevel.toc.helper2.LoginCallback;
import com.ralrevel.toc.helper2.LoginManager;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

public class CarHistoryRecordFragment extends BaseFragment {
    public static final int MAX_RECORD_COUNT = 10000;
    HistroyAssessOrderAdapter adapter;

    /**
     * One-based page of the latest list request. The scroll listener raises it, reloadOrders
     * resets it, and showLoadError steps it back after a failed later page.
     */
    private int page = 1;
    /**
     * Cleared when a later page comes back empty, which stops scroll loading. Only reloadOrders
     * sets it back to true.
     */
    private boolean hasMore = true;
    private boolean loaded = true;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private NetHintView netHintView;
    private RelativeLayout emptyLayout;
    private TextView reloadButton;
    private ImageView emptyImage;
    private TextView emptyText;
    /**
     * Rows handed to the adapter. The code changes this list and then calls notifyDataSetChanged
     * or onItemRemoved on the adapter.
     */
    ArrayList<CarHistoryRecordBean> orders = new ArrayList<>();
    private AssessHistoryActivity activity;
    private TextView headerTip;
    /**
     * Holds only the latest list request so onDestroyView can unsubscribe it and no result reaches
     * views that are gone. Delete requests are not stored here.
     */
    private Subscription loadSubscription;

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_maintenace_history, container, false);
    }

    @Override
    public void initViews() {     (rootView.findViewById(R.id.ll_wenxintishi)).setVisibility(View.GONE);
        netHintView = rootView.findViewById(R.id.net_hint_view);
        netHintView.setBadReloadClick(this);
        refreshLayout = rootView.findViewById(R.id.layout_swipe_refresh);
        refreshLayout.setColorSchemeResources(R.color.orange);
        // Pull-to-refresh goes through reloadOrders, so it always starts again from page 1.
        refreshLayout.setOnRefreshListener(this::onRefresh);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.rv_list);
        emptyImage = rootView.findViewById(R.id.iv_null);
        emptyImage.setImageResource(R.drawable.my_history_record_default);
        emptyText = rootView.findViewById(R.id.tv_null_des);
        emptyText.setText("您还没有车史定价记录呦");
        emptyLayout = rootView.findViewById(R.id.ll_null);
        emptyLayout.setVisibility(View.GONE);
        reloadButton = (TextView) rootView.findViewById(com.branerio.library.R.id.reload);
        reloadButton.setOnClickListener(this);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Reads the layout manager set further down in initViews from the fragment's own
                // recycler field, so the cast holds only while that manager is a
                // LinearLayoutManager.
                LinearLayoutManager layoutManager = (LinearLayoutManager) CarHistoryRecordFragment.this.recyclerView.getLayoutManager();
                int itemCount = layoutManager.getItemCount();
                int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                // Fetch the next page only when scrolling has stopped, the last item is visible,
                // more pages may exist, no pull-to-refresh is running and no request is in flight.
                // This keeps one gesture from firing overlapping requests.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem == (itemCount - 1) && hasMore && !refreshLayout.isRefreshing() && refreshLayout.isEnabled()) {
                    // The page is raised before the request is sent. If the request fails while
                    // rows exist, showLoadError lowers it again.
                    page++;
                    loadOrders();
                }
            }
        });
        adapter = new HistroyAssessOrderAdapter(getActivity(), orders);
        // The adapter reports an order id string, which deleteOrder posts and then matches against
        // the rows.
        adapter.setDeleteListener(this::deleteOrder);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        activity = (AssessHistoryActivity) getActivity();
        // Inflated once and never attached here. showOrderList adds it as a header or removes it,
        // depending on the response.
        headerTip = (TextView) getLayoutInflater().inflate(R.layout.item_order_his_tip_header, recyclerView, false);
    }

    //刷新数据
    private void onRefresh() {
        reloadOrders();
    }

    /**
     * Resetting page before loading makes showOrderList treat the response as page 1 and clear the
     * old rows.
     */
    public void reloadOrders() {
        hasMore = true;
        page = 1;
        loadOrders();
    }

    @Override
    public void onFirstShow() {
        // Orders are requested only from the onLogin callback, so nothing loads until LoginManager
        // reports a login.
        LoginManager.startLogin(getContext(), new LoginCallback() {
            @Override
            public void onLogin() {
                loadOrders();
            }
        });
    }

    @Override
    public void onRefresh2() {
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // Still null if no list request was ever made, for example when login never completed.
        if (loadSubscription != null) {
            loadSubscription.unsubscribe();
        }
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        // Retries the current page without resetting it.
        if (v.getId() == com.branerio.library.R.id.reload) {
            loadOrders();
        }
    }

    public void loadOrders() {
        if (netHintView != null) {
            netHintView.showLoading();
        }
        // Disabling the refresh layout blocks pull-to-refresh and the scroll listener's isEnabled
        // check. showOrderList and showLoadError both enable it again.
        refreshLayout.setEnabled(false);
        HashMap<String, String> map = new HashMap<>();
        // The page goes out as a decimal string, for example "2" for the second page.
        map.put("page", page + "");
        // The network call runs on the io scheduler and both callbacks run on the main thread,
        // because they change views.
        loadSubscription = ApiClient.postJson(false, ApiClient.TYPE_APP, "api/inception/vehicle_history/vehicle_history_query_authorized/get_order_list", map).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(this::showOrderList, this::showLoadError);
    }

    private void showOrderList(JsonObject json) {
        netHintView.setVisibility(View.GONE);
        Gson gson = new Gson();
        Type type = new TypeToken<ArrayList<CarHistoryRecordBean>>() {
        }.getType();
        String listStr = json.toString();
        // The whole response is turned back into a string, and "lists" and "query_time_msg" are
        // pulled out of it by key with JsonUtils.getString2.
        String lists = JsonUtils.getString2(listStr, "lists");
        String tips = JsonUtils.getString2(listStr, "query_time_msg");
        // The header appears only when the server sends a non-empty time message, and is taken out
        // otherwise.
        if (CommonUtils.isNotEmpty(tips)) {
            headerTip.setText(tips);
            adapter.addHeaderView(headerTip);
        } else {
            adapter.removeHeaderView(headerTip);
        }
        ArrayList<CarHistoryRecordBean> newOrders = gson.fromJson(lists, type);
        if (newOrders.size() > 0) {
            // The list is cleared only on page 1.
            if (page == 1) {
                orders.clear();
            }
            orders.addAll(newOrders);
            adapter.notifyDataSetChanged();
        } else if (page == 1) {
            orders.clear();
            adapter.notifyDataSetChanged();
        } else if (orders.size() > 0) {
            hasMore = false;
            showToast("没有更多数据了");
        }
        refreshLayout.setRefreshing(false);
        refreshLayout.setEnabled(true);
        if (orders.size() == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            int size = orders.size();
            emptyLayout.setVisibility(View.GONE);
        }
    }

    private void showLoadError(Throwable throwable) {
        throwable.printStackTrace();
        refreshLayout.setRefreshing(false);
        refreshLayout.setEnabled(true);
        emptyLayout.setVisibility(View.GONE);
        // When rows exist, a failed later page is undone, so the next scroll asks for it again:
        // page 3 fails, page goes back to 2, and the next scroll asks for 3. When there are no
        // rows, the full bad-network view is shown instead.
        if (orders.size() > 0) {
            if (page > 1) {
                page--;
            }
            netHintView.setVisibility(View.GONE);
            showToast("网络开小差了，请检查网络！");
        } else {
            netHintView.showBadNetView();
        }
    }

    /**
     * The parameter is an order id string and hides the field of the same name, so the list is
     * reached through CarHistoryRecordFragment.this.orders.
     */
    public void deleteOrder(final String orders) {
        netHintView.showLoading();
        HashMap<String, String> map = new HashMap<>();
        map.put("orders", orders);
        ApiClient.postJson(false, ApiClient.TYPE_APP, "api/inception/vehicle_history/vehicle_history_query_authorized/delete_order", map).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber() {

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                netHintView.setVisibility(View.GONE);
                showToast("删除失败");
            }

            @Override
            public void onNext(Object o) {
                handleDeleteResult((JsonObject) o);
            }

            public void handleDeleteResult(JsonObject json) {
                netHintView.setVisibility(View.GONE);
                try {
                    String status = json.get("status").getAsString();
                    // Success is decided by comparing the status value as a string with "true".
                    if (status.equals("true")) {
                        showToast("删除成功");
                        // Looks for the first row whose order id equals the deleted id, ignoring
                        // case. The adapter is told about the removal before the row leaves the
                        // list, and the method returns after that first match.
                        for (int i = 0; i < CarHistoryRecordFragment.this.orders.size(); i++) {
                            if (CarHistoryRecordFragment.this.orders.get(i).getOrder_id().equalsIgnoreCase(orders)) {
                                adapter.onItemRemoved(i);
                                CarHistoryRecordFragment.this.orders.remove(i);
                                adapter.notifyDataSetChanged();
                                return;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Reached when the status is not "true", when no row matches the id, or after an
                // exception.
                showToast("删除失败");
            }
        });
    }

}
