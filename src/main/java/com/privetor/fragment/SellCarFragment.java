/*
 * Collects a car-sale lead made of brand and series, first registration year, city with an
 * optional district, phone number and the sale channels to send it to, then submits it.
 * onFirstShow loads the top banner and then either locates the user or runs SellCityTask to check
 * the stored city. Background work (SellCityTask, ChannelLoadTask, location, submission) reports
 * back as Message codes to messageHandler, which updates views on the main thread. Pickers opened
 * from onClick return through onActivityResult. All of these paths write into the shared
 * sellCarInfo record, and submitSellCar reads the visible TextViews to decide whether the form is
 * complete.
 */
package com.privetor.fragment;

import com.privetor.util.UiHelper;

import com.privetor.util.ImageUtils;

import com.privetor.util.CommonUtils;

import android.annotation.SuppressLint;
import com.privetor.api.ApiClient;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import kotlin.Unit;

import com.privetor.activity.CarSelectorActivity;
import com.privetor.activity.DateActivity;
import com.privetor.activity.R;
import com.privetor.activity.webview.SellCarSuccessActivity;
import com.privetor.adapter.baseAdapter.AbstractListAdapter;
import com.privetor.adapter.baseAdapter.CommonViewHolder;
import com.privetor.component.HintFocusListener;
import com.privetor.component.HandlerTextWatcher;
import com.privetor.component.NetHintView;
import com.privetor.component.NoScrollGridView;
import com.privetor.data.CityInfo;
import com.privetor.data.Constant;
import com.privetor.data.Data;
import com.privetor.data.DataLoader;
import com.privetor.data.RestResult;
import com.privetor.data.SellCarChannelInfo;
import com.privetor.data.SellCarInfo;
import com.privetor.data.banner.BannerInfo;
import com.privetor.data.home.HomeZhugeEvent;
import com.privetor.event.EventHolder;
import com.privetor.net.HttpHelper;
import com.privetor.task.SellCityTask;
import com.privetor.util.BaseDialogBuilder;
import com.privetor.util.AnalyticsTracker;
import com.privetor.net.AsyncTasks;
import com.ralrevel.toc.application.Car300App;
import com.ralrevel.toc.data.sellcar.DistrictInfo;
import com.ralrevel.toc.helper2.SpanTextBuilder;
import com.ralrevel.toc.helper2.BannerLoader;
import com.ralrevel.toc.helper2.LoginCallback;
import com.ralrevel.toc.helper2.LoginManager;
import com.ralrevel.toc.module.selector.SellCarCitySelectorActivity;
import com.ralrevel.toc.module.sellcar.SellCarHelp;
import com.ralrevel.toc.module.sellcar.SellCarHistoryActivity;
import com.ralrevel.toc.nav.RouteBuilder;
import com.ralrevel.toc.nav.LoginRouteKt;
import com.ralrevel.toc.helper.WebLinkSpan;
import com.google.gson.JsonObject;
import com.umeng.analytics.MobclickAgent;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * The suppression covers the anonymous Handler subclass assigned to messageHandler, which handles
 * every background result for this fragment.
 */
@SuppressLint("HandlerLeak")
public class SellCarFragment extends BaseFragment {
	private static final int CHANNEL_LIMIT = 3;

	/**
	 * Holds the form state sent by doSubmit; setupArgumentsAndListeners replaces the whole object
	 * when a "sellCarInfo" argument is passed, so later writes go to that passed object.
	 */
	private SellCarInfo sellCarInfo = new SellCarInfo();
	/**
	 * Whole channel list from the latest CHANNEL_LOAD_SUCCESS message; it is replaced, not merged,
	 * and ChannelLoadTask hands it back when the same city id is requested again.
	 */
	private List<SellCarChannelInfo> channelList = new ArrayList();
	/**
	 * The grid adapter is built over this same list object, so filterChannels clears and refills
	 * it in place and then notifies the adapter; assigning a new list here would leave the grid
	 * showing the old one.
	 */
	private List<SellCarChannelInfo> visibleChannels = new ArrayList<SellCarChannelInfo>();
	/**
	 * Defaults to "sellCar" unless a non-empty "from" argument is given; it picks a branch in
	 * setupArgumentsAndListeners and is the fallback entry name for analytics on a successful
	 * submit.
	 */
	private String fromPage = "sellCar";
	private LinearLayout channelLayout;
	private NoScrollGridView channelGrid;
	private TextView cityText;
	/**
	 * Written by ChannelLoadTask on a background thread and reset to 0 by CHANNEL_LOAD_FAILED on
	 * the main thread; 0 lets the next request for any city go to the network.
	 */
	private volatile int loadingCityId;

	private ScrollView scrollView;
	private TextView brandText;
	
	/**
	 * Copies of the ids stored into sellCarInfo, written from PhotoAssessResultActivity arguments
	 * and from the model picker result.
	 */
	private int brandId, seriesId;
	
	private ImageView  bannerImage;
	private TextView countText;
	private ImageView answerArrow1,answerArrow2,answerArrow3,answerArrow4,answerArrow5;
	private TextView answerText1, answerText2,answerText3,answerText4,answerText5;
	
	private AbstractListAdapter channelAdapter;
	private TextView ageText;
	private View brandLayout,  ageLayout,cityLayout;
	private NetHintView hintView;
	private EditText phoneEdit ;
	private TextView submitButton;
	private String brandName, seriesName, comeFrom;
	/**
	 * Taken from the "eval" argument; when true the stored city is not preloaded, skipDistrictLoad
	 * stays true, and the flag is passed to addSellCarInfo on submit.
	 */
	private boolean isEvaluation;
	
	/**
	 * Stays null until onBannerLoaded finds a banner; onReVisible and network recovery retry
	 * loadBanner while it is empty, and onTotalCountLoaded shows the image and count only once it
	 * is set.
	 */
	private String bannerImageUrl = null;
	// 本地数据缓存

	private static final String SELL_CAR_INFO_MAP = "sellCarInfoMap";
	@Override
	protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.sell_car_fragment, container, false);
	}

	/**
	 * Sizes the two banner areas, then setupArgumentsAndListeners finds the form views, reads
	 * arguments and restores saved values, so most view fields are null before that call.
	 */
	@Override
	public void initViews() {
		initTitleBar();
		scrollView = (ScrollView) rootView.findViewById(R.id.scroll);

		// Height is width * 240 / 750 in int arithmetic before the float is added; for a 1080 px
		// screen, 1080 * 240 / 750 = 345, plus 0.5f gives 345.5, which the cast turns into 345.
		RelativeLayout.LayoutParams bannerImageParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,(int) ((UiHelper.getDisplayMetrics((Context) getActivity())).widthPixels
				* 240 / 750 + 0.5f));

		bannerImage = (ImageView) rootView.findViewById(R.id.plat_num);
		bannerImage.setLayoutParams(bannerImageParams);

		// The banner container gets the same computed height as the image inside it.
		LinearLayout.LayoutParams rl_bannerParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, (int) ((UiHelper
						.getDisplayMetrics((Context) getActivity())).widthPixels * 240 / 750 + 0.5f));
		RelativeLayout  bottom_banner =(RelativeLayout)rootView.findViewById(R.id.rl_banner);
		bottom_banner.setLayoutParams(rl_bannerParams);
		
		countText = (TextView) rootView.findViewById(R.id.count_num);
		
		rootView.findViewById(R.id.rl_answer1).setOnClickListener(this);
		rootView.findViewById(R.id.rl_answer2).setOnClickListener(this);
		rootView.findViewById(R.id.rl_answer3).setOnClickListener(this);
		rootView.findViewById(R.id.rl_answer4).setOnClickListener(this);
		rootView.findViewById(R.id.rl_answer5).setOnClickListener(this);
		answerArrow1=(ImageView)rootView.findViewById(R.id.iv_arrow1);
		answerArrow2=(ImageView)rootView.findViewById(R.id.iv_arrow2);
		answerArrow3=(ImageView)rootView.findViewById(R.id.iv_arrow3);
		answerArrow4=(ImageView)rootView.findViewById(R.id.iv_arrow4);
		answerArrow5=(ImageView)rootView.findViewById(R.id.iv_arrow5);
		answerText1 = (TextView) rootView.findViewById(R.id.tv_answer1);
		 // Only the first answer is filled in code, because it embeds the service phone number
		 // from DataLoader.getTel(); the other answers keep their layout text.
		 answerText1.setText("估值通与全国多家大型卖车平台建立了长期友好合作，在您填写车辆信息、勾选卖车平台并成功提交后，卖车平台客服将在20分钟内和您联系。卖车成功后即可拨打"+DataLoader.getTel()+"客服热线申请现金返现红包，申请成功后将在15个工作日内到账。若卖车信息已经在其他平台登记过，则不符合现金红包领取条件。若卖车成功一个月内没有致电客服申请红包，则视为放弃领取现金红包，本活动最终解释权归估值通所有。");
		answerText2 = (TextView) rootView.findViewById(R.id.tv_answer2);
		answerText3 = (TextView) rootView.findViewById(R.id.tv_answer3);
		answerText4 = (TextView) rootView.findViewById(R.id.tv_answer4);
		answerText5 = (TextView) rootView.findViewById(R.id.tv_answer5);
		
		channelGrid = (NoScrollGridView) rootView.findViewById(R.id.ng_channel);
		// Giving the banner focus at start keeps the phone field from taking the initial focus.
		bannerImage.setFocusable(true);
		bannerImage.setFocusableInTouchMode(true);
		bannerImage.requestFocus();
		channelLayout = (LinearLayout) rootView.findViewById(R.id.ll_channel);
		setupArgumentsAndListeners();
		
		TextView tv_dianhua=(TextView)rootView.findViewById(R.id.tv_dianhua);
		// Builds the consent line with one clickable span that opens the privacy statement page
		// under the server URL.
		new SpanTextBuilder().appendText("提交代表同意").appendSpan("《个人信息保护声明》",new WebLinkSpan(getContext(),
				DataLoader.getServerURL() + "/h5pages/H5pages/pIPAgreement", "个人信息保护声明")).appendText("，并接受合作商来电服务。")
				.applyToWithLinks(tv_dianhua);
	}

	/**
	 * Starts true and is cleared only for non-evaluation forms; selectCity restores the saved
	 * district only when it is false.
	 */
	private boolean skipDistrictLoad = true;
	/**
	 * Accepts cityName only if some entry in allCities has exactly that name; a null list or empty
	 * name counts as unsupported. On a match it may restore the saved district, stores name and
	 * ids, refreshes the label and loads that city's channels. Otherwise it blanks the city label,
	 * which makes submitSellCar ask for a city, and shows the "南京" channels instead.
	 */
	private void selectCity(String cityName, List<CityInfo> allCities) {
		boolean cityVerified = false;

		if(allCities !=null && CommonUtils.isNotEmpty(cityName)) {
			for (CityInfo vo : allCities) {
				if (vo.getCityName().equals(cityName)) {
					cityVerified = true;
					break;
				}

			}
		}

		if (cityVerified) {
			if(!skipDistrictLoad){
				DistrictInfo districtInfo = SellCarHelp.INSTANCE.loadDistrictInfo(getContext());
				sellCarInfo.setDistrictInfo(districtInfo);
			}
			sellCarInfo.setCityName(cityName);
			sellCarInfo.updateProvAndCityId(Data.getCityID(cityName));
			refreshCityText();
			loadChannels(cityName);
		}else{//当前城市没有卖车服务
			cityText.setText("");
			loadChannels("南京");
		}
	}

	/**
	 * Label is the city alone, or city plus district in parentheses, e.g. city "A" with district
	 * "B" shows "A(B)".
	 */
	private void refreshCityText(){
		String cityName = sellCarInfo.getCityName();
		DistrictInfo districtInfo = sellCarInfo.getDistrictInfo();

		if (districtInfo == null) {
			cityText.setText(cityName);
		} else {
			cityText.setText(cityName + "(" + districtInfo.getDistrictName() + ")");
		}
	}

	/**
	 * Skipped for forms opened with comeFrom "sellCarActivity", so those never overwrite the
	 * stored record; the keys written here are the ones restoreSellCarInfo reads back, with ids
	 * saved as decimal strings.
	 */
	private void saveSellCarInfo() {
		if ("sellCarActivity".equals(comeFrom)){
			return;
		}
		Map<String,String> map = new HashMap<>();
		map.put("registerDate",sellCarInfo.getRegDate());
		map.put("brandId",String.valueOf(sellCarInfo.getBrandId()));
		map.put("seriesId",String.valueOf(sellCarInfo.getSeriesId()));
		map.put("brandName",sellCarInfo.getBrandName());
		map.put("series_name",sellCarInfo.getSeriesName());
		dataLoader.saveMap(SELL_CAR_INFO_MAP, map);
	}

	/**
	 * In "sellCarActivity" mode it only displays what sellCarInfo already holds. Otherwise it
	 * reads the stored map; it runs after the argument branches in setupArgumentsAndListeners, so
	 * stored non-empty names and the stored ids replace those taken from PhotoAssessResultActivity
	 * arguments. A stored date must have at least four characters, since its first four are shown
	 * as the year.
	 */
	private void restoreSellCarInfo() {
		if ("sellCarActivity".equals(comeFrom)) {
			if (CommonUtils.isNotEmpty(sellCarInfo.getBrandName()) && CommonUtils.isNotEmpty(sellCarInfo.getSeriesName())) {
				brandText.setText(sellCarInfo.getBrandName() + "-" + sellCarInfo.getSeriesName());
			}

			if (CommonUtils.isNotEmpty(sellCarInfo.getRegDate())) {
				ageText.setText(sellCarInfo.getRegDate().substring(0, 4));
			}

		} else {
			Map<String,String> map = dataLoader.loadMap(SELL_CAR_INFO_MAP);
			String brandName = map.get("brandName");
			String seriesName = map.get("series_name");

			if (CommonUtils.isNotEmpty(brandName) && CommonUtils.isNotEmpty(seriesName)) {
				brandText.setText(brandName + "-" + seriesName);
				sellCarInfo.setSeriesName(seriesName);
				sellCarInfo.setBrandName(brandName);
			}
			// With an empty brand but a series, only the series is shown, matching the display
			// rule used for picker results.
			if (!CommonUtils.isNotEmpty(brandName) && CommonUtils.isNotEmpty(seriesName)) {
				brandText.setText(seriesName);
				sellCarInfo.setSeriesName(seriesName);
				sellCarInfo.setBrandName(brandName);
			}

			String regDate = map.get("registerDate");
			if (CommonUtils.isNotEmpty(regDate)) {
				ageText.setText(regDate.substring(0, 4));
				sellCarInfo.setRegDate(regDate);
			}

			sellCarInfo.setBrandId(CommonUtils.toInt(map.get("brandId")));
			sellCarInfo.setSeriesId(CommonUtils.toInt(map.get("seriesId")));
		}
	}

	/**
	 * With location enabled the lookup reports to messageHandler; with it off the "南京" channels
	 * are shown and the city label is blanked, so the user must still pick a city before
	 * submitting.
	 */
	private void locateCity() {
		if(CommonUtils.isLocationEnabled(getContext())){
			dataLoader.getLocationCity(getActivity(), messageHandler);
		}else {
			loadChannels("南京");
			cityText.setText("");
		}
	}

	/**
	 * Reads the arguments and sets up the left title button, then settles the city with a fixed
	 * precedence. Stored "SellCarFragmentA" city or the initial city comes first for
	 * non-evaluation forms. It is then overridden by "HomeLeftTopCityName" for carFragment or by
	 * the "cityName" argument for PhotoAssessResultActivity. It also wires the form views,
	 * restores saved values, pre-fills the phone and registers for EventBus events.
	 */
	private void setupArgumentsAndListeners() {
		if (getArguments() != null && CommonUtils.isNotEmpty(getArguments().getString("from"))) {
			fromPage = getArguments().getString("from");
		}

		if (getArguments() != null && CommonUtils.isNotEmpty(getArguments().getString("comeFrom"))) {
			comeFrom = getArguments().getString("comeFrom");
		}

		// Embedded in sellCarActivity the left button becomes a back arrow and the bottom spacer
		// shrinks to 20 dp; elsewhere it opens the sale history.
		if ("sellCarActivity".equals(comeFrom)) {
			ImageButton imageButton = (ImageButton) rootView
					.findViewById(R.id.imgLeft);
			imageButton.setImageResource(R.drawable.left_arrow);
			imageButton.setOnClickListener(this::onBackClicked);
			
			View bottom=rootView.findViewById(com.sdk.R.id.bottom);
			ViewGroup.LayoutParams layoutParams = bottom.getLayoutParams();
			layoutParams.height = UiHelper.dpToPx(getContext(), 20);
			bottom.setLayoutParams(layoutParams);

		}else {
			ImageButton rightImage = (ImageButton) rootView.findViewById(R.id.imgLeft);
			rightImage.setImageResource(R.drawable.icon_salecar_history);
			rightImage.setOnClickListener(this::openSaleHistory);
		}

		Car300App app = (Car300App) getActivity().getApplication();

		// 预置车信息回显
		if (getArguments() != null) {
			// Replaces the record before any city or phone is read, so a passed record supplies
			// the preset car, phone and district.
			SellCarInfo sellCarInfoTemp = (SellCarInfo) getArguments().getSerializable("sellCarInfo");
			if(sellCarInfoTemp != null){
				sellCarInfo = sellCarInfoTemp;
			}
		}

		if (getArguments() != null) {
			isEvaluation = getArguments().getBoolean("eval", false);
		}

		if (!isEvaluation) {
			// A city saved from the city picker wins over the initial city; an empty result falls
			// through to getInitCity.
			String cityName = dataLoader.load(getContext(),"SellCarFragmentA", null);
			if (CommonUtils.isEmpty(cityName)) {
				cityName = dataLoader.getInitCity();
			}
			if (CommonUtils.isNotEmpty(cityName)) {
				sellCarInfo.setCityName(cityName);
			}
			skipDistrictLoad = false;
		}

		brandText = (TextView) rootView.findViewById(R.id.tv_brand_type);
		if ("carFragment".equals(fromPage)) {
			String cityName = dataLoader.load(getContext(),"HomeLeftTopCityName","");
			if (CommonUtils.isNotEmpty(cityName)) {
				sellCarInfo.setCityName(cityName);
			}
		} else if ("PhotoAssessResultActivity".equals(fromPage)) {
			// fromPage can only equal "PhotoAssessResultActivity" when it came from the arguments,
			// so getArguments() is non-null in this branch.
			String cityName = getArguments().getString("cityName");
			if (CommonUtils.isNotEmpty(cityName)) {
				sellCarInfo.setCityName(cityName);
			}
			
			brandId = getArguments().getInt("brandId", 0);
			seriesId = getArguments().getInt("seriesId", 0);
			sellCarInfo.setBrandId(brandId);
			sellCarInfo.setSeriesId(seriesId);
			
			brandName = getArguments().getString("brandName");
			seriesName = getArguments().getString("series_name");
			sellCarInfo.setBrandName(brandName);
			sellCarInfo.setSeriesName(seriesName);
			
			if (CommonUtils.isNotEmpty(brandName)) {
				brandText.setText(brandName + "-" + seriesName);
			} else {
				brandText.setText(seriesName);
			}
		}

		hintView = (NetHintView) rootView.findViewById(R.id.wait_progress_black);
		cityText = (TextView) rootView.findViewById(R.id.tv_city);
		ageText = (TextView) rootView.findViewById(R.id.tv_age);
		cityLayout = rootView.findViewById(R.id.fl_city);
		cityLayout.setOnClickListener(this);
		brandLayout = rootView.findViewById(R.id.lin_sell_car);
		brandLayout.setOnClickListener(this);
		ageLayout = rootView.findViewById(R.id.lin_age);
		ageLayout.setOnClickListener(this);
		submitButton = (TextView) rootView
				.findViewById(R.id.btn_sell_car);
		submitButton.setOnClickListener(this);
		
		// Must run after brandText and ageText are found, because it writes to both.
		restoreSellCarInfo();
		
		View retPhoneNumber=	rootView.findViewById(R.id.tv_phone);
		retPhoneNumber.setOnClickListener(this);
		
		phoneEdit = (EditText) rootView.findViewById(R.id.et_phone_number);
		phoneEdit.setOnFocusChangeListener(new HintFocusListener());
		final ImageView clearButton = (ImageView)rootView.findViewById(R.id.iv_clear);

		// Only text that passes isValidToken is copied into sellCarInfo. Partial input leaves the
		// previous valid number in place. submitSellCar reads the field directly instead.
		phoneEdit.addTextChangedListener(new HandlerTextWatcher(messageHandler) {
			@Override
			public void afterTextChanged(Editable s) {
				super.afterTextChanged(s);
				// Any non-empty text shows the clear button; the else branch always means the
				// field is empty.
				if (s.length() > 0) {
					clearButton.setVisibility(View.VISIBLE);
					if(CommonUtils.isValidToken(s.toString())){
						sellCarInfo.setTel_(s.toString());
					}
				} else if (s.length() == 0) {
					clearButton.setVisibility(View.GONE);
				}
			}
		});

		clearButton.setOnClickListener(this::clearPhone);
		
		// Phone pre-fill order is the number already in sellCarInfo, then the "phone" argument,
		// then the logged-in user's phone.
		if(CommonUtils.isNotEmpty(sellCarInfo.getTel_())){
			phoneEdit.setText(sellCarInfo.getTel_());
		}else if (getArguments() != null
				&& CommonUtils.isNotEmpty(getArguments().getString("phone"))) {
			phoneEdit.setText(getArguments().getString("phone"));
		} else if (app.isLogin()) {
			String phone = app.getUserPhone();
			phoneEdit.setText(phone);
		} 
		
		// Places the cursor after any pre-filled number.
		if(phoneEdit.length()>0){
			phoneEdit.setSelection(phoneEdit.length());
		}
		
		// The isRegistered check prevents a second registration of this subscriber; onDestroy
		// unregisters it.
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
	}

	// 左侧返回按钮
	private void onBackClicked(View view) {	
			getActivity().finish();
	}
	
	/**
	 * The history screen opens only from the onLogin callback passed to LoginManager.startLogin.
	 */
	private void openSaleHistory(View v) {
		LoginManager.startLogin(getActivity(), new LoginCallback() {
			@Override
			public void onLogin() {
				startActivity(new Intent(getActivity(), SellCarHistoryActivity.class));
			}
		}, "点击卖车记录登录");
	}

	private void clearPhone(View view) {
		phoneEdit.setText("");
	}

	/**
	 * Filters by registration year when one is shown, then binds a new adapter to visibleChannels.
	 * Each cell shows its logo with a default placeholder drawable and a cash-back label only when
	 * getCashReturn is non-empty and not "0", e.g. "200" gives "返红包200元".
	 */
	private void updateChannelGrid() {
		ImageUtils.DisplayOptions options = ImageUtils.DisplayOptionsFactory.forResource(R.drawable.sale_morenpingtai);
		if(CommonUtils.isNotEmpty(ageText.getText().toString())){
			filterChannels();
		}

		channelGrid.setAdapter(channelAdapter = new AbstractListAdapter<SellCarChannelInfo>(
				getContext(), visibleChannels, R.layout.item_sellcar_channel_b) {

			@Override
			public void convert(CommonViewHolder holder,SellCarChannelInfo item) {
				ImageView image = (ImageView) holder.getView(R.id.iv_image);
				TextView tv_packet=(TextView)holder.getView(R.id.tv_packet);
				
				String price = item.getCashReturn();
				if (CommonUtils.isNotEmpty(price) && !price.equals("0")) {
					tv_packet.setVisibility(View.VISIBLE);
					tv_packet.setText(MessageFormat.format("返红包{0}元", price));
				}else{
					tv_packet.setVisibility(View.GONE);
				}
				ImageUtils.load(item.getLogo(), image, options);
			}
		});
	}

	/**
	 * Returns each checked name followed by a comma, e.g. "A,B,"; submitSellCar drops the last
	 * comma, and an empty result means no channel is checked.
	 */
	private String getCheckedChannelNames() {
		if (visibleChannels == null || visibleChannels.size() == 0) {
			return "";
		}

		StringBuilder nameBuilder = new StringBuilder();

		for (int i = 0; i < visibleChannels.size(); i++) {
			SellCarChannelInfo info = visibleChannels.get(i);
			if (info.isChecked()) {
				nameBuilder.append(info.getChannelName());
				nameBuilder.append(",");
			}
		}

		return nameBuilder.toString();
	}

	/**
	 * The right phone icon is routed through onClick to UiHelper.callPhone.
	 */
	protected void initTitleBar() {
		TextView titleTextView = (TextView) rootView.findViewById(com.sdk.R.id.title);
		ImageView rightImage = (ImageView) rootView.findViewById(R.id.imgRight);

		titleTextView.setText("卖车");
		rightImage.setImageResource(R.drawable.nav_phone_black);
		rightImage.setOnClickListener(this);
	}

	/**
	 * A known city is checked against the loaded city list before channels load; with no city the
	 * device location is tried first.
	 */
	@Override
	public void onFirstShow() {
		loadBanner();
		if (CommonUtils.isEmpty(sellCarInfo.getCityName())) {
			locateCity();
		} else {
			loadCityData();
		}
	}

	private void loadCityData() {
		AsyncTasks.execute(new SellCityTask(getContext(), messageHandler));
	}

	/**
	 * Retries the banner only if none was found yet, and always refreshes the count and the
	 * channels for the current city.
	 */
	@Override
	protected void onReVisible() {
		if (!CommonUtils.isNotEmpty(bannerImageUrl)) {
			loadBanner();
		}
		loadTotalCount();
		loadChannelsForCity();
	}

	/**
	 * The value "全国" is treated as having no specific city, so location decides the channels
	 * instead.
	 */
	private void loadChannelsForCity() {
		String cityName = dataLoader.getSellCarCity(sellCarInfo);
		if ("全国".equals(cityName)) {
			locateCity();
		} else {
			loadChannels(cityName);
		}
	}

	/**
	 * Requests banners for position "sale_car_top"; onBannerLoaded and hideCountLayout are passed
	 * as the two result callbacks.
	 */
	private void loadBanner() {
		HashMap<String, String> requestParams = new HashMap<String, String>();
		requestParams.put("position", "sale_car_top");
		
		BannerLoader.loadBanners(getContext(), requestParams, this::onBannerLoaded, this::hideCountLayout);	

	}

	/**
	 * Starts the count request, then uses only the first "sale_car_top" banner. Its image URL is
	 * stored even when it has no link, but a click handler is attached only when the link is
	 * non-empty. Returns null because the callbacks are typed to return kotlin.Unit.
	 */
	private Unit onBannerLoaded(final BannerInfo bannerModel) {
		loadTotalCount();
		List<BannerInfo.BannerBean> openScreenADs = bannerModel
				.getSale_car_top();
		if (openScreenADs != null && openScreenADs.size() > 0) {
			final BannerInfo.BannerBean banner = openScreenADs.get(0);
			bannerImageUrl = banner.getImage_url();
			if (!CommonUtils.isNotEmpty(banner.getLink())) {
				return null;
			}
			bannerImage.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					HomeZhugeEvent event = banner.getEvent();
					// A banner event that passes notNulll is tracked, and its value is passed on
					// with the route; need_login equal to 1 requests login before routing.
					if (event != null && banner.getEvent().notNulll()) {
						banner.getEvent().oneZhugeTrack();
						LoginRouteKt.routeWithLogin(RouteBuilder.Companion
								.from(getActivity()).link(banner.getLink()),
								banner.getNeed_login() == 1,
								banner.getEvent().getValue());
					} else {
						LoginRouteKt.routeWithLogin(RouteBuilder.Companion
								.from(getActivity()).link(banner.getLink()),
								banner.getNeed_login() == 1, null);
					}
				}
			});
		}
		return null;
	}

	/**
	 * Hides the count row.
	 */
	private Unit hideCountLayout() {
		rootView.findViewById(R.id.ll_number).setVisibility(View.GONE);
		return null;
	}
	
	/**
	 * Clearing "goSell" on hide makes a later success fall back to fromPage for the analytics
	 * entry name.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (hidden) {
			dataLoader.save(getContext(), "goSell", null);
		}
	}

	/**
	 * Handles every clickable view registered with this fragment; the answer rows use the full
	 * com.privetor.activity.R path for their ids.
	 */
	@Override
	public void onClick(View view) {

		// The request codes REQUEST_DATE, REQUEST_MODEL and REQUEST_CITY pair each picker with
		// its case in onActivityResult.
		Intent intent = new Intent();
		switch (view.getId()) {
		case R.id.fl_city:
			intent.setClass(getContext(), SellCarCitySelectorActivity.class);
			// The current city id is sent to the picker only when a district was chosen.
			if (sellCarInfo.getDistrictInfo() != null) {
				intent.putExtra("cityId", sellCarInfo.getCityId());
			}
			startActivityForResult(intent, Constant.REQUEST_CITY);
			break;
		case R.id.lin_sell_car:
			intent.setClass(getActivity(), CarSelectorActivity.class);
			intent.putExtra("category", "sell");
			intent.putExtra("carSelectLevel", Constant.CAR_SELECT_LEVEL_SERIES);
			startActivityForResult(intent, Constant.REQUEST_MODEL);
			break;
		case R.id.lin_age:
			intent.setClass(getActivity(), DateActivity.class);
			// Registration years offered run from 2000 to the current calendar year.
			int maxRegYear = Calendar.getInstance().get(Calendar.YEAR);
			int minRegYear = 2000;
			intent.putExtra("minRegYear", minRegYear);
			intent.putExtra("maxRegYear", maxRegYear);
			intent.putExtra("title", "选择上牌时间");
			intent.putExtra("from", "sellCar");
			startActivityForResult(intent, Constant.REQUEST_DATE);
			break;
		case R.id.btn_sell_car:
			// The button is disabled until the attempt ends; each early return in submitSellCar
			// and both result cases in messageHandler make it clickable again.
			submitButton.setClickable(false);
			View focusView = getActivity().getCurrentFocus();
			if (focusView != null) {
				UiHelper.hideKeyboard(focusView);
			}
			submitSellCar();
			break;
		case R.id.tv_phone:
			phoneEdit.requestFocus();
			phoneEdit.setSelection(phoneEdit.length());
			UiHelper.showKeyboard(phoneEdit);
			break;
		case R.id.imgRight:
			UiHelper.callPhone(getActivity());
			break;
			case com.privetor.activity.R.id.rl_answer1:
				toggleAnswer(answerText1,answerArrow1);
				break;
			case com.privetor.activity.R.id.rl_answer2:
				toggleAnswer(answerText2,answerArrow2);
				break;
			case com.privetor.activity.R.id.rl_answer3:
				toggleAnswer(answerText3,answerArrow3);
				break;
			case com.privetor.activity.R.id.rl_answer4:
				toggleAnswer(answerText4,answerArrow4);
				break;
			case com.privetor.activity.R.id.rl_answer5:
				toggleAnswer(answerText5,answerArrow5);
				// Posting defers the scroll until the expanded last answer has been laid out, so
				// the scroll reaches the new bottom.
				scrollView.post(this::scrollToBottom);
				break;
		}
	}

	private void scrollToBottom() {
		scrollView.fullScroll(ScrollView.FOCUS_DOWN);
	}

	/**
	 * Checks run in a fixed order: network, brand, year, city, non-empty phone, valid phone, at
	 * least one checked channel. The first failure shows a toast, shakes the field where there is
	 * one, and stops. The checks read the visible TextViews, not sellCarInfo, so a city label
	 * blanked by a fallback fails here even when sellCarInfo has a city.
	 */
	private void submitSellCar() {
		if (!CommonUtils.isNetworkAvailable(getContext())) {
			showToast("网络开小差了，请检查网络！");
			submitButton.setClickable(true);
			return;
		}

		if (brandText.getText() == null || !CommonUtils.isNotEmpty(brandText.getText().toString())) {
			showToast("请选择品牌和车系");
			UiHelper.shakeView(brandLayout);
			submitButton.setClickable(true);
			return;
		}
		if (ageText.getText() == null || ageText.getText().length() == 0) {
			showToast("请选择首次上牌时间");
			UiHelper.shakeView(ageLayout);
			submitButton.setClickable(true);
			return;
		}
		if (cityText.getText() == null || cityText.getText().length() == 0) {
			showToast("请选择车辆所在地区");
			UiHelper.shakeView(cityLayout);
			submitButton.setClickable(true);
			return;
		}
		final String phone = phoneEdit.getText().toString().trim();
		if (!CommonUtils.isNotEmpty(phone)) {
			showToast("请输入手机号码");
			UiHelper.shakeView(phoneEdit);
			submitButton.setClickable(true);
			return;
		}
		if (!CommonUtils.isValidToken(phone)) {
			showToast("请输入正确的手机号码");
			UiHelper.shakeView(phoneEdit);
			submitButton.setClickable(true);
			return;
		}
		String channels = getCheckedChannelNames();
		if (channels.length() > 0) {
			// Drops the trailing comma, e.g. "A,B," becomes "A,B".
			String serverNames = channels.substring(0, channels.length() - 1);
			sellCarInfo.setServerName(serverNames);
		} else {
			showToast("至少选择一个卖车平台");
			submitButton.setClickable(true);
			return;
		}
		AnalyticsTracker.getInstance().trackFillSellInfo(sellCarInfo.getBrandName(), sellCarInfo.getSeriesName(), ageText.getText().toString(), cityText.getText().toString(), phone, getCheckedAliases());

		hintView.showLoading("提交中");
		// The submit request runs off the main thread; only its result message touches views.
		AsyncTasks.execute(() -> doSubmit(phone));
	}

	/**
	 * Runs on a background thread and always sends exactly one message. A successful result whose
	 * "is_repeat_submit" is "true" is reported as a failure with the sell_car_already text. Any
	 * other success sends the notification mail and then SELL_CAR_SUCCESS with the response
	 * object.
	 */
	private void doSubmit(String phone) {
		RestResult result = dataLoader.addSellCarInfo(sellCarInfo, phone, isEvaluation);
		if (result.isSuccess()) {
			JSONObject obj = (JSONObject) result.getData();
			if (obj != null && obj.optString("is_repeat_submit").equals("true")) {
				messageHandler.obtainMessage(
						SELL_CAR_FAILED,
						Car300App.getInstance().getResources().getString(R.string.sell_car_already))
						.sendToTarget();
			} else {
				dataLoader.sendSellNotificationMail(sellCarInfo, phone);
				messageHandler.obtainMessage(
						SELL_CAR_SUCCESS, obj).sendToTarget();
			}
		} else {
			messageHandler.obtainMessage(
					SELL_CAR_FAILED,
					result.getMessage()).sendToTarget();
		}
	}

	/**
	 * Same checked set as getCheckedChannelNames but joined from alias names without a trailing
	 * comma, e.g. "a,b".
	 */
	private String getCheckedAliases() {
		if (visibleChannels == null || visibleChannels.size() == 0) {
			return "";
		}

		StringBuilder aliasesBuilder = new StringBuilder();

		for (int i = 0; i < visibleChannels.size(); i++) {
			SellCarChannelInfo info = visibleChannels.get(i);
			if (info.isChecked()) {
				aliasesBuilder.append(info.getAliasName());
				aliasesBuilder.append(",");
			}
		}

		if (aliasesBuilder.length() > 0) {
			aliasesBuilder.deleteCharAt(aliasesBuilder.length() - 1);
		}

		return aliasesBuilder.toString();
	}
	
	
	/**
	 * Swaps the answer between shown and hidden and sets the matching up or down arrow.
	 */
	public void toggleAnswer(TextView answerText,ImageView answerArrow){
		if(answerText.getVisibility()==View.VISIBLE){
			answerArrow.setBackgroundResource(R.drawable.icon_down_shaixuan);
			answerText.setVisibility(View.GONE);
		}else{
			answerArrow.setBackgroundResource(R.drawable.icon_up_shaixuan);
			answerText.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Any result other than RESULT_OK is ignored; for OK results data is read without a null
	 * check.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case Constant.REQUEST_MODEL:
			brandId = data.getIntExtra("brandId", 0);
			seriesId = data.getIntExtra("seriesId", 0);
			sellCarInfo.setBrandId(brandId);
			sellCarInfo.setSeriesId(seriesId);
			// Brand and series names follow the same display rule as restoreSellCarInfo, and the
			// choice is saved so it returns on the next visit.
			brandName = data.getStringExtra("brandName");
			seriesName = data.getStringExtra("series_name");
			sellCarInfo.setBrandName(brandName);
			sellCarInfo.setSeriesName(seriesName);
			if (CommonUtils.isNotEmpty(brandName)) {
				brandText.setText(brandName + "-" + seriesName);
			} else {
				brandText.setText(seriesName);
			}
			saveSellCarInfo();
			break;
		case Constant.REQUEST_DATE:
			// The date string's first four characters are parsed as the year by filterChannels and
			// restoreSellCarInfo.
			String date = data.getStringExtra("date");
			ageText.setText(date);

			sellCarInfo.setRegDate(date);
			saveSellCarInfo();
			filterChannels();
			break;

		// A missing city or city name returns before anything changes. Otherwise the city is saved
		// under "SellCarFragmentA", which setupArgumentsAndListeners reads on the next start. Its
		// channels are reloaded, and the returned district, possibly null, replaces the old one.
		case Constant.REQUEST_CITY: {
			CityInfo city = data.getParcelableExtra("cityInfo");
			if (city == null) {
				return;
			}

			String cityName = city.getCityName();
			if (cityName == null) {
				return;
			}
			sellCarInfo.updateProvAndCityId(Data.getCityID(cityName));
			sellCarInfo.setCityName(cityName);
			dataLoader.saveCity( "SellCarFragmentA", cityName);
			loadChannels(cityName);

			DistrictInfo districtInfo = data.getParcelableExtra("districtInfo");
			sellCarInfo.setDistrictInfo(districtInfo);
			SellCarHelp.INSTANCE.saveDistrictInfo(getContext(),districtInfo);
			refreshCityText();

			break;
		}

		default:
			break;
		}
	}
	
	
	/**
	 * With no year shown every channel is visible. Otherwise a positive getCarAge is a maximum car
	 * age in years. Example: if the chosen year is five years before the current one, the age is
	 * 5, so channels with "6" stay, "4" is dropped and "0" is always kept. getCarAge must hold an
	 * integer string for Integer.parseInt.
	 */
	public void filterChannels() {
		visibleChannels.clear();
		if(ageText.getText()==null||ageText.getText().length()==0){
			visibleChannels.addAll(channelList);
		}else{
			
			int refYear = Calendar.getInstance().get(Calendar.YEAR);
		for (int i = 0; i < channelList.size(); i++) {
			int channelYear = Integer.parseInt(channelList.get(i).getCarAge());
			// 平台有车龄要求
			if (channelYear > 0) {
				int chooseYear = Integer.parseInt(ageText.getText().toString().substring(0, 4));

				// 检查所选时间和平台车龄要求，如果符合条件，提示显示该平台。
				if (channelYear >= (refYear - chooseYear)) {
					visibleChannels.add(channelList.get(i));
				}
				// 如果车龄不符合平台车龄的要求，则不提示该平台。
			} else {
				// 当前车龄平台无要求，直接提示。
				visibleChannels.add(channelList.get(i));
			}
		}
		
		}
		
		// Before the first updateChannelGrid there is no adapter, but the list is already filtered
		// for when one is built.
		if(channelAdapter==null){
			return;
		}
		channelAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Fetches the sale total on an io thread and handles it on the main thread; errors are only
	 * printed.
	 */
	private void loadTotalCount() {
		Map<String, String> params = new HashMap<String, String>();
		ApiClient.request(false, ApiClient.API_HOST, "api/lib/sale_car/total_count_no_banner", params)
		.subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(this::onTotalCountLoaded, Throwable::printStackTrace);	
	}
	
	
	/**
	 * The count row is made visible and filled only when a banner URL is known, at the moment the
	 * banner image starts loading.
	 */
	private void onTotalCountLoaded(JsonObject jo) {
		ImageUtils.DisplayOptions bannerOptions = ImageUtils.DisplayOptionsFactory.forResource(R.drawable.banner_moren);
		final String count = jo.get("count").getAsString();
		
		if(bannerImageUrl !=null && count!=null){
			ImageUtils.load(bannerImageUrl, bannerImage, bannerOptions,new ImageUtils.LoadCallback() {				
				
				@Override
				public void onLoadEnd() {
				}
				
				
				@Override
				public void onLoadStart() {
					rootView.findViewById(R.id.ll_number).setVisibility(View.VISIBLE);
					countText.setText(count);
				}
			});
		}
	}

	/**
	 * Resolves the name to an id with Data.getCityID and fetches channels off the main thread; the
	 * result comes back to messageHandler.
	 */
	private void loadChannels(String cityName) {
		int cityId = Data.getCityID(cityName);
		AsyncTasks.execute(new ChannelLoadTask(
				getContext(), messageHandler, cityId));
	}

	// 卖车平台加载失败
	private static final int CHANNEL_LOAD_FAILED = 0;
	// 卖车平台加载成功
	private static final int CHANNEL_LOAD_SUCCESS = 29;
	/**
	 * Message codes shared by the background tasks and messageHandler; each what value must stay
	 * unique.
	 */
	private static final int SELL_CAR_SUCCESS = 3;
	private static final int SELL_CAR_FAILED = 2;
	// 城市列表加载完成
	private static final int CITY_LIST_LOADED = 28;
	// 定位结果，可能没有定位到城市
	private static final int LOCATION_RESULT = 16716340;


	/**
	 * Created with the no-argument Handler constructor, so it runs on the thread that builds the
	 * fragment, and background senders get their results applied there.
	 */
	private final Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			// The loading hint is hidden for every message, before the detached check, so a
			// detached fragment still clears it.
			hintView.setVisibility(View.GONE);
			if (getActivity() == null) {
				return;
			}

			switch (message.what) {
			case CHANNEL_LOAD_FAILED: {
				String content = (String) message.obj;
				showToast(content);

				// Resetting the id lets a retry for the same city reach the network instead of
				// reusing channelList.
				loadingCityId = 0;
				channelLayout.setVisibility(View.GONE);
				break;
			}
			case SELL_CAR_FAILED: {
				submitButton.setClickable(true);
				String msg2 = (String) message.obj;
				// The text "网络操作失败" is swapped for the network_error resource; other failures show
				// the server message in the same dialog.
				if (msg2.equals("网络操作失败")) {
					new BaseDialogBuilder(getActivity()).setMessage(getString(R.string.network_error))
							.setPositiveText("我知道了").hideButtons().create().show();
					return;
				}
				new BaseDialogBuilder(getActivity()).setMessage(msg2)
						.setPositiveText("我知道了").hideButtons().create().show();
				break;
			}
			case SELL_CAR_SUCCESS: {
				// The entry name comes from the "goSell" key, or fromPage when that is empty, and
				// feeds both trackers.
				String sellCarFrom = dataLoader.load(getActivity(),"goSell", "");
				if (CommonUtils.isEmpty(sellCarFrom)) {
					sellCarFrom = fromPage;
				}

				AnalyticsTracker.getInstance().track(AnalyticsTracker.toEntryEventName(sellCarFrom));
				MobclickAgent.onEvent(getContext(),AnalyticsTracker.toUmengEventId(sellCarFrom));
				
				submitButton.setClickable(true);
				JSONObject resultData = (JSONObject) message.obj;

				Intent builder1 = new Intent(getActivity(), SellCarSuccessActivity.class);
				// redirect_url is passed only when non-empty; the success URL and the displayed
				// city are always passed.
				if (CommonUtils.isNotEmpty(resultData
						.optString("redirect_url"))) {
					builder1.putExtra("url",resultData.optString("redirect_url"));
				}
				builder1.putExtra("success_url",resultData.optString("sell_car_success_url"));
				builder1.putExtra("city", cityText.getText().toString());
				startActivity(builder1);

				break;
			}
			// "全国" falls back to location; any other city is checked against the loaded list by
			// selectCity.
			case CITY_LIST_LOADED: {
				List<CityInfo> cities = (List<CityInfo>) message.obj;
				String sellCarCity = dataLoader.getSellCarCity(sellCarInfo);
				if ("全国".equals(sellCarCity)) {
					locateCity();
				}else{
					selectCity(sellCarCity, cities);
				}
				break;
			}
			// Every loaded channel starts checked, including a list reused by ChannelLoadTask. An
			// empty list hides the section; otherwise the grid is rebuilt and filtered.
			case CHANNEL_LOAD_SUCCESS:
				channelList = (List<SellCarChannelInfo>)message.obj;

				if (channelList.size() == 0) {
					channelLayout.setVisibility(View.GONE);
				} else {
					for (SellCarChannelInfo info : channelList )
					{
						info.setIsChecked(true);
					}
					channelLayout.setVisibility(View.VISIBLE);
					updateChannelGrid();
					filterChannels();
				}
				break;
			// A located city is stored, then loadCityData checks it against the city list again
			// before channels load.
			case LOCATION_RESULT: {
				String city = (String) message.obj;
				// An empty location result falls back to the channels for "南京", as when location
				// is off.
				if (!CommonUtils.isNotEmpty(city)) {
					loadChannels("南京");
					cityText.setText("");
					return;
				}
				sellCarInfo.updateProvAndCityId(Data.getCityID(city));
				sellCarInfo.setCityName(city);
				loadCityData();
				break;
			}
			default:
				break;
			}
		}
	};

	/**
	 * Login success overwrites the phone field with the account phone. Network recovery reloads
	 * channels, then the banner if none was found yet, or just the count.
	 */
	@org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
	public void onUserEvent(EventHolder.EventType commonEvent) {
		if (commonEvent == EventHolder.EventType.LOGIN_SUCCESSS ) {
			Car300App app = Car300App.getInstance();
			if (app.isLogin()) {
				String phone = app.getUserPhone();
				phoneEdit.setText(phone);
			}
			if(phoneEdit.length()>0){
				phoneEdit.setSelection(phoneEdit.length());
			}
		}
		
		if (commonEvent == EventHolder.EventType.NEWWORK_RECOVER_4HOMEFRAGMENT) {
			loadChannelsForCity();
			if (!CommonUtils.isNotEmpty(bannerImageUrl)) {
				loadBanner();
			} else {
				loadTotalCount();
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration at the end of setupArgumentsAndListeners.
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Inner class so it can read and write the fragment's loadingCityId and channelList from the
	 * worker thread.
	 */
	class ChannelLoadTask implements Runnable {
		private Context context;
		private Handler handler;
		private int cityId;

		ChannelLoadTask(Context context, Handler handler, int cityId) {
			this.context = context;
			this.handler = handler;
			this.cityId = cityId;
		}

		@Override
		public void run() {
			// When the same city was already requested, the current channelList is shown again
			// without a network call. It is read and shown in one step on the main thread, so a
			// reply that arrives meanwhile is never followed by the older list.
			if(cityId == loadingCityId){
				handler.post(() -> handler.dispatchMessage(handler.obtainMessage(CHANNEL_LOAD_SUCCESS, channelList)));
			}else{
				// Set before the blocking request; only CHANNEL_LOAD_FAILED resets it, so a failed
				// city can be fetched again.
				loadingCityId = cityId;
				DataLoader dataLoader = DataLoader
						.getInstance(context);
				RestResult result = dataLoader.getSellCarChannel(String.valueOf(cityId));

				if (result.isSuccess()) {
					// The handler casts this data to a list of SellCarChannelInfo.
					handler.obtainMessage(CHANNEL_LOAD_SUCCESS, result.getData()).sendToTarget();
				} else {
					handler.obtainMessage(CHANNEL_LOAD_FAILED, result.getMessage()).sendToTarget();
				}
			}
		}
	}
}
