/*
 * Lists the cars the user has browsed and lets entries be removed either by swiping one row or
 * through an edit mode where rows get checkboxes and a delete button acts on the checked
 * positions. loadData runs LoadHistoryTask through AsyncTasks, which reads the history from
 * dataLoader and posts it to the handler, where the list is cleared and refilled. Edit state lives
 * in the inherited editMode and allSelected fields and in the adapter's selected positions.
 * onClick, exitEditMode and setAllSelected reach only view holders that are currently attached, so
 * the scroll listener updates each newly revealed row to match that state.
 */
package com.privetor.fragment;

import com.privetor.util.UiHelper;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.privetor.activity.R;
import com.privetor.adapter.CarListAdapter;
import com.privetor.component.NetHintView;
import com.privetor.data.CarInfo;
import com.privetor.net.AsyncTasks;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the browse history with swipe-to-delete and a multi-select edit mode. Loading runs through
 * AsyncTasks and results come back through the handler.
 */
public class BrowseHistoryFragment extends BaseEditPageFragment {
	/**
	 * Message code for a finished delete, kept apart from 0 (error text) and 1 (loaded list),
	 * which go through the same handler.
	 */
	private static final int MSG_DELETE = 10;
	private LinearLayout countLayout;
	private RecyclerView recyclerView;
	private NetHintView hintView;
	private CarListAdapter carAdapter;

	/**
	 * Built with no looper argument, so it handles messages on the looper of the thread that
	 * constructs the fragment; background tasks post here before views are touched.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Messages that arrive after the fragment has left its activity are dropped before any
			// view is used.
			if (getActivity() == null) {
				return;
			}
			switch (msg.what) {
				case 0:
					String message = (String) msg.obj;
					// Only this exact network-failure text switches the hint view to its
					// bad-network state; any other text becomes a toast.
					if ("网络开小差了，请检查网络！".equals(message)) {
						hintView.showBadNetView();
					} else {
						showToast(message);
					}
					break;
				case 1:
					List<CarInfo> carInfoList = (List<CarInfo>) msg.obj;
					if (carInfoList.size() == 0) {
						showEmpty();
					} else {
						// The list is cleared first so a reload replaces the rows rather than
						// appending to them.
						showListContent();
						UiHelper.clearCars(recyclerView);
						UiHelper.addCarsUnique(recyclerView, carInfoList);
					}
					break;
				case MSG_DELETE:
					showToast("删除成功");
					break;
			}
			// Runs after every message code, so the loading or deleting hint is hidden once any
			// result is handled.
			hintView.setVisibility(View.GONE);
		}

	};

	@Override
	protected void initViews(Bundle savedInstanceState) {
		super.initViews(savedInstanceState);
		setContentLayout(R.layout.browse_history_content);
		FragmentActivity mActivity = getActivity();

		onDeleteFinished();

		countLayout = (LinearLayout) findView(R.id.ll_count);
		countLayout.setVisibility(View.GONE);

		hintView = (NetHintView) findView(R.id.nhv);
		hintView.setBadReloadClick(this);
		recyclerView = (RecyclerView) findView(R.id.record_data_list);
		final LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity);
		recyclerView.setLayoutManager(layoutManager);
		carAdapter = new CarListAdapter(mActivity);
		carAdapter.enableFooter();
		// The fragment receives the adapter's selection and count callbacks; Mode.Single is the
		// swipe mode set on the adapter.
		carAdapter.setSelectionListener(this);
		carAdapter.setCountListener(this);
		carAdapter.setManageMode(true);
		carAdapter.setSwipeEnabled(true);
		carAdapter.setMode(com.privetor.component.swipe.util.Attributes.Mode.Single);
		recyclerView.setAdapter(carAdapter);
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
			}

			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				CarListAdapter.ViewHolder holder;
				int position;
				// Only one holder is synced per scroll event: the last visible row when dy >= 0,
				// the first visible row when scrolling up, which is the edge where newly bound
				// rows appear.
				if (dy >= 0) {
					position = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
					holder = (CarListAdapter.ViewHolder) BrowseHistoryFragment.this.recyclerView.findViewHolderForAdapterPosition(position);
				} else {
					position = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
					holder = (CarListAdapter.ViewHolder) BrowseHistoryFragment.this.recyclerView.findViewHolderForAdapterPosition(position);
				}
				if (holder != null && holder.selectBox != null) {
					// In edit mode the checkbox mirrors membership in the selected positions and
					// swiping is turned off; outside edit mode the checkbox is hidden and swiping
					// is restored.
					if (editMode) {
						holder.selectBox.setVisibility(View.VISIBLE);
						holder.swipeLayout.setSwipeEnabled(false);
						if (carAdapter.getSelectedPositions().contains(position)) {
							holder.selectBox.setChecked(true);
						} else {
							holder.selectBox.setChecked(false);
						}
					} else {
						holder.selectBox.setVisibility(View.GONE);
						holder.swipeLayout.setSwipeEnabled(true);
					}
				}
			}
		});
		showEmpty();
	}

	@Override
	protected void onShow() {
		super.onShow();
		// Every return to this page resets to the plain, non-edit state and fetches the history
		// again.
		carAdapter.setManageMode(true);
		exitEditMode();
		loadData();
	}

	@Override
	protected void onHide() {
		super.onHide();
		carAdapter.setManageMode(false);
	}

	@Override
	public void loadData() {
		hintView.showLoading();
		AsyncTasks.execute(new LoadHistoryTask());
	}

	class LoadHistoryTask implements Runnable {
		@Override
		public void run() {
			// Runs on an AsyncTasks thread and touches no views; the list goes to the handler as
			// message 1.
			List<CarInfo> carInfoList = dataLoader.getDataBrowseHistory();
			handler.obtainMessage(1, carInfoList).sendToTarget();

		}
	}

	@Override
	protected void showEmpty() {
		super.showEmpty();
		TextView emptyText = (TextView) findView(R.id.tv_empty_text);
		emptyText.setText("您还没有浏览记录呦");
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.tv_edit:
				if (editMode) {
					exitEditMode();
				} else {
					carAdapter.setSelectMode(true);
					titleView.setVisibility(View.GONE);
					allSelected = false;
					selectAllBar.setText("全选");
					selectAllBar.setVisibility(View.VISIBLE);
					selectAllBar.setOnClickListener(this);
					// The selection is cleared and allSelected reset before edit mode starts, so a
					// new session never begins with earlier checks.
					carAdapter.clearSelection();
					editMode = true;
					selectAllCheckBox.setVisibility(View.VISIBLE);
					editButton.setText("取消");

					// getCars() is checked on each pass because it may be null before the first
					// load; rows bound later get the edit state from the scroll listener.
					for (int i = 0; carAdapter.getCars() != null && i < carAdapter.getCars().size(); i++) {
						CarListAdapter.ViewHolder holder = (CarListAdapter.ViewHolder) recyclerView.findViewHolderForAdapterPosition(i);
						if (holder != null && holder.selectBox != null) {
							holder.selectBox.setChecked(false);
							holder.selectBox.setVisibility(View.VISIBLE);
							holder.swipeLayout.setSwipeEnabled(false);
						}
					}
				}
				break;
			case R.id.icon3:
				if (!allSelected) {
					setAllSelected(true);
					selectAllBar.setText("重置");
					allSelected = true;
				} else {
					selectAllBar.setText("全选");
					setAllSelected(false);
					allSelected = false;
				}
				break;

			case com.branerio.library.R.id.reload:
				loadData();
				break;
			case R.id.tv_button:
				List<Integer> selectedPosition = carAdapter.getSelectedPositions();
				// A null or empty selection stops here with a toast and leaves edit mode on.
				if (selectedPosition == null || selectedPosition.size() == 0) {
					showToast("请选择至少一项删除");
					return;
				}
				// Delete runs first, while the positions still index the current list; edit mode
				// is then left and the list reloaded.
				deleteSelected(selectedPosition);
				exitEditMode();
				loadData();
				break;
		}
	}

	/**
	 * The loop stops at getItemCount() - 1, so with 6 adapter items positions 0 to 4 are changed
	 * and the last position never is.
	 */
	private void setAllSelected(boolean selected) {
		List<Integer> positionList = carAdapter.getSelectedPositions();
		if (selected) {
			for (int i = 0; i < carAdapter.getItemCount() - 1; i++) {
				if (!positionList.contains(i)) {
					positionList.add(i);
				}
				CarListAdapter.ViewHolder holder = (CarListAdapter.ViewHolder) recyclerView.findViewHolderForAdapterPosition(i);
				if (holder != null && holder.selectBox != null) {
					holder.selectBox.setChecked(true);
				}
			}
		} else {
			for (int i = 0; i < carAdapter.getItemCount() - 1; i++) {
				// The Integer cast selects remove(Object), which drops the value i; remove(int)
				// would remove by index instead.
				positionList.remove((Integer) i);
				CarListAdapter.ViewHolder holder = (CarListAdapter.ViewHolder) recyclerView.findViewHolderForAdapterPosition(i);
				if (holder != null && holder.selectBox != null) {
					holder.selectBox.setChecked(false);
				}
			}
		}
	}

	protected void exitEditMode() {
		titleView.setVisibility(View.VISIBLE);
		allSelected = false;
		selectAllBar.setVisibility(View.GONE);
		carAdapter.setSelectMode(false);
		editMode = false;
		selectAllCheckBox.setVisibility(View.GONE);
		editButton.setText("删除");
		// Nothing loaded means there are no rows to reset.
		if (carAdapter.getCars() == null) return;
		for (int i = 0; i < carAdapter.getCars().size(); i++) {
			CarListAdapter.ViewHolder holder = (CarListAdapter.ViewHolder) recyclerView.findViewHolderForAdapterPosition(i);
			if (holder != null && holder.selectBox != null) {
				holder.selectBox.setChecked(false);
				holder.selectBox.setVisibility(View.GONE);
				holder.swipeLayout.setSwipeEnabled(true);
			}
		}
	}

	@Override
	protected void deleteSelected(List<Integer> selectedPosition) {
		hintView.showHint("删除中");
		List<String> delCarIDList = new ArrayList<>();
		// Each index is looked up in the adapter's current cars, so every position must be a valid
		// index into that list.
		for (int index : selectedPosition) {
			delCarIDList.add(carAdapter.getCars().get(index).getCarID());
		}
		dataLoader.removeBrowseHistory(delCarIDList);
		handler.sendEmptyMessage(MSG_DELETE);
	}

	@Override
	public void onCountChanged(int size) {
		if (size == 0) {
			showEmpty();
		}
	}

	@Override
	public void onEditReset() {
		// The selection is cleared whether or not edit mode was on.
		if (editMode) {
			exitEditMode();
		}
		carAdapter.clearSelection();
	}

	@Override
	public void setSelectAllState(boolean allSelected) {
		// Keeps the flag and the bar label in step so the next select-all tap toggles the right
		// way.
		if (allSelected) {
			this.allSelected = true;
			selectAllBar.setText("重置");
		} else {
			this.allSelected = false;
			selectAllBar.setText("全选");
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Edit mode is left only on a change from visible to hidden; userVisible records the state
		// for the next call.
		if (userVisible && !isVisibleToUser) {
			exitEditMode();
		}
		userVisible = isVisibleToUser;
	}

}
