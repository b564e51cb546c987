/*
 * Acts as a base for list screens with an edit and delete mode but no select-all box laid out by
 * this class. initActions and initLayoutViews look their views up in the current layout, so they
 * must run after setContentView. Subclasses then switch between showHistory and showEmpty as data
 * arrives, and implement updateSelection and deleteSelected.
 */
package com.privetor.activity;

import android.view.View;
import android.view.ViewStub;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privetor.component.BaseListAdapter;
import com.privetor.component.ToggleListener;

import java.util.List;

abstract public class BaseNoSelectAllActivity extends NoFragmentActivity implements ToggleListener {
    protected static final int MODE_NORMAL = 0;//正常模式
    protected static final int MODE_SELECT = 1;//选择模式
    protected static final int PAGE_SIZE = 20;//页面数量
    protected BaseListAdapter adapter;
    protected boolean editing = false;/**是否被编辑*/
    protected boolean selectedAll = false;
    public TextView actionIcon;// 编辑
    protected ImageButton backButton;//返回按钮
    protected LinearLayout countLayout;
    protected TextView countText;
    public TextView deleteText;//删除
    protected CheckBox selectAllBox;//选择全部，与 全选框绑定父类没有全选框
    private RelativeLayout historyLayout;
    public ListView listView;//放listview
    protected View bottomBar;

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        ImageButton back = (ImageButton) findViewById(R.id.back);
        back.setOnClickListener(this);
    }

    abstract public void updateSelection();

    /**
     * The delete text starts hidden; showHistory reveals it and showEmpty hides it again. The
     * delete text, action icon and bottom bar all send their clicks to onClick.
     */
    protected void initActions() {
        backButton = (ImageButton) findViewById(R.id.back);
        deleteText = ((TextView) findViewById(R.id.text_right));
        deleteText.setText("删除");
        deleteText.setTextColor(getResources().getColor(R.color.text2));
        deleteText.setOnClickListener(this);
        deleteText.setVisibility(View.GONE);
        actionIcon = ((TextView) findViewById(R.id.icon3));
        actionIcon.setTextColor(getResources().getColor(R.color.text2));
        bottomBar = findViewById(R.id.bottomBar);
        bottomBar.setOnClickListener(this);
        actionIcon.setOnClickListener(this);



    }


    @Override
    public void onToggled(boolean isChecked) {
        selectAllBox.setChecked(isChecked);
    }

    protected void initLayoutViews() {
        historyLayout = ((RelativeLayout) findViewById(R.id.ll_his));
        countLayout = ((LinearLayout) findViewById(R.id.ll_count));
        countText = ((TextView) findViewById(R.id.count));
    }

    protected void showHistory() {
        historyLayout.setVisibility(View.VISIBLE);
        deleteText.setVisibility(View.VISIBLE);
        View viewStub = findViewById(R.id.empty_container);
        if (viewStub != null) {
            viewStub.setVisibility(View.GONE);
        }
    }

    /**
     * The ViewStub is inflated only on the first call. After inflating, the stub leaves the view
     * hierarchy, so findViewById returns null and later calls only show empty_container.
     */
    protected void showEmpty() {
        historyLayout.setVisibility(View.GONE);
        deleteText.setVisibility(View.GONE);
        // 首次显示空视图时加载占位布局
        ViewStub stub = (ViewStub) findViewById(R.id.vs_empty);
        if (stub != null) {
            stub.inflate();
        }
        View viewStub = findViewById(R.id.empty_container);
        if (viewStub != null) {
            viewStub.setVisibility(View.VISIBLE);
        }
    }

    protected abstract void deleteSelected(List<Integer> deleteIds);


}
