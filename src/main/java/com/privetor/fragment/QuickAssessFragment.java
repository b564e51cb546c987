/*
 * Collects a car model, city, first registration date and mileage, checks them, and opens the
 * assessment result screen with a BaseAssessInfo built from them. Picker activities return their
 * choices through onActivityResult, and a VIN recognition event can also fill in the model. The
 * conditions are saved on each assessment and restored on first show. A pooled background task
 * fetches an evaluation count and rate and posts them to messageHandler, which animates the
 * counter and caches the count for the next initViews. Each assessment registers the device first,
 * then applies an online-configured quota: past the limit the user must share before the result
 * opens, and the pending info is kept in shareInfo across state saves.
 */
package com.privetor.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import rx.Subscriber;

import com.privetor.activity.CarSelectorActivity;
import com.privetor.activity.DateActivity;
import com.privetor.activity.GetAllCityActivity;
import com.privetor.activity.NaviActivity;
import com.privetor.activity.NewAssessResultActivity;
import com.privetor.activity.R;
import com.privetor.api.ApiClient;
import com.privetor.component.DecimalInputWatcher;
import com.privetor.component.HintFocusListener;
import com.privetor.component.LoadingDialog;
import com.privetor.component.RunCountView;
import com.privetor.component.SearchEditorActionListener;
import com.privetor.data.BaseAssessInfo;
import com.privetor.data.Constant;
import com.privetor.data.Data;
import com.privetor.data.DataLoader;
import com.privetor.data.ModelInfo;
import com.privetor.data.OnlineInfo;
import com.privetor.data.RestResult;
import com.privetor.data.assess.AssessModelInfo;
import com.privetor.util.BaseDialogBuilder;
import com.privetor.util.AnalyticsTracker;
import com.privetor.util.CommonUtils;
import com.privetor.util.ThreadPoolUtils;
import com.privetor.util.UiHelper;
import com.privetor.util.share.ShareUtils;
import com.ralrevel.toc.util.NumberUtils;
import com.ralrevel.toc.application.Car300App;
import com.ralrevel.toc.application.ClientInfo;
import com.ralrevel.toc.helper2.AppPrefs;
import com.ralrevel.toc.helper.share.ShareCompute;
import com.ralrevel.toc.helper.share.ShareHelper;
import com.ralrevel.toc.module.vin.VinDiscernActivity;
import com.ralrevel.toc.tracking.Tracker;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

public class QuickAssessFragment extends BaseFragment {
	/**
	 * Key under which saveConditions writes the condition map and restoreConditions reads it back.
	 */
	private static final String ASSESS_CONDITION_MAP_KEY = "AssessConditionMap";
	/**
	 * Key for the cached count data; initViews reads it to seed the counter before a fresh fetch
	 * returns.
	 */
	private static final String ASSESS_COUNT_KEY = "AssessCount";
	private TextView dateView = null;
	private TextView modelView = null;
	private TextView cityView = null;
	private EditText mileageEdit = null;
	/**
	 * Zero ids mean nothing has been chosen; startAssess refuses to run while modelId is 0.
	 */
	private int brandId = 0;
	private int seriesId = 0;
	private int modelId = 0;
	private String modelName = "";
	/**
	 * Registration year bounds of the chosen model; the date picker gets them only when minRegYear
	 * is positive and maxRegYear is not below it.
	 */
	private int minRegYear = 0;
	private int maxRegYear = 0;
	private String cityName = "";
	private String registerDate = "";
	/**
	 * Holds only the mileage text restored from saved conditions; startAssess reads the edit box
	 * directly.
	 */
	private String miles = "";
	private String brandName;
	private String seriesName;
	private static final int MSG_NETWORK_ERROR = 4;
	/**
	 * Assessment held back by the share gate until a share succeeds; it is written to the saved
	 * state so a share callback after recreation can still open the result.
	 */
	private BaseAssessInfo shareInfo = null;
	private static final int MSG_EVAL_COUNT = 6;
	private RunCountView runCountView;
	private static final int MSG_EVAL_COUNT_FAILED = 7;
	private ShareCompute.ShareType shareType;
	/**
	 * Set by whichever submit button was pressed last; openResultActivity uses it to pick the
	 * intent extras and the report call.
	 */
	private boolean isSellMode = false;
	private TextView rateView;
	private long lastTime;

	/**
	 * Background tasks post results here so that views are touched on the thread that created the
	 * handler; every message is dropped once the fragment has no activity.
	 */
	private Handler messageHandler = new Handler() {
		public void handleMessage(final Message msg) {
			@SuppressWarnings("deprecation") final Context activity = getActivity();
			if (activity == null) {
				return;
			}
			switch (msg.what) {
				case MSG_NETWORK_ERROR:
					loadingDialog.dismiss();
					String errorMsg = (String) msg.obj;
					showToast(errorMsg);
					break;
				// Expects a JSON object with "count" and "rate"; if reading "count" fails, count
				// stays 0 and rate stays null, so the rate line is hidden and the counter shows 0.
				case MSG_EVAL_COUNT: {
					JSONObject data = ((JSONObject) msg.obj);
					long count = 0;
					String rate = null;
					try {
						count = data.getLong("count");
						rate = data.getString("rate");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (CommonUtils.isNotEmpty(rate)) {
						// The rate string must be numeric because parseDouble throws otherwise;
						// the formatted value gets a percent sign and is set into the highlighted
						// span.
						String suffix = CommonUtils.formatIntTrim(Double.valueOf(Double.parseDouble(rate)));
						rateView.setVisibility(View.VISIBLE);
						rateView.setText(Html.fromHtml(MessageFormat.format("为全网<font color=\"#ffb300\">{0}</font>二手车交易提供估值服务", suffix + "%")));
					} else {
						rateView.setVisibility(View.GONE);
					}
					// The handler itself is passed to the counter animation along with the digit
					// list.
					List<Long> digits = RunCountView.toDigits(count);
					runCountView.animateNumber(digits, this);
					// 缓存计数
					ThreadPoolUtils.execute(() -> dataLoader.save(activity, ASSESS_COUNT_KEY, msg.obj));
				}
				break;
				case MSG_EVAL_COUNT_FAILED:
					break;
				// This handler is also given to SearchEditorActionListener in initViews; code 41
				// runs the assess flow, and isSellMode keeps whatever value was set last.
				case 41:
					registerDeviceThenAssess();
					break;
			}
		}
	};

	/**
	 * Refreshes the count each time the fragment is shown again after being hidden.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			fetchEvalCount();
		}
	}

	/**
	 * Runs the fetch on the pool; the handler receives the result.
	 */
	private void fetchEvalCount() {
		ThreadPoolUtils.execute(new FetchEvalCountTask());
	}

	private class FetchEvalCountTask implements Runnable {
		@Override
		public void run() {
			if (dataLoader == null) {
				return;
			}
			RestResult result = dataLoader.getEvalCount();
			// The failure message has no action in the handler, so the counter keeps its cached
			// value.
			if (result.isSuccess()) {
				messageHandler.obtainMessage(MSG_EVAL_COUNT, result.getData()).sendToTarget();
			} else {
				messageHandler.sendEmptyMessage(MSG_EVAL_COUNT_FAILED);
			}
		}
	}

	/**
	 * Both buttons set isSellMode before starting the assess flow, because openResultActivity
	 * reads the flag much later.
	 */
	private void bindReportButtons() {
		rootView.findViewById(R.id.sell_submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(getNaviActivity(), "sell_car_price_report");
				isSellMode = true;
				registerDeviceThenAssess();
			}
		});

		rootView.findViewById(R.id.buy_submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(getNaviActivity(), "buy_car_price_report");
				isSellMode = false;
				registerDeviceThenAssess();
			}
		});
	}

	/**
	 * Reports the sell click without waiting on it: the request runs on the io scheduler, the
	 * response is only logged on the main thread, and errors are only printed.
	 */
	private void reportSellClick() {
		Map<String, String> params = new HashMap<>();
		params.put("device_token", ClientInfo.getDeviceId());
		params.put("series_id", seriesId + "");
		params.put("brand_id", brandId + "");
		ApiClient.postJson(true, ApiClient.TYPE_DEFAULT, "util/sta_favor_car_eval_click/add_click", params)
				.subscribeOn(rx.schedulers.Schedulers.io())
				.observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
				.subscribe(new Subscriber() {
					@Override
					public void onCompleted() {
					}

					@Override
					public void onError(Throwable e) {
						e.printStackTrace();
					}

					@Override
					public void onNext(Object o) {
						onResponse((com.google.gson.JsonObject) o);
					}

					public void onResponse(com.google.gson.JsonObject response) {
						logError(response.toString());
					}
				});
	}

	/**
	 * Reports a buy-side assessment; unlike the sell report it also sends the city id looked up
	 * from cityName.
	 */
	private void reportBuyEval() {
		Map<String, String> params = new HashMap<>();
		params.put("device_token", ClientInfo.getDeviceId());
		params.put("series", seriesId + "");
		params.put("brand", brandId + "");
		params.put("city", Data.getCityID(cityName) + "");
		if (isLoggedIn()) {
			Car300App app = (Car300App) getActivity().getApplication();
			params.put("", app.getDeviceId());
		}
		ApiClient.postJson(true, ApiClient.TYPE_DEFAULT, "util/car/buy_car_eval_push", params)
				.subscribeOn(rx.schedulers.Schedulers.io())
				.observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
				.subscribe(new Subscriber() {
					@Override
					public void onCompleted() {
					}

					@Override
					public void onError(Throwable e) {
						e.printStackTrace();
					}

					@Override
					public void onNext(Object o) {
						onResponse((com.google.gson.JsonObject) o);
					}

					public void onResponse(com.google.gson.JsonObject response) {
						logError(response.toString());
					}
				});
	}

	/**
	 * Assessment always goes through device registration; the callback either continues to
	 * startAssess or posts a network error for the handler to show.
	 */
	private void registerDeviceThenAssess() {
		dataLoader.registerDevice(getActivity(), this::onDeviceRegistered);
	}

	private void onDeviceRegistered(boolean success) {
		if (success) {
			startAssess();
		} else {
			messageHandler.obtainMessage(MSG_NETWORK_ERROR, "网络开小差了，请检查网络！").sendToTarget();
		}
	}

	/**
	 * Fields are checked in the order model, city, date, mileage; the first failure shows a toast,
	 * shakes that view and stops.
	 */
	private void startAssess() {
		// 校验条件是否全部选择
		if (modelId == 0) {
			showToast("");
			UiHelper.shakeView(modelView);
			return;
		}
		if (!CommonUtils.isNotEmpty(cityName)) {
			showToast("");
			UiHelper.shakeView(cityView);
			return;
		}
		//如果上牌时间为空
		if (registerDate.isEmpty()) {
			showToast("请选择首次上牌时间");
			UiHelper.shakeView(dateView);
			return;
		}
		if (TextUtils.isEmpty(mileageEdit.getText().toString().trim())) {
			showToast("请输入行驶里程");
			UiHelper.shakeView(mileageEdit);
			return;
		}
		String miles = mileageEdit.getText().toString().trim();
		// 点击估值时，保存城市选择
		dataLoader.saveCity("AssessFragmentCity", cityName);
		float mileage = CommonUtils.toFloatOrMax(miles);
		// Mileage must lie strictly between 0 and 100 and must not end with a dot: "12.5" passes,
		// while "100", "0" and "3." are rejected.
		if (mileage <= 0 || mileage >= 100 || miles.endsWith(".")) {
			showToast(getString(R.string.invalid_miles));
			UiHelper.shakeView(mileageEdit);
			return;
		}
		// 点击估值时，保存估值条件
		saveConditions();

		// Province id is derived from the city id, which is looked up from the city name.
		int city = Data.getCityID(cityName);

		BaseAssessInfo assessInfo = new BaseAssessInfo();
		assessInfo.setCity(city + "");
		assessInfo.setProv(Data.getCityProvinceID(city) + "");
		assessInfo.setBrand(brandId + "");
		assessInfo.setBrandName(brandName);
		assessInfo.setSeries(seriesId + "");
		assessInfo.setSeriesName(seriesName);
		assessInfo.setModel(modelId + "");
		assessInfo.setModelName(modelName);
		assessInfo.setMile(mileage + "");
		assessInfo.setRegDate(registerDate);
		assessInfo.setMinRegYear(minRegYear + "");
		assessInfo.setMaxRegYear(maxRegYear + "");

		// A limit of 0 turns the gate off and every assessment is counted. With a limit of 3,
		// stored counts 0, 1 and 2 are incremented and open the result, a count of 3 or more shows
		// the share dialog, and a stored -1 opens the result without counting.
		int alternationCount = getAssessCountLimit();

		if (alternationCount > 0) {
			int currentCount = AppPrefs.AssessResultCounter.getAssessResultCount(getContext());
			//用户还没有使用过这个功能,那么就进行一次估价
			if (currentCount == -1) {
				openResultActivity(assessInfo);
			} else if (currentCount >= alternationCount) {
				showShareDialog(assessInfo);
			} else {
				//允许的估价次数还没到
				AppPrefs.AssessResultCounter.incrementAssessResultCount(getActivity());
				openResultActivity(assessInfo);
			}
		} else {
			AppPrefs.AssessResultCounter.incrementAssessResultCount(getActivity());
			openResultActivity(assessInfo);
		}
	}

	/**
	 * Restores the assessment still waiting on a share, written in onSaveInstanceState.
	 */
	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		if (savedInstanceState != null) {
			shareInfo = (BaseAssessInfo) savedInstanceState.getSerializable("shareInfo");
		}
	}

	/**
	 * Returns the configured limit, or 0 when the share config or its assess section is absent or
	 * the limit is negative.
	 */
	private int getAssessCountLimit() {
		// 获取在线配置
		OnlineInfo onlineInfo = DataLoader.getOnlineInfo();
		OnlineInfo.ShareInfo shareInfo = onlineInfo.getShareInfo();
		if (shareInfo == null) {
			return 0;
		} else {
			OnlineInfo.ShareInfo.AssessOnlineInfo assessOnlineInfo = shareInfo.getAssessOnlineInfo();
			if (assessOnlineInfo == null) {
				return 0;
			} else {
				return assessOnlineInfo.getCountLimit() >= 0 ? assessOnlineInfo.getCountLimit() : 0;
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Shares to two platforms; share type 1 from the online config selects RESUME, and any other
	 * value, including the default 2 when the config is missing, selects CALLBACK.
	 */
	private void shareAssessResult() {
		SHARE_MEDIA[] snsCategories = new SHARE_MEDIA[]{SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE};
		OnlineInfo.ShareInfo.ShareTime shareTime = null;
		OnlineInfo.ShareInfo.AssessOnlineInfo assessOnlineInfo = null;
		OnlineInfo.ShareInfo configInfo = DataLoader.getOnlineInfo().getShareInfo();
		if (configInfo != null) {
			assessOnlineInfo = DataLoader.getOnlineInfo().getShareInfo().getAssessOnlineInfo();
			shareTime = configInfo.getShareTime();
		}
		int shareType = 2;
		if (assessOnlineInfo != null) {
			shareType = assessOnlineInfo.getShareType();
		}
		this.shareType = shareType == 1 ? ShareCompute.ShareType.RESUME : ShareCompute.ShareType.CALLBACK;
		ShareCompute.ShareResultCallback resultCallback = new ShareCompute.ShareResultCallback() {
			@Override
			public void onShareSuccess(SHARE_MEDIA platform) {
				QuickAssessFragment.this.onShareSuccess();
			}

			@Override
			public void onShareFinished(SHARE_MEDIA platform, @NotNull ShareCompute.ShareResultKind kind) {
				QuickAssessFragment.this.showToast("");
			}

			@Override
			public void onStart2(SHARE_MEDIA platform) {
			}
		};
		ShareCompute shareCompute = ShareHelper.createShare(
				QuickAssessFragment.this,
				this.shareType,
				shareTime,
				true,
				"",
				resultCallback
		);

		String msg = DataLoader.getOnlineInfo().evalShareText;

		String defaultUrl = "https://www.app.example/app_direct?source=program";
		// Falls back to built-in share text when the online text is empty.
		if (!CommonUtils.isNotEmpty(msg)) {
			msg = "【优驾二手车】" + "独立第三方的车况车价查询服务平台，买车卖车车贷，先查优驾！" + "点击下载：" + defaultUrl + "大数据人工智能定价，快捷查询车辆历史状况！";
		}

		String html = "";
		String cover = "";

		ShareUtils.shareWebOrOpen(
				getActivity(),
				msg,
				cover, html,
				true,
				snsCategories,
				shareCompute);
	}

	/**
	 * Resets the quota counter, then opens the pending result after a one-second delay. The info
	 * is copied into a local first because the field is cleared straight away, so the delayed call
	 * still sees it.
	 */
	private void onShareSuccess() {
		showToast("");
		AppPrefs.AssessResultCounter.resetAssessResultCount(getActivity());
		final BaseAssessInfo savedInfo = shareInfo;
		getView().postDelayed(() -> jumpToResult(savedInfo), 1000);
		shareInfo = null;
	}

	private void jumpToResult(BaseAssessInfo info) {
		openResultActivity(info);
	}

	/**
	 * The dialog's positive button records the pending info and starts sharing, so the result
	 * opens only through onShareSuccess.
	 */
	private void showShareDialog(final BaseAssessInfo assessInfo) {
		new BaseDialogBuilder(getActivity())
				.setMessage("")
				.setPositiveText("")
				.setPositiveListener(v -> onShareDialogClick(assessInfo, v))
				.create()
				.show();
	}

	private void onShareDialogClick(BaseAssessInfo assessInfo, View v) {
		new Tracker().putParam("", "")
				.onEvent("");
		// 保存用于回调使用的info
		this.shareInfo = assessInfo;
		shareAssessResult();

	}


	/**
	 * Sends the sell or buy report that matches isSellMode and starts the result screen; the city
	 * name is passed again beside the info object.
	 */
	private void openResultActivity(BaseAssessInfo assessInfo) {
		Intent intent = new Intent(getContext(), NewAssessResultActivity.class);
		intent.putExtra("assessInfo", assessInfo);
		if (isSellMode) {
			reportSellClick();
			intent.putExtra("selectSell", true);
			intent.putExtra("from", "sellAssess");
		} else {
			reportBuyEval();
			intent.putExtra("from", "buyAssess");
		}
		intent.putExtra("city_name", cityName);
		startActivity(intent);
	}

	/**
	 * Called whenever the model changes, since the previous date may fall outside the new model's
	 * year bounds.
	 */
	private void resetRegDate() {
		dateView.setText("");
		registerDate = "";
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled pickers change nothing.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		switch (requestCode) {
			case Constant.REQUEST_MODEL:
				// Brand and series are stored before the null check on modelInfo, so a missing
				// model still updates them while the old model stays selected.
				brandId = data.getIntExtra("brandId", 0);
				seriesId = data.getIntExtra("seriesId", 0);
				brandName = data.getStringExtra("brandName");
				seriesName = data.getStringExtra("series_name");
				ModelInfo modelInfo = (ModelInfo) data.getSerializableExtra("modelInfo");
				if (modelInfo == null) {
					return;
				}
				modelId = modelInfo.getId();
				modelName = modelInfo.getName();
				minRegYear = modelInfo.getMinRegYear();
				maxRegYear = modelInfo.getMaxRegYear();
				modelView.setText(modelName);
				AnalyticsTracker.getInstance().trackUserAssessRecord("", seriesName);
				resetRegDate();
				break;
			case Constant.REQUEST_CITY:
				String name = data.getStringExtra("cityName");
				// A result with no city name leaves the current city unchanged.
				if (name == null) {
					return;
				}
				cityName = name;
				cityView.setText(cityName);
				break;
			case Constant.REQUEST_DATE: // 选择上牌时间
				// The picked date is taken as given, with no null check.
				registerDate = data.getStringExtra("date");
				dateView.setText(registerDate);
				break;
		}
	}

	@Override
	public void onSaveInstanceState(@NonNull Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps the pending share assessment across recreation.
		outState.putSerializable("shareInfo", shareInfo);
	}

	/**
	 * Delivered on the main thread by EventBus; only type 1 events apply. It replaces the ids, the
	 * model name and the year bounds, then clears the date and mileage, but leaves the brand and
	 * series names unchanged.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void fromVinDiscern(AssessModelInfo assessModelInfo) {
		if (assessModelInfo.getType() != 1) {
			return;
		}
		seriesId = NumberUtils.toInt(assessModelInfo.getSeries_id());
		brandId = NumberUtils.toInt(assessModelInfo.getBrand_id());
		modelId = NumberUtils.toInt(assessModelInfo.getModel_id());
		modelName = assessModelInfo.getModel_name();
		modelView.setText(modelName);
		minRegYear = assessModelInfo.getMin_reg_year();
		maxRegYear = assessModelInfo.getMax_reg_year();
		resetRegDate();
		mileageEdit.setText("");
	}

	@Override
	public void onDestroy() {
		// Pairs with the registration in initViews so that a destroyed fragment no longer receives
		// events.
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
		super.onDestroy();
	}

	@Override
	public void initViews() {
		// 注册EventBus
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		NaviActivity activity = getNaviActivity();
		// 加载进度条
		loadingDialog = new LoadingDialog(activity);
		loadingDialog.setMessage("");
		//评估记录数
		runCountView = (RunCountView) rootView.findViewById(R.id.ll_assess_count);
		// The cached value is converted with toIntOrMax to seed the counter digits without
		// animation.
		int count = CommonUtils.toIntOrMax(dataLoader.load(activity, ASSESS_COUNT_KEY, "0"));
		runCountView.setNumber(RunCountView.toDigits(count));

		cityView = (TextView) rootView.findViewById(R.id.qccity);
		modelView = (TextView) rootView.findViewById(R.id.qcpinpai);
		rateView = (TextView) rootView.findViewById(R.id.tv_rate);
		dateView = (TextView) rootView.findViewById(R.id.spshijian);
		dateView.setText(registerDate);
		dateView.setInputType(InputType.TYPE_NULL);
		mileageEdit = (EditText) rootView.findViewById(R.id.xslicheng);
		mileageEdit.setOnEditorActionListener(new SearchEditorActionListener(messageHandler));
		mileageEdit.addTextChangedListener(new DecimalInputWatcher(mileageEdit));
		mileageEdit.setOnFocusChangeListener(new HintFocusListener());

		rootView.findViewById(R.id.ll_qcpinpai).setOnClickListener(this);
		rootView.findViewById(R.id.ll_qccity).setOnClickListener(this);
		rootView.findViewById(R.id.ll_spshijian).setOnClickListener(this);
		rootView.findViewById(R.id.ll_xslicheng).setOnClickListener(this);
		bindReportButtons();
		// The VIN button gets its own listener; the other rows share onClick.
		rootView.findViewById(R.id.ll_go2_vin).setOnClickListener(this::openVinDiscern);
	}

	/**
	 * Opens VIN recognition with the camera on; a model recognised there comes back through
	 * fromVinDiscern.
	 */
	private void openVinDiscern(View view) {
		AnalyticsTracker.reportKeyValueEvent("进入车型识别页面", "", "");
		MobclickAgent.onEvent(getContext(), "");
		startActivity(new Intent(view.getContext(), VinDiscernActivity.class).putExtra("fromDj", 1).putExtra("openCamera", true));
	}

	@Override
	public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.assess, container, false);
	}

	/**
	 * Picker results return through onActivityResult with the matching request code.
	 */
	@Override
	public void onClick(View v) {
		FragmentActivity activity = getActivity();
		Intent intent;
		switch (v.getId()) {
			case R.id.ll_qccity:
				intent = new Intent();
				intent.setClass(activity, GetAllCityActivity.class);
				intent.putExtra("getAll", false);
				startActivityForResult(intent, Constant.REQUEST_CITY);
				break;
			case R.id.ll_qcpinpai:
				intent = new Intent();
				intent.setClass(activity, CarSelectorActivity.class);
				intent.putExtra("category", "default");
				intent.putExtra("carSelectLevel", Constant.CAR_SELECT_LEVEL_MODEL);
				startActivityForResult(intent, Constant.REQUEST_MODEL);
				break;
			case R.id.ll_spshijian:
				// The date picker requires a chosen model, judged by the model view's text.
				if (modelView.getText() == null || modelView.getText().length() == 0) {
					showToast("");
					return;
				}
				UiHelper.hideKeyboard(v);

				intent = new Intent(activity, DateActivity.class);
				// For example, bounds of 2015 and 2020 are passed on, while a min of 0 or a max
				// below the min leaves the picker to use its own range.
				if (minRegYear > 0 & maxRegYear >= minRegYear) {
					intent.putExtra("minRegYear", minRegYear);
					intent.putExtra("maxRegYear", maxRegYear);
				}
				intent.putExtra("title", "选择上牌时间");
				intent.putExtra("needShowMore", true);
				startActivityForResult(intent, Constant.REQUEST_DATE);
				break;
			case R.id.ll_xslicheng:
				UiHelper.focusAndShowKeyboard(mileageEdit);
				break;
		}
	}

	/**
	 * Refetches on becoming visible only while the rate line is hidden; rateView is null until
	 * initViews has run.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			if (rateView != null && rateView.getVisibility() == View.GONE) {
				fetchEvalCount();
			}
		}
	}

	/**
	 * Restores the saved conditions before the first count fetch.
	 */
	@Override
	public void onFirstShow() {
		restoreConditions();
		fetchEvalCount();
	}

	@Override
	public void onRefresh2() {
		fetchEvalCount();
	}


	/**
	 * Reverses saveConditions key by key; a missing number goes through toIntOrMax, and missing
	 * text stays null and is set into the views.
	 */
	private void restoreConditions() {
		Map<String, String> map = dataLoader.loadMap(ASSESS_CONDITION_MAP_KEY);
		brandId = CommonUtils.toIntOrMax(map.get("brandId"));
		brandName = map.get("brandName");
		seriesId = CommonUtils.toIntOrMax(map.get("seriesId"));
		seriesName = map.get("series_name");
		modelId = CommonUtils.toIntOrMax(map.get("modelId"));
		modelName = map.get("modelName");
		minRegYear = CommonUtils.toIntOrMax(map.get("minRegYear"));
		maxRegYear = CommonUtils.toIntOrMax(map.get("maxRegYear"));
		registerDate = map.get("registerDate");
		miles = map.get("milesStr");

		modelView.setText(modelName);
		dateView.setText(registerDate);
		mileageEdit.setText(miles);

		restoreCity();
	}

	/**
	 * The city comes from the separate store written by saveCity rather than from the condition
	 * map.
	 */
	private void restoreCity() {
		// 读取城市，赋予cityName
		cityName = dataLoader.getAssessCity();
		cityView.setText(cityName);
	}

	/**
	 * Keys must match restoreConditions; cityName is also written here, but restoreCity reads the
	 * city from another store.
	 */
	private void saveConditions() {
		Map<String, String> map = new HashMap<>();
		map.put("brandId", String.valueOf(brandId));
		map.put("brandName", brandName);
		map.put("seriesId", String.valueOf(seriesId));
		map.put("series_name", seriesName);
		map.put("modelId", String.valueOf(modelId));
		map.put("modelName", modelName);
		map.put("minRegYear", String.valueOf(minRegYear));
		map.put("maxRegYear", String.valueOf(maxRegYear));
		map.put("cityName", cityName);
		map.put("registerDate", registerDate);
		map.put("milesStr", mileageEdit.getText().toString().trim());

		dataLoader.saveMap(ASSESS_CONDITION_MAP_KEY, map);
	}
}
