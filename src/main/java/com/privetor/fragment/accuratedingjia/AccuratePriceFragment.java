/*
 * Renders a detailed used-car price report from a MakePriceInfo passed in the fragment arguments
 * under "info", then fills in the rest with four independent network requests. Header fields,
 * price ranges, grade tips and the stock chart are bound synchronously. The sell
 * (dealer_buy_price) and buy (dealer_price) trend charts, the recent deal list and the
 * per-province bar chart arrive asynchronously on the main thread. Each trend type loads its
 * future series first and, only on success, its history series, caching results in four list
 * fields. Two boolean flags record which tab of each chart pair is selected, and refreshChart
 * checks them so that a late response redraws a chart only when its series is the one on screen.
 */
package com.privetor.fragment.accuratedingjia;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import com.privetor.activity.R;
import com.privetor.activity.TabSelector;
import com.privetor.activity.webview.MoreAssessHistoryActivity;
import com.privetor.activity.webview.ProvsPriceActivity;
import com.privetor.adapter.DealRecordAdapter;
import com.privetor.api.ApiClient;
import com.privetor.component.BarChartView;
import com.privetor.component.DrawableTextView;
import com.privetor.component.LineChartView;
import com.privetor.component.NoItemBarChartView;
import com.privetor.component.NoItemLineChartView;
import com.privetor.component.NoScrollListView;
import com.privetor.component.SimpleTab;
import com.privetor.data.CarBaseInfo;
import com.privetor.data.DataLoader;
import com.privetor.data.DealRecord;
import com.privetor.data.MakePriceInfo;
import com.privetor.fragment.BaseFragment;
import com.privetor.util.AnalyticsTracker;
import com.privetor.util.CommonUtils;
import com.ralrevel.toc.tracking.Tracker;
import com.ralrevel.toc.helper2.WebLinkHelper;
import com.ralrevel.toc.helper2.SpanTextBuilder;
import com.ralrevel.toc.module.assess.MileWarnTipView;
import com.common.crypt.Crypt;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as the click listener, passed as this, for the new-car row, the more-history row and the
 * all-provinces button, all handled in onClick.
 */
public class AccuratePriceFragment extends BaseFragment {

	@BindView(R.id.tv_model_name) TextView tvModelName;
	@BindView(R.id.tv_region) TextView tvRegion;
	@BindView(R.id.tv_paifang) TextView tvPaifang;
	@BindView(R.id.tv_guide_price) TextView tvGuidePrice;
	@BindView(R.id.tv_lowest_price) TextView tvLowestPrice;
	@BindView(R.id.tv_color) TextView tvColor;
	@BindView(R.id.tv_production_date) TextView tvProductionDate;
	@BindView(R.id.tv_reg_time) TextView tvRegTime;
	@BindView(R.id.tv_mile) TextView tvMile;
	@BindView(R.id.tv_user_count) TextView tvUserCount;
	@BindView(R.id.price1) TextView price1;
	@BindView(R.id.price2) TextView price2;
	@BindView(R.id.price3) TextView price3;
	@BindView(R.id.price4) TextView price4;
	@BindView(R.id.value1) TextView value1;
	@BindView(R.id.value2) TextView value2;
	@BindView(R.id.value3) TextView value3;
	@BindView(R.id.value4) TextView value4;
	@BindView(R.id.value5) TextView value5;
	@BindView(R.id.value6) TextView value6;
	@BindView(R.id.work1) TextView work1;
	@BindView(R.id.work2) TextView work2;
	@BindView(R.id.work3) TextView work3;
	@BindView(R.id.sell_chart) NoItemLineChartView sellChart;
	@BindView(R.id.buy_chart) NoItemLineChartView buyChart;
	@BindView(R.id.stock_chart) NoItemLineChartView stockChart;
	@BindView(R.id.sell_future_walk) SimpleTab sellFutureWalk;
	@BindView(R.id.sell_history_walk) SimpleTab sellHistoryWalk;
	@BindView(R.id.buy_future_walk) SimpleTab buyFutureWalk;
	@BindView(R.id.buy_history_walk) SimpleTab buyHistoryWalk;
	@BindView(R.id.look_more_history) RelativeLayout lookMoreHistory;
	@BindView(R.id.sell_history) NoScrollListView sellHistory;
	@BindView(R.id.sell_history_layout) LinearLayout sellHistoryLayout;
	@BindView(R.id.prov_price_layout) LinearLayout provPriceLayout;
	@BindView(R.id.sell_price_layout) LinearLayout sellPriceLayout;
	@BindView(R.id.buy_price_layout) LinearLayout buyPriceLayout;
	@BindView(R.id.series_stock) LinearLayout seriesStock;
	@BindView(R.id.price_barchart) NoItemBarChartView priceBarchart;
	@BindView(R.id.key7) TextView key7;
	@BindView(R.id.value7) TextView value7;
	@BindView(R.id.assess_tv_car_category) TextView tvCarType;
	@BindView(R.id.rl_new_car) RelativeLayout rlNewCar;
	@BindView(R.id.dt_more) DrawableTextView dtMore;
	@BindView(R.id.ll_car_type)LinearLayout llCarType;
	@BindView(R.id.mile_warn_tip) MileWarnTipView mileWarnTipView;
	@BindView(R.id.look_all_prov_price) FrameLayout lookAllProvPrice;
	/**
	 * Read once from the arguments in createContentView. Every bind and request method
	 * dereferences it, so none of them may run before that read.
	 */
	private MakePriceInfo priceInfo;
	/**
	 * Chart series per trade type and period. Null means not yet loaded successfully, and the load
	 * methods treat a non-null value as a cache instead of requesting again. The sell lists hold
	 * dealer_buy_price data and the buy lists hold dealer_price data.
	 */
	private List<LineChartView.ItemInfo> sellFuturePrices, sellHistoryPrices, buyFuturePrices,
			buyHistoryPrices;
	/**
	 * True while the future tab of the matching pair is selected. They start true because
	 * setupTabPair selects the future tab first, and refreshChart reads them to decide which list
	 * is visible.
	 */
	private boolean sellFutureSelected = true, buyFutureSelected = true;

	@Override protected View createContentView(LayoutInflater inflater, ViewGroup group,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_accurate_price, group, false);
		ButterKnife.bind(this, v);
		initTabs();
		// Must come before bindBaseInfo and every load call, all of which read priceInfo.
		priceInfo = (MakePriceInfo) getArguments().getSerializable("info");
		bindBaseInfo();
		// Both future requests start here. Each one chains its own history request when it
		// succeeds, so history series are never requested directly from this method.
		loadFuturePrices("dealer_price");
		loadFuturePrices("dealer_buy_price");
		loadHistoryCars();
		loadProvPrices();
		return v;
	}

	private void initTabs() {
		// One listener serves both tab pairs. It identifies the tab by reference, shows the cached
		// list for that tab (which may still be null) and records the selection so that later
		// responses land on the right chart.
		TabSelector.OnTabSelectedListener listener = new TabSelector.OnTabSelectedListener() {
			@Override public void onTabSelected(SimpleTab tab) {
				if (tab == sellFutureWalk) {
					sellChart.setPrices(sellFuturePrices);
					sellFutureSelected = true;
				} else if (tab == sellHistoryWalk) {
					sellChart.setPrices(sellHistoryPrices);
					sellFutureSelected = false;
				} else if (tab == buyFutureWalk) {
					buyChart.setPrices(buyFuturePrices);
					buyFutureSelected = true;
				} else if (tab == buyHistoryWalk) {
					buyChart.setPrices(buyHistoryPrices);
					buyFutureSelected = false;
				}
			}
		};
		setupTabPair(sellFutureWalk, sellHistoryWalk, listener);
		setupTabPair(buyFutureWalk, buyHistoryWalk, listener);
		// The province bar chart's reload control simply reissues the province request.
		priceBarchart.setReloadClick(new View.OnClickListener() {
			@Override public void onClick(View v) {
				loadProvPrices();
			}
		});
	}

	/**
	 * Styles a future/history tab pair, groups the two tabs in a new TabSelector and wires the
	 * reload control of the chart that the pair belongs to.
	 */
	private void setupTabPair(SimpleTab future, SimpleTab history,
			TabSelector.OnTabSelectedListener listener) {
		future.setLineColor(Color.WHITE);
		future.setUnCheckColor(0xff999999);
		future.setText("未来价格走势");
		history.setLineColor(Color.WHITE);
		history.setUnCheckColor(0xff999999);
		history.setText("历史价格走势");
		// The selector is a local variable, but the reload listener below captures it and asks it
		// for the selected tab.
		final TabSelector tabSelector = new TabSelector();
		tabSelector.addTab(future);
		tabSelector.addTab(history);
		// The future tab is selected before the listener is attached, which matches the initial
		// true value of the selected flags.
		tabSelector.onClick(future);
		tabSelector.setListener(listener);

		// The pair is identified by its future tab. The sell chart reloads dealer_buy_price data
		// and the buy chart reloads dealer_price data, each for whichever tab is selected. Because
		// the load methods return cached lists, a reload only refetches a series that is still
		// null.
		if (future == sellFutureWalk) {
			sellChart.setReloadClick(new View.OnClickListener() {
				@Override public void onClick(View v) {
					if (tabSelector.getSelectedTab() == sellHistoryWalk) {
						loadHistoryPrices("dealer_buy_price");
					} else {
						loadFuturePrices("dealer_buy_price");
					}
				}
			});
		} else if (future == buyFutureWalk) {
			buyChart.setReloadClick(new View.OnClickListener() {
				@Override public void onClick(View v) {
					if (tabSelector.getSelectedTab() == buyFutureWalk) {
						loadFuturePrices("dealer_price");
					} else {
						loadHistoryPrices("dealer_price");
					}
				}
			});
		}
	}

	/**
	 * Fills the static report header from priceInfo, then the price values and the stock chart. It
	 * does no network work.
	 */
	public void bindBaseInfo() {
		tvModelName.setText(priceInfo.getModelInfo().getName());
		if (CommonUtils.isNotEmpty(priceInfo.getTip())) {
			mileWarnTipView.setTip(priceInfo.getTip());
			// The tracking event fires only when a tip is shown and the arguments carry
			// fromAssessEntrance set to true.
			if (getArguments() != null && getArguments().getBoolean("fromAssessEntrance", false)) {
				new Tracker().putParam("来源", "精准定价").onEvent("显示行驶里程异常提示");
			}
		}
		String cityName = priceInfo.getCity_name();
		tvRegion.setText(cityName);
		tvPaifang.setText(priceInfo.getModelInfo().getDischarge_standard());

		CarBaseInfo.NewCarPriceLabel newCarLabel = priceInfo.getNew_car_price_label();
		if (newCarLabel != null) {
			SpanTextBuilder spanTextBuilder = new SpanTextBuilder();
			spanTextBuilder.appendText(newCarLabel.getLabel_one() + "  ");
			// A has_middle_line of 1 strikes through the first price; any other value shows it as
			// plain text.
			if (newCarLabel.getHas_middle_line() == 1) {
				spanTextBuilder.appendSpan(newCarLabel.getLabel_one_price(),
						new StrikethroughSpan());
			} else {
				spanTextBuilder.appendText(newCarLabel.getLabel_one_price());
			}
			spanTextBuilder.applyTo(tvGuidePrice);
			String label_two = newCarLabel.getLabel_two();
			// When click_able is 1, the row shows the more arrow and the lowest price in orange,
			// and routes taps to onClick. Otherwise the second label appears as plain text only if
			// it contains 停售. In every remaining case the lowest-price view keeps its layout
			// visibility.
			if (newCarLabel.getClick_able() == 1) {
				dtMore.setVisibility(View.VISIBLE);
				tvLowestPrice.setVisibility(View.VISIBLE);
				rlNewCar.setOnClickListener(this);
				new SpanTextBuilder().appendText(label_two + "  ")
						.appendSpan(newCarLabel.getLabel_two_price(),
								new ForegroundColorSpan(Color.parseColor("#ff6600")))
						.applyTo(tvLowestPrice);
			} else if (label_two.contains("停售")) {
				tvLowestPrice.setVisibility(View.VISIBLE);
				tvLowestPrice.setText(label_two);
			}
		}
		// Color, production date, transfer count and car type all fall back to the same
		// placeholder text when their value is missing.
		if (!CommonUtils.isBlank(priceInfo.getColor())) {
			tvColor.setText(priceInfo.getColor());
		} else {
			tvColor.setText("暂无数据");
		}
		if (!CommonUtils.isBlank(priceInfo.getMake_date())) {
			// The make date is parsed loosely and shown as year and month only.
			tvProductionDate.setText(CommonUtils.formatDateWith(
					CommonUtils.parseDateLoose(priceInfo.getMake_date()), "yyyy-MM"));
		} else {
			tvProductionDate.setText("暂无数据");
		}
		// Pads single-character months, so year Y with month 3 reads Y-03. A longer month string
		// is used as it is.
		String time = priceInfo.getReg_year() + "-";
		if (priceInfo.getReg_month().length() < 2) {
			time += "0" + priceInfo.getReg_month();
		} else {
			time += priceInfo.getReg_month();
		}
		tvRegTime.setText(time);
		tvMile.setText(priceInfo.getMile() + "万公里");
		if (CommonUtils.isNotEmpty(priceInfo.getTransferTimes())) {
			tvUserCount.setText(priceInfo.getTransferTimes() + "次");
		} else {
			tvUserCount.setText("暂无数据");
		}

		String carType = priceInfo.getCar_type_name();
		if (CommonUtils.isNotEmpty(carType)) {
			tvCarType.setText(carType);
		} else {
			tvCarType.setText("暂无数据");
		}
		// Any car type other than the string 1, including null, is shown in orange.
		if (!"1".equals(priceInfo.getCar_type())) {
			tvCarType.setTextColor(Color.parseColor("#ff6600"));
		}

		bindPriceValues();
		bindStockChart();
	}

	private void bindStockChart() {
		List<MakePriceInfo.StockBean> stock = priceInfo.getStock();

		// A null or empty stock list hides the whole section and leaves the chart unbound.
		if (stock == null || stock.size() == 0) {
			seriesStock.setVisibility(View.GONE);
			return;
		}
		List<LineChartView.ItemInfo> stockInfos = new ArrayList<>(stock.size());
		for (int i = 0; i < stock.size(); i++) {
			MakePriceInfo.StockBean stockBean = stock.get(i);
			String label = stockBean.getUpdate_time();
			// Labels longer than five characters lose their first five, so a yyyy-MM-dd value
			// shows as MM-dd. Shorter or empty labels pass through unchanged.
			if (CommonUtils.isNotEmpty(label) && label.length() > 5) {
				label = label.substring(5);
			}
			stockInfos.add(new LineChartView.ItemInfo(CommonUtils.toFloatOrMax(stockBean.getNum()),
					label));
		}
		// Stock values are counts, so the chart is told to use integer axis labels.
		stockChart.getChart().setIntegerLabels(true);
		stockChart.setPrices(stockInfos);
	}

	private void bindPriceValues() {
		// price1 and price2 show the single values and price3 and price4 the low-high ranges, each
		// with two decimals. The C2B figures match what buildPriceParams sends for
		// dealer_buy_price, and the B2C figures match dealer_price.
		price1.setText(CommonUtils.formatTwoDecimals(priceInfo.getC2b_price()) + "万元");
		price2.setText(CommonUtils.formatTwoDecimals(priceInfo.getB2c_price()) + "万元");
		price3.setText(
				CommonUtils.formatTwoDecimals(priceInfo.getLow_c2b_price()) + "-"
						+ CommonUtils.formatTwoDecimals(priceInfo.getHigh_c2b_price()) + "万元");
		price4.setText(
				CommonUtils.formatTwoDecimals(priceInfo.getLow_b2c_price()) + "-"
						+ CommonUtils.formatTwoDecimals(priceInfo.getHigh_b2c_price()) + "万元");

		value1.setText(priceInfo.getNew_car_price_tip());
		value2.setText(priceInfo.getReg_date_tip());
		value3.setText(priceInfo.getMile_tip());
		value4.setText(priceInfo.getTransfer_times_tip());
		value5.setText(priceInfo.getColor_tip());
		value6.setText(priceInfo.getHot_level_tip());

		String carType = priceInfo.getCar_type_name();
		// The seventh tip row appears only for a named car type whose code is not 1, the same code
		// test that colors the header car type.
		if (CommonUtils.isNotEmpty(carType) && !"1".equals(priceInfo.getCar_type())) {
			value7.setText(priceInfo.getCar_type_tip());
			key7.setText(carType);
			llCarType.setVisibility(View.VISIBLE);
		} else {
			llCarType.setVisibility(View.GONE);
		}

		// Each line joins a grade and its tip with a full-width comma.
		work1.setText(priceInfo.getSurface() + "，" + priceInfo.getSurface_tip());
		work2.setText(priceInfo.getInterior() + "，" + priceInfo.getInterior_tip());
		work3.setText(priceInfo.getWorkState() + "，" + priceInfo.getWork_state_tip());
	}

	/**
	 * Maps the four grade strings 优, 良, 中 and 差 to level_a through level_d, in that order. Null or
	 * any other value yields an empty string, which is still sent as the parameter value.
	 */
	private String toLevelCode(String workState) {
		if (workState == null) {
			return "";
		}
		switch (workState) {
			case "优":
				return "level_a";
			case "良":
				return "level_b";
			case "中":
				return "level_c";
			case "差":
				return "level_d";
		}
		return "";
	}

	/**
	 * Requests the future price trend for one trade type, or redraws the cached series if it
	 * already exists.
	 */
	private void loadFuturePrices(final String type) {
		if ("dealer_buy_price".equals(type) && sellFuturePrices != null) {
			refreshChart(sellFuturePrices);
			return;
		}
		if ("dealer_price".equals(type) && buyFuturePrices != null) {
			refreshChart(buyFuturePrices);
			return;
		}

		// Adds the vehicle's condition fields to the shared base parameters. Color is added only
		// when it is non-empty.
		Map<String, String> pMap = buildPriceParams(type);
		pMap.put("mile", priceInfo.getMile());
		pMap.put("month", priceInfo.getReg_month());
		if (CommonUtils.isNotEmpty(priceInfo.getColor())) {
			pMap.put("color", priceInfo.getColor());
		}
		pMap.put("transfer_times", priceInfo.getTransferTimes());

		String interior = toLevelCode(priceInfo.getInterior());
		pMap.put("interior", interior);
		String surface = toLevelCode(priceInfo.getSurface());
		pMap.put("surface", surface);
		String workState = toLevelCode(priceInfo.getWorkState());
		pMap.put("work_state", workState);
		// A blank car type is sent as 0, and the same value goes into the sign.
		String carType = priceInfo.getCar_type();
		if (CommonUtils.isBlank(carType)) {
			carType = "0";
		}
		pMap.put("car_type", carType);

		// The sign input joins name/value pairs in a fixed order that differs from the map's
		// order. Price, year and type are taken from the map, so they match what is sent. Color is
		// always appended, even when it is empty or null and the color parameter was left out.
		final String signStr =
				"car_type" + carType + "price" + pMap.get("price") + "prov" + priceInfo.getProv()
						+ "city" + priceInfo.getCity() + "mile" + priceInfo.getMile() + "model"
						+ priceInfo.getModelInfo().getId() + "year" + pMap.get("year") + "month"
						+ pMap.get("month") + "type" + pMap.get("type") + "color"
						+ priceInfo.getColor() + "transfer_times" + priceInfo.getTransferTimes() +
						"interior" + interior + "surface" + surface + "work_state" + workState;
		pMap.put("sign", Crypt.getEncryptText(getContext(), signStr));
		// make_date is added after the sign is computed, so it is not part of the sign.
		pMap.put("make_date", priceInfo.getMake_date());

		// The request runs on the IO scheduler and its callbacks run on the main thread, so the
		// handlers may touch views directly.
		ApiClient.requestObject(false, ApiClient.EVALUATE_HOST, "demo/evaluate/getPriceTrendSign", pMap)
				.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Subscriber() {

			@Override public void onNext(Object o) {
				handleResponse((JsonObject) o);
			}

			@Override public void onError(Throwable e) {
				// Errors are only printed. The series stays null, so a later reload tap requests
				// it again.
				e.printStackTrace();
			}

			@Override public void onCompleted() {

			}

			public void handleResponse(JsonObject jsonObject) {
				// Only status 1 is handled. Any other status leaves the cache null and does not
				// chain the history request.
				if (jsonObject.get("status").getAsInt() == 1) {
					if ("dealer_buy_price".equals(type)) {
						// The field is assigned before refreshChart runs, because refreshChart
						// matches lists by reference against the fields.
						sellFuturePrices = parseFuturePrices(jsonObject);
						refreshChart(sellFuturePrices);
						// History for the same type is fetched only after its future series
						// succeeds.
						loadHistoryPrices("dealer_buy_price");
					} else if ("dealer_price".equals(type)) {
						buyFuturePrices = parseFuturePrices(jsonObject);
						refreshChart(buyFuturePrices);
						loadHistoryPrices("dealer_price");
					}
				}
			}
		});
	}

	/**
	 * Turns the data array into chart points built from eval_price and trend_date. A missing array
	 * yields an empty list, which still counts as loaded.
	 */
	private List<LineChartView.ItemInfo> parseFuturePrices(JsonObject jsonObject) {
		JsonArray array = jsonObject.getAsJsonArray("data");
		List<LineChartView.ItemInfo> prices = new ArrayList<>();
		if (array != null) {
			for (int i = 0; i < array.size(); i++) {
				JsonObject item = array.get(i).getAsJsonObject();
				double price = item.get("eval_price").getAsDouble();
				String date = item.get("trend_date").getAsString();
				prices.add(new LineChartView.ItemInfo((float) price, date));
			}
		}
		return prices;
	}

	/**
	 * Follows the same cache-or-request pattern as loadFuturePrices, but calls the history
	 * endpoint with fewer parameters.
	 */
	private void loadHistoryPrices(final String type) {
		if ("dealer_buy_price".equals(type) && sellHistoryPrices != null) {
			refreshChart(sellHistoryPrices);
			return;
		}
		if ("dealer_price".equals(type) && buyHistoryPrices != null) {
			refreshChart(buyHistoryPrices);
			return;
		}

		Map<String, String> pMap = buildPriceParams(type);
		pMap.put("mile", priceInfo.getMile());
		pMap.put("month", priceInfo.getReg_month());

		String carType = priceInfo.getCar_type();
		if (CommonUtils.isBlank(carType)) {
			carType = "0";
		}
		pMap.put("car_type", carType);

		// This sign covers only car type, month, price, region, mileage, model, year and type, in
		// its own fixed order. No condition fields are sent in this request.
		final String signStr =
				"car_type" + carType + "month" + priceInfo.getReg_month() + "price" + pMap.get(
						"price") + "prov" + priceInfo.getProv() + "city" + priceInfo.getCity()
						+ "mile" + priceInfo.getMile() + "model" + priceInfo.getModelInfo().getId()
						+ "year" + pMap.get("year") + "type" + pMap.get("type");
		pMap.put("sign", Crypt.getEncryptText(getContext(), signStr));
		pMap.put("make_date", priceInfo.getMake_date());

		ApiClient.requestObject(false, ApiClient.EVALUATE_HOST, "demo/evaluate/getPriceHistorySign", pMap)
				.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Subscriber() {

			@Override public void onNext(Object o) {
				handleResponse((JsonObject) o);
			}

			@Override public void onError(Throwable e) {
				e.printStackTrace();
			}

			@Override public void onCompleted() {

			}

			public void handleResponse(JsonObject jsonObject) {
				if (jsonObject.get("status").getAsInt() == 1) {
					if ("dealer_price".equals(type)) {
						buyHistoryPrices = parseHistoryPrices(jsonObject);
						refreshChart(buyHistoryPrices);
					} else if ("dealer_buy_price".equals(type)) {
						sellHistoryPrices = parseHistoryPrices(jsonObject);
						refreshChart(sellHistoryPrices);
					}

					// Each price section becomes visible once either of its series has at least
					// one point. This method only ever shows sections and never hides them.
					if ((sellFuturePrices != null && sellFuturePrices.size() > 0) || (
							sellHistoryPrices != null && sellHistoryPrices.size() > 0)) {
						sellPriceLayout.setVisibility(View.VISIBLE);
					}
					if ((buyFuturePrices != null && buyFuturePrices.size() > 0) || (
							buyHistoryPrices != null && buyHistoryPrices.size() > 0)) {
						buyPriceLayout.setVisibility(View.VISIBLE);
					}
				}
			}
		});
	}

	/**
	 * Draws a list only if it is the very object held in one of the four fields and that field's
	 * tab is selected. An equal but distinct list draws nothing. A list for an unselected tab
	 * stays cached until the tab listener shows it.
	 */
	private void refreshChart(List<LineChartView.ItemInfo> priceInfos) {
		if (priceInfos == sellHistoryPrices && !sellFutureSelected) {
			sellChart.setPrices(priceInfos);
		} else if (priceInfos == sellFuturePrices && sellFutureSelected) {
			sellChart.setPrices(priceInfos);
		} else if (priceInfos == buyHistoryPrices && !buyFutureSelected) {
			buyChart.setPrices(priceInfos);
		} else if (priceInfos == buyFuturePrices && buyFutureSelected) {
			buyChart.setPrices(priceInfos);
		}
	}

	private List<LineChartView.ItemInfo> parseHistoryPrices(JsonObject jsonObject) {
		JsonArray array = jsonObject.getAsJsonArray("data");
		List<LineChartView.ItemInfo> prices = new ArrayList<>();
		if (array != null) {
			for (int i = 0; i < array.size(); i++) {
				JsonObject item = array.get(i).getAsJsonObject();
				// The price arrives as a string and is converted with CommonUtils.toFloatOrMax.
				String price = item.get("eval_price").getAsString();
				String date = item.get("date").getAsString();
				// Dates are expected as yyyyMM and are reformatted to yyyy-MM. A value shorter
				// than six characters throws StringIndexOutOfBoundsException.
				date = date.substring(0, 4) + "-" + date.substring(4, 6);
				prices.add(new LineChartView.ItemInfo(CommonUtils.toFloatOrMax(price), date));
			}
		}
		return prices;
	}

	/**
	 * Base parameters shared by both trend requests. Price is the C2B value for dealer_buy_price
	 * and the B2C value for dealer_price. Any other type leaves price out, so pMap.get("price") in
	 * the sign strings would then be null.
	 */
	private Map<String, String> buildPriceParams(String type) {
		Map<String, String> pMap = new HashMap<>();
		pMap.put("prov", priceInfo.getProv());
		pMap.put("city", priceInfo.getCity());
		pMap.put("model", priceInfo.getModelInfo().getId());
		pMap.put("year", priceInfo.getReg_year());
		pMap.put("type", type);
		if ("dealer_buy_price".equals(type)) {
			pMap.put("price", String.valueOf(priceInfo.getC2b_price()));
		} else if ("dealer_price".equals(type)) {
			pMap.put("price", String.valueOf(priceInfo.getB2c_price()));
		}
		return pMap;
	}

	public void loadHistoryCars() {
		Map<String, String> pMap = new HashMap<>();
		pMap.put("provId", priceInfo.getProv());
		pMap.put("cityId", priceInfo.getCity());
		pMap.put("brandId", priceInfo.getModelInfo().getBid());
		pMap.put("seriesId", priceInfo.getModelInfo().getSid());
		pMap.put("modelId", priceInfo.getModelInfo().getId());
		pMap.put("modelYear", priceInfo.getModelInfo().getYear());
		pMap.put("regYear", priceInfo.getReg_year());
		pMap.put("mile", priceInfo.getMile());
		pMap.put("regMonth", priceInfo.getReg_month());
		// The sign covers the ids and years only. mile and regMonth are sent but are not part of
		// the sign.
		final String sign =
				"provId" + pMap.get("provId") + "cityId" + pMap.get("cityId") + "brandId" + pMap.get(
						"brandId") + "seriesId" + pMap.get("seriesId") + "modelId" + pMap.get(
						"modelId") + "modelYear" + pMap.get("modelYear") + "regYear" + pMap.get(
						"regYear");
		pMap.put("sign", Crypt.getEncryptText(getContext(), sign));

		ApiClient
				.requestArray(false, ApiClient.APP_HOST, "app/EvalResult/getHistoryCarListSign", pMap)
				.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Subscriber() {

			@Override public void onNext(Object o) {
				handleResponse((JsonArray) o);
			}

			@Override public void onError(Throwable e) {
				e.printStackTrace();
			}

			@Override public void onCompleted() {

			}

			public void handleResponse(JsonArray jsonArray) {
				// Parse failures are caught and printed, which leaves the section as it was.
				try {
					Gson gson = new Gson();
					// The TypeToken keeps the generic element type, so Gson builds DealRecord
					// objects rather than maps.
					Type listType = new TypeToken<ArrayList<DealRecord>>() {}.getType();
					List<DealRecord> result =
							(List<DealRecord>) gson.fromJson(jsonArray.toString(), listType);
					// A null or empty result leaves the section's visibility unchanged.
					if (result != null && result.size() > 0) {
						sellHistoryLayout.setVisibility(View.VISIBLE);
						// Up to five records are shown inline. With six or more, only the first
						// five are listed, and the more row opens the full list through onClick.
						if (result.size() <= 5) {
							sellHistory.setAdapter(
									new DealRecordAdapter(getActivity()
											, result));
							lookMoreHistory.setVisibility(View.GONE);
						} else {
							sellHistory.setAdapter(
									new DealRecordAdapter(getActivity()
											, result.subList(0, 5)));
							lookMoreHistory.setVisibility(View.VISIBLE);
							lookMoreHistory.setOnClickListener(AccuratePriceFragment.this);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Fetches same-area dealer_price evaluations per province for the bar chart. Its parameters
	 * match openProvPrices, plus car_type and sign.
	 */
	private void loadProvPrices() {
		Map<String, String> params = new HashMap<>();
		params.put("prov", priceInfo.getProv());
		params.put("city", priceInfo.getCity());
		params.put("model", priceInfo.getModelInfo().getId());
		params.put("mile", priceInfo.getMile());
		// Unlike the header, this month is not zero-padded, so month 3 gives Y-3.
		String regDate = priceInfo.getReg_year() + "-" + priceInfo.getReg_month();
		params.put("regDate", regDate);
		params.put("type", "dealer_price");

		if (!CommonUtils.isBlank(priceInfo.getColor())) {
			params.put("color", priceInfo.getColor());
		}
		params.put("transfer_times", priceInfo.getTransferTimes());
		String interior = toLevelCode(priceInfo.getInterior());
		String surface = toLevelCode(priceInfo.getSurface());
		String workState = toLevelCode(priceInfo.getWorkState());
		params.put("interior", interior);
		params.put("surface", surface);
		params.put("work_state", workState);
		String carType = priceInfo.getCar_type();
		if (CommonUtils.isBlank(carType)) {
			carType = "0";
		}
		params.put("car_type", carType);
		final String sign =
				"car_type" + carType + "prov" + priceInfo.getProv() + "city" + priceInfo.getCity()
						+ "mile" + priceInfo.getMile() + "model" + priceInfo.getModelInfo().getId()
						+ "regDate" + regDate + "type" + "dealer_price" + "color"
						+ priceInfo.getColor() + "transfer_times" + priceInfo.getTransferTimes() +
						"interior" + interior + "surface" + surface + "work_state" + workState;
		params.put("sign", Crypt.getEncryptText(getContext(), sign));

		ApiClient
				.requestObject(false, ApiClient.APP_HOST, "app/EvalResult/getSameAreaEvalPricesSign", params)
				.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Subscriber() {

			@Override public void onNext(Object o) {
				handleResponse((JsonObject) o);
			}

			@Override public void onError(Throwable e) {
				e.printStackTrace();
			}

			@Override public void onCompleted() {

			}
			public void handleResponse(JsonObject responseJson) {
				// The payload is read from the success object. When that object is absent, nothing
				// on screen changes.
				JsonObject data = responseJson.getAsJsonObject("success");
				if (data != null) {
					JsonArray array = data.getAsJsonArray("prices");
					// When there are no province prices, the whole section is hidden.
					if (array == null || array.size() == 0) {
						provPriceLayout.setVisibility(View.GONE);
						return;
					}
					List<BarChartView.BarChartItem> prices = new ArrayList<>(array.size());
					for (int i = 0; i < array.size(); i++) {
						JsonObject item = array.get(i).getAsJsonObject();
						// Each bar takes provName as its label and price as a string value.
						prices.add(new BarChartView.BarChartItem(item.get("provName").getAsString(),
								item.get("price").getAsString()));
					}
					if(array.size() > 0) {
						lookAllProvPrice.setVisibility(View.VISIBLE);
						lookAllProvPrice.setOnClickListener(AccuratePriceFragment.this);
					}
					priceBarchart.setData(prices);
					priceBarchart.setAnimationDuration(-1L);
				}
			}
		});
	}

	@Override public void onClick(View v) {
		// Dispatches the three clickable areas by view id. Each one is registered as clickable
		// only when its data exists: click_able 1, more than five deals, or at least one province
		// price.
		switch (v.getId()) {
			case R.id.look_more_history:
				openMoreHistory();
				break;
			case R.id.rl_new_car:
				AnalyticsTracker.reportKeyValueEvent("进入本地新车底价车系页", "来源", "精准定价报告");
				Intent intent = new Intent();
				intent.putExtra("series", priceInfo.getModelInfo().getSid());
				intent.putExtra("brand", priceInfo.getModelInfo().getBid());
				intent.putExtra("series_name", priceInfo.getModelInfo().getSname());
				intent.putExtra("brandName", priceInfo.getModelInfo().getBrand_name());
				// Stores the report's city name under a fixed key before opening the floor-price
				// web view.
				dataLoader.saveCity("AssessResultActivityCity", priceInfo.getCity_name());
				intent.putExtra("last_class_name", "AssessResultActivity");
				WebLinkHelper.openFloorPriceWebView(getActivity(), intent);
				break;
			case R.id.look_all_prov_price:
				openProvPrices();
				break;
		}
	}

	/**
	 * Passes the query for the full deal list as one JSON string extra named params, plus the
	 * evaluation result as a separate extra named result.
	 */
	private void openMoreHistory() {
		Intent intent = new Intent();
		MakePriceInfo.ModelInfoBean info = priceInfo.getModelInfo();
		Map<String, String> params = new HashMap<>();
		params.put("brandId", info.getBid());
		params.put("seriesId", info.getSid());
		params.put("modelId", info.getId());
		params.put("regYear", priceInfo.getReg_year());
		params.put("regMonth", priceInfo.getReg_month());
		params.put("modelYear", info.getYear());
		params.put("modelPrice", info.getPrice());
		intent.putExtra("result", priceInfo.getEvalResult());
		params.put("mile", priceInfo.getMile());
		params.put("provId", priceInfo.getProv());
		params.put("cityId", priceInfo.getCity());
		// The current server domain and priceType 2 are included in the JSON alongside the ids.
		params.put("domain", DataLoader.CURRENT_SERVER);
		params.put("priceType", "2");
		intent.setClass(getActivity(), MoreAssessHistoryActivity.class);
		Gson gson = new Gson();
		intent.putExtra("params", gson.toJson(params));
		startActivity(intent);
	}

	/**
	 * Builds the same condition parameters as loadProvPrices, without car_type or sign, and passes
	 * them to ProvsPriceActivity as a JSON string.
	 */
	private void openProvPrices() {
		Intent intent = new Intent();
		Map<String, String> params = new HashMap<>();
		params.put("prov", priceInfo.getProv());
		params.put("city", priceInfo.getCity());
		params.put("model", priceInfo.getModelInfo().getId());
		params.put("mile", priceInfo.getMile());
		String regDate = priceInfo.getReg_year() + "-" + priceInfo.getReg_month();
		params.put("regDate", regDate);
		params.put("type", "dealer_price");

		if (!CommonUtils.isBlank(priceInfo.getColor())) {
			params.put("color", priceInfo.getColor());
		}
		params.put("transfer_times", priceInfo.getTransferTimes());
		String interior = toLevelCode(priceInfo.getInterior());
		String surface = toLevelCode(priceInfo.getSurface());
		String workState = toLevelCode(priceInfo.getWorkState());
		params.put("interior", interior);
		params.put("surface", surface);
		params.put("work_state", workState);
		Gson gson = new Gson();
		intent.putExtra("params", gson.toJson(params));
		intent.setClass(getActivity(), ProvsPriceActivity.class);
		startActivity(intent);
	}

	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		// Binds this fragment's annotated views to the view returned by the base implementation.
		ButterKnife.bind(this, view);
		return view;
	}

}
