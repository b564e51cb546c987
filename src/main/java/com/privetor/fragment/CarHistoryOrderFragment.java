/*
 * Shows a paged list of order records from the vehicle-history order endpoint inside
 * MyOrderActivity, with pull-to-refresh, load-more on scroll and a selection mode for deleting
 * orders. requestOrderList posts the current page number, and handleOrderList or onLoadError take
 * the reply on the main thread, updating the orders list that the adapter renders. The activity
 * drives selection mode through selectionListener, which blocks refreshes by setting the adapter's
 * loading flag; onFirstShow and the scroll listener check that flag before requesting. An EventBus
 * message whose map holds one of two codes under key "a" reloads from page 1, and the bus
 * registration lasts from onViewCreated to onDestroyView.
 */
package com.privetor.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import rx.Subscriber;

import com.privetor.activity.MyOrderActivity;
import com.privetor.activity.R;
import com.privetor.adapter.HistroyAssessOrderAdapter;
import com.privetor.api.ApiClient;
import com.privetor.component.NetHintView;
import com.privetor.component.ToggleListener;
import com.privetor.data.CarHistoryRecordBean;
import com.privetor.event.EventHolder;
import com.privetor.util.CommonUtils;
import com.privetor.util.JsonUtils;
import com.ralrevel.toc.module.listener.ViewStateListener;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kotlin.collections.CollectionsKt;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CarHistoryOrderFragment extends BaseFragment implements ToggleListener {

    @BindView(R.id.recyclerview)
    RecyclerView recyclerview;

    @BindView(R.id.swiperefresh)
    SwipeRefreshLayout swiperefresh;

    @BindView(R.id.iv_icon)
    ImageView ivIcon;

    @BindView(R.id.tv_main)
    TextView tvMain;

    @BindView(R.id.tv_sub)
    TextView tvSub;

    @BindView(R.id.tv_btn)
    TextView tvBtn;

    @BindView(R.id.rl_no_record)
    RelativeLayout rlNoRecord;

    @BindView(R.id.tv_badmes)
    TextView tvBadmes;

    @BindView(com.branerio.library.R.id.reload)
    TextView reload;

    @BindView(R.id.netHintView)
    NetHintView netHintView;

    @BindView(R.id.rl_head)
    RelativeLayout rlHead;

    /**
     * Created in setupViews; onFirstShow and the scroll listener read it, so they depend on
     * initViews having run first.
     */
    HistroyAssessOrderAdapter adapter;
    /**
     * Handed to the adapter in setupViews; the code changes this list and then calls adapter
     * notify methods to redraw.
     */
    ArrayList<CarHistoryRecordBean> orders = new ArrayList<>();
    private String orderNo;
    /**
     * 1-based page sent as the "page" parameter: raised before a load-more request, reset to 1 by
     * onFirstShow, and stepped back by onLoadError when a later page fails while items are shown.
     */
    private int page = 1;
    /**
     * Set when a later page comes back empty; it blocks load-more until onFirstShow clears it.
     */
    private boolean noMoreData = false;

    /**
     * Host activity, cast in initViews; handleOrderList and the selection callbacks call into it
     * to reset the action bar or leave edit mode.
     */
    private MyOrderActivity orderActivity;
    private TextView queryTipView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_maintenace_history, container, false);
    }

    @Override
    public void initViews() {
        // Binding must come first: every @BindView field stays null until this call, and
        // setupViews uses them.
        ButterKnife.bind(this, rootView);
        rlHead.setVisibility(View.GONE);

        orderActivity = (MyOrderActivity) getActivity();
        // The listener is registered here only if this page is already visible; otherwise
        // setUserVisibleHint registers it when the page is shown.
        if (orderActivity != null && getUserVisibleHint()) {
            orderActivity.setSelectionListener(selectionListener);
        }

        setupViews();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The guard is needed because registering an object that is already registered makes
        // EventBus throw.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)//Receive订阅
    public void receivedMsg(EventHolder.EventType eventType) {
        // Only MESSAGE_COUNT is handled; its value is read as a String map, and the code under key
        // "a" decides whether to reload from page 1.
        switch (eventType) {
            case MESSAGE_COUNT: {
                Object value = eventType.getValue();
                HashMap<String, String> map = (HashMap) value;
                if (map == null) return;
                String aaa = map.get("a");
                if ("C2C_VH_HIS_OUT".equals(aaa) || "C2C_VH_HIS_FAIL".equals(aaa)) {
                    onFirstShow();
                }
                break;
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Pairs with the register call in onViewCreated, so events stop arriving before the views
        // are released.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroyView();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // When the page becomes visible it takes back the activity's selection listener and sets
        // the action bar to match its data: reset when the list is empty, cancelEdit otherwise.
        if (isVisibleToUser) {
            if (orderActivity != null) {
                orderActivity.setSelectionListener(selectionListener);
                if (orders.size() == 0) {
                    orderActivity.resetActionBar();
                } else {
                    orderActivity.cancelEdit();
                }
            }
        }
    }

    @Override
    public void onFirstShow() {
        // Paging is reset only when the request runs. The adapter reports loading during
        // selection mode, so refreshes are suppressed until selection ends.
        if (adapter.isLoading()) return;
        // Clearing noMoreData lets scrolling load more pages again after a full refresh.
        noMoreData = false;
        page = 1;
        requestOrderList();
    }

    private void setupViews() {
        // The empty-state content is set once; the view starts hidden and handleOrderList shows it
        // when the list ends up empty.
        ivIcon.setImageResource(R.drawable.maintanence_history_empty);
        tvMain.setText(getResources().getString(R.string.no_maintanance_query_history));
        rlNoRecord.setVisibility(View.GONE);

        swiperefresh.setColorSchemeResources(R.color.orange);
        swiperefresh.setOnRefreshListener(() -> onRefresh());

        recyclerview.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                //正在加载中时不触发加载下一页
                if (adapter.isLoading()) return;
                // 滑到底部后自动加载，判断recyclerView最后一个item的位置是不是等于totalItemCount
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerview.getLayoutManager();
                // Example: with 20 items the next page loads only once position 19 is the last
                // visible item.
                int totalItemCount = linearLayoutManager.getItemCount();
                int lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                // Loads the next page only when scrolling has stopped with the last item visible,
                // more data is expected and no refresh or request is running (requestOrderList
                // disables swiperefresh until its reply).
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem == (totalItemCount - 1)
                        && !noMoreData && !swiperefresh.isRefreshing() && swiperefresh.isEnabled()) {
                    // page is raised before the request; onLoadError steps it back if that request
                    // fails while items are shown.
                    page++;
                    requestOrderList();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        // Swipe deletions go to deleteOrders, and select-all toggles come back through onToggled.
        adapter = new HistroyAssessOrderAdapter(getActivity(), orders);
        adapter.setDeleteListener(this::deleteOrders);
        adapter.setSelectAllListener(this);
        adapter.setSwipeEnabled(true);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        recyclerview.setLayoutManager(llm);
        recyclerview.setAdapter(adapter);

        // Inflated once with the RecyclerView as parent for its layout params but not attached;
        // handleOrderList adds or removes it as the adapter header.
        queryTipView = ((TextView) getLayoutInflater().inflate(R.layout.item_order_his_tip_header, recyclerview, false));
    }

    /**
     * Pull-to-refresh reuses onFirstShow, so it restarts at page 1 and does nothing while the
     * adapter reports loading.
     */
    private void onRefresh() {
        onFirstShow();
    }

    @Override
    @OnClick({R.id.icon1, R.id.icon3, R.id.icon4, R.id.icon2, com.branerio.library.R.id.reload})
    public void onClick(View view) {
        // Only the reload button acts, and it retries the current page without resetting it; the
        // four icon ids reach this method but trigger nothing.
        if (view.getId() == com.branerio.library.R.id.reload) {
            requestOrderList();
        }
    }

    public void requestOrderList() {
        // A disabled swiperefresh marks a request in flight: the scroll listener checks isEnabled,
        // and both handleOrderList and onLoadError enable it again.
        netHintView.showLoading();
        swiperefresh.setEnabled(false);
        HashMap<String, String> map = new HashMap<>();
        map.put("page", "" + page);
        // Network work runs on the io scheduler and replies arrive on the main thread, so both
        // handlers may update views directly.
        ApiClient.postJson(false, ApiClient.TYPE_APP, "api/inception/vehicle_history/vehicle_history_query_authorized/get_order_list", map)
                .subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(this::handleOrderList, this::onLoadError);
    }

    /**
     * A non-empty page 1 replaces the list, and other non-empty pages append. An empty page 1
     * clears the list, and an empty later page while data is shown marks the end. An empty result
     * with no data shows the empty-record view.
     */
    private void handleOrderList(JsonObject data) {
        netHintView.setVisibility(View.GONE);
        Gson gson = new Gson();
        Type listType = new TypeToken<ArrayList<CarHistoryRecordBean>>() {
        }.getType();
        // The reply is turned back into a string and read by key: "lists" holds the array parsed
        // into CarHistoryRecordBean items, and "query_time_msg" holds optional tip text.
        String data1 = data.toString();
        String listVS = JsonUtils.getString2(data1, "lists");
        String tip = JsonUtils.getString2(data1, "query_time_msg");
        // A non-empty tip is shown as the list header; otherwise a header left by an earlier reply
        // is removed.
        if (CommonUtils.isNotEmpty(tip)) {
            queryTipView.setText(tip);
            adapter.addHeaderView(queryTipView);
        } else {
            adapter.removeHeaderView(queryTipView);
        }
        ArrayList<CarHistoryRecordBean> results = gson.fromJson(listVS, listType);
        if (results.size() > 0) {
            if (page == 1) {
                //刷新orders数据
                orders.clear();
                adapter.clearDisabledPositions();
            }
            orders.addAll(results);
            // updateDisabledPositions receives the whole merged list, not only the new page.
            adapter.updateDisabledPositions(orders);
            adapter.notifyDataSetChanged();
        } else if (page == 1) {
            orders.clear();
            adapter.clearDisabledPositions();
            adapter.notifyDataSetChanged();
        } else if (orders.size() > 0) {
            //没有更多的订单信息数据了
            noMoreData = true;
            showToast("没有更多数据了");
        }
        swiperefresh.setRefreshing(false);
        swiperefresh.setEnabled(true);
        // Example: page 1 returns an empty array, so orders is empty, the empty-record view shows
        // and the action bar is reset; any non-empty list hides that view and leaves edit mode.
        if (orders.size() == 0) {
            rlNoRecord.setVisibility(View.VISIBLE);
            orderActivity.resetActionBar();
        } else if (orders.size() > 0) {
            rlNoRecord.setVisibility(View.GONE);
            orderActivity.exitEditMode();
        }
    }

    /**
     * With items on screen a failure only shows a toast and undoes the scroll listener's page
     * step, so a failed page 3 leaves page at 2 and the next scroll asks for 3 again; with no
     * items the bad-network view is shown, whose reload button calls requestOrderList.
     */
    private void onLoadError(Throwable e) {
        e.printStackTrace();
        swiperefresh.setRefreshing(false);
        swiperefresh.setEnabled(true);
        rlNoRecord.setVisibility(View.GONE);
        if (orders.size() > 0) {
            if (page > 1) page--;
            netHintView.setVisibility(View.GONE);
            showToast("网络开小差了，请检查网络！");
        } else {
            netHintView.showBadNetView();
        }
    }

    /**
     * ids is a comma-joined string of order ids, as built by onReady; the server reply is checked
     * in handleDeleteResult.
     */
    public void deleteOrders(String ids) {
        netHintView.showLoading();
        HashMap<String, String> map = new HashMap<>();
        map.put("orders", ids);
        ApiClient.postJson(false, ApiClient.TYPE_APP, "api/inception/vehicle_history/vehicle_history_query_authorized/delete_order", map)
                .subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Subscriber() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onNext(Object data) {
                handleDeleteResult((JsonObject) data);
            }

            @Override
            public void onError(Throwable e) {
                netHintView.setVisibility(View.GONE);
                showToast("删除失败");
            }

            public void handleDeleteResult(JsonObject data) {
                netHintView.setVisibility(View.GONE);
                try {
                    // Success needs a "status" field whose string is "true"; a missing or
                    // unreadable status lands in the catch and shows the failure toast.
                    String status = data.get("status").getAsString();
                    if (status.equals("true")) {
                        showToast("删除成功");
                        String[] id = ids.split(",");
                        // Each id removes the first order whose id matches ignoring case; the
                        // adapter is told the position before the list shrinks, and break stops
                        // after one match because later indexes shift.
                        for (String order_id : id) {
                            for (int i = 0; i < orders.size(); i++) {
                                if (orders.get(i).getOrder_id().equalsIgnoreCase(order_id)) {
                                    adapter.onItemRemoved(i);
                                    orders.remove(i);
                                    break;
                                }
                            }
                        }
                        // After the removals, edit mode is cancelled and the list is reloaded from
                        // page 1.
                        orderActivity.cancelEdit();
                        onFirstShow();
                    }
                } catch (Exception e) {
                    showToast("删除失败");
                }
            }

        });
    }


    /**
     * Selection-mode callbacks from the activity: onHide enters the mode, onRelease leaves it,
     * onReady deletes the selection, and onEnabledChanged selects or clears all rows.
     */
    private ViewStateListener selectionListener = new ViewStateListener() {
        @Override
        public void onHide() {
            // Entering selection mode blocks refresh and load-more: swiperefresh is disabled, and
            // the loading flag makes onFirstShow and the scroll listener return early.
            swiperefresh.setEnabled(false);
            adapter.setLoading(true);
            //去掉swipe效果
            adapter.closeAllItems();
            adapter.setSelectMode(true);
            // Only holders that are currently laid out are found; the others come back null and
            // are skipped, and the notifyDataSetChanged below redraws the rest.
            for (int i = 0; i < adapter.getItemCount(); i++) {
                HistroyAssessOrderAdapter.ViewHolder holder = (HistroyAssessOrderAdapter.ViewHolder) recyclerview.findViewHolderForAdapterPosition(i);
                if (holder != null) {
                    if (holder.checkBox != null) {
                        holder.checkBox.setChecked(false);
                        holder.checkBox.setVisibility(View.VISIBLE);
                        holder.swipeLayout.setSwipeEnabled(false);
                    }
                }
            }
            adapter.notifyDataSetChanged();

        }

        @Override
        public void onRelease() {
            // Undoes onHide: refresh is allowed again, and on visible rows checkboxes are cleared
            // and hidden and swiping is restored.
            swiperefresh.setEnabled(true);
            adapter.setLoading(false);
            //复原
            adapter.setSelectMode(false);
            //复原swipe效果
            for (int i = 0; i < adapter.getItemCount(); i++) {
                HistroyAssessOrderAdapter.ViewHolder holder = (HistroyAssessOrderAdapter.ViewHolder) recyclerview.findViewHolderForAdapterPosition(i);
                if (holder != null) {
                    if (holder.checkBox != null) {
                        holder.checkBox.setChecked(false);
                        holder.checkBox.setVisibility(View.GONE);
                        holder.swipeLayout.setSwipeEnabled(true);
                    }
                }
            }
            adapter.notifyDataSetChanged();

        }

        @Override
        public void onReady() {
            // Selected positions index into orders; for example, positions 0 and 2 over ids "11",
            // "12", "13" send "11,13".
            List<Integer> selectedPostions = adapter.getSelectedPositions();
            if (selectedPostions.size() == 0) {
                showToast("您未选择任何数据");
                return;
            }
            List<String> orderIds = new ArrayList<>();
            for (int i = 0; i < selectedPostions.size(); i++) {
                orderIds.add(orders.get(selectedPostions.get(i)).getOrder_id());
            }
            // reduce joins the ids with commas and leaves no trailing separator; it only runs with
            // at least one id, because an empty selection returned above.
            deleteOrders(CollectionsKt.reduce(orderIds, (joined, orderId) -> joined + "," + orderId));
        }

        // 全选
        @Override
        public void onEnabledChanged(boolean selectAll) {
            // The returned selection list is changed directly and then the adapter is notified;
            // with 5 rows and row 3 disabled, select-all leaves 0, 1, 2 and 4 selected, keeping
            // any already chosen.
            List<Integer> selectedPositions = adapter.getSelectedPositions();
            List<Integer> disabledPositions = adapter.getDisabledPositions();
            int dataCount = adapter.getDataCount();
            if (selectAll) {
                for (int i = 0; i < dataCount; i++) {
                    if (!disabledPositions.contains(i) && !selectedPositions.contains(i)) {
                        selectedPositions.add(i);
                    }
                }
            } else {
                selectedPositions.clear();
            }
            adapter.notifyDataSetChanged();

        }
    };

    @Override
    public void onToggled(boolean isChecked) {
        // Passes the adapter's select-all checkbox state on to the activity.
        this.orderActivity.setAllSelected(isChecked);
    }
}
