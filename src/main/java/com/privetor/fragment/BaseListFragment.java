/*
 * Shared base for history-style list fragments that have an edit/delete mode. The header button in
 * the host activity switches edit mode, and the select-all bar and checkbox set the checkbox of
 * every enabled row. The delete bar sends the selected positions to the subclass's deleteItems and
 * then calls onDeleteFinished. The fragment also switches between the history list and an empty
 * placeholder, and starts login when no username is stored. initEditViews and initHistoryViews
 * must run before the show and refresh methods, and refreshEditButton is the step that attaches
 * the click listener to the header button.
 */
package com.privetor.fragment;

import com.privetor.util.UiHelper;

import android.content.Intent;
import android.view.View;
import android.view.ViewStub;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.privetor.component.ToggleListener;
import com.privetor.component.IndexListener;
import com.privetor.component.BaseListAdapter;
import com.privetor.util.PrefsUtils;
import com.ralrevel.toc.module.login.AutoLoginActivity;
import com.sdk.R;

import java.util.List;

public abstract  class BaseListFragment extends PageFragment implements View.OnClickListener, IndexListener, ToggleListener {

    protected static final int REQUEST_LOGIN = 0;
    protected static final int REQUEST_CODE_OTHER = 1;

    protected ListView listView;
    protected BaseListAdapter adapter;

    protected TextView editButton;

    protected View selectAllBar;
    protected CheckBox selectAllCheckBox;
    protected View deleteBar;
    protected TextView titleView;
    private RelativeLayout historyLayout;

    /**
     * Tracks the adapter's edit mode; onClick and exitEditMode always change both together.
     */
    protected boolean editMode=false;
    protected com.privetor.adapter.holder.BaseRefreshAdapter refreshListener;

    /**
     * editButton belongs to the host activity's layout, not to this fragment's; it starts hidden
     * with the delete label.
     */
    protected void initEditViews() {
        editButton= (TextView) getActivity().findViewById(com.privetor.activity.R.id.txt_edit);
        editButton.setText("删除");
        editButton.setTextColor(getResources().getColor(R.color.white));
        editButton.setVisibility(View.GONE);

        selectAllBar= findViewById(com.privetor.activity.R.id.ll_selectAll);
        selectAllBar.setOnClickListener(this);
        selectAllCheckBox= (CheckBox) selectAllBar.findViewById(com.privetor.activity.R.id.cb_selectAll);
        selectAllCheckBox.setOnClickListener(this);

        deleteBar= findViewById(com.privetor.activity.R.id.txt_del);
        deleteBar.setOnClickListener(this);

    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.privetor.activity.R.id.txt_edit:
                if (editMode) {
                    exitEditMode();
                }else{
                    // With no adapter, the tap is ignored and edit mode is not entered.
                    if (adapter==null)
                        return;
                    // Entering edit mode clears any earlier selection first.
                    adapter.resetSelection();
                    adapter.setEditMode(true);
                    editMode = true;
                    selectAllBar.setVisibility(View.VISIBLE);
                    deleteBar.setVisibility(View.VISIBLE);
                    editButton.setText("取消");
                }
                break;
            case com.privetor.activity.R.id.txt_del:
                List<Integer> lsit=adapter.getSelectedPositions();
                // With nothing selected, only a toast is shown and the fragment stays in edit
                // mode.
                if (lsit==null||lsit.size()==0){
                    showToast("请选择至少一项删除");
                }else{

                    // deleteItems runs before the UI leaves edit mode, so the adapter still holds
                    // the selection while the subclass deletes.
                    deleteItems(lsit);
                    adapter.setEditMode(false);
                    editMode=false;
                    selectAllCheckBox.setChecked(false);
                    selectAllBar.setVisibility(View.GONE);
                    deleteBar.setVisibility(View.GONE);
                    editButton.setText("删除");
                    onDeleteFinished();
                }

                break;
            case com.privetor.activity.R.id.cb_selectAll:
                // A CheckBox has already flipped by the time onClick runs, so after a tap that
                // checks it, false is passed: the rows become checked and the box stays checked.
                setAllSelected(!selectAllCheckBox.isChecked());
                break;
            case com.privetor.activity.R.id.ll_selectAll:
                // A tap on the bar does not toggle the box, so its current state is passed: an
                // unchecked box gives false, which checks every row and the box.
                setAllSelected(selectAllCheckBox.isChecked());
                break;
        }
    }
    public abstract void onDeleteFinished();
    protected abstract void deleteItems(List<Integer> list);
    /**
     * Only a null stored username starts AutoLoginActivity; the result comes back under
     * requestCode.
     */
    protected void startLoginIfNeeded(int requestCode){
        String name= PrefsUtils.getString3(getActivity(),"username");
        if (name==null){
            Intent intent=new Intent();
            intent.setClass(getActivity(), AutoLoginActivity.class);
            startActivityForResult(intent, requestCode);
        }
    }
    /**
     * b is the current all-selected state, and both the rows and the select-all box are set to its
     * opposite; rows whose position the adapter reports as disabled are skipped.
     */
    private void setAllSelected(boolean  b) {
        int alDiv=adapter.getCount();
        for (int i = 0; i < alDiv; i++) {
            if (!adapter.isEnabled(i)) {
                continue;
            }
           View view= UiHelper.getListItemView(i,listView);
            CheckBox checkBox= (CheckBox) view.findViewById(com.privetor.activity.R.id.cb_select);
            checkBox.setChecked(!b);
        }
        if (b){
            selectAllCheckBox.setChecked(false);
        }else{
            selectAllCheckBox.setChecked(true);
        }
    }


    /**
     * Resets the same state as a completed delete, without deleting anything.
     */
    protected void exitEditMode() {
        adapter.setEditMode(false);
        editMode=false;
        selectAllCheckBox.setChecked(false);
        selectAllBar.setVisibility(View.GONE);
        deleteBar.setVisibility(View.GONE);
        editButton.setText("删除");
    }


    @Override
    public void onToggled(boolean b) {
        // Sets the select-all box to the state that is passed in.
        selectAllCheckBox.setChecked(b);

    }

    //init Views
    protected void initHistoryViews() {
        historyLayout= (RelativeLayout) findViewById(com.privetor.activity.R.id.ll_his);
        titleView= (TextView) findViewById(com.privetor.activity.R.id.txt_title);
    }

    protected void showList(){

        // Shows the history list and the header button, and hides the empty placeholder if it has
        // been inflated.
        historyLayout.setVisibility(View.VISIBLE);
        editButton.setVisibility(View.VISIBLE);
        View imgEmpty=findViewById(com.privetor.activity.R.id.txt_no_record);
        if (imgEmpty!=null){
            imgEmpty.setVisibility(View.GONE);
        }
    }
    protected void showEmptyView(){
        historyLayout.setVisibility(View.GONE);
        editButton.setVisibility(View.GONE);
        ViewStub vsEmptyView = (ViewStub) findViewById(com.privetor.activity.R.id.vs_no_record);
        // The ViewStub can be found only until its first inflate, after which the inflated
        // txt_no_record view is reused.
        if (vsEmptyView != null) {
            vsEmptyView.inflate();
        }
        View imgEmpty=findViewById(com.privetor.activity.R.id.txt_no_record);
        if (imgEmpty!=null){
            imgEmpty.setVisibility(View.VISIBLE);
        }
        ImageView ivEmpty = (ImageView) findViewById(com.privetor.activity.R.id.iv_empty);
        // Expects iv_empty to exist once the stub has been inflated.
        ivEmpty.setImageResource(com.privetor.activity.R.drawable.my_history_record_default);
    }

    protected void showToast(String msg) {
        FragmentActivity activity = getActivity();
        if (activity == null) return;
        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
    }


    public void refreshEditButton() {
        // Until this runs, taps on the header button do not reach onClick.
        editButton.setOnClickListener(this);
        // Both of the first two branches hide the button, so it is shown only while the history
        // layout is not GONE.
        if (historyLayout.getVisibility()==View.GONE&&findViewById(com.privetor.activity.R.id.txt_no_record)==null){

            editButton.setVisibility(View.GONE);
        }else if (historyLayout.getVisibility()==View.GONE){
            editButton.setVisibility(View.GONE);
        }else{
            editButton.setVisibility(View.VISIBLE);
        }
    }
    @Override
    public void onIndexChanged(int count) {
        // On an index change, the list is refreshed, edit mode is left and the selection is
        // cleared, in that order.
        if (refreshListener !=null) {
            refreshListener.refresh();
        }
        if (editMode){
            exitEditMode();
        }
        adapter.resetSelection();
    }
}
