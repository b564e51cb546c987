/*
 * Lets the user pick a city and returns it to the caller as the "cityName" extra with RESULT_OK.
 * The city can come from the alphabetic list, the row of recently chosen cities, the located city
 * in the list header, or a fresh location lookup. The list, the header and the side bar share one
 * position scheme, in which the header takes row 0. Picks from the list, the header and a location
 * lookup go through selectCity, which checks the name and records it in the six-slot history. A
 * tap on a history item returns the city directly.
 */
package com.privetor.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.privetor.adapter.CityAdapter;
import com.privetor.adapter.baseAdapter.RBAdapter;
import com.privetor.adapter.holder.ViewHolderHelper;
import com.privetor.component.LoadingDialog;
import com.privetor.component.SlideBar;
import com.privetor.data.CityInfo;
import com.privetor.data.Data;
import com.privetor.data.DataLoader;
import com.privetor.util.CommonUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class GetCityActivity extends NoFragmentActivity {

	/**
	 * Extra first entry of the side bar; touching it scrolls back to the header row that shows the
	 * located city.
	 */
	private static final String LOCATION_LABEL = "定位";
	private ListView cityList;
	private CityAdapter cityAdapter;
	private TextView gpsCityText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.location);
		setupTitleBar(R.string.city_title, R.drawable.left_arrow, 0);
		findViewById(R.id.back).setOnClickListener(this);
		loadingDialog = new LoadingDialog(this);
		cityList = (ListView) findViewById(R.id.cityList);
		// The header is inflated against the list with attachToRoot false and added as a
		// non-selectable header, so every adapter position sits one row below its list position.
		LinearLayout locCityPanel = (LinearLayout) getLayoutInflater().inflate(R.layout.city_header, cityList, false);
		cityList.addHeaderView(locCityPanel, null, false);//添加gps定位到的城市
		findViewById(R.id.reset_city).setOnClickListener(this);
		loadHistoryCities();
		gpsCityText = (TextView) findViewById(R.id.gps_city);
		// Shows the initial city from the data loader until handler11 gets a new location result.
		gpsCityText.setText(dataLoader.getInitCity());
		findViewById(R.id.loc_city).setOnClickListener(this);//若定位到城市,点击可返回当前城市
		cityAdapter = new CityAdapter(this, Data.getCities());
		cityList.setAdapter(cityAdapter);
		cityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Subtract one to skip the header row; for example, a tap on list row 1 reads
				// adapter item 0.
				Object object = cityAdapter.getItem(position - 1);
				// Null items and String items are section headings, so a tap on them does nothing.
				if (object == null || object instanceof String) {
                    /*
                     * 点击sectionName(如:A)
                     * */
				} else {
					CityInfo cityInfo = (CityInfo) object;
					selectCity(cityInfo.getCityName());
                    /*
                     * 选择当前city(如:北京)
                     * */
				}
			}
		});
		initSideBar();
	}

	private void initSideBar() {
		SlideBar slideBar = (SlideBar) findViewById(R.id.side_bar);
		slideBar.setOnTouchLetterChangeListenner(new SlideBar.OnTouchLetterChangeListener() {
			@Override
			public void onTouchLetterChanged(MotionEvent event, String s) {
				int action = event.getAction();
				if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
					// The location label scrolls to row 0, the header; any other letter scrolls to
					// its section's adapter position plus one for the header.
					if (LOCATION_LABEL.equals(s))
						cityList.setSelection(0);
					else
						cityList.setSelection(cityAdapter.getPositionForSection(s) + 1);
				}
			}
		});
		// The side bar shows the location label first, then the adapter's sections.
		slideBar.setLetters(cityAdapter.getSectionsWithPrefix(new String[]{LOCATION_LABEL}));
	}

    /*
     * 根据cityName选择城市并返回
     * */
	private void selectCity(String cityName) {
		// Returns without a result for an empty name or a name whose ID is 0 or less; a valid name
		// is saved to history before the activity finishes.
		if (!CommonUtils.isNotEmpty(cityName)) return;
        /*
            * 输入为空返回
            * */
		if (Data.getCityID(cityName) <= 0) return;//城市无效
		saveHistoryCity(cityName); //保存历史城市名
		Intent intent = new Intent();
		intent.putExtra("cityName", cityName);
			/*
			 * 将选择的cityName置入intent进行传递
			 * */
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.loc_city) {
			// Picks the initially located city again; an unknown name leaves the screen open.
			selectCity(dataLoader.getInitCity());
		} else if (v.getId() == R.id.back) {
			finish();
		} else if (v.getId() == R.id.reset_city) {
			// With location on, shows the loading dialog and waits for handler11 to dismiss it.
			// Otherwise it opens the location settings only if some activity resolves that intent,
			// and falls back to a toast if resolution fails or startActivity throws.
			if (CommonUtils.isLocationEnabled(this)) {
				loadingDialog.show();
				dataLoader.getLocationCity(this, handler11);
			} else {
				Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				boolean hasSettings = getPackageManager().queryIntentActivities(intent,
						PackageManager.MATCH_DEFAULT_ONLY).size() > 0;
				if (hasSettings) {
					showToast("请打开定位");
					try {
						startActivity(intent);
					} catch (Exception e) {
						showToast("请到系统设置中开启定位");
					}
				} else
					showToast("请到系统设置中开启定位");
			}
		}
	}

		/*
		* 载入历史浏览城市
		*/
	private void loadHistoryCities() {
		RecyclerView listView = (RecyclerView) findViewById(R.id.history_city);
		// History is stored in this activity's own preferences under keys city1 to city6; a
		// missing key reads as the literal "null", which counts as empty.
		SharedPreferences sp = getPreferences(MODE_PRIVATE);
		List<String> history = new ArrayList<>();
			/*
			* 客户端保存浏览过的城市，保存6座城市
			* */
		for (int i = 1; i < 7; ++i) {
			String city = sp.getString("city" + i, "null");
			if (!city.equals("null"))
				history.add(city);
		}
		List<String> data = new ArrayList<>(); //显示时的数据
		// Only names with a positive city ID are shown, so names that no longer resolve drop out;
		// with none left, the label and the grid keep their layout visibility.
		for (int i = 0; i < history.size(); i++) {
			if (Data.getCityID(history.get(i)) > 0)//是否有效
				data.add(history.get(i));
		}
		if (data.size() > 0) {
			findViewById(R.id.tv_city).setVisibility(View.VISIBLE);
			listView.setVisibility(View.VISIBLE);
			// Three-column grid with vertical scrolling turned off, so it does not scroll on its
			// own inside the screen.
			listView.setLayoutManager(new GridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false) {
				@Override
				public boolean canScrollVertically() {
					return false;
				}
			});
			listView.setAdapter(new RBAdapter<String>(this, data, R.layout.item_history_city).setConverter(this::bindHistoryItem));
		}
	}


		/*
		* 绑定历史城市条目，点击时返回该城市
		* */
	private void bindHistoryItem(ViewHolderHelper helper, String cityName) {
		TextView textView = (TextView) helper.findView(R.id.tv_city);
		textView.setText(cityName);
		// A history tap returns the city at once, without checking it again or reordering the
		// history.
		helper.getView().setOnClickListener(view -> returnSelectedCity(cityName, view));//点击时的操作
	}

	private void returnSelectedCity(String cityName, View view) {
		Intent intent = new Intent();
		intent.putExtra("cityName", cityName);
		setResult(RESULT_OK, intent);
		finish();
	}

	/*
	 * 保存浏览到的历史城市
	 * */
	private void saveHistoryCity(String city) {
		// Reads all six slots, "null" placeholders included, and puts the city in front only if it
		// is not there yet, then writes back the first six so the old sixth falls off. For
		// example, [A,B,null,null,null,null] plus C becomes [C,A,B,null,null,null]; picking A
		// again leaves the order as it is.
		SharedPreferences sp = getPreferences(MODE_PRIVATE);
		SharedPreferences.Editor rEditor = sp.edit();
		LinkedList<String> history = new LinkedList<>();
		for (int i = 1; i < 7; ++i) {
			String saved = sp.getString("city" + i, "null");
			history.add(saved);
		}
		if (!history.contains(city)) {
			history.addFirst(city);
		}
		for (int i = 1; i < 7; ++i) {
			rEditor.putString("city" + i, history.get(i - 1));
		}
		rEditor.apply();
	}

	/**
	 * On success the text shows msg.obj and a non-empty city goes to selectCity, which may finish
	 * the activity; on failure msg.obj is shown as a toast. The dialog is dismissed for every
	 * message, unknown codes included.
	 */
	private Handler handler11 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case DataLoader.GET_LOCATION_SUCCESS: // 定位成功
					String city = (String) msg.obj;
					gpsCityText.setText(city);
					if (CommonUtils.isNotEmpty(city)) {
						showToast("定位到:" + city);
						selectCity(city);
					}
					break;
				case DataLoader.GET_LOCATION_FAIL: // 定位失败
					String text = (String) msg.obj;
					showToast(text);
					break;
				default:
					break;
			}
			loadingDialog.dismiss();
		}
	};

}
