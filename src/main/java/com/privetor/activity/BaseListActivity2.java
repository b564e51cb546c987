package com.privetor.activity;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.privetor.component.SelectListAdapter;
import com.privetor.component.ToggleListener;
import com.privetor.util.BaseDialogBuilder;
import com.ralrevel.toc.helper2.LoginManager;

import java.util.List;

/**
 * Base for list screens whose title bar carries an edit switch (extra_button), a select-all text
 * and a delete action shown in edit mode. Subclasses build the adapter and delete the selected
 * rows.
 */
public abstract class BaseListActivity2 extends BaseActivity implements ToggleListener {

    protected ListView listView;
    /**
     * Null until the subclass has data to show.
     */
    protected SelectListAdapter adapter;
    protected boolean editMode = false;
    protected boolean allSelected = false;
    protected TextView selectAllButton;
    protected View extraButtons;
    protected TextView actionButton;

    /**
     * Call after setContentView: wires the back, edit, select-all and action buttons of the title
     * bar to onClick. Select-all and the edit buttons stay hidden until edit mode.
     */
    protected void initTitleBar() {
        findViewById(R.id.title_back_button).setOnClickListener(this);
        findViewById(R.id.extra_button).setOnClickListener(this);
        selectAllButton = (TextView) findViewById(R.id.select_all_button);
        selectAllButton.setVisibility(View.GONE);
        extraButtons = findViewById(R.id.extra_buttons);
        extraButtons.setVisibility(View.GONE);
        actionButton = (TextView) findViewById(R.id.action_button);
        actionButton.setText("删除");
        actionButton.setOnClickListener(this);
    }

    /**
     * Call once listView is set: an empty list shows the empty hint of the layout.
     */
    protected void setupListView() {
        listView.setEmptyView(findViewById(R.id.empty));
    }

    protected void showLoginDialog() {
        new BaseDialogBuilder(this)
                .setMessage("登录后才能查看和添加记录，是否去登录？")
                .setPositiveText("去登录")
                .setPositiveListener(v -> startActivityForResult(LoginManager.INSTANCE.buildLoginIntent(this), 0))
                .create()
                .show();
    }

    @Override
    public void onToggled(boolean allSelected) {
        onSelectAllChanged(allSelected);
    }

    /**
     * The adapter reports whether every row is now ticked.
     */
    public abstract void onSelectAllChanged(boolean allSelected);

    protected abstract void deleteItems(List<Integer> selectedItems);
}
