/*
 * Lets the user report a car listing by picking a reason. onCreate reads a carId extra, wires the
 * reason list to tipList and loads the reasons with a GET request. Tapping a row stores it as
 * selectedTip and redraws the list so the selected circle moves to that row. Submit posts the car
 * id and the chosen reason's content id; a success response opens SubmitResultActivity, and when
 * that screen returns, this one closes too.
 */
package com.privetor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.privetor.adapter.baseAdapter.SimpleListAdapter;
import com.privetor.adapter.holder.ViewHolderHelper;
import com.privetor.api.ApiClient;
import com.privetor.component.NetHintView;
import com.privetor.data.JsonArrayInfo;
import com.privetor.data.JsonObjectInfo;
import com.privetor.data.TipInfo;
import com.privetor.net.HttpHelper;
import com.privetor.util.AnalyticsTracker;
import com.privetor.util.CommonUtils;

import java.util.ArrayList;

public class TipActivity extends NoFragmentActivity {
    /**
     * Request code for the result screen; onActivityResult finishes this screen whenever that
     * screen comes back.
     */
    private static final int REQUEST_SUBMIT = 1;

    @BindView(R.id.list)
    ListView list;
    @BindView(R.id.submit)
    TextView submit;
    @BindView(R.id.netHint)
    NetHintView netHint;

    private String carId;

    private TipInfo selectedTip;
    /**
     * The same list instance is handed to the adapter, so clearing and refilling it, followed by
     * notifyDataSetChanged, updates the rows.
     */
    private ArrayList<TipInfo> tipList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        carId = getIntent().getStringExtra("carId");
        // finish only schedules closing, so the rest of onCreate still runs when carId is blank.
        if (CommonUtils.isBlank(carId)) {
            finish();
        }

        setContentView(R.layout.activity_tip);
        setupTitleBar("车源举报", R.drawable.left_arrow, 0);
        ButterKnife.bind(this);

        list.setAdapter(
                new SimpleListAdapter<TipInfo>(this)
                        .setLayoutId(R.layout.item_tip)
                        .setItems(tipList)
                        .setConverter(this::bindReasonItem));
        list.setOnItemClickListener(this::onReasonSelected);

        loadReasons();
    }

    private void loadReasons() {
        // Shows loading, then fetches the reasons. A response flagged unsuccessful shows its
        // message and the bad-network view; a transport failure shows the bad-network view, and
        // the reload click calls this method again.
        netHint.showLoading();
        HttpHelper.newRequest(this).url("Car_accuse_authorized/accuse_reason")
                .addParams(ApiClient.buildParams(ApiClient.TYPE_DEFAULT))
                .get(new HttpHelper.ResultCallback<JsonArrayInfo<TipInfo>>() {
                    @Override
                    public void onSuccess(JsonArrayInfo<TipInfo> o) throws Exception {
                        bindReasons((JsonArrayInfo) o);
                    }

                    public void bindReasons(JsonArrayInfo<TipInfo> result) {
                        if (!HttpHelper.isSuccess(result)) {
                            showToast(result.getMsg());
                            netHint.showBadNetView();
                            return;
                        }
                        // Replaces the list rather than appending to it, so reloading does not
                        // duplicate reasons.
                        tipList.clear();
                        tipList.addAll(result.getData());
                        ((BaseAdapter) list.getAdapter()).notifyDataSetChanged();
                        findViewById(R.id.content).setVisibility(View.VISIBLE);
                        netHint.setVisibility(View.GONE);
                    }

                    @Override
                    public void onFailed(String message) {
                        netHint.showBadNetView();
                    }
                });
    }

    private void onReasonSelected(AdapterView<?> parent, View view, int position, long id) {
        // Only the selection changes here; the full redraw lets bindReasonItem move the selected
        // circle.
        selectedTip = tipList.get(position);
        ((BaseAdapter) list.getAdapter()).notifyDataSetChanged();
    }

    private void bindReasonItem(ViewHolderHelper viewHolderHelper, TipInfo info) {
        viewHolderHelper.setText2(R.id.text, info.getContent());
        // Compared by reference, so a reason counts as selected only if it is the same object
        // stored in selectedTip.
        viewHolderHelper.setBackground(R.id.select, info == selectedTip ? R.drawable.circle_selected : R.drawable.circle_default);
    }

    @Override
    @OnClick({R.id.back_button2, R.id.submit, R.id.reload})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_button2:
                finish();
                break;
            case R.id.submit:
                TipInfo selected = selectedTip;
                // Submitting without a chosen reason only shows a warning; nothing is sent.
                if (selected == null) {
                    showWarning("请选择原因");
                    return;
                }
                AnalyticsTracker.reportKeyValueEvent("提交举报信息", "举报原因", selected.getContent());
                netHint.showLoading();

                HttpHelper.newRequest(this).url("Car_accuse_authorized/accuse")
                        .param("car_id", carId)
                        .param("content_id", selectedTip.getContent_id() + "")
                        .addParams(ApiClient.buildParams(ApiClient.TYPE_DEFAULT))
                        .post(new HttpHelper.ResultCallback<JsonObjectInfo<com.google.gson.JsonElement>>() {
                            @Override
                            public void onSuccess(JsonObjectInfo<com.google.gson.JsonElement> o) throws Exception {
                                handleSubmitResult((JsonObjectInfo) o);
                            }

                            public void handleSubmitResult(JsonObjectInfo result) {
                                // Only response code 1 counts as success; any other code shows the
                                // server message and the user stays on this screen. The loading
                                // hint is hidden in every outcome.
                                if (result.getCode() == 1) {
                                    startActivityForResult(new Intent(TipActivity.this, SubmitResultActivity.class), REQUEST_SUBMIT);
                                } else {
                                    showToast(result.getMsg());
                                }
                                netHint.setVisibility(View.GONE);
                            }

                            @Override
                            public void onFailed(String message) {
                                showToast(message);
                                netHint.setVisibility(View.GONE);
                            }
                        });
                break;
            case R.id.reload:
                loadReasons();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both branches finish when the result screen returns, whatever its result code;
        // super.onActivityResult runs only for OK results.
        if (resultCode != RESULT_OK) {
            switch (requestCode) {
                case REQUEST_SUBMIT:
                    finish();
            }
            return;
        }
        switch (requestCode) {
            case REQUEST_SUBMIT:
                finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
