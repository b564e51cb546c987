/*
 * Shows a login-gated list of sale-rate records that the user can refresh, add to, submit and
 * delete. Loading, deleting and submitting each show the loading dialog and run a runnable on a
 * new thread, and each runnable is given this activity. A handler built with the activity is also
 * held here. Edit mode, toggled from the title bar, hides the back button and shows the select-all
 * and extra buttons. The action button then deletes the selected rows and returns the screen to
 * normal mode. allSelected holds what the next select-all press will do.
 */
package com.privetor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.privetor.activity.R;
import com.ralrevel.toc.application.Car300App;
import com.privetor.component.LoadingDialog;
import com.privetor.data.SaleRateInfo;
import com.privetor.util.UiHelper;

import java.util.List;
import java.util.Map;

public class SaleRateHistoryActivity extends BaseListActivity2 {

	/**
	 * Created during field initialisation, so it binds to the looper of the thread that constructs
	 * the activity.
	 */
	Handler handler = new SaleRateHandler(this);

	/**
	 * refreshData sets this before starting a load thread and starts no other load while it stays
	 * true.
	 */
	boolean loading;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_sale_rate_history);

		((TextView) findViewById(R.id.title_text)).setText(R.string.sale_rate_history_title);
		initTitleBar();

		((TextView) findViewById(R.id.add_sale_rate_text)).setOnClickListener(this);
		findViewById(R.id.refresh_button).setOnClickListener(this);

		findViewById(R.id.submit_button).setOnClickListener(this);
		findViewById(R.id.add_sale_rate_button).setOnClickListener(this);

		listView = (ListView) findViewById(R.id.sale_rate_list);

		listView.setOnItemLongClickListener(new SaleRateItemLongClickListener(this));

		listView.setOnItemClickListener(new SaleRateItemClickListener(this));

		setupListView();
		editBar = (LinearLayout) findViewById(R.id.edit_bar);
		// Has to exist before refreshData below, which shows this dialog.
		loadingDialog = new LoadingDialog(this);

		refreshData();

	}

	/**
	 * If the user is not logged in, only the login dialog appears. Otherwise one load thread
	 * starts, unless a load is already marked in progress.
	 */
	public void refreshData() {
		Car300App application = (Car300App) getApplication();
		if (application.isLogin()) {
			if (!loading) {
				loading = true;
				loadingDialog.setMessage("加载中");
				loadingDialog.show();
				new Thread(new SaleRateLoadRunnable(this)).start();
			}
		} else {
			showLoginDialog();
		}

	}

	Map<String, List<SaleRateInfo>> groupedRates;

	private LinearLayout editBar;

	@Override
	protected void deleteItems(List<Integer> selectedItems) {
		// Builds a comma-separated id list and skips null rows and rows that are not SaleRateInfo.
		// Positions [1, 3] holding ids 12 and 15 give "12,15". If nothing qualifies, no thread
		// starts.
		StringBuilder ids = new StringBuilder();
		int selectSize = selectedItems.size();
		for (int i = 0; i < selectSize; i++) {
			if (adapter.getItem(selectedItems.get(i)) != null) {
				if (adapter.getItem(selectedItems.get(i)) instanceof SaleRateInfo) {
					SaleRateInfo saleRateInfo = (SaleRateInfo) adapter.getItem(selectedItems.get(i));
					if (ids.length() > 0) {
						ids.append(',');
					}
					ids.append(String.valueOf(saleRateInfo.getId()));
				}
			}
		}
		if (ids.length() != 0) {
			loadingDialog.setMessage("删除中");
			loadingDialog.show();
			new Thread(new SaleRateDeleteRunnable(this, ids)).start();
		}

	}

	@Override
	public void onClick(View v) {
		Car300App application = (Car300App) getApplication();
		// Login state is read once per click and shared by the add and submit branches.
		boolean isLogin = application.isLogin();
		switch (v.getId()) {
		case R.id.refresh_button:
			refreshData();
			break;
		case R.id.add_sale_rate_text: {
			if (isLogin) {
				Intent intent = new Intent();
				intent.setClass(this, AddSaleRateActivity.class);
				intent.putExtra("addSaleRateActivityType", 0);
				this.startActivityForResult(intent, 0);
			} else {
				showLoginDialog();
			}
			break;
		}
		case R.id.title_back_button:
			finish();
			break;
		case R.id.extra_button: {
			ViewGroup.LayoutParams params = editBar.getLayoutParams();
			// Leaving edit mode restores the bar to title-bar height. Entering it sets the height
			// to 0 only when an adapter exists.
			if (editMode) {
				exitEditMode();
				params.height = (int) getResources().getDimension(R.dimen.title_bar_Height);
				editBar.setLayoutParams(params);
			} else {
				if (adapter != null) {
					enterEditMode();
					params.height = 0;
				}
			}
			break;
		}
		case R.id.select_all_button:
			// The current flag is passed in, and selectAll inverts it.
			selectAll(allSelected);
			break;

		case R.id.submit_button:
			if (isLogin) {
				loadingDialog.setMessage("提交中");
				loadingDialog.show();
				new Thread(new SaleRateSubmitRunnable(this)).start();
			} else {
				showLoginDialog();
			}
			break;
		case R.id.action_button: {
			List<Integer> ids = adapter.getSelectedPositions();
			// An empty or missing selection only shows a toast; nothing is deleted and edit mode
			// stays on.
			if (ids == null || ids.size() == 0) {
				showToast("请选择至少一项删除");
				break;
			}
			deleteItems(ids);
			// Leaves edit mode by hand, much as exitEditMode does, but allSelected is left
			// unchanged.
			adapter.setEditMode(false);
			editMode = false;
			selectAllButton.setVisibility(View.GONE);
			extraButtons.setVisibility(View.GONE);
			actionButton.setText("删除");
			findViewById(R.id.title_back_button).setVisibility(View.VISIBLE);

			ViewGroup.LayoutParams params = editBar.getLayoutParams();
			params.height = (int) getResources().getDimension(R.dimen.title_bar_Height);
			editBar.setLayoutParams(params);
			break;
		}
		case R.id.add_sale_rate_button: {
			if (isLogin) {
				Intent intent = new Intent();
				intent.setClass(this, AddSaleRateActivity.class);
				intent.putExtra("addSaleRateActivityType", 0);
				this.startActivityForResult(intent, 0);
			} else {
				showLoginDialog();
			}
			break;
		}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Any RESULT_OK reloads the list, whatever the requestCode; both add buttons start
		// AddSaleRateActivity with request 0.
		switch (resultCode) {
		case RESULT_OK: {
			refreshData();
			break;
		}
		}
	}

	@Override
	public void finish() {
		// Every exit reports RESULT_OK, including the back button.
		setResult(RESULT_OK);
		super.finish();
	}

	@Override
	public void onSelectAllChanged(boolean allSelected) {
		// The label shows the next action: when everything is selected the button offers "重置", and
		// the flag is set to false so the next press clears the selection.
		if (allSelected) {
			selectAllButton.setText("重置");
			this.allSelected = false;
		} else {
			this.allSelected = true;
			selectAllButton.setText("全选");
		}

	}

	protected void enterEditMode() {
		if (adapter != null) {
			findViewById(R.id.title_back_button).setVisibility(View.GONE);
			selectAllButton.setOnClickListener(this);
			adapter.clearSelection();
			adapter.setEditMode(true);
			editMode = true;
			// Set to true so that the first select-all press after entering edit mode selects
			// every row.
			allSelected = true;

			selectAllButton.setVisibility(View.VISIBLE);
			selectAllButton.setText("全选");
			extraButtons.setVisibility(View.VISIBLE);
			actionButton.setText("取消");
		}
	}

	protected void exitEditMode() {
		findViewById(R.id.title_back_button).setVisibility(View.VISIBLE);
		adapter.setEditMode(false);
		editMode = false;
		allSelected = false;
		actionButton.setText("删除");
		selectAllButton.setVisibility(View.GONE);
		extraButtons.setVisibility(View.GONE);
	}

	/**
	 * When allSelected is true, every record's position (not the day titles') is written into the
	 * adapter's selection list, so the rows' toggles report a full selection, and the label becomes
	 * "重置". The flag is then inverted, and each enabled row's checkbox is set to
	 * the original value.
	 */
	private void selectAll(boolean originalAllSelected) {
		List<Integer> ids = adapter.getSelectedPositions();
		if (allSelected) {
			ids.clear();
			for (int i = 0; i < adapter.getCount(); i++) {
				if (adapter.isEnabled(i)) {
					ids.add(i);
				}
			}
			selectAllButton.setText("重置");
		} else {
			ids.clear();
			selectAllButton.setText("全选");
		}
		allSelected = !originalAllSelected;

		for (int i = 0, count = adapter.getCount(); i < count; ++i) {
			if (adapter.isEnabled(i)) {
				View itemView = UiHelper.getListItemView(i, listView);
				CheckBox checkBox = (CheckBox) itemView.findViewById(R.id.itemcheck);
				// Checkboxes take the value from before the flag flipped, so a press made while
				// allSelected was true checks every enabled row.
				checkBox.setChecked(originalAllSelected);
			}
		}
	}

}
