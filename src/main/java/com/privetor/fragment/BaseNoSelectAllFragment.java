/*
 * Base for list pages hosted in an activity. It finds the host's top bar (back button, top-right
 * label, a select-all text) and its own delete bar, and switches between the history list and an
 * empty view. Subclasses fill the protected fields, handle clicks in onClick, and supply loadData
 * and deleteSelected. initHistoryViews must run before showHistoryList, showEmptyView or
 * refreshTopBar, which all read historyLayout. initTopBar must also run before any of them,
 * because they touch topRightText.
 */
package com.privetor.fragment;

import android.content.Intent;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.privetor.activity.R;
import com.privetor.component.SelectableAdapter;
import com.privetor.component.ToggleListener;
import com.privetor.component.TopBarListener;
import com.privetor.util.ToastUtils;
import com.ralrevel.toc.module.login.AutoLoginActivity;

import java.util.List;

public abstract class BaseNoSelectAllFragment extends PageFragment implements View.OnClickListener, ToggleListener,TopBarListener {

    protected static final int MODE_NORMAL = 0;
    protected static final int MODE_EDIT = 1;
    protected ListView listView;
    protected SelectableAdapter selector;
    protected boolean editMode = false;
    protected boolean allSelected = false;
    protected boolean visibleHint = false;
    private RelativeLayout historyLayout;
    protected TextView countText;
    protected TextView topRightText;
    protected TextView selectAllText;
    protected View deleteButton;
    protected ImageButton backButton;


    protected void initTopBar() {
        // The top-bar views come from the host activity and the delete bar from this fragment's
        // layout, so both must already be built. The label stays hidden until showHistoryList.
        backButton = (ImageButton) getActivity().findViewById(R.id.button_back);

        topRightText = (TextView) getActivity().findViewById(R.id.service_text);
        topRightText.setText("删除");
        topRightText.setTextColor(getResources().getColor(R.color.text2));
        topRightText.setVisibility(View.GONE);

        selectAllText = (TextView) getActivity().findViewById(R.id.icon3);
        selectAllText.setTextColor(getResources().getColor(R.color.text2));

        deleteButton = findViewById(R.id.delete_bar);
        deleteButton.setOnClickListener(this);
        selectAllText.setOnClickListener(this);
    }

    /**
     * Empty here; subclasses handle clicks from the delete bar, the select-all text and the label.
     */
    @Override
    public void onClick(View v) {
    }


    @Override
    public void onToggled(boolean selectAll) {
        ;
    }

    /**
     * Opens the login page when no user name is stored.
     *
     * @param requestCode
     */
    protected void checkLogin(int requestCode) {
        // requestCode comes back in onActivityResult when the login page returns.
        if (dataLoader.load(getActivity(), "username", null) == null) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), AutoLoginActivity.class);
            startActivityForResult(intent, requestCode);
        }
    }


    protected void initHistoryViews() {
        historyLayout = (RelativeLayout) findViewById(R.id.ll_his);
        countText = (TextView) findViewById(R.id.tv_count);
    }

    protected void showHistoryList() {
        historyLayout.setVisibility(View.VISIBLE);
        topRightText.setVisibility(View.VISIBLE);
        View emptyLayout = findViewById(R.id.history_empty);
        if (emptyLayout != null) {
            emptyLayout.setVisibility(View.GONE);
        }
    }

    protected void showEmptyView() {
        historyLayout.setVisibility(View.GONE);
        topRightText.setVisibility(View.GONE);
        // A ViewStub inflates once and then leaves the hierarchy. Later calls find null and go
        // straight to showing history_empty.
        ViewStub emptyStub = (ViewStub) findViewById(R.id.stub_empty);
        if (emptyStub != null) {
            emptyStub.inflate();
        }
        View emptyLayout = findViewById(R.id.history_empty);
        if (emptyLayout != null) {
            emptyLayout.setVisibility(View.VISIBLE);
        }
        // The image must exist once the empty layout is in place; it gets the default history
        // picture.
        ImageView img = (ImageView) findViewById(R.id.image);
        img.setImageResource(R.drawable.my_history_record_default);
    }


    protected void showToast(String msg) {
        // Does nothing without an activity, as when a result arrives after the fragment was
        // detached.
        FragmentActivity context = getActivity();
        if (context == null) return;
        ToastUtils.showShortToast(context, msg);
    }


    public abstract void loadData();

    protected abstract void deleteSelected(List<Integer> selectIds);

    @Override
    public void refreshTopBar() {
        // Sends label clicks to onClick. The label ends up visible only while historyLayout is not
        // GONE, since both GONE branches hide it.
        topRightText.setOnClickListener(this);
        if (historyLayout.getVisibility()==View.GONE&&findViewById(R.id.history_empty)==null) {
            topRightText.setVisibility(View.GONE);
        } else if (historyLayout.getVisibility() == View.GONE) {
            topRightText.setVisibility(View.GONE);
        } else {
            topRightText.setVisibility(View.VISIBLE);
        }

    }


}
