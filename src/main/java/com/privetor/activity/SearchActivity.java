/*
 * Runs a car search screen. onCreate reads the caller's flags and category, then inflates a
 * history panel and a suggestion list. It places the history panel in the body frame and gives the
 * text watcher that frame and the cancel button. Hot searches and history load through background
 * callbacks. A history row, a suggestion or one of six hot keywords all lead to
 * onSearchItemSelected. That method stores the choice in the category's history. Then it either
 * opens a filtered car list or, when the screen was opened from the car selector or the new-car
 * price screen, returns a brand/series map to the caller.
 */
package com.privetor.activity;

import com.privetor.util.CommonUtils;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.privetor.activity.R;
import com.privetor.component.LoadingDialog;
import com.privetor.component.SearchEditorActionListener;
import com.privetor.data.CarSearchInfo;
import com.privetor.data.Data;
import com.privetor.data.SubscribeInfo;
import com.privetor.net.AsyncTasks;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchActivity extends BaseActivity {
	List<CarSearchInfo> searchHistory;
	String keyword;
	String category;
	ArrayList<CarSearchInfo> searchResults = new ArrayList<CarSearchInfo>();
	/**
	 * Passed to the editor action listener, so the keyboard's search action reaches this activity
	 * through the handler.
	 */
	Handler handler = new SearchHandler(this);
	private boolean fromCarSelector;
	private boolean fromHome;
	boolean fromNewCarPrice;
	View historyView;
	View suggestView;
	ListView historyList;
	/**
	 * Stays null until filled. bindHotSearches and onClick read indexes 0 to 5, so at least six
	 * entries are needed.
	 */
	List<CarSearchInfo> hotSearches = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		category = intent.getStringExtra("category");
		fromCarSelector = intent.getBooleanExtra("fromCarSelector", false);
		fromHome = intent.getBooleanExtra("fromHome", false);
		fromNewCarPrice = intent.getBooleanExtra("fromNewCarPrice", false);
		loadingDialog = new LoadingDialog(this);
		LayoutInflater inflater = getLayoutInflater();
		// Inflated with a null root, so nothing is attached; the history panel is added to the
		// frame by hand after setContentView.
		historyView = inflater.inflate(R.layout.search_history_list, null, true);
		suggestView = inflater.inflate(R.layout.activity_filter_car_list, null, true);
		// Looked up in the separately inflated view, so this works before setContentView runs.
		suggestList = (ListView) suggestView.findViewById(R.id.filter_car_list);
		suggestList.setOnItemClickListener(new SearchResultItemClickListener(this));

		setContentView(R.layout.activity_search);
		FrameLayout frameLayout = (FrameLayout) findViewById(R.id.bodyFrame);
		frameLayout.addView(historyView);

		View backButton = findViewById(R.id.back_button);
		View cancelButton = findViewById(R.id.cancel_button);
		backButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);

		searchInput = (EditText) findViewById(R.id.search_input);
		searchInput.setOnEditorActionListener(new SearchEditorActionListener(handler));
		searchInput.addTextChangedListener(new SearchTextWatcher(this, frameLayout, cancelButton));

		((TextView) historyView.findViewById(R.id.clear_history_text)).setOnClickListener(this);
		historyList = (ListView) historyView.findViewById(R.id.search_history_list);
		clearHistoryView = historyView.findViewById(R.id.clear_history_text_container);

		// Read synchronously from the category passed in the intent, which may be null.
		searchHistory = dataLoader.getSearchInfo(category);

		AsyncTasks.runInBackground(new SearchHotDataCallback(this));

		historyList.setOnItemClickListener(new SearchHistoryItemClickListener(this));

		AsyncTasks.runInBackground(new SearchHistoryDataCallback(this));
	}

	View clearHistoryView;
	private EditText searchInput;
	ListView suggestList;

	void onSearchItemSelected(CarSearchInfo selectedItem) {
		dataLoader.addSearchInfo(selectedItem, category);
		// Assumes the history list's adapter is an ArrayAdapter; it is notified on every
		// selection.
		ArrayAdapter<CarSearchInfo> adapter = (ArrayAdapter<CarSearchInfo>) historyList.getAdapter();
		if (clearHistoryView.getVisibility() != View.VISIBLE) {
			clearHistoryView.setVisibility(View.VISIBLE);
		}
		adapter.notifyDataSetChanged();

		// fromHome is not consulted here; only the car-selector and new-car-price flags route the
		// choice back to the caller.
		if (!fromCarSelector && !fromNewCarPrice) {
			MobclickAgent.onEvent(SearchActivity.this, "search_from_taoche");
			openCarList(selectedItem);
		} else {
			returnSelectedCar(selectedItem);
		}
	}

	private void returnSelectedCar(CarSearchInfo selectedItem) {
		String brandid = selectedItem.getBrandId();
		String seriesId = selectedItem.getSeriesId();
		Intent intent = new Intent();
		Map<String, String> map = new HashMap<String, String>();
		map.put("brand", brandid);
		map.put("series", seriesId);
		// A positive series id means the title names the series. Otherwise a positive brand id
		// means it names the brand. Brand "5" with series "0" puts only brandName.
		if (CommonUtils.toInt(seriesId) > 0) {
			map.put("series_name", selectedItem.getTitle());
		} else if (CommonUtils.toInt(brandid) > 0) {
			map.put("brandName", selectedItem.getTitle());
		}
		// HashMap is Serializable, and the cast selects the Serializable overload of putExtra.
		intent.putExtra("CarSearchMap", (Serializable) map);
		setResult(RESULT_OK, intent);
		finish();
	}

	private void openCarList(CarSearchInfo selectedItem) {
		SubscribeInfo subscribeInfo = new SubscribeInfo();
		String city = getIntent().getStringExtra("city");
		// The city name from the intent becomes a city id, and that id in turn gives the province
		// id.
		int cityId = Data.getCityID(city);
		subscribeInfo.setCityId(String.valueOf(cityId));
		subscribeInfo.setProvId(String.valueOf(Data.getCityProvinceID(cityId)));
		String brandid = selectedItem.getBrandId();
		String seriesId = selectedItem.getSeriesId();
		subscribeInfo.setBrandId(brandid);
		subscribeInfo.setSeriesId(seriesId);
		// Here emptiness decides rather than a positive number, so any non-empty series id sets
		// the series name.
		if (CommonUtils.isNotEmpty(seriesId)) {
			subscribeInfo.setSeriesName(selectedItem.getTitle());
		} else if (CommonUtils.isNotEmpty(brandid)) {
			subscribeInfo.setBrandName(selectedItem.getTitle());
		}
		Intent intent = new Intent(this, FilterCarListActivity.class);
		intent.putExtra("subscribeInfo", subscribeInfo);
		startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back_button) {
			finish();
		} else if (v.getId() == R.id.cancel_button) {
			searchInput.setText("");
		} else if (v.getId() == R.id.clear_history_text) {
			dataLoader.clearSearchInfo(category);
			// History is re-read after clearing, then the clear link is hidden until the next
			// selection shows it again.
			searchHistory = dataLoader.getSearchInfo(category);
			((ArrayAdapter<CarSearchInfo>) historyList.getAdapter()).notifyDataSetChanged();
			clearHistoryView.setVisibility(View.GONE);
		} else {
			CarSearchInfo searchInfo;
			// keyword1 to keyword6 map to hotSearches indexes 0 to 5; any other id returns without
			// selecting.
			switch (v.getId()) {
			case R.id.keyword1:
				searchInfo = hotSearches.get(0);
				break;
			case R.id.keyword2:
				searchInfo = hotSearches.get(1);
				break;
			case R.id.keyword3:
				searchInfo = hotSearches.get(2);
				break;
			case R.id.keyword4:
				searchInfo = hotSearches.get(3);
				break;
			case R.id.keyword5:
				searchInfo = hotSearches.get(4);
				break;
			case R.id.keyword6:
				searchInfo = hotSearches.get(5);
				break;
			default:
				return;
			}
			onSearchItemSelected(searchInfo);
		}
	}

	/**
	 * Sets the text and click listener of the six keyword views in the history panel, each from
	 * the matching hot search entry in order.
	 */
	final void bindHotSearches() {
		TextView keyword = (TextView) historyView.findViewById(R.id.keyword1);
		keyword.setText(hotSearches.get(0).getTitle());
		keyword.setOnClickListener(this);

		keyword = (TextView) historyView.findViewById(R.id.keyword2);
		keyword.setText(hotSearches.get(1).getTitle());
		keyword.setOnClickListener(this);

		keyword = (TextView) historyView.findViewById(R.id.keyword3);
		keyword.setText(hotSearches.get(2).getTitle());
		keyword.setOnClickListener(this);

		keyword = (TextView) historyView.findViewById(R.id.keyword4);
		keyword.setText(hotSearches.get(3).getTitle());
		keyword.setOnClickListener(this);

		keyword = (TextView) historyView.findViewById(R.id.keyword5);
		keyword.setText(hotSearches.get(4).getTitle());
		keyword.setOnClickListener(this);

		keyword = (TextView) historyView.findViewById(R.id.keyword6);
		keyword.setText(hotSearches.get(5).getTitle());
		keyword.setOnClickListener(this);
	}

	@Override
	public String getTitleText() {
		return "车源搜索";
	}

}
