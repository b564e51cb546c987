/*
 * Shows the signed-in user's sell-car requests in a list and lets each request be cancelled.
 * onDeleteFinished acts as the loader: when the app reports a login it runs LoadSellHistoryTask
 * through AsyncTasks, whose result reaches the handler as message 1 (list) or 0 (error text).
 * Without a login it shows an empty page with a login button, and a successful login comes back
 * through onActivityResult to load again. The handler builds a fresh adapter for each loaded list
 * and routes cancel taps through a confirmation dialog to cancelSale, which marks the matching
 * item unavailable and redraws its row.
 */
package com.privetor.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.privetor.activity.BaseActivity;
import com.privetor.activity.R;
import com.privetor.adapter.SellCarHistoryAdapter;
import com.ralrevel.toc.application.Car300App;
import com.privetor.net.HttpHelper;
import com.privetor.component.NetHintView;
import com.privetor.api.ApiClient;
import com.privetor.data.Constant;
import com.privetor.data.JsonObjectInfo;
import com.privetor.data.RestResult;
import com.privetor.data.SellCarHistoryInfo;
import com.privetor.util.BaseDialogBuilder;
import com.privetor.util.AnalyticsTracker;
import com.privetor.net.AsyncTasks;

import java.text.MessageFormat;
import java.util.List;

public class SellCarHistoryFragment extends BaseListFragment {
	/**
	 * The list last loaded; cancelSale updates its items by id.
	 */
	private List<SellCarHistoryInfo> historyList;
	private NetHintView hintView;
	private SellCarHistoryAdapter sellAdapter;

	private LinearLayout countLayout;
	/**
	 * Holds the record-count text; inflated once and added to the list at most once.
	 */
	private View footerView;
	private TextView footerText;
	private static final String HISTORY_COUNT_FORMAT = "以上是您近期的{0}条卖车记录";
	private static final String NOT_LOGGED_IN_TIP = "您需要登录后才能查看卖车历史哦~";
	/**
	 * Set by showEmptyView, so it stays null until that has run.
	 */
	private TextView emptyText;
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			FragmentActivity activity = getActivity();
			// Messages that arrive after the fragment has left its activity are ignored.
			if (activity == null) {
				return;
			}
			hintView.setVisibility(View.GONE);
			switch (msg.what) {
				case 0:
					String message = (String) msg.obj;
					// Only this fixed network-failure text shows the bad-network view; other
					// errors become toasts.
					if ("网络开小差了，请检查网络！".equals(message)) {
						hintView.showBadNetView();
					} else {
						showToast(message);
					}
					break;
				case 1:
					historyList = (List<SellCarHistoryInfo>) msg.obj;
					int count = historyList.size();
					if (count == 0) {
						showEmptyView();
						emptyText.setText("您还没有卖车记录呦");
					} else {
						showList();
						// A new adapter is created on every load, so the cancel listener is
						// attached again each time.
						sellAdapter = new SellCarHistoryAdapter(activity, historyList);
						sellAdapter.setCancelListener(new SellCarHistoryAdapter.CancelListener() {
							@Override
							public void onCancel(final String id, final int position, final View view) {
								new BaseDialogBuilder(getActivity()).setTitle("是否取消卖车？").setPositiveText("是").setNegativeText("否").setMessage("取消后您将不再收到卖车平台来电。")
										.setPositiveListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												// The event is reported when the user confirms,
												// before the cancel request's result is known.
												AnalyticsTracker.reportKeyValueEvent("取消卖车申请", "操作", "成功取消卖车");
												cancelSale(id, position, view);
											}
										}).create().show();
							}
						});
						listView.setAdapter(sellAdapter);
						onCountChanged(count);
						// The footer count check keeps reloads from adding a second footer;
						// isSelectable false makes the footer unclickable.
						if (listView.getFooterViewsCount() == 0) {
							listView.addFooterView(footerView, null, false);
						}
					}
					break;

			}
		}
	};

	@Override
	protected void onCreateViewLazy(Bundle savedInstanceState) {
		super.onCreateViewLazy(savedInstanceState);
		setContentView(R.layout.sellcar_history_content);
		initHistoryViews();

		countLayout = (LinearLayout) findViewById(R.id.ll_count);
		countLayout.setVisibility(View.GONE);

		// Inflated without a parent; onCountChanged fills its count text.
		footerView = LayoutInflater.from(getActivity()).inflate(R.layout.record_count, null);
		footerText = (TextView) footerView.findViewById(R.id.tv_count);

		hintView = (NetHintView) findViewById(R.id.nhv);
		hintView.setBadReloadClick(this);

		editButton = (TextView) getActivity().findViewById(R.id.tv_edit);
		listView = (ListView) findViewById(R.id.sellcar_history_list);
		// Starts the first load, or the login prompt, as soon as the views exist.
		onDeleteFinished();
	}


	@Override
	protected void deleteItems(List<Integer> selectedPosition) {

	}

	public void onDataChanged() {

	}

	public void onCountChanged(int count) {
		if (count == 0) {
			showEmptyView();
		} else {
			// The count is passed as a String so MessageFormat applies no locale number grouping:
			// 1234 stays 1234, not 1,234.
			footerText.setText(MessageFormat.format(HISTORY_COUNT_FORMAT, String.valueOf(count)));
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case com.branerio.library.R.id.reload:
				onDeleteFinished();
				break;
			case R.id.tv_btn:
				// REQUEST_LOGIN is matched in onActivityResult, which reloads after a
				// successful login.
				startLoginIfNeeded(Constant.REQUEST_LOGIN);
				break;
		}
	}

	@Override
	public void onDeleteFinished() {
		// Requires the host to be a BaseActivity whose application is an Car300App.
		if (((Car300App) ((BaseActivity) getActivity()).getApplication()).isLoggedIn()) {
			hintView.showLoading();
			AsyncTasks.execute(new LoadSellHistoryTask());
		} else {
			showEmptyView();
			// Set after showEmptyView, which would otherwise write its default empty text over the
			// login tip.
			emptyText.setText(NOT_LOGGED_IN_TIP);
			TextView loginButton = (TextView) findViewById(R.id.tv_btn);
			loginButton.setText("立即登录");
			loginButton.setOnClickListener(this);
			loginButton.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void refreshEditButton() {
		// INVISIBLE keeps the button's space in the layout, unlike the GONE used in showList.
		editButton.setVisibility(View.INVISIBLE);
	}

	class LoadSellHistoryTask implements Runnable {

		@Override
		public void run() {
			// Runs on an AsyncTasks thread and touches no views; success posts the data as message
			// 1, failure the message text as message 0.
			RestResult result = dataLoader.getSellCarListByTel();
			if (result.isSuccess()) {
				handler.obtainMessage(1, result.getData()).sendToTarget();
			} else {
				handler.obtainMessage(0, result.getMessage()).sendToTarget();
			}
		}
	}

	@Override
	protected void showEmptyView() {
		super.showEmptyView();
		emptyText = (TextView) findViewById(R.id.tv_empty_text);
		emptyText.setText("您还没有卖车记录呦");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		switch (requestCode) {
			case Constant.REQUEST_LOGIN:
				// A successful login repeats the login check and loads the history.
				onDeleteFinished();
				break;
		}
	}

	@Override
	public void showList() {
		super.showList();
		editButton.setVisibility(View.GONE);
	}


	private void cancelSale(String id, final int position, final View view) {
		HttpHelper.newRequest(this).addParam("id", id).url(ApiClient.getBaseUrl(ApiClient.SELL_CAR_SERVER))
				.url("sale_car_authorized/cancel_history")
				.request(new HttpHelper.ResultCallback<JsonObjectInfo<com.google.gson.JsonElement>>() {
					@Override
					public void onSuccess(JsonObjectInfo<com.google.gson.JsonElement> info) throws Exception {
						// Only code 1 counts as success; any other reply leaves the list
						// unchanged.
						if (info != null && info.getCode() == 1) {
							// The item is read from the adapter by position and matched by id in
							// historyList. Only the first match is marked unavailable, and its row
							// is redrawn in place by passing the existing view to getView.
							SellCarHistoryInfo sellCarHistoryInfo = sellAdapter.getHistory(position);
							for (SellCarHistoryInfo currentInfo : historyList) {
								if (sellCarHistoryInfo.getId().equals(currentInfo.getId())) {
									currentInfo.setIs_available(false);
									sellAdapter.getView(position, view, listView);
									break;
								}
							}
						}
					}
				});
	}
}
