/*
 * Lets the user pick a city and one or more loan platforms, then opens LoanSheetActivity with the
 * checked channel names and the car details copied from the incoming intent. On create, a city
 * chosen by dataLoader is shown and the loan-enabled city list is fetched on a pool thread. The
 * handler keeps that city only if it is in the list, and then loads the platforms for it. All
 * background work posts to handler12, which runs on the main thread, dismisses the loading dialog
 * and updates loanInfos, the list that the adapter, select-all box and submit button all read.
 * Tapping the city row fetches the cities again and opens LimitedCityActivity, whose result
 * reloads the platforms.
 */
package com.privetor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.privetor.adapter.LoanAdapter;
import com.privetor.component.LoadingDialog;
import com.privetor.data.CityInfo;
import com.privetor.data.Constant;
import com.privetor.data.Data;
import com.privetor.data.LoanInfo;
import com.privetor.data.RestResult;
import com.privetor.util.BaseDialogBuilder;
import com.privetor.util.CommonUtils;
import com.privetor.util.ThreadPoolUtils;
import com.privetor.util.UiHelper;
import com.ralrevel.toc.module.webview.SimpleWebViewActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LoanActivity extends NoFragmentActivity {

    private TextView cityView;
    private CheckBox selectAllBox;
    private ListView loanListView;
    private LoanAdapter loanAdapter;
    /**
     * The adapter's backing list: it is refilled in place with clear and addAll, so the adapter
     * keeps the same reference.
     */
    private ArrayList<LoanInfo> loanInfos = new ArrayList<LoanInfo>();
    /**
     * handler12 also uses the raw codes 0, 28, 30 and 40, so a new code must avoid those values.
     */
    private final static int MSG_LOAN_LIST_LOADED = 3;
    private final static int MSG_LOAN_LIST_FAILED = 4;
    private TextView submitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loan);
        setupTitleBar("车主贷款", R.drawable.left_arrow, 0);

        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.is_bar).setOnClickListener(this);
        findViewById(R.id.lin_city).setOnClickListener(this);
        findViewById(R.id.ll_cb).setOnClickListener(this);
        cityView = (TextView) findViewById(R.id.tv_city);
        loanListView = (ListView) findViewById(R.id.lv_loan);
        selectAllBox = (CheckBox) findViewById(R.id.cb);
        selectAllBox.setOnClickListener(this);
        submitButton = (TextView) findViewById(R.id.loan_submit);
        submitButton.setOnClickListener(this);

        // The city comes from the calling screen's class name, and it is kept only if message 28
        // finds it in the enabled list.
        String cityName = dataLoader.getLoanCity(getIntent().getStringExtra("last_class_name"));
        cityView.setText(cityName);

        // Must run before any handler message arrives, since the handler calls loanAdapter; the
        // dialog is also created before the loader starts for the same reason.
        setupLoanList();
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setMessage("加载中");
        loadingDialog.show();
        ThreadPoolUtils.execute(new InitCityListLoader());

        LoanSheetActivity.clearSavedForm();
    }

    private Handler handler12 = new Handler() {
        public void handleMessage(Message msg) {
            // Messages that arrive after the screen starts finishing are dropped, so no dialog
            // opens and no view changes on a closing activity.
            if (LoanActivity.this.isFinishing())
                return;
            // Every message closes the dialog first, including the ones that only refresh the
            // button.
            loadingDialog.dismiss();
            switch (msg.what) {
            case 0:
                new BaseDialogBuilder(LoanActivity.this).setMessage((String) msg.obj)
                        .setPositiveText("我知道了").hideButtons().create().show();
                break;
            case 3:
                loanInfos.clear();
                // Unchecked cast: on success the loader's data must be an ArrayList of LoanInfo.
                loanInfos.addAll((ArrayList<LoanInfo>) msg.obj);
                loanAdapter.notifyDataSetChanged();
                findViewById(R.id.ll_loan).setVisibility(View.VISIBLE);
                // New entries keep the check flags they arrive with, and the button colour is
                // worked out from those flags.
                updateSubmitButton();
                break;
            case MSG_LOAN_LIST_FAILED:
                showToast((String) msg.obj);
                // On failure the list is emptied and its section hidden, and the button turns gray
                // because nothing is checked.
                loanInfos.clear();
                updateSubmitButton();
                findViewById(R.id.ll_loan).setVisibility(View.GONE);
                break;
            case 28:
                // Startup check: if the shown city is not in the enabled list, or the text is
                // empty, the field is blanked and no platforms load, so submitting asks for a
                // city.
                cities = (List<CityInfo>) msg.obj;
                String cityName = cityView.getText().toString();
                boolean flag = false;
                if (cities != null && CommonUtils.isNotEmpty(cityName)) {
                    for (CityInfo city : cities) {
                        if (city.getCityName().equals(cityName)) {
                            flag = true;
                            break;
                        }
                    }
                }
                if (flag) {
                    cityView.setText(cityName);
                    loadLoanList();
                } else {
                    cityView.setText("");
                }
                break;
            case 30:
                // The fresh list goes to the picker without any check against the current city.
                cities = (List<CityInfo>) msg.obj;
                Intent intent = new Intent();
                intent.setClass(LoanActivity.this, LimitedCityActivity.class);
                intent.putExtra("limitedCities", (Serializable) cities);
                // REQUEST_CITY must match the check in onActivityResult.
                startActivityForResult(intent, Constant.REQUEST_CITY);
                break;
            case 40:
                updateSubmitButton();
                break;
            }
        };
    };

    class InitCityListLoader implements Runnable {
        @Override
        public void run() {
            // The fetched city list reaches the main thread as the message's obj.
            RestResult result = dataLoader.getLoanEnabledCityList();
            if (result.isSuccess()) {
                handler12.obtainMessage(28, result.getData()).sendToTarget();
            } else {
                handler12.obtainMessage(0, result.getMessage()).sendToTarget();
            }
        }
    }

    // 加载贷款平台
    private void loadLoanList() {
        loadingDialog.setMessage("加载平台中");
        loadingDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The city ID is looked up from the city name shown on screen.
                RestResult result = dataLoader.getLoanList(Data.getCityID(cityView.getText().toString()));
                if (result.isSuccess()) {
                    handler12.obtainMessage(MSG_LOAN_LIST_LOADED, result.getData()).sendToTarget();
                } else {
                    handler12.obtainMessage(MSG_LOAN_LIST_FAILED, result.getMessage()).sendToTarget();
                }
            }
        }).start();
    }

    private void setupLoanList() {
        loanAdapter = new LoanAdapter(LoanActivity.this, loanInfos);
        loanAdapter.setCheckListener(new LoanAdapter.OnCheckChangedListener() {

            @Override
            public void onCheckChanged(boolean isAllChecked) {

                // 为了全选和选择单个贷款，更新能同步
                selectAllBox.setChecked(isAllChecked);

                // 提交按钮颜色“显示”和“无效”更新
                updateSubmitButton();

            }
        });
        loanListView.setAdapter(loanAdapter);

        loanAdapter.setItemDetailClickListener(new LoanAdapter.OnItemDetailClickListener() {
            @Override
            public void onItemDetailClick(View v, int position) {
                // position indexes loanInfos directly, so adapter positions must match this list.
                if (loanInfos.get(position) != null)
                    new BaseDialogBuilder(LoanActivity.this).setMessage(loanInfos.get(position).getDesc())
                            .setTitle("贷款平台介绍").hideButtons().setPositiveText("我知道了").create()
                            .show();
            }
        });

    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
        case R.id.back:
            finish();
            break;
        case R.id.is_bar:
            intent.setClass(this, SimpleWebViewActivity.class);
            intent.putExtra("title", "车主贷款介绍");
            intent.putExtra("from", "loan");
            intent.putExtra("url", "loan_introduce.html");
            startActivity(intent);
            break;
        case R.id.lin_city:
            loadingDialog.setMessage("加载城市中");
            loadingDialog.show();
            ThreadPoolUtils.execute(new LoanEnabledCityLoader());
            break;
        case R.id.cb:
            // The checkbox has already toggled itself by the time onClick runs, so its new state
            // is copied to every item.
            for (int i = 0; i < loanInfos.size(); i++) {
                loanInfos.get(i).setCheck(selectAllBox.isChecked());
            }
            loanAdapter.notifyDataSetChanged();
            updateSubmitButton();
            break;
        case R.id.ll_cb:
            // The row around the box flips the state itself: if the box was checked, the box and
            // all items become unchecked, and the other way round.
            boolean isAllChecked = selectAllBox.isChecked();

            selectAllBox.setChecked(!isAllChecked);
            for (int i = 0; i < loanInfos.size(); i++) {
                loanInfos.get(i).setCheck(!isAllChecked);
            }
            loanAdapter.notifyDataSetChanged();
            updateSubmitButton();
            break;
        case R.id.loan_submit:
            // Checks run in order: the city first, then at least one checked platform.
            String cityName = cityView.getText().toString();
            if (!CommonUtils.isNotEmpty(cityName)) {
                showToast("请选择所在城市");
                UiHelper.shakeView(cityView);
                return;
            }
            if (!hasCheckedLoan()) {
                showToast("请选择贷款平台");
                UiHelper.shakeView(loanListView);
                return;
            }
            intent.setClass(this, LoanSheetActivity.class);
            intent.putExtra("cityCode", Data.getCityID(cityName));
            // Missing extras arrive as 0 for the IDs and as null for the strings.
            intent.putExtra("brandId", getIntent().getIntExtra("brandId", 0));
            intent.putExtra("seriesId", getIntent().getIntExtra("seriesId", 0));
            intent.putExtra("modelName", getIntent().getStringExtra("modelName"));
            intent.putExtra("modelId", getIntent().getIntExtra("modelId", 0));
            intent.putExtra("registerDate", getIntent().getStringExtra("registerDate"));
            intent.putExtra("milesStr", getIntent().getStringExtra("milesStr"));
            // For example, two checked platforms named a and b give "a,b".
            intent.putExtra("channel", getCheckedChannels());
            startActivity(intent);
            break;
        }
    }

    /**
     * Returns true at the first checked item, and false for an empty list.
     */
    private boolean hasCheckedLoan() {
        for (int i = 0; i < loanInfos.size(); i++) {
            LoanInfo info = loanInfos.get(i);
            if (info.isCheck()) {
                return true;
            }
        }
        return false;
    }

    private String getCheckedChannels() {
        // A comma goes only between names, so nothing checked gives an empty string.
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < loanInfos.size(); i++) {
            LoanInfo info = loanInfos.get(i);
            if (info.isCheck()) {
                if (sb.length() > 0) {
                    sb.append(",");
                }
                sb.append(info.getChannel_name());
            }
        }
        return sb.toString();
    }

    /**
     * The latest city list from message 28 or 30.
     */
    private List<CityInfo> cities;

    class LoanEnabledCityLoader implements Runnable {
        @Override
        public void run() {
            RestResult result = dataLoader.getLoanEnabledCityList();
            if (result.isSuccess()) {
                handler12.obtainMessage(30, result.getData()).sendToTarget();
            } else {
                handler12.obtainMessage(0, result.getMessage()).sendToTarget();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker leaves the city and the platforms as they were.
        if (resultCode != RESULT_OK)
            return;
        if (requestCode == Constant.REQUEST_CITY) {
            String cityName = data.getStringExtra("cityName");
            if (cityName == null) {
                return;
            }
            cityView.setText(cityName);
            loadLoanList();
            // The box is checked at once, before message 3 brings the new platforms.
            selectAllBox.setChecked(true);
        }
    }

    /**
     * 有贷款渠道被选中时，显示按钮为活动状态
     */
    public void updateSubmitButton() {
        // Gray with nothing checked and orange otherwise; only the colour changes, and submit
        // clicks are still checked in onClick.
        if (!hasCheckedLoan()) {
            submitButton.setBackgroundColor(getResources().getColor(R.color.text4));
        } else {
            submitButton.setBackgroundColor(getResources().getColor(R.color.orange));
        }
    }
}
