/*
 * Collects the details of a car to be listed for sale (city, model, registration date, mileage and
 * expected price) and sends them from a background thread. One screen serves both adding and
 * editing, chosen by the "addSaleRateActivityType" extra; edit mode fills the fields from a
 * SaleRateInfo. The city, model and date rows open pickers, and their results come back through
 * onActivityResult. Each change re-runs updateSubmitState, which enables the submit button only
 * when every field passes. submit checks the fields again in a fixed order before it starts
 * AddSaleRateSubmitTask.
 */
package com.privetor.activity;

import com.privetor.util.CommonUtils;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privetor.component.HintFocusListener;
import com.privetor.component.HandlerTextWatcher;
import com.privetor.component.LoadingDialog;
import com.privetor.component.SearchEditorActionListener;
import com.privetor.data.Constant;
import com.privetor.data.ModelInfo;
import com.privetor.data.SaleRateInfo;
import com.privetor.util.UiHelper;

public class AddSaleRateActivity extends BaseActivity {
    /**
     * Values of the "addSaleRateActivityType" intent extra. When the extra is absent, getIntExtra
     * returns 0, which selects add mode.
     */
    private static final int ACITITY_TYPE_ADD = 0;
    private static final int ACITITY_TYPE_MODIFY = 1;

    private Button mBtnSubmit;
    private TextView mTvCity;
    private TextView mTvRegDate;

    /**
     * Package-private rather than private, so the listener, watcher, handler and task classes that
     * receive this activity can reach the views and the car fields.
     */
    EditText mEdMile;
    EditText mEdPrePrice;

    TextView mTvModel;
    /**
     * Built when the activity is constructed, so it already exists when onCreate hands it to the
     * mileage text watcher and the price editor-action listener.
     */
    Handler mHandler = new AddSaleRateHandler(this);

    // 车辆信息
    String mCityName;
    String mRegDate;
    private String mMile;
    private String mPrePrice;
    long mSaleRateId;
    /**
     * Zero means no model has been chosen yet. Both updateSubmitState and submit treat 0 as
     * missing.
     */
    int mModelId;
    String mModelName;
    int mBrandId;
    String mBrandName;
    int mSeriesId;
    String mSeriesName;
    int mMinRegYear;
    int mMaxRegYear;
    int mActivityType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_sale_rate);

        ((LinearLayout) findViewById(R.id.layout_root)).setOnTouchListener(new AddSaleRateCityTouchListener(this));

        mTvCity = (TextView) findViewById(R.id.tv_city);
        // The city is pre-filled from temporary storage under the key "AddSaleRateActivity".
        // onActivityResult writes the picked city back under that same key, so the last city
        // picked carries over to the next visit.
        mCityName = dataLoader.getTempCity("AddSaleRateActivity");
        mTvCity.setText(mCityName);

        ((LinearLayout) findViewById(R.id.layout_model)).setOnTouchListener(new AddSaleRateModelTouchListener(this));

        mTvModel = (TextView) findViewById(R.id.tv_model);

        ((LinearLayout) findViewById(R.id.layout_reg_date)).setOnTouchListener(new AddSaleRateRegDateTouchListener(this));

        mTvRegDate = (TextView) findViewById(R.id.tv_reg_date);
        // TYPE_NULL keeps the keyboard from opening. The date is only set from the picker result
        // (request REQUEST_DATE).
        mTvRegDate.setInputType(InputType.TYPE_NULL);

        mEdMile = (EditText) findViewById(R.id.ed_mile);
        mEdMile.addTextChangedListener(new HandlerTextWatcher(mHandler));
        mEdMile.setOnFocusChangeListener(new HintFocusListener());

        mEdPrePrice = (EditText) findViewById(R.id.ed_pre_price);
        mEdPrePrice.setOnEditorActionListener(new SearchEditorActionListener(mHandler));
        mEdPrePrice.addTextChangedListener(new AddSaleRatePriceWatcher(this));
        mEdPrePrice.setOnFocusChangeListener(new HintFocusListener());

        mBtnSubmit = (Button) findViewById(R.id.btn_submit);

        Intent intent = getIntent();
        mActivityType = intent.getIntExtra("addSaleRateActivityType", 0);

        switch (mActivityType) {
            case ACITITY_TYPE_ADD:
                setupTitleBar(R.string.title_add_sale_rate_activity, R.drawable.arrow_36, 0);
                mBtnSubmit.setText("确认添加");
                mEdPrePrice.setImeActionLabel("添加", EditorInfo.IME_ACTION_GO);
                break;
            case ACITITY_TYPE_MODIFY:
                setupTitleBar(R.string.title_modify_sale_rate_activity, R.drawable.arrow_36, 0);
                mBtnSubmit.setText("确认修改");
                mEdPrePrice.setImeActionLabel("修改", EditorInfo.IME_ACTION_GO);
                // Edit mode needs a Serializable "saleRateInfo" extra. Every car field is copied
                // from it, then shown in the views.
                SaleRateInfo saleRateInfo = (SaleRateInfo) intent.getSerializableExtra("saleRateInfo");
                mSaleRateId = saleRateInfo.getId();
                mCityName = saleRateInfo.getCityName();
                mRegDate = saleRateInfo.getRegDate();
                mMile = saleRateInfo.getMileAge();
                mPrePrice = saleRateInfo.getPrePrice();
                mBrandId = saleRateInfo.getBrandId();
                mBrandName = saleRateInfo.getBrandName();
                mSeriesId = saleRateInfo.getSeriesId();
                mSeriesName = saleRateInfo.getSeriesName();
                mModelId = saleRateInfo.getModelId();
                mModelName = saleRateInfo.getModelName();
                mMinRegYear = saleRateInfo.getMinYear();
                mMaxRegYear = saleRateInfo.getMaxYear();
                mTvCity.setText(mCityName);
                mTvModel.setText(mModelName);
                mTvRegDate.setText(mRegDate);
                // The text watchers are already attached at this point, so these setText calls
                // fire them just as typing would.
                mEdMile.setText(mMile);
                mEdPrePrice.setText(mPrePrice);
                break;
            default:
                break;
        }
        bindListeners();
    }

    private void bindListeners() {
        mBtnSubmit.setOnClickListener(new AddSaleRateSubmitListener(this));
        ((ImageButton) findViewById(R.id.back)).setOnClickListener(new AddSaleRateBackListener(this));
    }

    /**
     * Re-reads the date, mileage and price from the views and stores them in the fields. The
     * button is enabled only when all of these hold: a model id other than 0, a non-empty city, a
     * non-empty date, a mileage strictly between 0 and 100, and a price above 0. For example,
     * mileage "12.5" with price "8" passes, while mileage "100" disables the button.
     */
    final void updateSubmitState() {
        mRegDate = ((TextView) findViewById(R.id.tv_reg_date)).getText().toString().trim();
        mMile = mEdMile.getText().toString().trim();
        float fMile = CommonUtils.toFloat(mMile);
        mPrePrice = mEdPrePrice.getText().toString().trim();
        float fPrice = CommonUtils.toFloat(mPrePrice);
        if (mModelId != 0 && CommonUtils.isNotEmpty(mCityName)
                && !mRegDate.isEmpty() && !(fMile <= 0) && !(fMile >= 100) && !(fPrice <= 0)) {
            UiHelper.enableButton(mBtnSubmit);
        } else {
            UiHelper.disableButton(mBtnSubmit);
        }
    }

    /**
     * Checks the fields in a fixed order: model, city, date, mileage present, mileage range, price
     * present. The first check that fails shows a toast, shakes that field and returns, so only
     * one problem is reported per tap. If all pass, the parsed mileage and price go to the
     * background task.
     */
    final void submit() {
        if (mModelId == 0) {
            showToast("请选择车型");
            UiHelper.shakeView(mTvModel);
            return;
        }
        if (!CommonUtils.isNotEmpty(mCityName)) {
            showToast("请选择城市");
            UiHelper.shakeView(mTvCity);
            return;
        }
        mRegDate = mTvRegDate.getText().toString().trim();
        if (mRegDate.isEmpty()) {
            showToast("请填写上牌时间");
            UiHelper.shakeView(mTvRegDate);
            return;
        }
        mMile = mEdMile.getText().toString().trim();
        if (mMile.isEmpty()) {
            showToast("请填写行驶里程");
            UiHelper.shakeView(mEdMile);
            return;
        }
        float fMile = CommonUtils.toFloat(mMile);
        // A mileage that ends in "." is also rejected, for example "12.", even when its value lies
        // between 0 and 100.
        if (fMile <= 0 || fMile >= 100 || mMile.endsWith(".")) {
            showToast(getString(R.string.hint_mile));
            UiHelper.shakeView(mEdMile);
            return;
        }
        mPrePrice = mEdPrePrice.getText().toString().trim();
        if (mPrePrice.isEmpty()) {
            showToast("请填写预售价");
            UiHelper.shakeView(mEdPrePrice);
            return;
        }
        final float fPrePrice = CommonUtils.toFloat(mPrePrice);

        // A new LoadingDialog is created on each submit and stored in the inherited loadingDialog
        // field. It is shown before the worker thread starts.
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setMessage("加载中 ...");
        loadingDialog.show();
        // Each submit starts a new Thread. The task receives this activity along with the parsed
        // mileage and price.
        new Thread(new AddSaleRateSubmitTask(this, fMile, fPrePrice)).start();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK are ignored, so backing out of a picker leaves every field
        // unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case Constant.REQUEST_CITY:
                    mCityName = data.getStringExtra("cityName");
                    if (mCityName != null) {
                        mTvCity.setText(mCityName);
                        dataLoader.setTempCity("AddSaleRateActivity", mCityName);
                        updateSubmitState();
                    }
                    break;
                case Constant.REQUEST_MODEL:
                    // The brand fields are overwritten on every model result, but the model,
                    // series and year fields change only when a "modelInfo" extra is present.
                    mBrandId = data.getIntExtra("brandId", 0);
                    mBrandName = data.getStringExtra("brandName");
                    ModelInfo info = (ModelInfo) data.getSerializableExtra("modelInfo");
                    if (info != null) {
                        mModelId = info.getId();
                        mModelName = info.getName();
                        mSeriesId = data.getIntExtra("seriesId", 0);
                        mSeriesName = data.getStringExtra("series_name");
                        mMinRegYear = info.getMinRegYear();
                        mMaxRegYear = info.getMaxRegYear();
                        mTvModel.setText(mModelName);
                        // The date is cleared whenever a new model is picked, so the following
                        // updateSubmitState disables submit until a new date is chosen.
                        mTvRegDate.setText("");
                        updateSubmitState();
                    }
                    break;
                case Constant.REQUEST_DATE:
                    // The date text comes only from the picker's "date" extra, because the date
                    // view itself takes no keyboard input.
                    mTvRegDate.setText(data.getStringExtra("date"));
                    updateSubmitState();
                    break;
                default:
                    break;
            }
        }
    }
}
