/*
 * Lets the user choose one or more car sources, or a single "no limit" entry, and returns the
 * choice. A background thread loads the source list from CacheHelper and posts it to
 * MessageHandler. The handler prepends the no-limit entry and checks entries whose names appear in
 * the incoming comma-separated selection. Each TwoInfo's other field holds "check" or "no_check",
 * and row taps keep no-limit and individual sources mutually exclusive. The bottom button returns
 * the checked names and ids, each joined with commas, in the "info" extra.
 */
package com.privetor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.privetor.adapter.baseAdapter.AbstractListAdapter;
import com.privetor.adapter.baseAdapter.CommonViewHolder;
import com.privetor.data.TwoInfo;
import com.privetor.util.CommonUtils;
import com.ralrevel.toc.helper2.CacheHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 车源选择界面
 */
public class CarSourceActivity extends NoFragmentActivity {

	private static final int MSG_ERROR = 0;
	private static final int MSG_SOURCES = 1;

	/**
	 * Backs the adapter and is changed only on the main thread: by the handler and by row taps.
	 */
	private final List<TwoInfo> sources = new ArrayList<>();
	private ListView sourceList;
	private TwoInfo selectedSource;
	/**
	 * Holds the activity through a weak reference, so a message still queued from the loader
	 * thread does not keep a closed screen alive.
	 */
	private Handler handler = new MessageHandler(this);


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car_source);
		setupTitleBar("选择平台", R.drawable.left_arrow, 0);
		findViewById(R.id.back).setOnClickListener(this);
		findViewById(R.id.bottom).setOnClickListener(this);
		sourceList = (ListView) findViewById(R.id.list);
		// A missing previous selection is treated as "no limit".
		selectedSource = (TwoInfo) getIntent().getSerializableExtra("select");
		if (selectedSource == null) {
			selectedSource = new TwoInfo();
			selectedSource.setMain(getString(R.string.no_source_limit));
			selectedSource.setAttach("");

		}
		sourceList.setAdapter(new AbstractListAdapter<TwoInfo>(this, sources, R.layout.new_car_type_item) {
			@Override
			public void convert(CommonViewHolder holder, TwoInfo source) {
				ImageView imageView = (ImageView) holder.findView(R.id.image);
				TextView textView = (TextView)holder.findView(R.id.title);

				// Checked rows show the marker icon and orange text; unchecked rows hide the icon
				// but keep its space.
				if ("check".equals(source.getOther())) {
					imageView.setVisibility(View.VISIBLE);
					textView.setTextColor(0xFFFF6600);
				} else {
					imageView.setVisibility(View.INVISIBLE);
					textView.setTextColor(0xFF333333);
				}
				textView.setText(source.getMain());
			}
		});
		sourceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// No-limit cannot be unchecked by tapping it. Unchecking a source that leaves no
				// ids selected re-checks no-limit at index 0. For example, unchecking the only
				// checked source re-checks no-limit.
				if ("check".equals(sources.get(position).getOther())) {
					if (!getString(R.string.no_source_limit).equals(sources.get(position).getMain())) {
						sources.get(position).setOther("no_check");
						TwoInfo twoInfo = buildSelectionResult();
						if (!CommonUtils.isNotEmpty(twoInfo.getAttach())) {
							sources.get(0).setOther("check");
						}
					}
				} else {
					// Checking no-limit unchecks every source. Checking a source unchecks
					// no-limit, which always sits at index 0.
					sources.get(position).setOther("check");
					if (getString(R.string.no_source_limit).equals(sources.get(position).getMain())) {
						for (int i = 1; i < sources.size(); i++) {
							sources.get(i).setOther("no_check");
						}
					} else {
						sources.get(0).setOther("no_check");
					}
				}
				((BaseAdapter) sourceList.getAdapter()).notifyDataSetChanged();
			}
		});
		loadSources();
	}

	private void loadSources() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Reads the cache off the main thread. A null or empty result is reported as an
				// error toast instead of a list.
				List<TwoInfo> sources = CacheHelper.getCarSourceList();
				if (sources != null && !sources.isEmpty()) {
					handler.obtainMessage(MSG_SOURCES, sources).sendToTarget();
				} else {
					handler.obtainMessage(MSG_ERROR, "获取车辆来源失败").sendToTarget();
				}
			}
		}).start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back:
				finish();
				break;
			case R.id.bottom: {
				Intent intent = new Intent();
				intent.putExtra("info", buildSelectionResult());
				setResult(RESULT_OK, intent);
				finish();
				break;
			}
		}
	}

	private TwoInfo buildSelectionResult() {
		// Joins checked names and ids in list order. For example, checked sources A (id 1) and B
		// (id 3) give main "A,B" and attach "1,3".
		TwoInfo result = new TwoInfo();
		StringBuilder sourceNames = new StringBuilder("");
		StringBuilder sourceIds = new StringBuilder("");
		for (TwoInfo source : sources) {
			if ("check".equals(source.getOther())) {
				sourceNames.append(source.getMain()).append(",");
				sourceIds.append(source.getAttach()).append(",");
			}
		}
		// Both builders gain one comma per checked entry, so both are trimmed together; with
		// nothing checked both stay empty.
		if (sourceNames.length() > 0) {
			sourceNames.deleteCharAt(sourceNames.length() - 1);
			sourceIds.deleteCharAt(sourceIds.length() - 1);
		}
		String main = sourceNames.toString();
		// When only no-limit is checked, the ids are returned empty.
		if (getString(R.string.no_source_limit).equals(main)) {
			sourceIds = new StringBuilder("");
		}

		result.setMain(sourceNames.toString());
		result.setAttach(sourceIds.toString());
		return result;
	}

	private static class MessageHandler extends Handler {
		private WeakReference<CarSourceActivity> activityRef;

		public MessageHandler(CarSourceActivity activity) {
			activityRef = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			CarSourceActivity activity = activityRef.get();
			// Drops the message if the activity has been collected or is finishing, since it would
			// update a screen that is going away.
			if (activity == null) {
				return;
			}
			if (activity.isFinishing()) {
				return;
			}
			switch (msg.what) {
				case MSG_ERROR:
					activity.showToast((String)msg.obj);
					break;
				case MSG_SOURCES:
					activity.sources.clear();
					activity.sources.addAll((List<TwoInfo>) msg.obj);

					TwoInfo info = new TwoInfo();
					info.setMain(activity.getString(R.string.no_source_limit));
					info.setAttach("");
					String selectedCategory = activity.selectedSource.getMain();
					// An empty previous selection, or one equal to no-limit, checks only the
					// no-limit entry.
					if (!CommonUtils.isNotEmpty(selectedCategory) || selectedCategory.equals(activity.getString(R.string.no_source_limit))) {
						info.setOther("check");
						for (TwoInfo source : activity.sources) {
							source.setOther("no_check");
						}
					} else {
						// Otherwise each name in the comma-separated selection checks the source
						// with that exact name. For example, "A,B" checks A and B and leaves
						// no-limit unchecked.
						String[] sourceNames = selectedCategory.split(",");
						info.setOther("no_check");
						for (TwoInfo source : activity.sources) {
							source.setOther("no_check");
							for (String sourceName : sourceNames) {
								if (source.getMain().equals(sourceName)) {
									source.setOther("check");
								}
							}
						}
					}
					// Inserting at position 0 is what lets the click handler treat index 0 as the
					// no-limit entry.
					activity.sources.add(0, info);
					((BaseAdapter) activity.sourceList.getAdapter()).notifyDataSetChanged();
					break;
			}
		}
	}
}
