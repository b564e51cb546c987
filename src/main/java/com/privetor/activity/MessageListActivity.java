/*
 * Shows one category of push messages as a paged, pull-to-refresh list, with the category chosen
 * by the integer extra msg_type, and lets the user delete messages in a multi-select edit mode.
 * loadMessages fetches pages from the get_msg_record endpoint on an IO thread and handles the
 * result on the main thread. It shares page, loading and noMoreData with the scroll listener that
 * asks for the next page. Deletion goes through deleteMessages, which reloads from page one on
 * success. A local broadcast receiver reloads the list when a broadcast names this page's type,
 * and each successful load sends a read broadcast.
 */
package com.privetor.activity;

import com.privetor.util.CommonUtils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.privetor.activity.R;
import com.privetor.adapter.MessageAdapter;
import com.privetor.component.NetHintView;
import com.privetor.component.ToggleListener;
import com.privetor.data.MessageInfo;
import com.privetor.data.MessageListResultBean;
import com.privetor.data.ResultInfo;
import com.privetor.api.ApiClient;
import com.ralrevel.toc.util.LifecycleScopes;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 消息列表页
 */
public class MessageListActivity extends BaseActivity implements ToggleListener, MessageAdapter.Host {

    /**
     * The next page is requested once the last visible position is within this many items of the
     * end. For example, with 40 items and position 34 visible, 34 + 6 = 40 >= 40 triggers a load.
     */
    private final static int LOAD_MORE_THRESHOLD = 6;

    private static final String MESSAGE_COUNT_FORMAT = "以上是您的{0}条消息";
    /**
     * These are the what codes that handler switches on; msg.obj must be a String for MSG_TOAST
     * and a MessageInfo for MSG_OPEN_URL.
     */
    private static final int MSG_TOAST = 0;// Toast提示
    private static final int MSG_OPEN_URL = 2;// 打开链接

    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView recyclerView;
    private MessageAdapter adapter;
    private LinearLayout countLayout;
    private RelativeLayout emptyLayout;

    private TextView deleteText, selectAllText, confirmText;
    private boolean editMode = false;
    private boolean allSelected = false;
    private ImageView backButton;
    private TextView countText;

    /**
     * page is the next page number to request. It is reset to 1 on a refresh and advanced only
     * after a non-empty page has been appended.
     */
    private int page = 1;
    /**
     * A page shorter than this is taken as the last page, so noMoreData is set and the recent hint
     * is shown.
     */
    private final int pageSize = 20;
    private int msgType;
    /**
     * Holds only the most recently fetched page, not the whole list; the adapter owns the
     * accumulated messages.
     */
    private List<MessageInfo> messages = new ArrayList<MessageInfo>();
    /**
     * loading is true while a request is in flight and blocks overlapping loads. noMoreData stops
     * scroll-triggered paging until the next refresh or error resets it.
     */
    private boolean loading;
    private boolean noMoreData;
    private NetHintView netHintView;
    /**
     * Runs on the main thread. It is used for toast and open-link messages, and for the delayed
     * runnables that re-enable pull-to-refresh.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // Messages are dropped once finishing starts, so no toast or link is opened for a
            // closing screen. Every handled message also hides the network hint view.
            if (!isFinishing()) {// 如果Activity正在结束 不处理主线程消息
                switch (msg.what) {
                    case MSG_TOAST:
                        showToast((String) msg.obj);
                        break;
                    case MSG_OPEN_URL:
                        MessageInfo messageInfo = (MessageInfo) msg.obj;
                        CommonUtils.openLink(messageInfo.getUrl(), MessageListActivity.this,
                                null, messageInfo.getNeedLogin());
                        break;
                }
                netHintView.setVisibility(View.GONE);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sys_msg);
        ImageButton iv = (ImageButton) findViewById(R.id.icon1);
        iv.setOnClickListener(this);
        netHintView = (NetHintView) findViewById(R.id.netHintView);
        netHintView.setBadReloadClick(this);

        // An optional toast text passed by the caller is shown once on entry; an empty or missing
        // extra shows nothing.
        String toast = getIntent().getStringExtra("toast");
        if (!CommonUtils.isEmpty(toast)) {
            Toast.makeText(this, toast, Toast.LENGTH_LONG).show();
        }
        msgType = getIntent().getIntExtra("msg_type", 0);
        TextView textView = (TextView) findViewById(R.id.title);
        // Only types 0 to 5 get a title here. Any other value leaves the layout's default title,
        // and loadMessages falls back to the system business keys.
        switch (msgType) {
            case 0:
                textView.setText("系统消息");
                break;
            case 1:
                textView.setText("调价消息");
                break;
            case 2:
                textView.setText("车源推荐");
                break;
            case 3:
                textView.setText("业务消息");
                break;
            case 4:
                textView.setText("易达小秘书");
                break;
            case 5:
                textView.setText("互动消息");
                break;
        }
        initCountLayout();
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setColorSchemeResources(R.color.orange);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull always restarts from page one. If a load is already running, loadMessages
                // just stops the spinner and returns.
                loadMessages(false);
            }
        });
        recyclerView = (RecyclerView) findViewById(R.id.message_list);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                synchronized (this) {
                    // No paging happens while the adapter reports a refresh, after the last page
                    // has arrived, or while a request is in flight.
                    if (adapter.isRefreshing())
                        return;
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    int totalItemCount = layoutManager.getItemCount();
                    int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
                    if (noMoreData || loading) {
                        return;
                    }
                    if ((lastVisibleItem + LOAD_MORE_THRESHOLD) >= totalItemCount) {
                        loadMessages(true);
                    }
                }
            }
        });
        adapter = new MessageAdapter(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter.setSelectListener(this);
        adapter.setSwipeEnabled(true);
        adapter.hideHeader();
        adapter.hideFooter();
        // The header and footer start hidden. The footer is hidden again after every appended
        // page.
        adapter.enableLoadMore();
        adapter.setItemClickListener(this);
        recyclerView.setAdapter(adapter);

        LocalBroadcastManager broadcastManager = LocalBroadcastManager
                .getInstance(getApplicationContext());
        // The receiver is registered under the actions "0" to "5", one for each message type.
        // onReceive then filters by the BROADCAST_MSG_TYPE extra, so only this page's type
        // triggers a reload.
        IntentFilter intentFilter = new IntentFilter(String.valueOf(0));
        broadcastManager.registerReceiver(receiver, intentFilter);
        intentFilter = new IntentFilter(String.valueOf(1));
        broadcastManager.registerReceiver(receiver, intentFilter);
        intentFilter = new IntentFilter(String.valueOf(2));
        broadcastManager.registerReceiver(receiver, intentFilter);
        intentFilter = new IntentFilter(String.valueOf(3));
        broadcastManager.registerReceiver(receiver, intentFilter);
        intentFilter = new IntentFilter(String.valueOf(4));
        broadcastManager.registerReceiver(receiver, intentFilter);
        intentFilter = new IntentFilter(String.valueOf(5));
        broadcastManager.registerReceiver(receiver, intentFilter);

        initActionViews();
        // The first load runs after initActionViews because the load callbacks touch deleteText
        // and emptyLayout.
        loadMessages(false);
    }

    protected void initActionViews() {
        backButton = (ImageButton) findViewById(R.id.icon1);
        deleteText = (TextView) findViewById(R.id.tv_delete);
        selectAllText = (TextView) findViewById(R.id.icon3);
        selectAllText.setText("全选");
        deleteText.setText("删除");
        // The delete button stays hidden until a successful load with messages calls showList;
        // select-all appears only in edit mode.
        deleteText.setTextColor(getResources().getColor(R.color.text2));
        deleteText.setOnClickListener(this);
        selectAllText.setOnClickListener(this);
        selectAllText.setTextColor(getResources().getColor(R.color.text2));
        selectAllText.setVisibility(View.GONE);
        confirmText = (TextView) findViewById(R.id.tv_confirm);
        confirmText.setText("删除");
        confirmText.setBackgroundResource(R.color.text4);
        confirmText.setOnClickListener(this);
        deleteText.setVisibility(View.GONE);
        emptyLayout = (RelativeLayout) findViewById(R.id.empty_layout);
        emptyLayout.setVisibility(View.GONE);
    }

    // 消息读取成功广播
    private void sendReadBroadcast() {
        LocalBroadcastManager broadcastManager = LocalBroadcastManager
                .getInstance(getApplicationContext());
        // The action string is also put in the extra BORADCAST_EXTRA_TYPE, so receivers can read
        // it from either place.
        Intent intent = new Intent("com.privetor.BORADCAST_READ_MSG");
        intent.putExtra("BORADCAST_EXTRA_TYPE", "com.privetor.BORADCAST_READ_MSG");
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * Only a count of zero has an effect: it switches to the empty view. Non-zero counts leave the
     * views as they are.
     */
    public void onDataCountChanged(int count) {
        if (count == 0) {
            showEmpty();
        }
    }


    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.icon1:
                finish();
                break;
            case R.id.tv_delete:
                if (editMode) {
                    adapter.setEditMode(false);
                    exitEditMode();
                } else {
                    if (adapter != null) {
                        enterEditMode();
                        adapter.setEditMode(true);
                    }
                }
                break;
            case R.id.tv_confirm:
                // The selected positions are mapped to message ids and joined with commas. For
                // example, positions [0, 2] whose ids are 11 and 15 give "11,15".
                List<Integer> selectedIds =adapter.getSelectedPositions();
                List<MessageInfo> datas =adapter.getMessages();
                boolean first = true;
                String idString = "";
                for (int i = 0; i < selectedIds.size(); i++) {
                    if (!first) {
                        idString += ",";
                    } else {
                        first = false;
                    }
                    idString += datas.get(selectedIds.get(i)).getId();
                }
                if (selectedIds == null || selectedIds.size() == 0) {
                    showToast("请选择至少一项删除");
                } else {
                    // A status of "-1" with position -1 marks a batch delete from edit mode. The
                    // response handler then exits edit mode and reloads from page one.
                    deleteMessages("-1", idString, -1);
                    exitEditMode();
                }
                break;
            case R.id.btn_bad_reload:
                loadMessages(false);
                break;
            case R.id.icon3:
                // The label flips between select-all and reset, and allSelected tracks which
                // action the next tap performs.
                if (!allSelected) {
                    selectAll(true);
                    selectAllText.setText(getResources().getString(R.string.reset));
                    allSelected = true;
                } else {
                    selectAllText.setText(getResources()
                            .getString(R.string.select_all));
                    selectAll(false);
                    allSelected = false;
                }
                break;
        }

    }

    /**
     * It works on the list returned by getSelectedPositions. Selecting adds each position from 0
     * to count-1 that is not yet present, so nothing is duplicated, and deselecting clears the
     * list. notifyDataSetChanged then redraws the checkboxes.
     */
    private void selectAll(boolean select) {
        MessageAdapter adapter = (MessageAdapter) recyclerView.getAdapter();
        List<Integer> selectedIds =adapter.getSelectedPositions();
        int count = adapter.getMessages().size();
        if (select) {
            for (int i = 0; i < count; i++) {
                if (!selectedIds.contains(i)) {
                    selectedIds.add(i);
                }
            }
        } else {
            selectedIds.clear();
        }
        adapter.notifyDataSetChanged();
    }

    private void enterEditMode() {
        // The back button is hidden and pull-to-refresh is disabled, so a reload cannot replace
        // the list while positions are being selected.
        findViewById(R.id.icon1).setVisibility(View.GONE);
        swipeRefreshLayout.setEnabled(false);
        allSelected = false;
        selectAllText.setText("全选");
        selectAllText.setVisibility(View.VISIBLE);
        selectAllText.setOnClickListener(this);
        // The selection from the previous session is cleared so a new edit session starts empty.
        adapter.getSelectedPositions().clear();
        adapter.setEditMode(true);
        editMode = true;
        confirmText.setVisibility(View.VISIBLE);
        deleteText.setText("取消");
        // Only view holders that are currently bound are found here. Their checkboxes are updated
        // directly, and notifyDataSetChanged rebinds the rest.
        for (int i = 0; i < adapter.getMessages().size(); i++) {
            MessageAdapter.ViewHolder viewHolder = (MessageAdapter.ViewHolder) recyclerView.
                    findViewHolderForAdapterPosition(i);
            if (viewHolder != null) {
                if (viewHolder.selectBox != null) {
                    viewHolder.selectBox.setChecked(false);
                    viewHolder.selectBox.setVisibility(View.VISIBLE);
                    viewHolder.swipeLayout.setSwipeEnabled(false);
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    protected void exitEditMode() {
        swipeRefreshLayout.setEnabled(true);
        findViewById(R.id.icon1).setVisibility(View.VISIBLE);
        allSelected = false;
        selectAllText.setVisibility(View.GONE);
        adapter.setEditMode(false);
        editMode = false;
        confirmText.setVisibility(View.GONE);
        deleteText.setText("删除");
        // The delete button is shown again only if messages remain, since it is meaningless on an
        // empty list.
        int messageCount = adapter.getMessages().size();
        if (messageCount == 0) {
            deleteText.setVisibility(View.GONE);
        } else {
            deleteText.setVisibility(View.VISIBLE);
        }
        for (int i = 0; i < messageCount; i++) {
            MessageAdapter.ViewHolder viewHolder = (MessageAdapter.ViewHolder) recyclerView.findViewHolderForAdapterPosition(i);
            if (viewHolder != null) {
                if (viewHolder.selectBox != null) {
                    viewHolder.selectBox.setChecked(false);
                    viewHolder.selectBox.setVisibility(View.GONE);
                    viewHolder.swipeLayout.setSwipeEnabled(true);
                }
            }
        }

        adapter.notifyDataSetChanged();
    }

    @Override
    public void onToggled(boolean isAllSelect) {
        if (isAllSelect) {
            selectAllText.setText("重置");
            allSelected = true;
        } else {
            allSelected = false;
            selectAllText.setText("全选");
        }
        if (adapter.getSelectedPositions().size() == 0) {
            confirmText.setBackgroundResource(R.color.text4);
        } else {
            confirmText.setBackgroundResource(R.color.orange);
        }
    }

    protected void initCountLayout() {
        countLayout = (LinearLayout) findViewById(R.id.ll_count);
        countLayout.setVisibility(View.GONE);
    }

    protected void showList() {
        deleteText.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.GONE);
    }

    /**
     * The back button is made visible again because edit mode hides it.
     */
    protected void showEmpty() {
        deleteText.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);
        selectAllText.setVisibility(View.GONE);
        backButton.setVisibility(View.VISIBLE);
    }

    /**
     * The error view replaces the list area only when there is nothing to show; loadMessages's
     * onError picks this path only for an empty adapter.
     */
    public void showNetError() {
        deleteText.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.GONE);
        netHintView.showBadNetView();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen ends edit mode, so the user does not come back to a half-made
        // selection.
        if (editMode)
            exitEditMode();
    }

    @Override
    public void finish() {
        // Every exit reports RESULT_OK, whether or not anything was read or deleted.
        setResult(RESULT_OK);
        super.finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager broadcastManager = LocalBroadcastManager
                .getInstance(getApplicationContext());
        // A single unregister call removes the receiver from all six actions it was registered for
        // in onCreate.
        broadcastManager.unregisterReceiver(receiver);
    }

    // loadMore为true时加载下一页，否则从第一页重新加载
    private void loadMessages(final boolean loadMore) {
        // The message type selects a comma-separated list of business keys sent to the server.
        // Types 0 and any other unmatched value keep the system-message default.
        String businessKeySys = "SYSTEM_MSG,USER_COUPON_MSG,C2C_LOTTERY_RESULT";
        HashMap<String, String> params = new HashMap<String, String>();
        if (msgType == 1) {
            businessKeySys = "PRICE_MSG";
        }
        if (msgType == 3) {
            businessKeySys = "C2C_MTA_FAIL_MSG,C2C_MTA_SUCC_MSG,C2C_VH_HIS_SUCC_MSG,C2C_VH_HIS_FAIL_MSG,C2C_EN_SALE_SUCC_MSG,C2C_INS_FAIL_MSG,C2C_INS_SUCC_MSG,C2C_NEW_ILLEGAL_MSG";
        }
        if (msgType == 2) {
            businessKeySys = "TOPIC_MSG,C2C_GROUPCAST_MSG,C2C_OWN_BUSINESS_MSG";
        }
        if (msgType == 4) {
            businessKeySys = "C2C_FAVOR_CAR_EVAL_USER,C2C_BUY_CAR_EVAL_USER,C2C_BUY_CAR_EVAL_GROUP";
        }
        if (msgType == 5) {
            businessKeySys = "COMMENT_PRAISE,COMMENT_REPLY,TOPIC_REJECT,TOPIC_PRAISE,TOPIC_REPLY";
        }
        // A refresh resets paging and clears both the cached page and the adapter before the
        // request is sent. It also disables pull-to-refresh until the response arrives.
        if (!loadMore) {
            if (loading) {
                swipeRefreshLayout.setRefreshing(false);
                return;
            }
            swipeRefreshLayout.setEnabled(false);
            page = 1;
            loading = true;
            noMoreData = false;
            messages.clear();
            adapter.clearMessages();
        } else {
            if (loading) {
                return;
            }
            loading = true;
            adapter.setShowRecentHint(false);

        }
        netHintView.showLoading();
        params.put("business_key", businessKeySys);
        params.put("is_read", "yes");
        params.put("page", page + "");
        // The request is bound to the activity's lifecycle through LifecycleScopes. It runs on an
        // IO thread, and the callbacks run on the main thread so they can touch views directly.
        LifecycleScopes.bindToActivity(ApiClient.request(false, ApiClient.DEFAULT_HOST, "api/push/get_msg_record", params)
                .subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.Subscriber() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Clearing noMoreData lets scrolling retry the same page, because page was
                        // not advanced. Existing items stay visible with a toast; with none, the
                        // bad-network view is shown.
                        loading = false;
                        noMoreData=false;
                        swipeRefreshLayout.setRefreshing(false);
                        if (adapter.getMessages().size() > 0) {
                            showToast(getResources().getString(R.string.network_loading_fail));
                            netHintView.setVisibility(View.GONE);
                        } else {
                            showNetError();
                        }
                        // Pull-to-refresh is re-enabled after a 100 ms delay instead of at once.
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                swipeRefreshLayout.setEnabled(true);
                            }
                        }, 100);

                    }

                    @Override
                    public void onNext(Object o) {
                        handleResponse((com.google.gson.JsonObject) o);
                    }

                    public void handleResponse(com.google.gson.JsonObject response) {
                        netHintView.setVisibility(View.GONE);
                        loading = false;
                        if (!loadMore) {
                            swipeRefreshLayout.setRefreshing(false);
                            handler.postDelayed(new Runnable() {
                                public void run() {
                                    swipeRefreshLayout.setEnabled(true);
                                }
                            }, 100);
                        }
                        com.google.gson.Gson gson = new com.google.gson.Gson();
                        Type type = new com.google.gson.reflect.TypeToken<MessageListResultBean>() {
                        }.getType();
                        // The local variable shadows the messages field. Only code "2000" is
                        // processed; any other code leaves the list unchanged apart from hiding
                        // the hint and clearing loading.
                        MessageListResultBean messages = (MessageListResultBean) gson.fromJson(
                                response.toString(), type);
                        if ("2000".equals(messages.getCode())) {
                            MessageListActivity.this.messages = messages
                                    .convert2MessageInfgoList();
                            // The empty view is used only when both the new page and the adapter
                            // are empty. An empty page on top of existing items goes to the else
                            // branch: nothing is appended, and the size check ends paging.
                            if ((MessageListActivity.this.messages.size() == 0)
                                    && adapter.getMessages().size() == 0) {
                                showEmpty();
                                if (loadMore) {
                                    adapter.setShowRecentHint(true);
                                    noMoreData = true;
                                }
                                deleteText.setVisibility(View.GONE);

                            } else {
                                deleteText.setVisibility(View.VISIBLE);
                                showList();
                                adapter.appendMessages(MessageListActivity.this.messages);
                                // For example, a full page of 20 sets noMoreData to false for
                                // another page, while a page of 13 is under pageSize, so it is the
                                // last one and shows the recent hint.
                                page++;
                                adapter.hideFooter();
                                if (MessageListActivity.this.messages.size() < pageSize) {
                                    adapter.setShowRecentHint(true);
                                    noMoreData = true;
                                } else {
                                    noMoreData = false;
                                }

                                onDataCountChanged(adapter.getMessages().size());
                            }
                            // The read broadcast is sent after every successful response, whether
                            // or not the page had messages.
                            sendReadBroadcast();
                        }
                    }
                }), this);

    }

    /**
     * The status is sent as given. Only status "-1" gets error toasts and a parsed response, so
     * other statuses just hide the loading hint. A position of -1 means a batch delete from edit
     * mode; any other value removes that single adapter position before the reload.
     */
    public void deleteMessages(final String status,String recordIds,final int position) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("record_id", recordIds);
        params.put("status", status);
        netHintView.showLoading("删除中");
        // Unlike loadMessages, this subscription is not bound to the activity lifecycle.
        ApiClient.request(false, ApiClient.DEFAULT_HOST, "api/push/update_msg_status", params)
                .subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.Subscriber() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        if (status.equalsIgnoreCase("-1"))
                            showToast(getResources().getString(R.string.network_loading_fail));
                        netHintView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onNext(Object o) {
                        handleDeleteResponse((com.google.gson.JsonObject) o);
                    }

                    public void handleDeleteResponse(com.google.gson.JsonObject response) {
                        if (status.equalsIgnoreCase("-1")) {
                            com.google.gson.Gson gson = new com.google.gson.Gson();
                            Type type = new com.google.gson.reflect.TypeToken<ResultInfo>() {
                            }.getType();
                            ResultInfo resultInfo = (ResultInfo) gson.fromJson(
                                    response.toString(), type);
                            if ("2000".equals(resultInfo.getCode())) {
                                showToast(getResources()
                                        .getString(R.string.success_delete));
                                if (position == -1) {
                                    exitEditMode();
                                } else {
                                    adapter.removeMessage(position);
                                }
                                // After a successful delete the list is reloaded from page one, so
                                // positions and paging match the server again.
                                loadMessages(false);
                            } else {
                                showToast(getResources()
                                        .getString(R.string.fail_delete));
                            }
                        }
                        netHintView.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * The receiver compares the BROADCAST_MSG_TYPE extra as a string with this page's msgType. A
     * missing extra or another type is ignored, and a match reloads from page one.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String msgType = intent.getStringExtra("BROADCAST_MSG_TYPE");
            if (String.valueOf(MessageListActivity.this.msgType).equals(msgType)) {
                loadMessages(false);
            }
        }
    };
}
