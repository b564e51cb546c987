/*
 * Lists the user's car subscriptions and lets them open, add or delete entries. Loads run through
 * updateSelection, which, inside a login callback, shows a loading hint and fetches the list on a
 * thread pool; the background work posts its result to handler20, which updates the list, footer,
 * empty view and add button on the main thread. Deletion gathers the selected subscription keys,
 * removes them on a new thread and then triggers a fresh fetch. Edit mode, select-all and the add
 * button's height are kept in step across onClick, enterEditMode, exitEditMode and selectAll
 * through the shared editing and selectedAll flags.
 */
package com.privetor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.privetor.adapter.SubscriptionAdapter;
import com.privetor.component.NetHintView;
import com.privetor.component.SelectableItemClickListener;
import com.privetor.component.swipe.util.Attributes;
import com.privetor.data.Constant;
import com.privetor.data.RestResult;
import com.privetor.data.SubscribeInfo;
import com.privetor.util.AnalyticsTracker;
import com.privetor.util.ThreadPoolUtils;
import com.privetor.util.UiHelper;
import com.ralrevel.toc.application.Car300App;
import com.ralrevel.toc.helper2.LoginManager;
import com.ralrevel.toc.helper2.ReportableEvent;
import com.umeng.analytics.MobclickAgent;

import java.text.MessageFormat;
import java.util.List;

public class SubscriptionActivity extends BaseNoSelectAllActivity {
    /**
     * Message code posted after a successful delete; the handler then reloads the list.
     */
    protected static final int REFRESH_WHAT = 3;
    private static final String RECORD_COUNT_FORMAT = "以上是您近期订阅历史的{0}条记录";
    /**
     * Static, so it is shared by every instance. It is set on each resume and cleared by the next
     * successful list load, which then restores the add button's height.
     */
    private static boolean resumed;
    NetHintView netHint;
    private View addButton;
    private ImageButton backButton2;
    private View footerView;
    private TextView recordCountView;
    /**
     * Created with the no-argument Handler constructor during field initialisation, so it handles
     * messages on the thread that builds the activity; the background fetch and delete tasks post
     * to it. It ignores every message once the activity is finishing.
     */
    private Handler handler20 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (SubscriptionActivity.this.isFinishing()) {
                return;
            }
            switch (msg.what) {
                // Code 0 carries an error message string. The network-failure text switches to the
                // bad-network view and hides the add button; any other message is shown as a
                // toast.
                case 0:
                    String info2 = (String) msg.obj;
                    if ("网络开小差了，请检查网络！".equals(info2)) {
                        SubscriptionActivity.this.netHint.showBadNetView();
                        SubscriptionActivity.this.addButton.setVisibility(View.GONE);
                        return;
                    }
                    SubscriptionActivity.this.showToast(info2);
                    SubscriptionActivity.this.netHint.setVisibility(View.GONE);
                    return;
                // Code 1 carries the fetched subscription list.
                case 1:
                    SubscriptionActivity.this.netHint.setVisibility(View.GONE);
                    SubscriptionActivity.this.addButton.setVisibility(View.VISIBLE);
                    List<SubscribeInfo> subscriptions = (List<SubscribeInfo>) msg.obj;
                    int size = subscriptions.size();
                    if (size != 0) {
                        SubscriptionActivity.this.showHistory();
                        // Clears the new-items flag only on the subscription the user opened last,
                        // and stops at the first id match.
                        for (SubscribeInfo info : subscriptions) {
                            if (lastSubscriptionId.equals(info.getId())) {
                                info.setHasNew(false);
                                break;
                            }
                        }

                        ((SubscriptionAdapter) SubscriptionActivity.this.adapter).setSubscriptions(subscriptions);
                        showRecordCount(size);
                        // The footer is added only the first time, so repeated loads do not stack
                        // several record-count footers.
                        if (listView.getFooterViewsCount() == 0) {
                            listView.addFooterView(footerView, null, false);
                        }
                    } else {
                        SubscriptionActivity.this.showEmpty();
                    }
                    // After a resume, the add button gets back its standard bottom height, undoing
                    // the zero height set when edit mode was entered.
                    if (resumed) {
                        resumed = false;
                        ViewGroup.LayoutParams params = addButton.getLayoutParams();
                        params.height = (int) getResources().getDimension(R.dimen.bottom_button_height);
                        addButton.setLayoutParams(params);
                        addButton.setVisibility(View.VISIBLE);
                        return;
                    }
                    return;
                // Sent after a delete succeeds; the list is reloaded from the server.
                case REFRESH_WHAT:
                    SubscriptionActivity.this.netHint.setVisibility(View.GONE);
                    SubscriptionActivity.this.updateSelection();
                    return;
                default:
                    return;
            }
        }
    };
    /**
     * Id of the subscription most recently opened from the list. It starts as an empty string and
     * is used on the next load to clear that item's new flag.
     */
    private String lastSubscriptionId = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscription);
        ((TextView) findViewById(R.id.title)).setText(R.string.my_subscription);

        netHint = findViewById(R.id.netHint);
        netHint.setBadReloadClick(this);

        initLayoutViews();
        countLayout.setVisibility(View.GONE);
        backButton2 = (ImageButton) findViewById(R.id.back_button2);
        backButton2.setImageResource(R.drawable.left_arrow);
        backButton2.setOnClickListener(this);
        listView = (ListView) findViewById(R.id.sub_list);
        // Inflated without a parent; it is attached to the list only once data arrives, in
        // handler20's code 1 branch.
        footerView = LayoutInflater.from(this).inflate(R.layout.record_count, null);
        recordCountView = (TextView) footerView.findViewById(R.id.record_count);
        adapter = new SubscriptionAdapter(this);
        adapter.setMode(Attributes.Mode.Single);
        listView.setAdapter(adapter);

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                View target = UiHelper.getListItemView(position, listView);
                // A visible checkbox means the list is in edit mode. Returning false leaves the
                // long press unconsumed and shows no dialog; otherwise an options dialog opens
                // with a delete listener bound to this row's position.
                if (target.findViewById(R.id.cb_select).getVisibility() == View.VISIBLE) {
                    return false;
                } else {
                    SubscriptionAdapter.DeleteClickListener deleteListener = ((SubscriptionAdapter) adapter).new DeleteClickListener(position);
                    UiHelper.showItemOpDialog(SubscriptionActivity.this, false, deleteListener);
                }
                return true;
            }
        });

        listView.setOnItemClickListener(new SelectableItemClickListener() {
            @Override
            public void onRowClick(int pos) {
                // Row taps do nothing while the adapter is in edit mode.
                if (adapter.isEditMode()) {
                    return;
                }
                MobclickAgent.onEvent(SubscriptionActivity.this, "sub_item");
                SubscribeInfo subscribeInfo = (SubscribeInfo) SubscriptionActivity.this.adapter.getItem(pos);
                if (subscribeInfo == null) {
                    return;
                }
                Intent intent = new Intent(SubscriptionActivity.this, SubscriptionCarListActivity.class);
                intent.putExtra("subscribeInfo", subscribeInfo);
                intent.putExtra("title", "我的订阅");
                SubscriptionActivity.this.startActivity(intent);
                // Remembered so that the next list load clears this subscription's new flag.
                lastSubscriptionId = subscribeInfo.getId();
            }
        });

        initActions();

        addButton = findViewById(R.id.tv_add);
        addButton.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set before the fetch so that handler20's code 1 branch restores the add button when this
        // load returns. Because of this line, the list reloads every time the screen becomes
        // visible again.
        resumed = true;
        updateSelection();
    }

    public void showRecordCount(int recordCount) {
        // A count of zero falls back to the empty view instead of showing a count of zero.
        if (recordCount == 0) {
            showEmpty();
        } else {
            // The count is passed as a String so MessageFormat inserts the digits unchanged. An
            // Integer argument would be number-formatted with grouping, turning 1234 into 1,234.
            // With recordCount 5, the footer reads the format text with 5 in place of {0}.
            recordCountView.setText(MessageFormat.format(RECORD_COUNT_FORMAT, String.valueOf(recordCount)));
        }
    }

    @Override
    public void onClick(View v) {
        ((Car300App) getApplication()).hasDeviceId();
        int id = v.getId();
        // The reload action fetches the list again.
        if (id == R.id.reload) {
            updateSelection();
        } else if (id == R.id.back_button2) {
            finish();
        } else if (id == R.id.tv_add) {
            AnalyticsTracker.reportKeyValueEvent("进入订阅编辑页面", "来源", "我的订阅-新增订阅");
            Intent intent = new Intent(this, NewBookCarActivity.class);
            intent.putExtra("bookCarActivityType", Constant.ADD_SUBSCRIPTION);
            intent.putExtra("intoBookFlag", "mineInto");
            startActivityForResult(intent, 0);
        } else if (id == R.id.icon3) {
            // Passes the editing flag, which onToggled and selectAll keep true when the next tap
            // should select every row and false when it should clear them.
            selectAll(editing);

        } else if (id == R.id.bottomBar) {
            List<Integer> positions = adapter.getSelectedPositions();

            if (positions == null || positions.size() == 0) {
                showToast("请选择至少一项删除");
                return;
            }

            netHint.showHint("删除中");
            deleteSelected(positions);
            adapter.setEditMode(false);
            selectedAll = false;
            actionIcon.setVisibility(View.GONE);
            bottomBar.setVisibility(View.GONE);
            deleteText.setText("删除");
            findViewById(R.id.back_button2).setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams params = addButton.getLayoutParams();
            params.height = (int) getResources().getDimension(R.dimen.bottom_button_height);
            addButton.setLayoutParams(params);

        } else if (id == R.id.text_right) {
            ViewGroup.LayoutParams params = addButton.getLayoutParams();
            // Here selectedAll marks that edit mode is on: enterEditMode sets it and exitEditMode
            // clears it, so this tap toggles edit mode.
            if (selectedAll) {
                exitEditMode();
                params.height = (int) getResources().getDimension(R.dimen.bottom_button_height);
                addButton.setLayoutParams(params);
                return;
            }


            if (adapter == null) {
                return;
            }
            enterEditMode();
            // Entering edit mode sets the add button's height to zero in its layout params. The
            // height comes back when edit mode is left, or on the next load after a resume.
            params.height = 0;
        }
    }

    @Override
    protected void deleteSelected(final List<Integer> positions) {

        // Builds a comma-separated key list in selection order. Selecting positions 0 and 2, whose
        // keys are a and c, gives a,c with no trailing comma.
        final StringBuilder subKeys = new StringBuilder();
        int size = positions.size();
        for (int i = 0; i < size; ++i) {
            SubscribeInfo subscribeInfo = (SubscribeInfo) adapter.getItem(positions.get(i));
            subKeys.append(subscribeInfo.getSubKey());
            if (i < size - 1) {
                subKeys.append(",");
            }
        }

        // Nothing is sent if no keys were gathered.
        if (subKeys.length() == 0) {
            return;
        }

        // The request runs on a new thread. A failure posts code 0 with the server message; a
        // success posts REFRESH_WHAT so the list is reloaded.
        new Thread(new Runnable() {
            @Override
            public void run() {
                RestResult info = dataLoader.deleteSubscription(subKeys.toString());
                if (!info.isSuccess()) {
                    handler20.obtainMessage(0, info.getMessage()).sendToTarget();
                } else {
                    handler20.obtainMessage(REFRESH_WHAT).sendToTarget();
                }
            }
        }).start();
    }

    @Override
    public void updateSelection() {
        // Loading and fetching happen only inside the callback handed to LoginManager.startLogin.
        LoginManager.startLogin(this, new ReportableEvent() {
            @Override
            public void run() {
                SubscriptionActivity.this.netHint.showLoading();
                ThreadPoolUtils.execute(new FetchSubscriptionsTask());
            }
        });
    }

    @Override
    protected void showEmpty() {
        super.showEmpty();

        ImageView imageView = findViewById(R.id.icon_1);
        imageView.setImageResource(R.drawable.my_subscription_default);

        TextView empty = findViewById(R.id.empty);
        empty.setText("您还没有订阅车源呦");
        TextView subTip = findViewById(R.id.tv_sub);
        subTip.setText("您可以立即添加订阅\n当有新车时会即刻提醒您");
        subTip.setVisibility(View.VISIBLE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result, such as from the add screen, triggers a refetch.
        if (resultCode != RESULT_OK)
            return;

        updateSelection();
    }

    @Override
    public void finish() {
        // Always reports RESULT_OK to the caller, even when the user leaves with the back button.
        setResult(RESULT_OK);
        super.finish();
    }

    @Override
    public void onToggled(boolean checked) {
        // A checked state shows the reset label and clears editing; an unchecked state sets
        // editing and shows select all. This matches what selectAll does on its next call.
        if (checked) {
            actionIcon.setText("重置");
            editing = false;
        } else {
            editing = true;
            actionIcon.setText("全选");
        }
    }

    /**
     * Does nothing without an adapter. Otherwise it hides the back button, clears the previous
     * selection, and shows the select-all action with editing true, so the first icon tap selects
     * every row.
     */
    protected void enterEditMode() {
        if (adapter == null) {
            return;
        }
        findViewById(R.id.back_button2).setVisibility(View.GONE);
        adapter.resetSelection();
        adapter.setEditMode(true);
        selectedAll = true;
        editing = true;
        actionIcon.setVisibility(View.VISIBLE);
        actionIcon.setText("全选");
        bottomBar.setVisibility(View.VISIBLE);
        deleteText.setText("取消");
    }

    protected void exitEditMode() {
        // Undoes enterEditMode but leaves the add button's height alone; callers restore it
        // themselves.
        findViewById(R.id.back_button2).setVisibility(View.VISIBLE);
        adapter.setEditMode(false);
        selectedAll = false;
        editing = false;
        deleteText.setText("删除");
        actionIcon.setVisibility(View.GONE);
        bottomBar.setVisibility(View.GONE);
    }

    private void selectAll(boolean selectAll) {

        // positions is the list returned by getSelectedPositions, and it is cleared and refilled
        // in place.
        List<Integer> positions = adapter.getSelectedPositions();
        // Trace: with editing true, selectAll(true) fills positions with 0 to count-1, shows
        // reset, sets editing to false and checks every enabled row. The next tap calls
        // selectAll(false), which empties the list, shows select all and sets editing back to
        // true.
        if (editing) {
            positions.clear();
            for (int i = 0; i < adapter.getCount(); ++i) {
                positions.add(i);
            }
            actionIcon.setText("重置");
        } else {
            positions.clear();
            actionIcon.setText("全选");
        }
        editing = !selectAll;

        // Checkboxes are updated only for enabled rows, through the row view that
        // UiHelper.getListItemView returns for each position.
        for (int i = 0, n = adapter.getCount(); i < n; i++) {
            if (adapter.isEnabled(i))
                ((CheckBox) UiHelper.getListItemView(i, listView).findViewById(R.id.cb_select)).setChecked(selectAll);
        }
    }

    /**
     * Runs on a pool thread. It posts code 1 with the fetched data on success and code 0 with the
     * server message otherwise; handler20 handles both.
     */
    class FetchSubscriptionsTask implements Runnable {
        @Override
        public void run() {
            RestResult info = dataLoader.getSubScriptionsFromWeb();
            if (info.isSuccess()) {
                handler20.obtainMessage(1, info.getData()).sendToTarget();
            } else {
                handler20.obtainMessage(0, info.getMessage()).sendToTarget();
            }
        }
    }
}
