/*
 * Collects a car-owner loan application: a city, a name, a phone and a checked set of loan
 * platforms. onCreate shows a loading dialog and runs LoanCityListTask. Its city list (message 6)
 * sets an initial city, and loadLoanList then fetches platforms (message 3), which are all checked
 * by default. Tapping the city row refetches cities (message 30) to open LimitedCityActivity, and
 * its result reloads the platforms. Each background task reports through one handler, which
 * dismisses the loading dialog before acting. updateSubmitState gates the submit button, and a
 * confirmed submit runs submitLoan.
 */
package com.privetor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.privetor.adapter.LoanAdapter;
import com.privetor.component.DebounceTextWatcher;
import com.privetor.component.LoadingDialog;
import com.privetor.data.CityInfo;
import com.privetor.data.Constant;
import com.privetor.data.Data;
import com.privetor.data.LoanInfo;
import com.privetor.data.RestResult;
import com.privetor.util.AnalyticsTracker;
import com.privetor.util.BaseDialogBuilder;
import com.privetor.util.CommonUtils;
import com.privetor.util.ThreadPoolUtils;
import com.privetor.util.UiHelper;
import com.ralrevel.toc.application.Car300App;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CarUserLoanActivity extends NoFragmentActivity {
    /**
     * The handler also receives raw codes: 0 shows a dialog with the message, 30 opens the city
     * picker and 40 rechecks the submit button.
     */
    private static final int MSG_TOAST = 1;
    private static final int MSG_LOAN_LIST = 3;
    private static final int MSG_LOAN_LIST_FAILED = 4;
    private static final int MSG_SUBMIT = 5;
    private static final int MSG_CITY_LIST = 6;
    private Car300App app;
    private TextView phoneHintView;
    private TextView nameHintView;
    private TextView cityView;
    private TextView submitView;
    private EditText nameEdit;
    private EditText phoneEdit;
    private ListView loanListView;
    private LinearLayout guideLayout;
    /**
     * The adapter and the handler share this list. It is replaced in place on the main thread, and
     * hasCheckedLoan and getCheckedChannelNames read it from there.
     */
    private ArrayList<LoanInfo> loans = new ArrayList<>();
    /**
     * Every message that arrives before finishing dismisses the loading dialog first, so whichever
     * message a background call sends also closes the dialog.
     */
    private Handler handler = new Handler() {
        @SuppressWarnings("unchecked")
        public void handleMessage(Message msg) {
            if (isFinishing()) return;
            loadingDialog.dismiss();
            switch (msg.what) {
                // Failures of both city tasks and of submitLoan arrive here and are shown in a
                // dialog with a single acknowledge text.
                case 0:
                    new BaseDialogBuilder(CarUserLoanActivity.this).setMessage((String) msg.obj).setPositiveText("\u6211\u77e5\u9053\u4e86").hideButtons().create().show();
                    return;
                case MSG_TOAST /* 1 */:
                    showToast((String) msg.obj);
                    return;
                // The fresh enabled-city list is kept in limitedCities and handed to the picker,
                // whose answer comes back in onActivityResult under REQUEST_CITY.
                case 30:
                    limitedCities = (List<CityInfo>) msg.obj;
                    Intent intent = new Intent();
                    intent.setClass(CarUserLoanActivity.this, LimitedCityActivity.class);
                    intent.putExtra("limitedCities", (Serializable) limitedCities);
                    startActivityForResult(intent, Constant.REQUEST_CITY);
                    return;
                // The phone field's DebounceTextWatcher is built with this handler. Whatever sends
                // code 40 makes the submit button be re-evaluated.
                case 40:
                    updateSubmitState();
                    return;
                case MSG_LOAN_LIST /* 3 */:
                    // setupLoanList builds a new adapter on each load. refreshCheckState then
                    // checks every platform, so the button can enable as soon as a phone and a
                    // city are valid.
                    loans.clear();
                    loans.addAll((ArrayList<LoanInfo>) msg.obj);
                    setupLoanList();
                    refreshCheckState();
                    updateSubmitState();
                    return;
                case MSG_LOAN_LIST_FAILED /* 4 */:
                    showToast((String) msg.obj);
                    // The old platforms are cleared so a failed reload cannot submit channels from
                    // the previous city. The adapter is null if no list has loaded yet.
                    loans.clear();
                    if (loanAdapter != null) {
                        loanAdapter.notifyDataSetChanged();
                    }
                    updateSubmitState();
                    return;
                case MSG_SUBMIT /* 5 */:
                    submitLoan();
                    return;
                case MSG_CITY_LIST /* 6 */:
                    // The intent's "cityName" overrides the city from dataLoader.getLoanCity. A
                    // blank name loads platforms with an empty city. A name found among the
                    // enabled cities is shown and its platforms are loaded. If the name is not
                    // found and cityView is already blank, platforms load with an empty city. If
                    // the name is not found and cityView has text, nothing is reloaded.
                    enabledCities = (List<CityInfo>) msg.obj;
                    String cityName = dataLoader.getLoanCity(getIntent().getStringExtra("last_class_name"));
                    if (CommonUtils.isNotEmpty(getIntent().getStringExtra("cityName"))) {
                        cityName = getIntent().getStringExtra("cityName");
                    }
                    if (CommonUtils.isBlank(cityName)) {
                        cityView.setText("");
                        loadLoanList();
                        return;
                    }
                    for (CityInfo city : enabledCities) {
                        if (cityName.equals(city.getCityName())) {
                            cityView.setText(cityName);
                            loadLoanList();
                            return;
                        }
                    }
                    if (CommonUtils.isBlank(cityView.getText().toString())) {
                        cityView.setText("");
                        loadLoanList();
                        return;
                    }
                    return;
                default:
                    return;
            }
        }
    };
    private LoanAdapter loanAdapter;
    /**
     * This holds the latest city list fetched for the picker (message 30). enabledCities holds the
     * list used to choose the initial city (message 6).
     */
    private List<CityInfo> limitedCities;
    private List<CityInfo> enabledCities;
    /**
     * This is taken from the launching intent and sent unchanged as the "source" field of the
     * submission.
     */
    private String source;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loan);
        setupTitleBar("\u8f66\u4e3b\u8d37\u6b3e", R.drawable.left_arrow, R.drawable.nav_phone_black);
        loanListView = findViewById(R.id.lv_loan);
        app = (Car300App) getApplication();
        cityView = findViewById(R.id.qccity);
        nameEdit = findViewById(R.id.user);
        phoneEdit = findViewById(R.id.phone);
        guideLayout = findViewById(R.id.guide);
        guideLayout.setOnClickListener(this);
        phoneHintView = findViewById(R.id.tv_hint2);
        nameHintView = findViewById(R.id.tv_hint1);
        submitView = findViewById(R.id.loan_submit);
        submitView.setOnClickListener(this);
        // setOnClickListener makes a view clickable, so this must come after it. Only
        // updateSubmitState makes the button clickable again.
        submitView.setClickable(false);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.btn_phone).setOnClickListener(this);
        findViewById(R.id.ll_qccity).setOnClickListener(this);
        findViewById(R.id.ll_user).setOnClickListener(this);
        findViewById(R.id.ll_phone).setOnClickListener(this);
        setupNameField();
        setupPhoneField();
        watchCityChanges();
        // The phone field is prefilled from the app's stored device id when one exists. This fires
        // the phone watcher like any other edit.
        if (app.hasDeviceId()) {
            String plate = app.getDeviceId();
            phoneEdit.setText(plate);
        }
        source = getIntent().getStringExtra("source");
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setMessage("\u52a0\u8f7d\u4e2d");
        // The dialog stays up until the handler receives the city task's first message.
        loadingDialog.show();
        ThreadPoolUtils.execute(new LoanCityListTask());
    }

    /**
     * Every platform is marked checked. This must run after setupLoanList because it uses
     * loanAdapter.
     */
    public void refreshCheckState() {
        for (int i = 0; i < loans.size(); i++) {
            loans.get(i).setCheck(true);
        }
        loanAdapter.notifyDataSetChanged();
    }

    /**
     * A new adapter and fresh listeners are created on each call. Any check change re-evaluates
     * the submit button.
     */
    public void setupLoanList() {
        loanAdapter = new LoanAdapter(this, loans);
        loanListView.setAdapter(loanAdapter);
        loanAdapter.setCheckListener(new LoanAdapter.OnCheckChangedListener() {
            @Override
            public void onCheckChanged(boolean isChecked) {
                updateSubmitState();
            }
        });
        loanAdapter.setItemDetailClickListener(new LoanAdapter.OnItemDetailClickListener() {
            @Override
            public void onItemDetailClick(View v, int position) {
                // The tapped platform's description is shown in an information dialog that has
                // only an acknowledge text.
                if (loans.get(position) != null) {
                    View view = getLayoutInflater().inflate(R.layout.dialog_sellcar_channel_view, null);
                    TextView viewIntro = view.findViewById(R.id.tv_desc);
                    String intro = loans.get(position).getDesc();
                    viewIntro.setText(intro);
                    BaseDialogBuilder dialogBuilder = new BaseDialogBuilder(CarUserLoanActivity.this);
                    dialogBuilder.setContentView(view).setTitle("\u8d37\u6b3e\u5e73\u53f0\u4ecb\u7ecd").hideButtons().setPositiveText("\u6211\u77e5\u9053\u4e86");
                    dialogBuilder.create().show();
                }
            }
        });
    }

    /**
     * Every city change, whether set by the handler or by the picker result, rechecks the submit
     * button.
     */
    public void watchCityChanges() {
        cityView.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                updateSubmitState();
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
    }

    /**
     * The hint view is shown only while the name is empty, and the clear button only while it has
     * text.
     */
    public void setupNameField() {
        final ImageView clearNameButton = findViewById(R.id.iv_cha_1);
        nameEdit.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable user) {
                if (user.length() > 0) {
                    nameHintView.setVisibility(View.GONE);
                    clearNameButton.setVisibility(View.VISIBLE);
                } else if (user.length() == 0) {
                    nameHintView.setVisibility(View.VISIBLE);
                    clearNameButton.setVisibility(View.GONE);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        clearNameButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                nameEdit.setText("");
            }
        });
    }

    public void setupPhoneField() {
        final ImageView clearPhoneButton = findViewById(R.id.iv_cha_2);
        // The watcher is constructed with the activity's handler. super.afterTextChanged is kept
        // so its own behaviour still runs before the hint and clear button are toggled.
        phoneEdit.addTextChangedListener(new DebounceTextWatcher(handler) {
            public void afterTextChanged(Editable user) {
                super.afterTextChanged(user);
                if (user.length() > 0) {
                    phoneHintView.setVisibility(View.GONE);
                    clearPhoneButton.setVisibility(View.VISIBLE);
                } else if (user.length() == 0) {
                    phoneHintView.setVisibility(View.VISIBLE);
                    clearPhoneButton.setVisibility(View.GONE);
                }
            }
        });
        clearPhoneButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                phoneEdit.setText("");
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                return;
            case R.id.btn_phone:
                UiHelper.callPhone(this);
                return;
            case R.id.guide:
                String webUrl = "che300://open/webv/loan_guide.html";
                CommonUtils.openLink(webUrl, this, "\u8d37\u6b3e\u6307\u5357", false, "");
                return;
            case R.id.ll_phone:
                UiHelper.focusAndShowKeyboard(phoneEdit);
                return;
            case R.id.ll_qccity:
                // Fetches the enabled cities on every tap. The result arrives as message 30, which
                // opens LimitedCityActivity with request code REQUEST_CITY.
                loadingDialog.setMessage("\u52a0\u8f7d\u57ce\u5e02\u4e2d");
                loadingDialog.show();
                ThreadPoolUtils.execute(new LimitedCityListTask());
                return;
            case R.id.ll_user:
                UiHelper.focusAndShowKeyboard(nameEdit);
                return;
            case R.id.loan_submit:
                MobclickAgent.onEvent(this, "submit_carloan_application");
                // Confirming posts MSG_SUBMIT instead of calling submitLoan directly. The handler
                // dismisses the dialog, and submitLoan then shows it again with its own text.
                new BaseDialogBuilder(this).setMessage("\u60a8\u6b63\u5728\u63d0\u4ea4\u8d37\u6b3e\u7533\u8bf7\uff0c\u662f\u5426\u7ee7\u7eed\uff1f").setTitle("\u786e\u8ba4\u63d0\u4ea4").setPositiveListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        handler.sendEmptyMessage(MSG_SUBMIT);
                    }
                }).create().show();
                return;
            default:
                return;
        }
    }


    public void updateSubmitState() {
        // Enabled only when the phone text passes CommonUtils.isValidToken, a city is shown and at
        // least one loan is checked. Otherwise the button is greyed out and unclickable.
        if (!CommonUtils.isValidToken(phoneEdit.getText().toString()) || !CommonUtils.isNotEmpty(cityView.getText().toString()) || !hasCheckedLoan()) {
            submitView.setBackgroundColor(getResources().getColor(R.color.text4));
            submitView.setClickable(false);
        } else {
            submitView.setBackgroundColor(getResources().getColor(R.color.orange));
            submitView.setClickable(true);
        }
    }

    /**
     * Returns true as soon as one platform is checked, and false for an empty list.
     */
    private boolean hasCheckedLoan() {
        for (int i = 0; i < loans.size(); i++) {
            if (loans.get(i).isCheck()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The city id is derived from whatever name cityView shows when the thread runs. On success,
     * the handler treats ret.getData() as an ArrayList of LoanInfo.
     */
    private void loadLoanList() {
        loadingDialog.show();
        new Thread(new Runnable() {
            public void run() {
                RestResult ret = dataLoader.getLoanList(Data.getCityID(cityView.getText().toString()));
                if (ret.isSuccess()) {
                    handler.obtainMessage(MSG_LOAN_LIST, ret.getData()).sendToTarget();
                } else {
                    handler.obtainMessage(MSG_LOAN_LIST_FAILED, ret.getMessage()).sendToTarget();
                }
            }
        }).start();
    }

    /**
     * The form fields are read inside the thread when it runs. The city is sent as the string form
     * of its id, and loan_channels as a comma-joined list of checked channel names. Success is
     * tracked and shown as a toast (code 1). Failure is tracked and shown as a dialog (code 0).
     * The activity stays open either way.
     */
    private void submitLoan() {
        loadingDialog.setMessage("\u63d0\u4ea4\u4e2d");
        loadingDialog.show();
        new Thread(new Runnable() {
            public void run() {
                HashMap<String, String> loginData = new HashMap<>();
                loginData.put("city", "" + Data.getCityID(cityView.getText().toString()));
                loginData.put("contact_tel", phoneEdit.getText().toString());
                loginData.put("customer_name", nameEdit.getText().toString().trim());
                loginData.put("source", source);
                loginData.put("loan_channels", getCheckedChannelNames());
                RestResult result = dataLoader.addLoan(loginData);
                if (result.isSuccess()) {
                    AnalyticsTracker.getInstance().trackSubmitOwnerLoan(getSubmitLabel(), "\u7533\u8bf7\u6210\u529f");
                    handler.obtainMessage(MSG_TOAST, result.getMessage()).sendToTarget();
                    return;
                }
                AnalyticsTracker.getInstance().trackSubmitOwnerLoan(getSubmitLabel(), "\u7533\u8bf7\u5931\u8d25");
                handler.obtainMessage(0, result.getMessage()).sendToTarget();
            }
        }).start();
    }

    /**
     * Joins the checked channel names with commas in list order. For example, checked "a" and "c"
     * give "a,c", and nothing checked gives "".
     */
    private String getCheckedChannelNames() {
        StringBuilder checkedChannelNames = new StringBuilder();
        for (int i = 0; i < loans.size(); i++) {
            LoanInfo info = loans.get(i);
            if (info.isCheck()) {
                if (checkedChannelNames.length() > 0) {
                    checkedChannelNames.append(",");
                }
                checkedChannelNames.append(info.getChannel_name());
            }
        }
        return checkedChannelNames.toString();
    }

    /**
     * Builds the same join as getCheckedChannelNames, but from the platforms' display names. Only
     * getSubmitLabel uses it.
     */
    private String getCheckedLoanNames() {
        StringBuilder checkedLoanNames = new StringBuilder();
        for (int i = 0; i < loans.size(); i++) {
            LoanInfo info = loans.get(i);
            if (info.isCheck()) {
                if (checkedLoanNames.length() > 0) {
                    checkedLoanNames.append(",");
                }
                checkedLoanNames.append(info.getName());
            }
        }
        return checkedLoanNames.toString();
    }

    /**
     * A channel string with no comma means at most one platform is checked, so the label is a
     * fixed prefix plus that platform's name. With none checked, the label is the prefix alone.
     * Any comma gives the fixed multi-choice label, including a comma inside a single channel
     * name.
     */
    public String getSubmitLabel() {
        String channelNames = getCheckedChannelNames();
        if (!channelNames.contains(",")) {
            return "\u5355\u9009" + getCheckedLoanNames();
        }
        return "\u53cc\u9009";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed picks are ignored.
        if (resultCode != RESULT_OK) {
            return;
        }
        // REQUEST_CITY is the request code used when LimitedCityActivity is started from message 30.
        if (requestCode == Constant.REQUEST_CITY) {
            // A missing "cityName" leaves the current city and platform list as they are, and only
            // shows a toast.
            String cityName = data.getStringExtra("cityName");
            if (cityName == null) {
                showToast("\u57ce\u5e02\u52a0\u8f7d\u5931\u8d25\uff0c\u8bf7\u60a8\u91cd\u65b0\u9009\u62e9\u57ce\u5e02");
                return;
            }
            cityView.setText(cityName);
            loadLoanList();
        }
    }

    /**
     * Startup task: it reports the enabled cities as MSG_CITY_LIST, or the server message as code
     * 0.
     */
    class LoanCityListTask implements Runnable {
        LoanCityListTask() {
        }

        @Override
        public void run() {
            RestResult ret = dataLoader.getLoanEnabledCityList();
            if (ret.isSuccess()) {
                handler.obtainMessage(MSG_CITY_LIST, ret.getData()).sendToTarget();
            } else {
                handler.obtainMessage(0, ret.getMessage()).sendToTarget();
            }
        }
    }

    /**
     * Calls the same endpoint as LoanCityListTask but posts code 30, so its result opens the city
     * picker instead of choosing the initial city.
     */
    class LimitedCityListTask implements Runnable {
        LimitedCityListTask() {
        }

        @Override
        public void run() {
            RestResult ret = dataLoader.getLoanEnabledCityList();
            if (ret.isSuccess()) {
                handler.obtainMessage(30, ret.getData()).sendToTarget();
            } else {
                handler.obtainMessage(0, ret.getMessage()).sendToTarget();
            }
        }
    }
}
