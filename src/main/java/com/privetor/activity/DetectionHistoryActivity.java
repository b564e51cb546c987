/*
 * Lists the signed-in user's inspection reports, using the list, edit and empty-view support
 * inherited from BaseListActivity. onCreate sets up the adapter and the item listeners, then calls
 * loadRecords. loadRecords runs LoadDetectionTask on the thread pool only when the user is logged
 * in, and otherwise shows the network error view. deleteRecords turns the selected rows into a
 * comma-separated id list for DeleteDetectionTask. showRecordCount switches between the empty view
 * and the count tip.
 */
package com.privetor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.privetor.adapter.DetectionHistoryAdapter;
import com.ralrevel.toc.application.Car300App;
import com.privetor.component.LoadingDialog;
import com.privetor.data.DetectionHistoryInfo;
import com.privetor.util.ThreadPoolUtils;
import com.privetor.component.swipe.util.Attributes;

import java.text.MessageFormat;
import java.util.List;

/**
 * 检测记录
 */
public class DetectionHistoryActivity extends BaseListActivity {

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(R.layout.activity_detection_history);

        ((TextView) findViewById(R.id.tv_head_title)).setText(R.string.check_history_record_activity_title);
        findViewById(R.id.btn_left).setOnClickListener(this);

        loadingDialog = new LoadingDialog(this);
        initEditViews();
        listView = (ListView) findViewById(R.id.listView);
        adapter = new DetectionHistoryAdapter(this);
        adapter.setMode(Attributes.Mode.Single);
        listView.setAdapter(adapter);
        listView.setOnItemLongClickListener(new DetectionHistoryLongClickListener(this));
        listView.setOnItemClickListener(new DetectionHistoryItemClickListener(this));
        initListView();
        loadRecords();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_apply_detection:
                Intent intent = new Intent(this, InspectActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Created when the activity is constructed and given this activity, so it exists before
     * onCreate starts any task.
     */
    Handler handler = new DetectionHistoryHandler(this);

    public void showRecordCount(int count) {
        // A count of 0 shows the custom empty view instead of the count tip.
        if (count == 0) {
            showEmptyView();
        } else {
            tipText.setText(MessageFormat.format("以上是您的{0}份检测报告", String.valueOf(count)));
        }
    }

    @Override
    protected void deleteRecords(List<Integer> idList) {
        StringBuilder sb = new StringBuilder();
        int size = idList.size();
        for (int i = 0; i < size; i++) {
            sb.append(((DetectionHistoryInfo) adapter.getItem(idList.get(i))).getId());
            if (i < size - 1) {
                sb.append(",");
            }
        }
        if (sb.length() == 0) {
            return;
        }
        loadingDialog.setMessage("删除中");
        loadingDialog.show();
        ThreadPoolUtils.execute(new DeleteDetectionTask(this, sb));
    }

    @Override
    public void loadRecords() {
        if (((Car300App) getApplication()).isLoggedIn()) {
            loadingDialog.show();
            ThreadPoolUtils.execute(new LoadDetectionTask(this));
        } else {
            showNetworkError();
        }
    }

    @Override
    public void showEmptyView() {
        // The base empty view is set up first, then its icon, text and apply button are replaced.
        // The button's clicks reach onClick, which opens InspectActivity.
        super.showEmptyView();
        ((ImageView) findViewById(R.id.empty_icon)).setImageResource(R.drawable.empty_sign_4);
        ((TextView) findViewById(R.id.empty_text)).setText("您还没有检测记录呦");
        TextView tip_text = (TextView) findViewById(R.id.tip_text);
        tip_text.setText("在首页点击全车检测按钮\n就可以在这里查看检测报告");
        tip_text.setVisibility(View.VISIBLE);
        TextView btn = (TextView) findViewById(R.id.btn_apply_detection);
        btn.setText("申请检测");
        btn.setOnClickListener(this);
        btn.setVisibility(View.VISIBLE);
    }
}
