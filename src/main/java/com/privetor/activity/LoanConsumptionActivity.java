/*
 * Collects a phone number, city and name for an instalment car-purchase request and sends them on
 * a background thread through dataLoader.addConsuption. The form is restored from a
 * "loan_consumption" entry holding the three fields joined by " _ ". It is saved again on leaving
 * by the back button or the back key, if the phone is not empty. The same city-list request serves
 * two uses: the first response checks a default city, and later responses open
 * LimitedCityActivity. handler13 gets every background result on the main thread, and the
 * firstLoad flag picks the city behaviour.
 */
package com.privetor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.privetor.component.LoadingDialog;
import com.privetor.data.CityInfo;
import com.privetor.data.Constant;
import com.privetor.data.Data;
import com.privetor.data.RestResult;
import com.privetor.util.BaseDialogBuilder;
import com.privetor.util.CommonUtils;
import com.privetor.util.UiHelper;
import com.ralrevel.toc.application.Car300App;

import java.io.Serializable;
import java.util.List;

/*
 * 分期购车申请界面
 */
public class LoanConsumptionActivity extends NoFragmentActivity {

	private TextView cityView;
	private TextView nameView;
	private TextView phoneView;
	private TextView submitButton;

	private List<CityInfo> cities;

	private String defaultCity;
	/**
	 * Sent only after a request succeeds, and it shows the success dialog.
	 */
	private static final int LOADING = 1;

	private Handler handler13 = new Handler() {
		public void handleMessage(Message msg) {
			if (isFinishing()) {
				return;
			}
			// Also called on the first city response, when no dialog has been shown.
			loadingDialog.dismiss();
			switch (msg.what) {
			case LOADING:
				String str="您已成功提交卖车申请，请等待客服致电。您可以在“首页-历史记录-卖车历史”中查看您的卖车记录。";
				new BaseDialogBuilder(LoanConsumptionActivity.this).setMessage(str).setTitle("卖车成功")
				.hideButtons().setPositiveText("我知道了").create().show();
				break;
			case 0:
				showToast((String) msg.obj);
				break;
			case 28:
				cities = (List<CityInfo>) msg.obj;
				boolean flag = false;
				if (cities != null && CommonUtils.isNotEmpty(defaultCity)) {
					for (CityInfo city : cities) {
						if (city.getCityName().equals(defaultCity)) {
							flag = true;
							break;
						}
					}
				}
				// The first response overwrites any city restored from the saved form or preset in
				// onCreate, with either defaultCity or an empty string.
				if (firstLoad && flag) {
					cityView.setText(defaultCity);
				} else if (firstLoad) {
					cityView.setText("");
				}
				if (!firstLoad) {
					Intent intent = new Intent();
					intent.setClass(LoanConsumptionActivity.this,
							LimitedCityActivity.class);
					intent.putExtra("limitedCities", (Serializable) cities);
					startActivityForResult(intent, Constant.REQUEST_CITY);
				}
				break;
			}
			// Cleared by whatever message comes first, even an error, so the next city response
			// opens the picker.
			if (firstLoad) {
				firstLoad = false;
			}
		};
	};

	private boolean firstLoad = true;
	private String source = "";
	private String carId = "";
	private String lastClassName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loan_instalment);
		setupTitleBar("分期购车申请", R.drawable.left_arrow, 0);

		findViewById(R.id.back).setOnClickListener(this);
		carId = getIntent().getStringExtra("car_id");
		source = getIntent().getStringExtra("source");
		lastClassName = getIntent().getStringExtra("last_class_name");
		loadingDialog = new LoadingDialog(this);
		phoneView = (TextView) findViewById(R.id.tv_phone);
		nameView= (TextView) findViewById(R.id.tv_name);

		Car300App car300App = (Car300App) getApplication();
		if (car300App.hasDeviceId()) {
			phoneView.setText(car300App.getDeviceId());
		}

		TextWatcher watcher = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Both fields just recheck the submit button after each edit.
				updateSubmitButton();
			}
		};
		phoneView.addTextChangedListener(watcher);
        nameView.addTextChangedListener(watcher);

		cityView = (TextView) findViewById(R.id.city);
		if (dataLoader.getInitCity().equals("南京")) {
			cityView.setText("南京");
		}
		cityView.setOnClickListener(this);
		submitButton = (TextView) findViewById(R.id.submit);
		submitButton.setOnClickListener(this);

		/* 加载上次填写的手机号码、城市和姓名 */
		String lastForm = dataLoader.load(this, "loan_consumption", "no");
		if (!lastForm.equals("no")) {
			// A saved "p _ c _ n" splits on "_" into "p ", " c " and " n", so each part is trimmed
			// before use.
			if (CommonUtils.isNotEmpty(lastForm.split("_")[0])) {
				phoneView.setText(lastForm.split("_")[0].trim());
			}
			if (CommonUtils.isNotEmpty(lastForm.split("_")[1])) {
				cityView.setText(lastForm.split("_")[1].trim());
			}
            if (CommonUtils.isNotEmpty(lastForm.split("_")[2])) {
                nameView.setText(lastForm.split("_")[2].trim());
            }
		}

		// Read after the restore; it is used only when the first city response arrives.
		defaultCity = dataLoader.getLoanConsumptionCity(lastClassName);
		loadCityList();
		updateSubmitButton();
	}

	private void loadCityList() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				RestResult result = dataLoader.loadInstlmentCity();
				if (result.isSuccess()) {
					handler13.obtainMessage(28, result.getData())
							.sendToTarget();
				} else {
					handler13.obtainMessage(0, result.getMessage())
							.sendToTarget();
				}
			}
		}).start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			// The saved form is replaced only when the phone is not empty; otherwise the earlier
			// entry stays.
			if (CommonUtils.isNotEmpty(phoneView.getText().toString())) {
				dataLoader.save(
						this,
						"loan_consumption",
						phoneView.getText() + " _ " + cityView.getText() + " _ "
								+ nameView.getText());
			}
			finish();
			break;
		case R.id.city:
			// The next handler message closes this dialog.
			loadingDialog.setMessage("加载城市中");
			loadingDialog.show();
			loadCityList();
			break;
		case R.id.submit:
			submitApplication();
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != RESULT_OK)
			return;
		if (requestCode == Constant.REQUEST_CITY) {
			String cityName = data.getStringExtra("cityName");
			if (cityName == null) {
				return;
			}
			cityView.setText(cityName);
			// The picked city is also stored under the "SellCarFragmentA" key.
			dataLoader.setTempCity("SellCarFragmentA", cityName);
			updateSubmitButton();
		}
	}

	/**
	 * 更新提交按钮背景
	 */
	private void updateSubmitButton() {
		// Needs exactly 11 characters, untrimmed, plus a city and a name; this sets only the
		// colour, and submitting checks again.
		if (phoneView.getText().length() == 11
				&& CommonUtils.isNotEmpty(cityView.getText().toString())
				&& CommonUtils.isNotEmpty(nameView.getText().toString())) {
			submitButton.setBackgroundColor(getResources().getColor(
					R.color.orange));
		} else {
			submitButton.setBackgroundColor(getResources().getColor(
					R.color.text4));
		}
	}

	/**
	 * Back is consumed here and saves the form like the back button does; other keys reach the
	 * superclass.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (CommonUtils.isNotEmpty(phoneView.getText().toString())) {
				dataLoader.save(
						this,
						"loan_consumption",
						phoneView.getText() + " _ " + cityView.getText() + " _ "
								+ nameView.getText());
			}
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 提交金融业务申请
	 */
	private void submitApplication() {
		/* 判断是否选择了所在地 */
		if (!CommonUtils.isNotEmpty(cityView.getText().toString())) {
			showToast("请选择所在地");
			UiHelper.shakeView(cityView);
			return;
		}

		/* 判断是否填写了姓名 */
        if (!CommonUtils.isNotEmpty(nameView.getText().toString())) {
            showToast("请输入姓名");
            UiHelper.shakeView(nameView);
            return;
        }
		/* 判断是否填写了手机号码 */
		String pno = phoneView.getText().toString().trim();
		if (!CommonUtils.isNotEmpty(pno)) {
			showToast("请输入手机号码");
			UiHelper.shakeView(phoneView);
			return;
		}

		/* 判断手机号码是否合法 */
		if (!CommonUtils.isValidToken(pno)) {
			showToast("请输入正确的11位手机号码");
			UiHelper.shakeView(phoneView);
			return;
		}

		// Closed by the LOADING or 0 message that the thread sends back.
		loadingDialog.setMessage("提交中");
		loadingDialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The city ID becomes a String by concatenation, and source and carId come
				// straight from the intent extras.
				RestResult result = dataLoader.addConsuption(
						Data.getCityID(cityView.getText().toString()) + "",
						phoneView.getText().toString(),nameView.getText().toString(), source,
						carId);
				if (result.isSuccess()) {
					// Message LOADING shows the success dialog.
					handler13.obtainMessage(LOADING).sendToTarget();
				} else {
					handler13.obtainMessage(0, result.getMessage())
							.sendToTarget();
				}
			}
		}).start();

	}
}
