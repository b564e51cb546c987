/*
 * Shows the user's pricing orders as a paged list fetched from a server, with pull-to-refresh,
 * loading of the next page on scroll, and deletion of one or several orders. The orders list,
 * pageIndex, loadingMore and hasMore are shared between the refresh handler, the scroll listener
 * and the response callbacks, and together they decide which page is requested and whether the
 * list is cleared first. The host activity drives select mode through selectionListener, which the
 * fragment hands over each time it becomes visible: onHide enters select mode, onRelease leaves it
 * and onReady deletes the selected orders. initViews must run before any loading, because it binds
 * the views and setupViews builds the adapter. A successful delete reloads the list from page 1.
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

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import rx.schedulers.Schedulers;
import rx.Subscriber;

import com.privetor.activity.MyOrderActivity;
import com.privetor.adapter.AccurateHistoryAdapter;
import com.privetor.api.ApiClient;
import com.privetor.component.NetHintView;
import com.privetor.component.ToggleListener;
import com.privetor.data.AccurateHistoryInfo;
import com.privetor.fragment.BaseFragment;
import com.ralrevel.toc.module.listener.ViewStateListener;
import com.branerio.library.R;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kotlin.collections.CollectionsKt;

/**
 * Acts as the adapter's ToggleListener, so select-all changes made in the list are reported to the
 * activity through onToggled.
 */
public class AcurateOrderHistoryFragment extends BaseFragment implements ToggleListener {
    /**
     * Built in setupViews from orders. It is null until then, so the selection callbacks and the
     * scroll listener depend on setupViews having run.
     */
    AccurateHistoryAdapter adapter;
    @BindView(com.privetor.activity.R.id.iv_icon)
    ImageView ivIcon;
    /**
     * Set in initViews by casting the host activity, so this fragment must be hosted by
     * MyOrderActivity. It stays null before initViews, so setUserVisibleHint does nothing until
     * then.
     */
    private MyOrderActivity orderActivity;
    @BindView(com.privetor.activity.R.id.net_hint_view)
    NetHintView netHintView;
    private String pendingText;
    @BindView(com.privetor.activity.R.id.recyclerview)
    RecyclerView recyclerview;
    /**
     * This id comes from the library's R class, unlike the other bindings, so the reload view must
     * exist under that resource id.
     */
    @BindView(R.id.reload)
    TextView reload;
    @BindView(com.privetor.activity.R.id.rl_head)
    RelativeLayout rlHead;
    @BindView(com.privetor.activity.R.id.rl_no_record)
    RelativeLayout rlNoRecord;
    @BindView(com.privetor.activity.R.id.swiperefresh)
    SwipeRefreshLayout swiperefresh;
    @BindView(com.privetor.activity.R.id.tv_badmes)
    TextView tvBadmes;
    @BindView(com.privetor.activity.R.id.tv_btn)
    TextView tvBtn;
    @BindView(com.privetor.activity.R.id.tv_main)
    TextView tvMain;
    @BindView(com.privetor.activity.R.id.tv_sub)
    TextView tvSub;
    /**
     * The 1-based page number sent to the server. It is reset to 1 on refresh and raised by one
     * before each scroll-triggered load. onError moves it back when that load fails.
     */
    private int pageIndex = 1;
    /**
     * Set to true when a scroll-triggered load starts and back to false on its response or error.
     * While true, idle scroll events cannot request another page.
     */
    private boolean loadingMore;
    /**
     * Selected adapter positions index into this list, so onReady and deletion rely on adapter
     * position i showing orders.get(i).
     */
    ArrayList<AccurateHistoryInfo.DataBean> orders = new ArrayList<>();
    /**
     * Cleared when a later page comes back empty while earlier entries are shown, which stops
     * further scroll loads. onFirstShow sets it to true again.
     */
    private boolean hasMore = true;
    /**
     * Callbacks that MyOrderActivity invokes from its action bar. They act on the adapter's
     * selection list and on the view holders that are currently laid out.
     */
    private ViewStateListener selectionListener = new ViewStateListener() {
        @Override
        public void onEnabledChanged(boolean enabled) {
            // Mutates the adapter's own selection list in place. Selecting all appends every
            // missing position without duplicates; for example, with 3 items and [1] selected, the
            // list becomes [1, 0, 2].
            List<Integer> positions = AcurateOrderHistoryFragment.this.adapter.getSelectedPositions();
            int count = AcurateOrderHistoryFragment.this.adapter.getItemCount();
            if (enabled) {
                for (int i = 0; i < count; i++) {
                    if (!positions.contains(Integer.valueOf(i))) {
                        positions.add(Integer.valueOf(i));
                    }
                }
            } else {
                positions.clear();
            }
            AcurateOrderHistoryFragment.this.adapter.notifyDataSetChanged();
        }

        @Override
        public void onHide() {
            // Enters select mode: refresh is disabled, and the adapter's loading flag also blocks
            // scroll paging, because the scroll listener checks getLoading. The selection list is
            // emptied before the checkboxes are shown.
            AcurateOrderHistoryFragment.this.swiperefresh.setEnabled(false);
            AcurateOrderHistoryFragment.this.adapter.setLoading(true);
            AcurateOrderHistoryFragment.this.adapter.getSelectedPositions().clear();
            AcurateOrderHistoryFragment.this.adapter.setSelectMode(true);
            // Only holders currently laid out are found; the rest come back null and are skipped.
            // Those get their state when notifyDataSetChanged rebinds them.
            for (int i = 0; i < AcurateOrderHistoryFragment.this.adapter.getItemCount(); i++) {
                AccurateHistoryAdapter.ViewHolder holder = (AccurateHistoryAdapter.ViewHolder) AcurateOrderHistoryFragment.this.recyclerview.findViewHolderForAdapterPosition(i);
                if (!(holder == null || holder.selectBox == null)) {
                    holder.selectBox.setChecked(false);
                    holder.selectBox.setVisibility(View.VISIBLE);
                    holder.swipeLayout.setSwipeEnabled(false);
                }
            }
            AcurateOrderHistoryFragment.this.adapter.notifyDataSetChanged();
        }

        @Override
        public void onRelease() {
            // Leaves select mode by undoing each step of onHide: refresh and swipe-to-delete come
            // back, and the checkboxes are unchecked and hidden.
            AcurateOrderHistoryFragment.this.swiperefresh.setEnabled(true);
            AcurateOrderHistoryFragment.this.adapter.setLoading(false);
            AcurateOrderHistoryFragment.this.adapter.setSelectMode(false);
            for (int i = 0; i < AcurateOrderHistoryFragment.this.adapter.getItemCount(); i++) {
                AccurateHistoryAdapter.ViewHolder holder = (AccurateHistoryAdapter.ViewHolder) AcurateOrderHistoryFragment.this.recyclerview.findViewHolderForAdapterPosition(i);
                if (!(holder == null || holder.selectBox == null)) {
                    holder.selectBox.setChecked(false);
                    holder.selectBox.setVisibility(View.GONE);
                    holder.swipeLayout.setSwipeEnabled(true);
                }
            }
            AcurateOrderHistoryFragment.this.adapter.notifyDataSetChanged();
        }

        @Override
        public void onReady() {
            // Deletes the selected orders in one request. With no selection it only shows a toast,
            // which also keeps reduce from running on an empty list, where it would throw.
            List<Integer> positions = AcurateOrderHistoryFragment.this.adapter.getSelectedPositions();
            if (positions.size() == 0) {
                AcurateOrderHistoryFragment.this.showToast("您未选择任何数据");
                return;
            }
            ArrayList<String> idStrings = new ArrayList<>();
            for (int i = 0; i < positions.size(); i++) {
                idStrings.add(AcurateOrderHistoryFragment.this.orders.get(positions.get(i).intValue()).getOrder_id());
            }
            // Joins the ids with commas; for example, ids "12", "34" and "56" become "12,34,56". A
            // single id is returned unchanged.
            String joined = CollectionsKt.reduce(idStrings, (first, second) -> joinIds(first, second));
            AcurateOrderHistoryFragment.this.deleteOrders(joined);
        }

        private String joinIds(String first, String second) {
            return first + "," + second;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(com.privetor.activity.R.layout.activity_maintenace_history, container, false);
    }

    @Override
    public void initViews() {
        ButterKnife.bind(this, this.rootView);
        this.rlHead.setVisibility(View.GONE);
        this.orderActivity = (MyOrderActivity) getActivity();
        if (this.orderActivity != null && getUserVisibleHint()) {
            this.orderActivity.setSelectionListener(this.selectionListener);
        }
        setupViews();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            MyOrderActivity myOrderActivity = this.orderActivity;
            if (myOrderActivity != null) {
                myOrderActivity.setSelectionListener(this.selectionListener);
                if (this.orders.size() == 0) {
                    this.orderActivity.resetActionBar();
                } else {
                    this.orderActivity.cancelEdit();
                }
            }
        }
    }

    @Override
    public void onFirstShow() {
        this.hasMore = true;
        this.pageIndex = 1;
        loadOrders();
    }

    private void setupViews() {
        // Sets up the empty-state view once. Its visibility is switched later by the load
        // callbacks.
        this.ivIcon.setImageResource(com.privetor.activity.R.drawable.maintanence_history_empty);
        this.tvMain.setText(getResources().getString(com.privetor.activity.R.string.no_maintanance_query_history));
        this.rlNoRecord.setVisibility(View.GONE);
        this.swiperefresh.setColorSchemeResources(com.privetor.activity.R.color.orange);
        this.swiperefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public final void onRefresh() {
                AcurateOrderHistoryFragment.this.onFirstShow();
            }
        });
        this.recyclerview.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // The next page loads only when the list is idle, the last item is
                // visible, more pages remain, and no refresh or select mode is active. The cast
                // relies on the LinearLayoutManager set in setupViews.
                if (!AcurateOrderHistoryFragment.this.adapter.getLoading() && !AcurateOrderHistoryFragment.this.loadingMore) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) AcurateOrderHistoryFragment.this.recyclerview.getLayoutManager();
                    int totalItemCount = layoutManager.getItemCount();
                    int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
                    // With 20 items, the load starts only when the last visible position is 19 and
                    // scrolling has stopped.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItemPosition == totalItemCount - 1 && AcurateOrderHistoryFragment.this.hasMore && !AcurateOrderHistoryFragment.this.swiperefresh.isRefreshing()) {
                        // The flag is set before the request so that further idle events cannot
                        // load the same page again.
                        AcurateOrderHistoryFragment.this.loadingMore = true;
                        AcurateOrderHistoryFragment.this.pageIndex++;
                        AcurateOrderHistoryFragment.this.loadOrders();
                    }
                }
            }
        });
        // The adapter is created after the scroll listener is added; the listener reads the field
        // only when it fires, so this order is fine.
        this.adapter = new AccurateHistoryAdapter(getActivity(), this.orders);
        this.adapter.setDeleteListener(new AccurateHistoryAdapter.OnDeleteOrderListener() {
            @Override
            public final void onDeleteOrder(String str) {
                AcurateOrderHistoryFragment.this.deleteOrders(str);
            }
        });
        // The adapter reports select-all toggles back through onToggled.
        this.adapter.setSelectionListener(this);
        this.adapter.setSwipeEnabled(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        this.recyclerview.setLayoutManager(linearLayoutManager);
        this.recyclerview.setAdapter(this.adapter);
    }

    @Override
    @OnClick({com.privetor.activity.R.id.icon1, com.privetor.activity.R.id.icon3, com.privetor.activity.R.id.icon4, com.privetor.activity.R.id.icon2, com.privetor.activity.R.id.reload})
    public void onClick(View view) {
        // Only the reload id starts a load, and it requests the current pageIndex again. The four
        // icon ids are bound but have no effect here.
        if (view.getId() == R.id.reload) {
            loadOrders();
        }
    }

    public void loadOrders() {
        // Shows loading and disables pull-to-refresh until a response or error. The callbacks run
        // on the main thread because of observeOn.
        this.netHintView.showLoading();
        this.swiperefresh.setEnabled(false);
        HashMap<String, String> map = new HashMap<>();
        map.put("page", "" + this.pageIndex);
        // Captured so that onError can tell whether pageIndex changed while the request was
        // pending. For example, if a load of page 3 fails while pageIndex is still 3, it goes back
        // to 2, and the next scroll asks for page 3 again. Page 1 is never rolled back.
        final int requestedPage = this.pageIndex;
        map.put("mch_type", "vendor_c2c");
        ApiClient.postJson(false, ApiClient.TYPE_APP, "api/inception/order_authorized/pricing_order_list", map).subscribeOn(Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Subscriber() {
            @Override
            public void onNext(Object response) {
                handleOrdersResponse((JsonObject) response);
            }

            @Override
            public void onError(Throwable e) {
                AcurateOrderHistoryFragment.this.loadingMore = false;
                if (requestedPage > 1 && AcurateOrderHistoryFragment.this.pageIndex == requestedPage) {
                    AcurateOrderHistoryFragment.this.pageIndex = requestedPage - 1;
                }
                AcurateOrderHistoryFragment.this.swiperefresh.setRefreshing(false);
                AcurateOrderHistoryFragment.this.swiperefresh.setEnabled(true);
                AcurateOrderHistoryFragment.this.rlNoRecord.setVisibility(View.GONE);
                // When entries are already shown, the list stays and a toast reports the failure.
                // With an empty list, the bad-network view is shown instead and the action bar is
                // reset.
                if (AcurateOrderHistoryFragment.this.orders.size() > 0) {
                    AcurateOrderHistoryFragment.this.netHintView.setVisibility(View.GONE);
                    AcurateOrderHistoryFragment.this.showToast("网络开小差了，请检查网络！");
                    return;
                }
                AcurateOrderHistoryFragment.this.netHintView.showBadNetView();
                AcurateOrderHistoryFragment.this.orderActivity.resetActionBar();
            }

            public void handleOrdersResponse(JsonObject response) {
                AcurateOrderHistoryFragment.this.loadingMore = false;
                AcurateOrderHistoryFragment.this.netHintView.setVisibility(View.GONE);
                // Parses the whole response into AccurateHistoryInfo. When parsing yields null,
                // nothing below runs, and pull-to-refresh stays disabled.
                Gson gson = new Gson();
                AccurateHistoryInfo orderList = (AccurateHistoryInfo) gson.fromJson(response.toString(), new com.google.gson.reflect.TypeToken<AccurateHistoryInfo>() {
                }.getType());
                if (orderList != null) {
                    ArrayList<AccurateHistoryInfo.DataBean> list = orderList.getData();
                    // A refresh replaces the old entries, even when the new page is empty.
                    if (AcurateOrderHistoryFragment.this.pageIndex == 1) {
                        AcurateOrderHistoryFragment.this.orders.clear();
                        AcurateOrderHistoryFragment.this.adapter.notifyDataSetChanged();
                    }
                    // An empty page ends paging only when entries already exist. For example, an
                    // empty page 3 after 40 orders sets hasMore to false and shows a toast, while
                    // an empty first page leaves hasMore alone and shows the empty view below.
                    if (list.size() > 0) {
                        AcurateOrderHistoryFragment.this.orders.addAll(list);
                        AcurateOrderHistoryFragment.this.adapter.notifyDataSetChanged();
                    } else if (AcurateOrderHistoryFragment.this.orders.size() > 0) {
                        AcurateOrderHistoryFragment.this.hasMore = false;
                        AcurateOrderHistoryFragment.this.showToast("没有更多数据了");
                    }
                    AcurateOrderHistoryFragment.this.swiperefresh.setRefreshing(false);
                    AcurateOrderHistoryFragment.this.swiperefresh.setEnabled(true);
                    // The empty view and the action bar mode are chosen from the final list size,
                    // after any clearing and appending.
                    if (AcurateOrderHistoryFragment.this.orders.size() == 0) {
                        AcurateOrderHistoryFragment.this.rlNoRecord.setVisibility(View.VISIBLE);
                        AcurateOrderHistoryFragment.this.orderActivity.resetActionBar();
                    } else if (AcurateOrderHistoryFragment.this.orders.size() > 0) {
                        AcurateOrderHistoryFragment.this.rlNoRecord.setVisibility(View.GONE);
                        AcurateOrderHistoryFragment.this.orderActivity.exitEditMode();
                    }
                }
            }

            @Override
            public void onCompleted() {
            }
        });
    }

    /**
     * Receives one id from a swipe delete in the adapter, or a comma-joined list from onReady, and
     * sends it to the server as a single field.
     */
    public void deleteOrders(String delete_orders) {
        this.netHintView.showLoading();
        HashMap<String, String> map = new HashMap<>();
        map.put("orders", delete_orders);
        ApiClient.postJson(false, ApiClient.TYPE_APP, "api/inception/order_authorized/delete_pricing_order", map).subscribeOn(Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Subscriber() {
            @Override
            public void onNext(Object response) {
                handleDeleteResponse((JsonObject) response);
            }

            public void handleDeleteResponse(JsonObject response) {
                AcurateOrderHistoryFragment.this.netHintView.setVisibility(View.GONE);
                try {
                    // Only a status string equal to "true" counts as success; any other reply only
                    // hides the loading view. A non-primitive status makes getAsString throw,
                    // which is caught and shown as a failure.
                    if (response.has("status") && response.get("status").getAsString().equals("true")) {
                        AcurateOrderHistoryFragment.this.showToast("删除成功");
                        // For each id, removes the first order whose id matches ignoring case, and
                        // tells the adapter that index first. Ids with no matching order are
                        // skipped.
                        for (String order_id : delete_orders.split(",")) {
                            int i = 0;
                            while (true) {
                                if (i >= AcurateOrderHistoryFragment.this.orders.size()) {
                                    break;
                                } else if (AcurateOrderHistoryFragment.this.orders.get(i).getOrder_id().equalsIgnoreCase(order_id)) {
                                    AcurateOrderHistoryFragment.this.adapter.onItemRemoved(i);
                                    AcurateOrderHistoryFragment.this.orders.remove(i);
                                    break;
                                } else {
                                    i++;
                                }
                            }
                        }
                        // After the local removals, edit mode is cancelled and the list reloads
                        // from page 1, so it ends up matching the server.
                        AcurateOrderHistoryFragment.this.orderActivity.cancelEdit();
                        AcurateOrderHistoryFragment.this.onFirstShow();
                    }
                } catch (Exception e) {
                    AcurateOrderHistoryFragment.this.showToast("删除失败");
                }
            }

            @Override
            public void onError(Throwable e) {
                // A network failure leaves the list unchanged and only reports the failure.
                AcurateOrderHistoryFragment.this.netHintView.setVisibility(View.GONE);
                AcurateOrderHistoryFragment.this.showToast("删除失败");
            }

            @Override
            public void onCompleted() {
            }
        });
    }

    @Override
    public void onToggled(boolean checked) {
        this.orderActivity.setAllSelected(checked);
    }
}
