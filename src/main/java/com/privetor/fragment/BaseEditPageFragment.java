package com.privetor.fragment;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.privetor.activity.R;
import com.privetor.component.IndexListener;
import com.privetor.component.ToggleListener;
import com.privetor.util.ToastUtils;

import java.util.List;

/**
 * Base for record pages with an edit mode. The host activity's title bar holds the title
 * (R.id.title), the select-all text (R.id.icon3) and the edit switch (R.id.tv_edit); the page holds
 * its content, an empty hint and a bottom bar with the delete button (R.id.tv_button). The page
 * that is shown takes the clicks of the host's bar.
 */
public abstract class BaseEditPageFragment extends PageFragment implements View.OnClickListener, ToggleListener, IndexListener {

    protected boolean editMode = false;
    protected boolean allSelected = false;
    protected View titleView;
    protected TextView selectAllBar;
    protected TextView editButton;
    /** The bottom bar with the delete button, shown in edit mode. */
    protected View selectAllCheckBox;
    private ViewGroup contentLayout;
    private View emptyLayout;

    @Override
    protected void onCreateViewLazy(Bundle savedInstanceState) {
        super.onCreateViewLazy(savedInstanceState);
        initViews(savedInstanceState);
    }

    /**
     * Builds the page; subclasses call super first, then setContentLayout.
     */
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.fragment_edit_page);
        contentLayout = (ViewGroup) findViewById(R.id.fl_content);
        emptyLayout = findViewById(R.id.history_empty);
        selectAllCheckBox = findViewById(R.id.delete_bar);
        findViewById(R.id.tv_button).setOnClickListener(this);
        FragmentActivity activity = getActivity();
        titleView = activity.findViewById(R.id.title);
        selectAllBar = (TextView) activity.findViewById(R.id.icon3);
        editButton = (TextView) activity.findViewById(R.id.tv_edit);
    }

    protected void setContentLayout(int layoutResID) {
        contentLayout.removeAllViews();
        inflater.inflate(layoutResID, contentLayout, true);
    }

    protected View findView(int id) {
        return findViewById(id);
    }

    @Override
    protected void onResumeLazy() {
        super.onResumeLazy();
        onShow();
    }

    @Override
    protected void onPauseLazy() {
        super.onPauseLazy();
        onHide();
    }

    /**
     * The shown page takes the clicks of the host's edit switch and select-all text.
     */
    protected void onShow() {
        editButton.setOnClickListener(this);
        selectAllBar.setOnClickListener(this);
    }

    /**
     * A hidden page leaves edit mode.
     */
    protected void onHide() {
        onEditReset();
    }

    protected void showEmpty() {
        contentLayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);
        editButton.setVisibility(View.GONE);
    }

    protected void showListContent() {
        emptyLayout.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);
        editButton.setVisibility(View.VISIBLE);
    }

    /**
     * Puts the host's bar and the bottom bar in normal mode, as after a delete.
     */
    protected void onDeleteFinished() {
        editMode = false;
        allSelected = false;
        titleView.setVisibility(View.VISIBLE);
        selectAllBar.setVisibility(View.GONE);
        selectAllCheckBox.setVisibility(View.GONE);
        editButton.setText("删除");
    }

    protected void showToast(String msg) {
        FragmentActivity context = getActivity();
        if (context == null) return;
        ToastUtils.showShortToast(context, msg);
    }

    /**
     * The adapter reports the number of rows left after a swipe delete.
     */
    @Override
    public void onIndexChanged(int count) {
        onCountChanged(count);
    }

    /**
     * The adapter reports whether every row is ticked.
     */
    @Override
    public void onToggled(boolean allSelected) {
        setSelectAllState(allSelected);
    }

    public abstract void loadData();

    protected abstract void deleteSelected(List<Integer> selectedPosition);

    public abstract void onCountChanged(int size);

    public abstract void onEditReset();

    public abstract void setSelectAllState(boolean allSelected);
}
