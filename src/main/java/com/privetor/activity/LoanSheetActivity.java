/*
 * Collects a car owner's loan application in one form, keeps a draft of it between visits, and
 * sends it to the server. Every input watcher is built on messageHandler, whose case 40 recomputes
 * the submit button colour through updateSubmitState, while losing focus shows a range warning for
 * a field. Submit runs submitLoanForm, which checks the fields in a fixed order, builds a
 * parameter map on a worker thread, calls dataLoader.addLoan and posts the outcome back to
 * messageHandler. The draft lives in static fields: finish either keeps them after asking the user
 * or wipes them with clearSavedForm, and a successful submission always wipes them.
 */
package com.privetor.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.privetor.component.DebounceTextWatcher;
import com.privetor.component.HintFocusListener;
import com.privetor.component.LoadingDialog;
import com.privetor.data.Constant;
import com.privetor.data.ModelInfo;
import com.privetor.data.RestResult;
import com.privetor.data.SelectorItem;
import com.privetor.util.BaseDialogBuilder;
import com.privetor.util.CommonUtils;
import com.privetor.util.UiHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Registers itself as the click listener for the rows and the submit button, so onClick below
 * dispatches by view id.
 */
public class LoanSheetActivity extends NoFragmentActivity {
    /**
     * Static, so the draft outlives this activity instance. onCreate copies these into the views,
     * and finish fills them from the views. They stay null until the first finish or
     * clearSavedForm sets them.
     */
    private static String savedName, savedAge, savedPhone, savedIdNum, savedWorkYears, savedWorkMonths, savedSalary,
            savedSalaryWay, savedFund, savedSecurity;
    /**
     * Intent holding the chosen car's extras (modelId or modelInfo, brandId, seriesId, milesStr,
     * registerDate). It is taken from the launching intent only while null, replaced by a car
     * picker result, and reset by clearSavedForm, so a kept draft also keeps its car.
     */
    private static Intent carIntent;
    private static String savedCarType, savedQuota, savedDuration;
    private static final int DEFAULT_VALUE = 1;
    /**
     * Becomes true only when the server accepts the form. After that, finish skips the save prompt
     * and clears the static draft.
     */
    private boolean submitted;
    private EditText etName, etAge, etPhone, etIdNum, etWorkYears, etWorkMonths, etSalary;
    private TextView tvSalaryWay, tvFund, tvSecurity;
    private TextView tvCarModel, tvCarType;
    private EditText etQuota, etDuration;
    private TextView btnSubmit;
    /**
     * One dialog, adapter and list serve all four choice rows. onClick refills the adapter and
     * swaps the item listener each time a row opens it.
     */
    private Dialog selectorDialog;
    private TextView dialogTitle;
    private ListView dialogList;
    private ArrayAdapter<SelectorItem> dialogAdapter;
    /**
     * These lists map display text to server codes. submitLoanForm finds a code by matching the
     * chosen text, so texts within one list must stay distinct.
     */
    private List<SelectorItem> salaryWayItems = new ArrayList<SelectorItem>();
    private List<SelectorItem> yesNoItems = new ArrayList<SelectorItem>();
    private List<SelectorItem> carTypeItems = new ArrayList<SelectorItem>();
    /**
     * modelId stays 0 until a model is known, and only a value above 0 counts as chosen. cityCode
     * falls back to 0 when the launching intent lacks it.
     */
    private int modelId, cityCode;
    private String channel;//贷款渠道key

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.loan_detail);
        setupTitleBar("车主贷款", R.drawable.left_arrow, 0);

        // go_back calls finish, so leaving by the title bar also goes through the draft prompt.
        findViewById(R.id.go_back).setOnClickListener(this);
        findViewById(R.id.lin_salary_way).setOnClickListener(this);
        findViewById(R.id.lin_fund).setOnClickListener(this);
        findViewById(R.id.lin_security).setOnClickListener(this);
        findViewById(R.id.lin_car).setOnClickListener(this);
        findViewById(R.id.lin_car_type).setOnClickListener(this);

        etName = (EditText) findViewById(R.id.et_name);
        // Restores the static draft value. The remaining fields do the same with their own saved
        // value.
        etName.setText(savedName);
        etName.addTextChangedListener(new DebounceTextWatcher(messageHandler) {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only the span just typed, from start to start+count, is checked. Pasting text
                // that contains a Latin letter warns even if the earlier text is all CJK, and the
                // whole name is checked again in updateSubmitState and submitLoanForm.
                if (!CommonUtils.isAllCjk(s.subSequence(start, start + count).toString()))
                    showToast("只能输入汉字");
            }
        });
        etName.setOnFocusChangeListener(new HintFocusListener());
        etAge = (EditText) findViewById(R.id.et_age);
        etAge.setText(savedAge);
        etAge.addTextChangedListener(new DebounceTextWatcher(messageHandler));
        etAge.setOnFocusChangeListener(new HintFocusListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // Calls super first so the base hint behaviour still runs. It then warns only when
                // focus is lost (b false) and the trimmed text is non-empty.
                super.onFocusChange(view, b);
                String str = etAge.getText().toString().trim();
                if (!b && str.length() > 0 && !CommonUtils.isValidAge(str))
                    showToast("年龄必须在18到100之间");
            }
        });
        etPhone = (EditText) findViewById(R.id.et_phone);
        etPhone.setText(savedPhone);
        etPhone.addTextChangedListener(new DebounceTextWatcher(messageHandler));
        etPhone.setOnFocusChangeListener(new HintFocusListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                super.onFocusChange(view, b);
                // Unlike the age check, this text is not trimmed here, while submitLoanForm trims
                // it before validating.
                String str = etPhone.getText().toString();
                if (!b && str.length() > 0 && !CommonUtils.isValidToken(str))
                    showToast("手机号码不正确");
            }
        });
        etIdNum = (EditText) findViewById(R.id.et_id_num);
        etIdNum.setText(savedIdNum);
        etIdNum.addTextChangedListener(new DebounceTextWatcher(messageHandler));
        etIdNum.setOnFocusChangeListener(new HintFocusListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                super.onFocusChange(view, b);
                String str = etIdNum.getText().toString();
                if (!b && str.length() > 0 && !CommonUtils.isValidToken(str))
                    showToast("身份证号码不正确");
            }
        });
        etWorkYears = (EditText) findViewById(R.id.et_year);
        etWorkYears.setText(savedWorkYears);
        etWorkYears.addTextChangedListener(new DebounceTextWatcher(messageHandler));
        etWorkYears.setOnFocusChangeListener(new HintFocusListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                super.onFocusChange(view, b);
                // The value is parsed before the focus test but used only on focus loss with
                // non-empty text. Only the upper bound is warned here; the lower bound is enforced
                // by updateSubmitState and submitLoanForm.
                int value = CommonUtils.toIntOrMax(etWorkYears.getText().toString());
                if (!b && etWorkYears.getText().length() > 0 && value > 99)
                    showToast("工作年数应在0～99之间");
            }
        });
        etWorkMonths = (EditText) findViewById(R.id.et_month);
        etWorkMonths.setText(savedWorkMonths);
        etWorkMonths.addTextChangedListener(new DebounceTextWatcher(messageHandler));
        etWorkMonths.setOnFocusChangeListener(new HintFocusListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                super.onFocusChange(view, b);
                int value = CommonUtils.toIntOrMax(etWorkMonths.getText().toString());
                if (!b && etWorkMonths.getText().length() > 0 && value > 11)
                    showToast("工作月数应在0～11之间");
            }
        });
        etSalary = (EditText) findViewById(R.id.et_salary);
        etSalary.setText(savedSalary);
        etSalary.addTextChangedListener(new DebounceTextWatcher(messageHandler));
        etSalary.setOnFocusChangeListener(new HintFocusListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                super.onFocusChange(view, b);
                int value = CommonUtils.toIntOrMax(etSalary.getText().toString());
                // A parsed 0 skips this warning. For example, 500 warns on blur, while 0 stays
                // silent but still fails updateSubmitState and submitLoanForm.
                if (!b && etSalary.getText().length() > 0 && value > 0 && (value < 1000 || value > 999999))
                    showToast("月收入要求在1000～999999之间");
            }
        });
        tvSalaryWay = (TextView) findViewById(R.id.tv_salary_way);
        tvSalaryWay.setText(savedSalaryWay);
        // Picker-driven text views get the same messageHandler-based watcher as the edit fields.
        tvSalaryWay.addTextChangedListener(new DebounceTextWatcher(messageHandler));
        tvFund = (TextView) findViewById(R.id.tv_fund);
        tvFund.setText(savedFund);
        tvFund.addTextChangedListener(new DebounceTextWatcher(messageHandler));
        tvSecurity = (TextView) findViewById(R.id.tv_security);
        tvSecurity.setText(savedSecurity);
        tvSecurity.addTextChangedListener(new DebounceTextWatcher(messageHandler));
        tvCarType = (TextView) findViewById(R.id.tv_car_type);
        tvCarType.setText(savedCarType);
        tvCarType.addTextChangedListener(new DebounceTextWatcher(messageHandler));
        etQuota = (EditText) findViewById(R.id.et_quota);
        etQuota.setText(savedQuota);
        etQuota.addTextChangedListener(new DebounceTextWatcher(messageHandler));
        etQuota.setOnFocusChangeListener(new HintFocusListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                super.onFocusChange(view, b);
                int value = CommonUtils.toIntOrMax(etQuota.getText().toString());
                // 99999999 is well within int range, so the comparison on the parsed value cannot
                // overflow.
                if (!b && etQuota.getText().length() > 0 && value > 99999999)
                    showToast("贷款额度要求在1～99999999之间");
            }
        });
        etDuration = (EditText) findViewById(R.id.et_duration);
        etDuration.setText(savedDuration);
        etDuration.addTextChangedListener(new DebounceTextWatcher(messageHandler));
        etDuration.setOnFocusChangeListener(new HintFocusListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                super.onFocusChange(view, b);
                int value = CommonUtils.toIntOrMax(etDuration.getText().toString());
                if (!b && etDuration.getText().length() > 0 && value > 999)
                    showToast("贷款期限要求在1～999之间");
            }
        });
        btnSubmit = (TextView) findViewById(R.id.loan_submit);
        btnSubmit.setOnClickListener(this);

        // Built once per activity. Cancel only dismisses it, leaving the target field unchanged.
        selectorDialog = new Dialog(this, R.style.CustomDialog);
        selectorDialog.setContentView(R.layout.selector_result_dialog);
        // The title and cancel ids resolve from the library's R class and the list id from this
        // app's, so selector_result_dialog must contain all three.
        dialogTitle = (TextView) selectorDialog.findViewById(com.branerio.imlib.R.id.tv_title);
        dialogList = (ListView) selectorDialog.findViewById(R.id.list);
        dialogAdapter = new ArrayAdapter<SelectorItem>(this, R.layout.selecotr_dialog_item);
        dialogList.setAdapter(dialogAdapter);
        selectorDialog.findViewById(com.branerio.imlib.R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectorDialog.dismiss();
            }
        });

        // Only the first instance since the last clear takes its launching intent. Later instances
        // reuse the stored car intent, so a restored draft shows its earlier car.
        if (carIntent == null)
            carIntent = getIntent();
        // Prefers an explicit modelId extra with its modelName, then falls back to a serialized
        // ModelInfo. modelId stays 0 when neither is present.
        modelId = carIntent.getIntExtra("modelId", 0);
        tvCarModel = (TextView) findViewById(R.id.tv_car);
        if (modelId > 0) {
            tvCarModel.setText(carIntent.getStringExtra("modelName"));
        } else {
            ModelInfo modelInfo = (ModelInfo) carIntent.getSerializableExtra("modelInfo");
            if (modelInfo != null) {
                tvCarModel.setText(modelInfo.getName());
                modelId = modelInfo.getId();
            }
        }
        tvCarModel.addTextChangedListener(new DebounceTextWatcher(messageHandler));
        // channel and cityCode come from the current launching intent, not from carIntent, so they
        // follow the latest entry rather than the saved draft.
        channel = getIntent().getStringExtra("channel");//贷款渠道key
        cityCode = getIntent().getIntExtra("cityCode", 0);

        // The lists are filled here, so each new instance builds them fresh. Insertion order is
        // the order shown in the picker.
        salaryWayItems.add(new SelectorItem("银行代发", 1));
        salaryWayItems.add(new SelectorItem("转账工资", 2));
        salaryWayItems.add(new SelectorItem("现金发放", 3));
        salaryWayItems.add(new SelectorItem("自由职业收入", 4));
        yesNoItems.add(new SelectorItem("是", 1));
        yesNoItems.add(new SelectorItem("否", 2));
        carTypeItems.add(new SelectorItem("未抵押", 2));
        carTypeItems.add(new SelectorItem("已抵押", 3));
        // Colours the button once for any restored draft values before the user edits anything.
        updateSubmitState();
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.go_back:
                finish();
                break;
            case R.id.lin_car:
                // Opens the car picker at model level for loan use. Its result returns through
                // onActivityResult.
                intent.setClass(this, CarSelectorActivity.class);
                intent.putExtra("category", "loan");
                intent.putExtra("carSelectLevel", Constant.CAR_SELECT_LEVEL_MODEL);
                // REQUEST_MODEL must match the case handled in onActivityResult.
                startActivityForResult(intent, Constant.REQUEST_MODEL);
                break;
            case R.id.lin_salary_way: {
                dialogTitle.setText("请选择工资发放形式");
                // Clearing first stops entries from the previously opened picker from staying in
                // the list.
                dialogAdapter.clear();
                dialogAdapter.addAll(salaryWayItems);
                selectorDialog.show();
                // The listener is replaced on every open so the click writes to this row's field.
                // Position i is looked up in dialogAdapter, which holds the list just loaded.
                dialogList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        tvSalaryWay.setText(dialogAdapter.getItem(i).getText());
                        // A picked value is not typed, so the button colour is recomputed here
                        // directly.
                        updateSubmitState();
                        selectorDialog.dismiss();
                    }
                });
                break;
            }
            case R.id.lin_fund: {
                dialogTitle.setText("请选择是否连续半年缴纳公积金");
                dialogAdapter.clear();
                dialogAdapter.addAll(yesNoItems);
                selectorDialog.show();
                dialogList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        tvFund.setText(dialogAdapter.getItem(i).getText());
                        updateSubmitState();
                        selectorDialog.dismiss();
                    }
                });
                break;
            }
            case R.id.lin_security: {
                dialogTitle.setText("请选择是否连续半年缴纳社保");
                dialogAdapter.clear();
                dialogAdapter.addAll(yesNoItems);
                selectorDialog.show();
                dialogList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        tvSecurity.setText(dialogAdapter.getItem(i).getText());
                        updateSubmitState();
                        selectorDialog.dismiss();
                    }
                });
                break;
            }
            case R.id.lin_car_type: {
                dialogTitle.setText("请选择车产抵押状况");
                dialogAdapter.clear();
                dialogAdapter.addAll(carTypeItems);
                selectorDialog.show();
                dialogList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        tvCarType.setText(dialogAdapter.getItem(i).getText());
                        updateSubmitState();
                        selectorDialog.dismiss();
                    }
                });
                break;
            }
            case R.id.loan_submit:
                submitLoanForm();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // A cancelled or failed result leaves the current car and modelId untouched.
        if (resultCode != Activity.RESULT_OK)
            return;
        switch (requestCode) {
            case Constant.REQUEST_MODEL: {
                // Stores the whole result intent, so submitLoanForm later reads brandId, seriesId,
                // milesStr and registerDate from the new choice. If the result has no ModelInfo,
                // modelId keeps its earlier value.
                carIntent = data;
                ModelInfo modelInfo = (ModelInfo) data.getSerializableExtra("modelInfo");
                if (modelInfo != null) {
                    tvCarModel.setText(modelInfo.getName());
                    modelId = modelInfo.getId();
                }
                updateSubmitState();
                break;
            }
        }
    }

    @Override
    public String getTitleText() {
        return "车主贷款二级页面";
    }

    @Override
    public void finish() {
        // First snapshots every field into the static draft. If any one is non-empty, the activity
        // stays open and the prompt decides. Returning without calling super.finish is what keeps
        // it alive.
        if (!submitted) {
            savedName = etName.getText().toString();
            savedAge = etAge.getText().toString();
            savedPhone = etPhone.getText().toString();
            savedIdNum = etIdNum.getText().toString();
            savedWorkYears = etWorkYears.getText().toString();
            savedWorkMonths = etWorkMonths.getText().toString();
            savedSalary = etSalary.getText().toString();
            savedSalaryWay = tvSalaryWay.getText().toString();
            savedFund = tvFund.getText().toString();
            savedSecurity = tvSecurity.getText().toString();
            savedCarType = tvCarType.getText().toString();
            savedQuota = etQuota.getText().toString();
            savedDuration = etDuration.getText().toString();
            if (CommonUtils.isNotEmpty(savedName) || CommonUtils.isNotEmpty(savedAge) || CommonUtils.isNotEmpty(savedPhone) || CommonUtils.isNotEmpty(savedIdNum) || CommonUtils.isNotEmpty(savedWorkYears)
                    || CommonUtils.isNotEmpty(savedWorkMonths) || CommonUtils.isNotEmpty(savedSalary)
                    || CommonUtils.isNotEmpty(savedSalaryWay) || CommonUtils.isNotEmpty(savedFund) || CommonUtils.isNotEmpty(savedSecurity)
                    || CommonUtils.isNotEmpty(savedCarType) || CommonUtils.isNotEmpty(savedQuota) || CommonUtils.isNotEmpty(savedDuration)) {
                showSaveFormDialog();
                return;
            }
        }
        // Reached after success or with an all-empty form, so the next visit starts blank.
        clearSavedForm();
        super.finish();
    }

    /**
     * Resets the draft to empty strings and drops carIntent, so the next onCreate uses its own
     * launching intent again. Being static, it can be called without an instance.
     */
    public static void clearSavedForm() {
        savedName = "";
        savedAge = "";
        savedPhone = "";
        savedIdNum = "";
        savedWorkYears = "";
        savedWorkMonths = "";
        savedSalary = "";
        savedSalaryWay = "";
        savedFund = "";
        savedSecurity = "";
        carIntent = null;
        savedCarType = "";
        savedQuota = "";
        savedDuration = "";
    }

    /**
     * The positive button keeps the snapshot finish already wrote, and the negative button clears
     * it. Both call LoanSheetActivity.super.finish so this class's finish override is not entered
     * again.
     */
    private void showSaveFormDialog() {
        new BaseDialogBuilder(this)
                .setMessage("是否需要暂时保存表单信息？")
                .setTitle("提示")
                .setPositiveListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LoanSheetActivity.super.finish();
                    }
                })
                .setNegativeListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clearSavedForm();
                        LoanSheetActivity.super.finish();
                    }
                })
                .create().show();
    }

    /**
     * Only the button colour changes here; the button is never disabled, and submitLoanForm
     * repeats every check. Values are not trimmed here, unlike in submitLoanForm. Example: years 3
     * with months 12 fails the months bound and keeps the text4 colour.
     */
    public void updateSubmitState() {
        if (CommonUtils.isAllCjk(etName.getText().toString())//姓名必须为汉字
                && CommonUtils.isValidAge(etAge.getText().toString())//年龄必须在18到100之间
                && CommonUtils.isValidToken(etPhone.getText().toString())//手机号正确
                && CommonUtils.isValidToken(etIdNum.getText().toString())//身份证号码正确
                && CommonUtils.toIntOrMax(etWorkYears.getText().toString()) >= 0//工作年数应在0～99之间
                && CommonUtils.toIntOrMax(etWorkYears.getText().toString()) <= 99
                && CommonUtils.toIntOrMax(etWorkMonths.getText().toString()) >= 0//工作月数应在0～11之间
                && CommonUtils.toIntOrMax(etWorkMonths.getText().toString()) <= 11
                && CommonUtils.toIntOrMax(etSalary.getText().toString()) >= 1000//月收入要求在1000～999999之间
                && CommonUtils.toIntOrMax(etSalary.getText().toString()) <= 999999
                && CommonUtils.isNotEmpty(tvSalaryWay.getText().toString())//薪资发放方式
                && CommonUtils.isNotEmpty(tvFund.getText().toString())
                && CommonUtils.isNotEmpty(tvSecurity.getText().toString())
                && modelId > 0
                && CommonUtils.isNotEmpty(tvCarType.getText().toString())
                && CommonUtils.toIntOrMax(etQuota.getText().toString()) >= 1//贷款额度要求在1～99999999之间
                && CommonUtils.toIntOrMax(etQuota.getText().toString()) <= 99999999
                && CommonUtils.toIntOrMax(etDuration.getText().toString()) >= 1//贷款期限要求在1～999之间
                && CommonUtils.toIntOrMax(etDuration.getText().toString()) <= 999) {
            btnSubmit.setBackgroundColor(getResources().getColor(R.color.orange));
        } else {
            btnSubmit.setBackgroundColor(getResources().getColor(R.color.text4));
        }
    }

    /**
     * Checks stop at the first failure, which shows one toast and shakes that view. For each text
     * field, emptiness is tested before format or range, so an empty field never gets the range
     * message.
     */
    private void submitLoanForm() {
        final String name = etName.getText().toString().trim();
        if (!CommonUtils.isNotEmpty(name)) {
            showToast("请输入姓名");
            UiHelper.shakeView(etName);
            return;
        }
        if (!CommonUtils.isAllCjk(name)) {
            showToast("姓名必须为汉字");
            UiHelper.shakeView(etName);
            return;
        }
        final String age = etAge.getText().toString().trim();
        if (!CommonUtils.isNotEmpty(age)) {
            showToast("请输入年龄");
            UiHelper.shakeView(etAge);
            return;
        }
        if (!CommonUtils.isValidAge(age)) {
            showToast("年龄必须在18到100之间");
            UiHelper.shakeView(etAge);
            return;
        }
        final String phone = etPhone.getText().toString().trim();
        if (!CommonUtils.isNotEmpty(phone)) {
            showToast("请输入手机号码");
            UiHelper.shakeView(etPhone);
            return;
        }
        if (!CommonUtils.isValidToken(phone)) {
            showToast("请输入正确的11位手机号码");
            UiHelper.shakeView(etPhone);
            return;
        }
        final String idNum = etIdNum.getText().toString().trim();
        if (!CommonUtils.isNotEmpty(idNum)) {
            showToast("请输入身份证号码");
            UiHelper.shakeView(etIdNum);
            return;
        }
        if (!CommonUtils.isValidToken(idNum)) {
            showToast("请输入正确的身份证号码");
            UiHelper.shakeView(etIdNum);
            return;
        }
        String strWorkYears = etWorkYears.getText().toString().trim();
        if (!CommonUtils.isNotEmpty(strWorkYears)) {
            showToast("请输入工作年数");
            UiHelper.shakeView(etWorkYears);
            return;
        }
        // Parsed only after the emptiness test. Any value toIntOrMax returns outside 0 to 99 is
        // rejected.
        final int workYears = CommonUtils.toIntOrMax(strWorkYears);
        if (workYears < 0 || workYears > 99) {
            showToast("工作年数应在0～99之间");
            UiHelper.shakeView(etWorkYears);
            return;
        }
        String strWorkMonths = etWorkMonths.getText().toString().trim();
        if (!CommonUtils.isNotEmpty(strWorkMonths)) {
            showToast("请输入工作月数");
            UiHelper.shakeView(etWorkMonths);
            return;
        }
        final int workMonths = CommonUtils.toIntOrMax(strWorkMonths);
        if (workMonths < 0 || workMonths > 11) {
            showToast("工作月数应在0～11之间");
            UiHelper.shakeView(etWorkMonths);
            return;
        }
        final String salaryText = etSalary.getText().toString().trim();
        if (!CommonUtils.isNotEmpty(salaryText)) {
            showToast("请输入月收入");
            UiHelper.shakeView(etSalary);
            return;
        }
        final int salary = CommonUtils.toIntOrMax(salaryText);
        if (salary < 1000 || salary > 999999) {
            showToast("月收入要求在1000～999999之间");
            UiHelper.shakeView(etSalary);
            return;
        }
        final String salaryWay = tvSalaryWay.getText().toString().trim();
        if (!CommonUtils.isNotEmpty(salaryWay)) {
            showToast("请选择工资发放形式");
            UiHelper.shakeView(tvSalaryWay);
            return;
        }
        final String fund = tvFund.getText().toString().trim();
        if (!CommonUtils.isNotEmpty(fund)) {
            showToast("请选择是否连续半年缴纳公积金");
            UiHelper.shakeView(tvFund);
            return;
        }
        final String security = tvSecurity.getText().toString().trim();
        if (!CommonUtils.isNotEmpty(security)) {
            showToast("请选择是否连续半年缴纳社保");
            UiHelper.shakeView(tvSecurity);
            return;
        }
        // The car check sits between the picker checks, so the user sees problems in the order of
        // the rows.
        if (modelId <= 0) {
            showToast("请选择名下车产");
            UiHelper.shakeView(tvCarModel);
            return;
        }
        final String carType = tvCarType.getText().toString().trim();
        if (!CommonUtils.isNotEmpty(carType)) {
            showToast("请选择车产抵押状况");
            UiHelper.shakeView(tvCarType);
            return;
        }
        final String strQuota = etQuota.getText().toString().trim();
        if (!CommonUtils.isNotEmpty(strQuota)) {
            showToast("请输入贷款额度");
            UiHelper.shakeView(etQuota);
            return;
        }
        final int quota = CommonUtils.toIntOrMax(strQuota);
        if (quota < 1 || quota > 99999999) {
            showToast("贷款额度要求在1～99999999之间");
            UiHelper.shakeView(etQuota);
            return;
        }
        final String duration = etDuration.getText().toString().trim();
        if (!CommonUtils.isNotEmpty(duration)) {
            showToast("请输入贷款期限");
            UiHelper.shakeView(etDuration);
            return;
        }
        int durationInt = CommonUtils.toIntOrMax(duration);
        if (durationInt < 1 || durationInt > 999) {
            showToast("贷款期限要求在1～999之间");
            UiHelper.shakeView(etDuration);
            return;
        }
        // Shown on the UI thread before the worker starts. messageHandler dismisses it in cases 1
        // and 0.
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setMessage("提交中");
        loadingDialog.show();

        (new Thread(new Runnable() {
            // addLoan returns its result directly, so it runs on this worker thread and only the
            // outcome crosses back through messageHandler.
            @Override
            public void run() {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("city", "" + cityCode);//	城市
                params.put("contact_tel", phone);//	手机号
                params.put("customer_name", name);//	姓名
                params.put("age", age);//	年龄
                // Car extras are read from carIntent when the worker runs. Missing brand or series
                // ids are sent as "0".
                params.put("brand", "" + carIntent.getIntExtra("brandId", 0));//	品牌ID
                params.put("series", "" + carIntent.getIntExtra("seriesId", 0));//	车系ID
                params.put("model", "" + modelId);//	车型ID
                String milesStr = carIntent.getStringExtra("milesStr");
                String regDate = carIntent.getStringExtra("registerDate");
                // A non-empty milesStr marks a car that came with mileage and a registration date.
                // Both are sent with source android_eval; otherwise only source android_loan is
                // added.
                if (CommonUtils.isNotEmpty(milesStr)) {
                    params.put("mile", milesStr);//	里程
                    params.put("reg_date", regDate);//	上牌时间
                    params.put("source", "android_eval");//	字段来源（区分我要贷款是评估页进入还是指定二手车贷款）
                } else {
                    params.put("source", "android_loan");//	字段来源（区分我要贷款是评估页进入还是指定二手车贷款）
                }
                params.put("loan_channels", channel);//	贷款渠道（key）
                params.put("money", strQuota);//	贷款额度
                params.put("month", duration);//	贷款期限
                params.put("c_id", idNum);//	身份证号
                // Maps the shown text back to its code. If no item matches, car_type is left out
                // of the map; the loops below work the same way.
                for (SelectorItem item : carTypeItems) {
                    if (item.getText().equals(carType)) {
                        params.put("car_type", item.getValue().toString());//	抵押状况（2未抵押，3已抵押）
                        break;
                    }
                }
                params.put("month_salary", salaryText);//	月工资
                for (SelectorItem item : salaryWayItems) {
                    if (item.getText().equals(salaryWay)) {
                        params.put("salary_pay_form", item.getValue().toString());//	薪资发放方式（1银行代发，2转账工资，3现金发放，4自由职业收入）
                        break;
                    }
                }
                // Total working time in months. Example: 3 years and 5 months gives 3*12+5 = 41.
                params.put("work_license", (workYears * 12 + workMonths) + "");//	工作时长（月）
                // yesNoItems serves both fund and security, and each is looked up separately by
                // its own chosen text.
                for (SelectorItem item : yesNoItems) {
                    if (item.getText().equals(fund)) {
                        params.put("is_fund", item.getValue().toString());//	公积金 是否
                        break;
                    }
                }
                for (SelectorItem item : yesNoItems) {
                    if (item.getText().equals(security)) {
                        params.put("is_security", item.getValue().toString());//	社保	是否（1是2否）
                        break;
                    }
                }
                // Success posts what 1. Failure posts what 0 with the server message as obj, which
                // case 0 shows as a toast.
                RestResult result = dataLoader.addLoan(params);
                if (result.isSuccess()) {
                    messageHandler.obtainMessage(1).sendToTarget();
                } else {
                    messageHandler.obtainMessage(0, result.getMessage()).sendToTarget();
                }
            }
        })).start();
    }

    /**
     * Created as a field initializer, so it exists before onCreate hands it to the watchers. The
     * no-argument Handler binds to the looper of the thread constructing the activity.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Drops messages that arrive once the activity is finishing, such as a server reply
            // after the user has left.
            if (isFinishing()) return;
            switch (msg.what) {
                case 1: {
                    // Set before any finish call so that finish clears the draft instead of
                    // prompting.
                    submitted = true;
                    // The stored flag defaults to "true" and is saved as "false" once the notice
                    // has been shown, so later successes take the toast path.
                    boolean showLoanNotice = Boolean.parseBoolean(dataLoader.load(LoanSheetActivity.this, "show_loan_notice", "true"));
                    if (showLoanNotice) {
                        Dialog dialog = new BaseDialogBuilder(LoanSheetActivity.this)
                                .setMessage("您已成功提交贷款申请，请等待客服致电。")
                                .setTitle("贷款成功").hideButtons()
                                .setPositiveText("我知道了").create();
                        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialogInterface) {
                                // Dismissing the notice posts what 15, which ends the activity
                                // through finish.
                                sendEmptyMessage(15);
                            }
                        });
                        dialog.show();
                        dataLoader.save(LoanSheetActivity.this, "show_loan_notice", "false");
                    } else {
                        showToast("贷款申请已提交");
                        finish();
                    }
                    // Runs in both branches, after the notice is shown or after finish was already
                    // called.
                    loadingDialog.dismiss();
                }
                break;
                case 0:
                    showToast((String) msg.obj);
                    loadingDialog.dismiss();
                    break;
                case 15:
                    finish();
                    break;
                // Re-runs updateSubmitState. This is the only call here that does not come from
                // onCreate, a picker click or a picker result.
                case 40://valid
                    updateSubmitState();
                    break;
            }
        }
    };
}
