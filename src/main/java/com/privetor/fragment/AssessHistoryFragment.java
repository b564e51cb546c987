/*
 * Lists past valuation records, lets a tapped row open a new valuation result, and offers an edit
 * mode for deleting rows. Loading and deleting go through AsyncTasks.execute and report back
 * through messageHandler, which touches views only while the fragment has an activity. A finished
 * delete posts MSG_DELETE_DONE, which triggers a reload. Edit mode is entered and left through the
 * host's top-bar label, whose text and icon this class swaps, and the HistoryAdapter held in
 * selector keeps the selected positions. exitEditMode resets editMode and allSelected together and
 * also runs when the page is hidden.
 */
package com.privetor.fragment;

import com.privetor.util.UiHelper;

import com.privetor.util.CommonUtils;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.privetor.activity.AssessHistoryActivity;
import com.privetor.activity.NewAssessResultActivity;
import com.privetor.activity.R;
import com.privetor.adapter.HistoryAdapter;
import com.privetor.component.ItemClickListener;
import com.privetor.component.LoadingDialog;
import com.privetor.component.ToggleListener;
import com.privetor.component.swipe.util.Attributes;
import com.privetor.data.AssessHistoryInfo;
import com.privetor.data.BaseAssessInfo;
import com.privetor.data.Data;
import com.privetor.net.AsyncTasks;

import java.util.ArrayList;
import java.util.List;

public class AssessHistoryFragment extends BaseNoSelectAllFragment implements ToggleListener {
    /**
     * String.replace puts the record count in place of {0}, so 3 records give the sentence with 3
     * in that spot.
     */
    private static final String HISTORY_HINT_FORMAT = "以上是您近期估值的{0}条记录";

    private static final int MSG_DELETE_DONE = 10;
    /**
     * A Handler built without a looper uses the looper of the thread that creates the fragment;
     * background runs post to it. Message 1 carries the loaded list and message 0 an error text.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Results that arrive after the fragment has left its activity are dropped, and so the
            // loading dialog is not dismissed either.
            if (getActivity() == null) return;

            switch (msg.what) {
                case 1:
                    List<AssessHistoryInfo> historyList = (List<AssessHistoryInfo>) msg.obj;
                    int count = historyList.size();
                    // An empty list shows the empty view. A null list never arrives here, because
                    // LoadHistoryTask sends message 0 for it.
                    if (count == 0) {
                        showEmptyView();
                    } else {
                        showHistoryList();
                        // After setFooterVisible(false), the top-right label is hidden even when
                        // rows exist.
                        if (!footerVisible) {
                            topRightText.setVisibility(View.GONE);
                        }
                        HistoryAdapter adapter = (HistoryAdapter) selector;
                        adapter.setData(historyList);
                        onSelectionCountChanged(count);
                        footerCountText.setText(HISTORY_HINT_FORMAT.replace("{0}", String.valueOf(count)));
                        // The footer is added only once; later loads only change its text.
                        if (listView.getFooterViewsCount()==0) {
                            listView.addFooterView(footerView, null, false);
                        }
                    }
                    break;
                case 0:
                    String error = (String) msg.obj;
                    showToast(error);
                    break;
                case MSG_DELETE_DONE:
                    showToast("删除成功");
                    // Reloads so the list matches storage after removal. The reload's own
                    // result closes the loading dialog.
                    loadData();
                    return;
            }
            // Closes the dialog opened by loadData, for both the list result and the error result.
            pageComponent.dismiss();
        }
    };

    private View countLayout;
    private View footerView;
    private TextView footerCountText;

    /**
     * Defaults to true. When false, the top-right label is hidden after each load that has rows.
     */
    private boolean footerVisible = true;

    public void setFooterVisible(boolean footerVisible) {
        this.footerVisible = footerVisible;
    }

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        // Builds the views once. The count row is hidden and the count goes into a list footer
        // instead. The adapter becomes the selector in Single swipe mode, and initTopBar comes
        // last because it needs the host's top bar and this layout's delete bar.
        super.onCreateViewLazy(savedInstanceState);
        final Context context = getActivity();
        setContentView(R.layout.assess_history_content);
        pageComponent = new LoadingDialog(context);

        countLayout = findViewById(R.id.ll_count);
        countLayout.setVisibility(View.GONE);
        // Inflated without a parent; it joins the list on the first load that has rows.
        footerView = LayoutInflater.from(getActivity()).inflate(R.layout.record_count, null);
        footerCountText = (TextView) footerView.findViewById(R.id.tv_count);

        initHistoryViews();
        listView = (ListView) findViewById(R.id.assess_history_list);
        selector = new HistoryAdapter(this);
        selector.setMode(Attributes.Mode.Single);
        listView.setAdapter(selector);

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows already showing their checkbox are in edit mode
                if (UiHelper.getListItemView(position, listView)
                        .findViewById(R.id.cb_select)
                        .getVisibility() == View.VISIBLE) {
                    return false;
                }
                // The action is the adapter's inner class bound to this position and goes to the
                // row menu dialog. Returning true consumes the long press so no click follows.
                HistoryAdapter.SelectItemAction action = ((HistoryAdapter) selector).new SelectItemAction(position);
                UiHelper.showItemOpDialog(context, false, action);
                return true;
            }
        });
        listView.setOnItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClicked(int position) {
                // Turns the history row into the request for a new valuation. The city name
                // becomes an id and the province is looked up from that id. Numeric ids become
                // strings by concatenation, and the registration date is formatted as year and
                // month.
                AssessHistoryInfo item = (AssessHistoryInfo) selector.getItem(position);
                Intent intent = new Intent();
                int cityID = Data.getCityID(item.getCity());
                BaseAssessInfo assessInfo = new BaseAssessInfo();
                assessInfo.setCity(cityID + "");
                assessInfo.setProv(Data.getCityProvinceID(cityID) + "");
                assessInfo.setBrand(item.getBrandId() + "");
                assessInfo.setSeries(item.getSeriesId() + "");
                assessInfo.setModel(item.getModelId() + "");
                assessInfo.setModelName(item.getTitle());
                assessInfo.setMile(item.getMileStr() + "");
                assessInfo.setSeriesName(item.getSeriesName());
                assessInfo.setRegDate(CommonUtils.formatYearMonth(item.getRegDate()));
                intent.putExtra("assessInfo", assessInfo);
                // Only records of type "sell" open the result with the sell option selected.
                if ("sell".equals(item.getType())) {
                    intent.putExtra("selectSell", true);
                }
                intent.putExtra("from", "assessHistory");
                intent.setClass(context, NewAssessResultActivity.class);
                startActivity(intent);
            }
        });
        initTopBar();
    }

    @Override
    protected void onResumeLazy() {
        super.onResumeLazy();
        // Reloads, with the loading dialog, each time the page resumes.
        loadData();
    }

    public void onSelectionCountChanged(int count) {
        // Shows the empty view only for zero; any other count leaves the screen as it is.
        if (count == 0) {
            showEmptyView();
        }
    }

    @Override
    public void loadData() {
        pageComponent.setMessage("加载中...");
        pageComponent.show();
        AsyncTasks.execute(new LoadHistoryTask());
    }

    @Override
    protected void deleteSelected(List<Integer> selectIds) {
        pageComponent.setMessage("删除中");
        pageComponent.show();
        // Items are fetched from the adapter now, on the calling thread, because the positions
        // refer to the current list.
        final List<AssessHistoryInfo> deletingList = new ArrayList<>();
        for (int i : selectIds) {
            deletingList.add((AssessHistoryInfo) selector.getItem(i));
        }
        AsyncTasks.execute(new Runnable() {
            @Override
            public void run() {
                // The dialog stays open. MSG_DELETE_DONE reloads, and the reload's result closes
                // it.
                dataLoader.removeAssessHistories(deletingList);
                messageHandler.sendEmptyMessage(MSG_DELETE_DONE);
            }
        });
    }

    @Override
    protected void showEmptyView() {
        // The empty text is set after super has inflated and shown the empty layout.
        super.showEmptyView();
        TextView tv = (TextView) findViewById(R.id.tv_first);
        tv.setText("您还没有快速估值记录呦");
    }

    @Override
    public void onClick(View v) {
        // Same routes as the base activity, except that back finishes the host activity and the
        // select-all control is R.id.icon3 in the host's top bar.
        switch (v.getId()) {
            case R.id.button_back:
                getActivity().finish();
                break;
            case R.id.service_text:
                if (editMode) {
                    exitEditMode();
                } else {
                    if (selector == null) return;
                    enterEditMode();
                }
                break;
            case R.id.icon3:
                // icon3 flips between selecting every row and clearing, according to allSelected.
                if (allSelected) {
                    selectAllItems(false);
                } else {
                    selectAllItems(true);
                }
                break;
            case R.id.delete_bar:
                List<Integer> selectIds = selector.getSelectedPositions();
                // With a selection, deleteSelected reads the adapter before exitEditMode ends edit
                // mode.
                if (selectIds == null || selectIds.size() == 0) {
                    showToast("请选择至少一项删除");
                } else {
                    deleteSelected(selectIds);
                    editMode = false;
                    exitEditMode();
                }
                break;
        }
    }

    protected void enterEditMode() {
        // Hides the search of an AssessHistoryActivity host and the back button of any host. Only
        // the label (now cancel), select-all and delete bar stay in reach, and the label's icon is
        // removed so only its text shows.
        if (selector == null) return;
        FragmentActivity activity = getActivity();
        if (activity instanceof AssessHistoryActivity) {
            AssessHistoryActivity assessHistoryActivity = (AssessHistoryActivity) activity;
            assessHistoryActivity.setSearchVisible(false);
        }
        View backButton = activity.findViewById(R.id.button_back);
        backButton.setVisibility(View.GONE);
        selector.closeAllItems();
        selector.setSelectable(true);
        editMode = true;
        allSelected = false;

        selectAllText.setVisibility(View.VISIBLE);
        selectAllText.setText("全选");
        selectAllText.setOnClickListener(this);

        deleteButton.setVisibility(View.VISIBLE);

        topRightText.setText("取消");
        topRightText.setCompoundDrawables(null, null, null, null);
    }

    protected void exitEditMode() {
        // Undoes enterEditMode and restores the same 20 dp icon that initTopBar sets. Runs on
        // cancel, after a delete and when the page is hidden.
        FragmentActivity activity = getActivity();
        if (activity instanceof AssessHistoryActivity) {
            AssessHistoryActivity assessHistoryActivity = (AssessHistoryActivity) activity;
            assessHistoryActivity.setSearchVisible(true);
        }
        View backButton = activity.findViewById(R.id.button_back);
        backButton.setVisibility(View.VISIBLE);
        selector.setSelectable(false);
        editMode = false;
        allSelected = false;
        topRightText.setText(null);
        Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_assess_his_delete);
        drawable.setBounds(0, 0, UiHelper.dpToPx(getContext(), 20.0f), UiHelper.dpToPx(getContext(), 20.0f));
        topRightText.setCompoundDrawables(drawable, null, null, null);
        selectAllText.setVisibility(View.GONE);
        deleteButton.setVisibility(View.GONE);
    }

    //全选
    private void selectAllItems(boolean allSelected) {
        // Works on the list returned by getSelectedPositions. true refills it with every position
        // from 0 to count-1 (count 3 gives [0, 1, 2]) and false empties it. The checkboxes of
        // enabled rows are then set to match, and the label switches between its two texts.
        List<Integer> selectList = selector.getSelectedPositions();
        if (allSelected) {
            selectList.clear();
            for (int i = 0; i < selector.getCount(); i++) {
                selectList.add(i);
            }
            this.allSelected = true;
            selectAllText.setText("重置");
        } else {
            selectList.clear();
            selectAllText.setText("全选");
            this.allSelected = false;
        }

        int count = selector.getCount();
        for (int i = 0; i < count; i++) {
            if (!selector.isEnabled(i)) {
                continue;
            }
            View itemView = UiHelper.getListItemView(i, listView);
            CheckBox checkBox = (CheckBox) itemView.findViewById(R.id.cb_select);
            checkBox.setChecked(allSelected);
        }
    }

    @Override
    public void onToggled(boolean allSelected) {
        // Keeps allSelected and the label in step without touching the rows; HistoryAdapter is
        // built with this fragment.
        if (allSelected) {
            this.allSelected = true;
            selectAllText.setText("重置");
        } else {
            this.allSelected = false;
            selectAllText.setText("全选");
        }
    }


    /**
     * Runs the load from dataLoader and posts one message: 1 with the list, or 0 with an error
     * text when the loader returns null.
     */
    class LoadHistoryTask implements Runnable {

        @Override
        public void run() {
            List<AssessHistoryInfo> assessHistoryList = dataLoader.getAssessHistory();
            if (assessHistoryList != null) {
                messageHandler.obtainMessage(1, assessHistoryList).sendToTarget();
            } else {
                messageHandler.obtainMessage(0, "获取估值历史失败").sendToTarget();
            }
        }

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Edit mode is left only on a change from visible to hidden; visibleHint keeps the
        // previous value for that check.
        super.setUserVisibleHint(isVisibleToUser);
        if (visibleHint && !isVisibleToUser) {
            exitEditMode();
        }
        visibleHint = isVisibleToUser;

    }

    @Override
    protected void initTopBar() {
        // Swaps the base text for a 20 dp delete icon. setCompoundDrawables draws with the
        // drawable's own bounds, so setBounds must come first or the icon has no size.
        super.initTopBar();
        topRightText.setText(null);
        Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_assess_his_delete);
        drawable.setBounds(0, 0, UiHelper.dpToPx(getContext(), 20.0f), UiHelper.dpToPx(getContext(), 20.0f));
        topRightText.setCompoundDrawables(drawable, null, null, null);
    }
}
