/*
 * Base for activity list screens that switch between browsing and an edit mode for deleting rows.
 * Clicks on the back button, the top-right label, the select-all row and box, and the delete bar
 * all land in onClick, which changes the shared editMode flag, the adapter's selectable state and
 * the visibility of the edit controls together. A subclass must set the content view and then call
 * initEditViews, and must set adapter and call initListView before clicks arrive. It supplies
 * deleteRecords and loadRecords, which the delete bar calls in that order. onPause drops edit
 * mode.
 */
package com.privetor.activity;

import com.privetor.util.UiHelper;

import android.view.View;
import android.view.ViewStub;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privetor.component.NetHintView;
import com.privetor.component.SelectableAdapter;
import com.privetor.component.swipe.adapters.BaseSwipeAdapter;
import com.privetor.component.ToggleListener;

import java.util.List;

/**
 * Base for list screens with an edit mode for deleting rows, toggled by the top-right text
 * (service_text). Subclasses supply deleteRecords and loadRecords.
 */
public abstract class BaseListActivity extends NoFragmentActivity implements ToggleListener {
    protected static final int MODE_NORMAL = 0;
    protected static final int MODE_EDIT = 1;
    protected ListView listView;
    protected SelectableAdapter selector;
    /**
     * True from entering edit mode through the top-right label until the label, a delete,
     * exitEditMode or onPause leaves it; onClick branches on it.
     */
    protected boolean editMode = false;
    protected TextView deleteText;
    protected View selectAllLayout;
    protected CheckBox selectAllBox;
    protected View deleteButton;
    /**
     * Container of the rows: showHistory shows it, and showEmptyView and showNetworkError hide it.
     * It is set by initHistoryViews, so those calls need initListView to have run first.
     */
    private RelativeLayout historyLayout;
    protected TextView countText;
    protected LinearLayout countLayout;
    /** The list's adapter; initListView makes it the selector of edit mode. */
    protected BaseSwipeAdapter adapter;
    /** The line under the list (R.id.tip_text). */
    protected TextView tipText;

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Every layout passed here must contain R.id.button_back; it is wired here so a back click
        // reaches onClick, which finishes the activity.
        ImageButton btnBack = (ImageButton) findViewById(R.id.button_back);
        btnBack.setOnClickListener(this);
    }

    protected void initEditViews() {
        // Needs the content view already set. The label starts hidden; showHistory reveals it once
        // records exist, and showEmptyView hides it again.
        deleteText = (TextView) findViewById(R.id.service_text);
        deleteText.setText("删除");
        deleteText.setTextColor(getResources().getColor(R.color.white));
        deleteText.setOnClickListener(this);
        deleteText.setVisibility(View.GONE);

        selectAllLayout = findViewById(R.id.ll_selectAll);
        selectAllLayout.setOnClickListener(this);

        // The box sits inside the select-all row. Both get this class as listener, and onClick
        // reads the box differently for each.
        selectAllBox = (CheckBox) selectAllLayout.findViewById(R.id.cb_selectAll);
        selectAllBox.setOnClickListener(this);

        deleteButton = findViewById(R.id.delete_bar);
        deleteButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_back:
                finish();
                break;
            case R.id.service_text:
                // The label toggles. In edit mode it cancels through exitEditMode; otherwise it
                // closes any swiped-open rows before the rows turn selectable.
                if (editMode) {
                    exitEditMode();
                } else {
                    // Without a selector (initListView not yet called) the click does nothing.
                    if (selector == null) return;
                    selector.closeAllItems();
                    selector.setSelectable(true);
                    editMode = true;
                    selectAllLayout.setVisibility(View.VISIBLE);
                    deleteButton.setVisibility(View.VISIBLE);
                    deleteText.setText("取消");
                }
                break;
            case R.id.ll_selectAll:
                // A click on the row leaves the box unchanged, so its current state is passed as
                // is. A checked box gives selectAll(true), which unchecks every enabled row and
                // the box.
                selectAll(selectAllBox.isChecked());
                break;
            case R.id.cb_selectAll:
                // A click on the box has already toggled it by the time onClick runs, so the new
                // state is negated. A box now checked gives selectAll(false), which checks the
                // rows and leaves the box checked.
                selectAll(!selectAllBox.isChecked());
                break;
            case R.id.delete_bar:
                // Only with at least one selected position are the records deleted and edit mode
                // reset as exitEditMode does, with loadRecords last so the list is rebuilt from
                // the new data. With none, a toast asks for a selection and edit mode stays on.
                List<Integer> selectIds = selector.getSelectedPositions();
                if (selectIds != null && selectIds.size() != 0) {
                    deleteRecords(selectIds);
                    selector.setSelectable(false);
                    editMode = false;
                    selectAllBox.setChecked(false);
                    selectAllLayout.setVisibility(View.GONE);
                    deleteButton.setVisibility(View.GONE);
                    deleteText.setText("删除");
                    loadRecords();
                } else {
                    showToast("请选择至少一项删除");
                }
                break;
        }
    }

    // Sets every enabled row to the opposite of allSelected, then mirrors it on the select-all box
    private void selectAll(boolean allSelected) {
        // The count comes from the adapter. Disabled positions are skipped so only rows that can
        // be chosen change, and UiHelper.getListItemView maps each position to its row view.
        int count = selector.getCount();
        int item = 0;
        while (item < count) {
            if (!selector.isEnabled(item)) {
                item++;
                continue;
            }
            View itemView = UiHelper.getListItemView(item, listView);
            CheckBox checkBox = (CheckBox) itemView.findViewById(R.id.cb_select);
            checkBox.setChecked(!allSelected);
            item++;
        }
        if (allSelected) {
            selectAllBox.setChecked(false);
        } else {
            selectAllBox.setChecked(true);
        }
    }


    /**
     * Undoes what entering edit mode changed and puts the label back to its delete text. The box
     * is cleared so the next edit mode starts unticked.
     */
    protected void exitEditMode() {
        selector.setSelectable(false);
        editMode = false;
        selectAllBox.setChecked(false);
        selectAllLayout.setVisibility(View.GONE);
        deleteButton.setVisibility(View.GONE);
        deleteText.setText("删除");
    }

    public abstract void loadRecords();

    @Override
    public void onToggled(boolean checked) {
        // Sets only the select-all box; unlike selectAll, the rows are not touched.
        selectAllBox.setChecked(checked);
    }


    /**
     * Call once adapter is set: edit mode selects through it. Also finds the history views and the
     * tip line.
     */
    protected void initListView() {
        selector = adapter;
        tipText = (TextView) findViewById(R.id.tip_text);
        initHistoryViews();
    }

    /**
     * The records could not be loaded: the list is hidden and the bad-network view
     * (R.id.empty_view) offers a reload.
     */
    protected void showNetworkError() {
        historyLayout.setVisibility(View.GONE);
        View view = findViewById(R.id.empty_view);
        if (view instanceof NetHintView) {
            ((NetHintView) view).showBadNetView();
        }
    }

    protected void initHistoryViews() {
        // The layout must contain R.id.ll_his, ll_count and tv_count. Called from initListView.
        historyLayout = findViewById(R.id.ll_his);
        countLayout = findViewById(R.id.ll_count);
        countText = (TextView) findViewById(R.id.tv_count);
    }

    protected void showHistory() {
        // Used when records exist: reveals the list and the top-right label, and hides an empty
        // layout if one was inflated earlier.
        historyLayout.setVisibility(View.VISIBLE);
        deleteText.setVisibility(View.VISIBLE);
        View emptyLayout = findViewById(R.id.history_empty);
        if (emptyLayout != null) {
            emptyLayout.setVisibility(View.GONE);
        }
    }

    public void showEmptyView() {
        historyLayout.setVisibility(View.GONE);
        deleteText.setVisibility(View.GONE);
        // A ViewStub can be inflated only once and then leaves the hierarchy. Later calls find
        // null here and go straight to showing history_empty.
        ViewStub emptyStub = (ViewStub) findViewById(R.id.stub_empty);
        if (emptyStub != null) {
            emptyStub.inflate();
        }
        View emptyLayout = findViewById(R.id.history_empty);
        if (emptyLayout != null) {
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        // Edit mode is dropped when the screen pauses, so it comes back in browsing state.
        if (editMode) {
            exitEditMode();
        }
    }

    /**
     * Gets the adapter positions of the selected rows. When onClick calls it, the list is never
     * empty.
     */
    protected abstract void deleteRecords(List<Integer> selectIds);
}
