/*
 * Shows a paged list of maintenance-query records in a pull-to-refresh RecyclerView and lets the
 * user delete them one at a time or in a multi-select mode driven by the hosting MyOrderActivity.
 * loadData posts the current page, and parseResponse replaces or appends to the shared records
 * list that the adapter renders; handleError rolls the page back on failure. The page and
 * noMoreData fields and the enabled state of swiperefresh together gate paging, while the
 * adapter's footer visibility marks select mode and blocks reloads. The activity reaches this
 * fragment through selectionListener, which is handed over in initViews or when the page becomes
 * visible. Deletions post comma-joined order ids and then reload page one.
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
import com.privetor.adapter.MaintenanceHistoryAdapter;
import com.privetor.api.ApiClient;
import com.privetor.component.NetHintView;
import com.privetor.component.ToggleListener;
import com.privetor.data.MaintenaceQueryBean;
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

/**
 * Implements ToggleListener so the adapter can report its select-all toggle through onToggled.
 */
public class MaintenanceQueryHistoryFragment extends BaseFragment implements ToggleListener {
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
    private TextView tipHeader;


    /**
     * Created in setupViews around records. Code that changes records follows with a notify call
     * on this adapter so the list redraws.
     */
    MaintenanceHistoryAdapter adapter;
    ArrayList<MaintenaceQueryBean> records = new ArrayList<>();
    /**
     * The 1-based page to request next. The scroll listener raises it before calling loadData,
     * onFirstShow resets it to 1, and handleError lowers it again when a later page fails.
     */
    private int page = 1;
    /**
     * Set when a later page comes back empty while records already exist. It stops the scroll
     * listener from asking for more until onFirstShow clears it.
     */
    private boolean noMoreData = false;
    private MyOrderActivity activity;
    /**
     * Handed to the activity through setSelectionListener. onHide switches the list into select
     * mode, onRelease switches it back, onEnabledChanged selects or clears all rows, and onReady
     * deletes the selection.
     */
    private ViewStateListener selectionListener = new ViewStateListener() {
        @Override
        public void onReady() {
            List<Integer> selectedPositions = adapter.getSelectedPositions();
            // This guard also keeps CollectionsKt.reduce, which throws on an empty list, from
            // running below.
            if (selectedPositions.size() == 0) {
                showToast("您未选择任何数据");
                return;
            }
            List<String> deleteIds = new ArrayList<>();
            // Positions index records, so selected positions [0, 2] over order ids a, b, c give
            // [a, c].
            for (int i = 0; i < selectedPositions.size(); i++) {
                deleteIds.add(records.get(selectedPositions.get(i)).getOrder_id());
            }
            // Joins the ids with commas and no spaces, so [a, c] becomes "a,c", which is the
            // format deleteOrders splits on.
            String idParam = CollectionsKt.reduce(deleteIds, (joined, id) -> joined + "," + id);
            deleteOrders(idParam);
        }

        @Override
        public void onEnabledChanged(boolean enabled) {
            List<Integer> selectedPositions = adapter.getSelectedPositions();
            List<Integer> disabledPositions = adapter.getDisabledPositions();
            int itemCount = adapter.getOrderCount();
            // Select-all adds every index from 0 to getOrderCount() - 1 that is neither disabled
            // nor already selected, so no index appears twice. Turning it off clears the whole
            // selection.
            if (enabled) {
                for (int i = 0; i < itemCount; i++) {
                    if (!disabledPositions.contains(i)) {
                        if (!selectedPositions.contains(i)) {
                            selectedPositions.add(i);
                        }
                    }
                }
            } else {
                selectedPositions.clear();
            }
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onHide() {
            // Paging and reloads both stop in select mode, because onFirstShow and the scroll
            // listener return early while the footer is visible, so records cannot be replaced
            // under a selection.
            swiperefresh.setEnabled(false);
            adapter.setFooterVisible(true);
            adapter.closeAllItems();
            adapter.setSelectMode(true);
            // findViewHolderForAdapterPosition returns null for rows that are not laid out, so the
            // null check skips them. notifyDataSetChanged afterwards rebinds all rows.
            for (int i = 0; i < adapter.getItemCount(); i++) {
                MaintenanceHistoryAdapter.ViewHolder holder =
                        (MaintenanceHistoryAdapter.ViewHolder) recyclerview.findViewHolderForAdapterPosition(i);
                if (holder != null && holder.selectCheckBox != null) {
                    holder.selectCheckBox.setChecked(false);
                    holder.selectCheckBox.setVisibility(View.VISIBLE);
                    holder.swipeLayout.setSwipeEnabled(false);
                }
            }
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onRelease() {
            // Undoes onHide: refresh and swiping come back, and the checkboxes on laid-out rows
            // are unchecked and hidden.
            swiperefresh.setEnabled(true);
            adapter.setFooterVisible(false);
            adapter.setSelectMode(false);
            for (int i = 0; i < adapter.getItemCount(); i++) {
                MaintenanceHistoryAdapter.ViewHolder holder =
                        (MaintenanceHistoryAdapter.ViewHolder) recyclerview.findViewHolderForAdapterPosition(i);
                if (holder != null && holder.selectCheckBox != null) {
                    holder.selectCheckBox.setChecked(false);
                    holder.selectCheckBox.setVisibility(View.GONE);
                    holder.swipeLayout.setSwipeEnabled(true);
                }
            }
            adapter.notifyDataSetChanged();
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_maintenace_history, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // EventBus throws if the same subscriber registers twice, so this check makes a repeated
        // onViewCreated harmless. onDestroyView unregisters to match.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * Delivered on the main thread. A MESSAGE_COUNT event whose map holds one of the two history
     * action values under key "a" reloads page one through onFirstShow, which still does nothing
     * in select mode. Other events and a null map are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void receivedMsg(EventHolder.EventType eventType) {
        switch (eventType) {
            case MESSAGE_COUNT:
                HashMap<String, String> messageMap = (HashMap<String, String>) eventType.getValue();
                if (messageMap == null) {
                    return;
                }
                String action = messageMap.get("a");
                if ("C2C_MTA_QUERY_HIS_OUT".equals(action) || "C2C_MTA_QUERY_HIS_FAIL".equals(action)) {
                    onFirstShow();
                }
                break;
        }
    }

    @Override
    public void onDestroyView() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroyView();
    }

    @Override
    public void initViews() {
        // Fills the @BindView fields and wires the @OnClick targets through the binding class, and
        // everything below depends on those fields.
        ButterKnife.bind(this, rootView);
        rlHead.setVisibility(View.GONE);
        // The cast throws at runtime if the host is not a MyOrderActivity. The listener is handed
        // over here only when this page is already visible; otherwise setUserVisibleHint does it.
        activity = (MyOrderActivity) getActivity();
        if (activity != null && getUserVisibleHint()) {
            activity.setSelectionListener(selectionListener);
        }
        setupViews();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // This can run before initViews, while activity is still null, and then nothing happens.
        // Otherwise the activity gets this fragment's listener. Its action bar is reset when the
        // list is empty, and its edit state is cancelled when the list has rows.
        if (isVisibleToUser) {
            if (activity != null) {
                activity.setSelectionListener(selectionListener);
                if (records.size() == 0) {
                    activity.resetActionBar();
                } else {
                    activity.cancelEdit();
                }
            }
        }
    }

    @Override
    public void onFirstShow() {
        // Ignored in select mode, when the footer is visible. Otherwise it restarts from page 1
        // with paging re-armed; pull-to-refresh, the event handler and successful deletes all come
        // through here.
        if (!adapter.getFooterVisible()) {
            noMoreData = false;
            page = 1;
            loadData();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private void setupViews() {
        ivIcon.setImageResource(R.drawable.maintanence_history_empty);

        tvMain.setText(getResources().getString(R.string.no_maintanance_query_history));
        rlNoRecord.setVisibility(View.GONE);
        swiperefresh.setColorSchemeResources(R.color.orange);
        swiperefresh.setOnRefreshListener(this::onFirstShow);

        recyclerview.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // No paging while in select mode.
                if (adapter.getFooterVisible()) {
                    return;
                }
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerview.getLayoutManager();
                int lastPosition = layoutManager.findLastVisibleItemPosition();
                int itemCount = layoutManager.getItemCount();
                // The next page is requested only when scrolling stops on the last item, the end
                // hasn't been reached and no refresh or request is in progress (loadData disables
                // swiperefresh until its reply). The page number goes up before the request is made.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastPosition == itemCount - 1) {
                    if (!noMoreData && !swiperefresh.isRefreshing() && swiperefresh.isEnabled()) {
                        page++;
                        loadData();
                    }
                }
            }
        });

        adapter = new MaintenanceHistoryAdapter(getActivity(), records);
        // Deletes started from inside the adapter go through deleteOrders as well.
        adapter.setDeleteListener(this::deleteOrders);
        // The adapter's select-all toggle arrives in onToggled.
        adapter.setSelectionListener(this);
        adapter.setSwipeEnabled(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerview.setLayoutManager(linearLayoutManager);
        recyclerview.setAdapter(adapter);
        // Inflated once against the RecyclerView for its layout params but not attached;
        // parseResponse adds it as a header when page one carries a tip.
        tipHeader = (TextView) getLayoutInflater().inflate(R.layout.item_order_his_tip_header, recyclerview, false);
    }

    /**
     * orders is a comma-separated id string. When the reply's success field is "ok", each id is
     * removed from records (case-insensitively, first match only), activity.cancelEdit runs and
     * page one is reloaded. Any other reply only hides the loading view, and a network error or an
     * unreadable success field shows a failure toast.
     */
    public void deleteOrders(String orders) {
        MaintenanceQueryHistoryFragment fragment = this;
        netHintView.showLoading();
        HashMap<String, String> jsonBody = new HashMap<>();
        jsonBody.put("orders", orders);
        // The request runs on the io scheduler and the reply is handled on the main thread, so the
        // callbacks may touch views.
        ApiClient.postJson(false, ApiClient.TYPE_APP, "api/inception/maintenance_query/maintenance_query_authorized/delete", jsonBody)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Subscriber() {

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable ex) {
                        netHintView.setVisibility(View.GONE);
                        fragment.showToast("删除失败");
                    }

                    @Override
                    public void onNext(Object o) {
                        JsonObject ro = (JsonObject) o;
                        netHintView.setVisibility(View.GONE);
                        try {
                            if (ro.has("success") && ro.get("success").getAsString().equals("ok")) {
                                fragment.showToast("删除成功");
                                for (final String orderID : orders.split(",")) {
                                    for (int i = 0; i < records.size(); i++) {
                                        if (records.get(i).getOrder_id().equalsIgnoreCase(orderID)) {
                                            // The adapter is told before the row leaves records.
                                            // The break stops at the first match, so the loop
                                            // index never passes a shifted element.
                                            adapter.onItemRemoved(i);
                                            records.remove(i);
                                            break;
                                        }
                                    }
                                }
                                activity.cancelEdit();
                                onFirstShow();
                            }
                        } catch (Exception exception) {
                            fragment.showToast("删除失败");
                        }


                    }
                });
    }

    @Override
    @OnClick({R.id.icon, R.id.icon3, R.id.icon4, R.id.icon2, com.branerio.library.R.id.reload})
    public void onClick(View view) {
        // Only the reload view triggers a request, and it reuses the current page. The icon views
        // bound to this method do nothing here.
        if (view.getId() == com.branerio.library.R.id.reload) {
            loadData();
        }
    }

    public void loadData() {
        netHintView.showLoading();
        // A disabled swiperefresh marks a request in flight: the scroll listener will not page
        // while it is off, and parseResponse or handleError turns it back on.
        swiperefresh.setEnabled(false);
        HashMap<String, String> jsonBody = new HashMap<>();
        // The page goes as a string, so page 2 is sent as "2".
        jsonBody.put("page", page + "");
        jsonBody.put("new_report", "1");

        ApiClient.postJson(false, ApiClient.TYPE_APP, "api/inception/maintenance_query/maintenance_query_authorized/list", jsonBody)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(o -> parseResponse(o), throwable -> handleError(throwable));
    }

    private void parseResponse(JsonObject ro) {
        netHintView.setVisibility(View.GONE);
        Gson gson = new Gson();
        Type type = new TypeToken<ArrayList<MaintenaceQueryBean>>() {
        }.getType();
        String category = ro.toString();
        // The reply is turned back into a string so that JsonUtils can read the lists array and
        // the tip text by key.
        String listsJson = JsonUtils.getString2(category, "lists");
        String tip = JsonUtils.getString2(category, "query_time_msg");
        // 显示tip
        if (page == 1 && CommonUtils.isNotEmpty(tip)) {
            tipHeader.setText(tip);
            adapter.addHeaderView(tipHeader);
        }
        ArrayList<MaintenaceQueryBean> lists = gson.fromJson(listsJson, type);

        if (lists.size() > 0) {
            // 刷新列表，重置所有禁止列表
            if (page == 1) {
                records.clear();
                adapter.clearDisabledPositions();
            }
            // 添加数据列表
            records.addAll(lists);
            // Disabled positions are recomputed over the whole list after every append.
            adapter.updateDisabledPositions(records);

            adapter.notifyDataSetChanged();
        } else {
            // An empty page 1 empties the list. An empty later page with rows already shown means
            // the end was reached: after 10 rows from page 1, an empty page 2 sets noMoreData.
            if (page == 1) {
                records.clear();
                adapter.clearDisabledPositions();
                adapter.notifyDataSetChanged();
            }
            if (records.size() > 0) {
                noMoreData = true;
                showToast("没有更多数据了");
            }
        }
        // Both outcomes re-enable refresh and paging.
        swiperefresh.setRefreshing(false);
        swiperefresh.setEnabled(true);
        // An empty list shows the placeholder and resets the activity's action bar; otherwise the
        // activity leaves edit mode.
        if (records.size() == 0) {
            rlNoRecord.setVisibility(View.VISIBLE);
            activity.resetActionBar();
        } else {
            records.size();
            rlNoRecord.setVisibility(View.GONE);
            activity.exitEditMode();
        }

    }

    /**
     * When rows are shown, the page number raised by the scroll listener is undone and a toast is
     * shown. A failing page 3 drops back to 2, so the next scroll retries 3. With no rows, the
     * bad-network view is shown instead.
     */
    private void handleError(Throwable throwable) {
        throwable.printStackTrace();
        swiperefresh.setRefreshing(false);
        swiperefresh.setEnabled(true);
        rlNoRecord.setVisibility(View.GONE);
        // 显示内容，界面状态
        if (records.size() > 0) {
            if (page > 1) {
                page--;
            }
            netHintView.setVisibility(View.GONE);
            showToast("网络开小差了，请检查网络！");
        } else {
            netHintView.showBadNetView();
        }
        return;
    }

    @Override
    public void onToggled(boolean enabled) {
        activity.setAllSelected(enabled);
    }
}
