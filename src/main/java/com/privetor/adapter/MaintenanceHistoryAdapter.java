/*
 * Binds maintenance-record query orders, optionally preceded by header views, into a RecyclerView
 * whose rows can swipe open a delete action. Each order's status string sets its label, colour,
 * swipe and checkbox state, what a row tap does (pay, refresh, show a dialog or open the report
 * link) and which action button appears. Header rows come first, so an adapter position equals the
 * order index plus headerViews.size(). In select mode, selectedPositions and disabledPositions
 * hold order indices, not adapter positions. Each selection change reports to the ToggleListener
 * whether every enabled order is selected.
 */
package com.privetor.adapter;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.privetor.activity.R;
import com.privetor.component.LoadingDialog;
import com.privetor.component.ToggleListener;
import com.privetor.component.swipe.SwipeLayout;
import com.privetor.component.swipe.adapters.RecyclerSwipeAdapter;
import com.privetor.data.MaintenaceQueryBean;
import com.privetor.util.AnalyticsTracker;
import com.privetor.util.BaseDialogBuilder;
import com.privetor.util.CommonUtils;
import com.privetor.util.ToastUtils;
import com.ralrevel.toc.helper2.OrderStatusQuery;
import com.ralrevel.toc.module.accident.AccidentActivity;
import com.ralrevel.toc.module.common_pay.CommonPayActivity;
import com.ralrevel.toc.module.maintenance.MaintenanceQueryActivity;
import com.ralrevel.toc.tracking.Tracker;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

public class MaintenanceHistoryAdapter extends RecyclerSwipeAdapter<RecyclerView.ViewHolder> {

	private static final int TYPE_ITEM = 1;
	private static final int SIGN_FLIP = -1;
	/**
	 * Order indices (positions in orders, not adapter positions) of the checked rows; filled by
	 * updateSelection and emptied by setSelectMode.
	 */
	private List<Integer> selectedPositions = new ArrayList<>();
	/**
	 * Order indices whose checkbox and row taps are ignored in select mode;
	 * updateDisabledPositions only adds to it and clearDisabledPositions empties it.
	 */
	private List<Integer> disabledPositions = new ArrayList<>();
	private boolean selectMode;
	private boolean swipeEnabled = false;
	private LoadingDialog loadingDialog;
	private Activity activity;
	private ArrayList<MaintenaceQueryBean> orders;
	private OnDeleteOrderListener deleteListener;
	private ToggleListener selectionListener;

	private List<View> headerViews = new ArrayList<>();
	/**
	 * Every header view ever added, in first-added order; entries are never removed, so a view's
	 * index here is a stable basis for its view type.
	 */
	private List<View> headerViewTypes = new ArrayList<>();
	/**
	 * Only stored and returned; nothing in this adapter reads it while binding.
	 */
	private boolean footerVisible = false;

	public MaintenanceHistoryAdapter(Activity activity, ArrayList<MaintenaceQueryBean> orders) {
		this.activity = activity;
		this.orders = orders;
		// One dialog is created here and handed to each OrderStatusQuery call made by
		// refreshOrder.
		loadingDialog = new LoadingDialog(activity);
		loadingDialog.setMessage("刷新中");
	}

	public void addHeaderView(View view) {
		// Adding a view that is already a header does nothing, so a view never appears twice.
		if (headerViews.contains(view))
			return;

		headerViews.add(view);
		// A view that was removed and added again keeps its old entry, so it gets back its old
		// view type.
		if (!headerViewTypes.contains(view))
			headerViewTypes.add(view);
		int position = headerViews.size() - 1;
		// The new header is last among the headers, so it is inserted just before the first order
		// row.
		notifyItemInserted(position);
	}

	public void removeHeaderView(View view) {
		int index = headerViews.indexOf(view);
		if (index == -1)
			return;

		// The view is left in headerViewTypes on purpose, so the view types of the other headers
		// do not shift.
		headerViews.remove(index);
		notifyItemRemoved(index);
	}

	// Header view types are the negated indices of the header views in headerViewTypes
	private int toHeaderViewType(int position) {
		// A header's view type is its index in headerViewTypes negated, so it stays the same when
		// other headers are removed. Item rows use TYPE_ITEM (1), which is positive and can never
		// clash with a header type.
		return headerViewTypes.indexOf(headerViews.get(position)) * SIGN_FLIP;
	}

	private int toHeaderIndex(int position) {
		// Undoes toHeaderViewType: view type -2 divided by -1 gives the view at index 2 of
		// headerViewTypes, whose current header index is returned.
		return headerViews.indexOf(headerViewTypes.get(position / SIGN_FLIP));
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		LayoutInflater inflater = LayoutInflater.from(activity);
		// Any type other than TYPE_ITEM is a header type (0 or negative), so the registered header
		// view itself becomes the row's view instead of an inflated layout.
		View view = viewType == TYPE_ITEM
				? inflater.inflate(R.layout.listview_item_maintenance_history, parent, false)
				: headerViews.get(toHeaderIndex(viewType));
		if (view == null)
			return null;

		return new ViewHolder(view, viewType);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder h, final int position) {
		ViewHolder holder = (ViewHolder) h;
		// Header holders have none of the order widgets, so they are left as they are.
		if (getItemViewType(position) != TYPE_ITEM)
			return;

		mItemManger.bind(holder.itemView, position);


		// With 2 headers, adapter position 2 gives orderIndex 0. The divider is hidden only on
		// that first order row when at least one header sits above it; with no headers, position 0
		// gives orderIndex 0 == position and the divider stays visible.
		final int orderIndex = position - headerViews.size();
		if (orderIndex == 0 && orderIndex != position)
			holder.divider.setVisibility(View.GONE);
		else
			holder.divider.setVisibility(View.VISIBLE);


		// Guards against a null list and against positions outside the order range.
		if (orders == null || orderIndex < 0 || orderIndex >= orders.size())
			return;

		final MaintenaceQueryBean bean = orders.get(orderIndex);
		if (selectMode) {
			holder.selectCheckBox.setVisibility(View.VISIBLE);
			holder.selectCheckBox.setChecked(selectedPositions.contains(orderIndex));
		} else {
			holder.selectCheckBox.setVisibility(View.GONE);
		}

		DeleteClickListener delClickListener = new DeleteClickListener(holder);
		// Holders are recycled, so swipe is switched off and the fail reason hidden first; only
		// statuses 1, 4, 6 and -4 turn swipe back on, and only while swipeEnabled is true.
		holder.swipeLayout.setSwipeEnabled(false);
		holder.failReasonText.setVisibility(View.GONE);

		String status = bean.getStatus();
		// Statuses 2, 3 and 5 make the checkbox non-clickable, the same statuses
		// updateDisabledPositions treats as disabled. An unlisted status keeps swipe off and keeps
		// whatever label and checkbox state the recycled holder last had.
		if (status.equalsIgnoreCase("1")) {
			holder.statusText.setTextColor(activity.getResources().getColor(R.color.orange));
			holder.statusText.setText("待支付");
			holder.swipeLayout.setSwipeEnabled(this.swipeEnabled);
			holder.selectCheckBox.setClickable(true);
			holder.selectCheckBox.setBackgroundResource(R.drawable.delete_select);
		} else if (status.equalsIgnoreCase("2")) {
			holder.statusText.setTextColor(activity.getResources().getColor(R.color.orderList_4bc4fb));
			holder.statusText.setText("查询中");
			holder.selectCheckBox.setClickable(false);
			holder.selectCheckBox.setBackgroundResource(R.drawable.circle_d);
		} else if (status.equalsIgnoreCase("3")) {
			holder.statusText.setTextColor(activity.getResources().getColor(R.color.orange));
			holder.statusText.setText("退款中");
			holder.selectCheckBox.setClickable(false);
			holder.selectCheckBox.setBackgroundResource(R.drawable.circle_d);
		} else if (status.equalsIgnoreCase("4")) {
			holder.statusText.setTextColor(activity.getResources().getColor(R.color.orderList_4bc4fb));
			holder.statusText.setText("报告已出");
			holder.selectCheckBox.setClickable(true);
			holder.selectCheckBox.setBackgroundResource(R.drawable.delete_select);
			holder.swipeLayout.setSwipeEnabled(this.swipeEnabled);
		} else if (status.equalsIgnoreCase("5")) {
			holder.statusText.setTextColor(activity.getResources().getColor(R.color.orange));
			holder.statusText.setText("退款中");
			holder.selectCheckBox.setClickable(false);
			holder.selectCheckBox.setBackgroundResource(R.drawable.circle_d);
		} else if (status.equalsIgnoreCase("6")) {
			holder.swipeLayout.setSwipeEnabled(this.swipeEnabled);
			holder.statusText.setTextColor(activity.getResources().getColor(R.color.text2));
			holder.statusText.setText("已退款");
			holder.selectCheckBox.setClickable(true);
			holder.selectCheckBox.setBackgroundResource(R.drawable.delete_select);

			String failedReason = bean.getFailed_reason();
			if (failedReason != null && !failedReason.isEmpty()) {
				holder.failReasonText.setVisibility(View.VISIBLE);
				holder.failReasonText.setText(failedReason);
			} else {
				holder.failReasonText.setVisibility(View.GONE);
			}
		} else if (status.equals("-4")) {
			holder.swipeLayout.setSwipeEnabled(this.swipeEnabled);
			holder.statusText.setTextColor(activity.getResources().getColor(R.color.text2));
			holder.statusText.setText("交易关闭");
			holder.selectCheckBox.setClickable(true);
			holder.selectCheckBox.setBackgroundResource(R.drawable.delete_select);
		}

		holder.swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);

		holder.swipeLayout.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Long press copies the VIN, or the model name for accident orders (type "2"), to
				// the clipboard.
				String vinOrCarTypeName = bean.getVin();
				String sucTip = "车架号已复制";
				if (isAccidentOrder(bean)) {
					sucTip = "车型信息已复制";
					vinOrCarTypeName = bean.getModel_name();
				}

				ClipboardManager cmb = (ClipboardManager) v.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
				cmb.setPrimaryClip(ClipData.newPlainText("text", vinOrCarTypeName));
				ToastUtils.showShortToast(v.getContext(), sucTip);
				return true;
			}
		});

		holder.deleteText.setOnClickListener(delClickListener);

		// View.setOnClickListener makes a view clickable, so the clickable state chosen by status
		// is saved here and restored after the listener is set.
		final boolean checkBoxClickable = holder.selectCheckBox.isClickable();

		holder.selectCheckBox.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (disabledPositions.contains(orderIndex)) {
					return;
				}
				updateSelection(holder.selectCheckBox, orderIndex);
			}
		});
		holder.selectCheckBox.setClickable(checkBoxClickable);

		holder.rootView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final CheckBox checkBox = (CheckBox) v.findViewById(R.id.cb_select);
				// A visible checkbox means select mode: a row tap toggles the checkbox, even one
				// made non-clickable, unless its order index is disabled.
				if (checkBox.getVisibility() == View.VISIBLE) {
					if (disabledPositions.contains(orderIndex)) {
						return;
					}

					checkBox.setChecked(!checkBox.isChecked());
					updateSelection(checkBox, orderIndex);
					return;
				}

				// A tap on a row that is swiped open only closes it and skips the status action.
				SwipeLayout swipe = holder.swipeLayout;
				if (swipe.getOpenStatus() == SwipeLayout.Status.Open) {
					swipe.close(true);
					return;
				}

				// status was read once at bind time, so a tap acts on the status the row was last
				// bound with.
				switch (status) {
				case "1":
					payOrder(bean);
					break;
				case "2":
					refreshOrder(bean, position);
					break;
				case "3":
				case "5":
					new BaseDialogBuilder(activity)
							.setMessage("查询失败了，您支付的金额将在1个工作日内返回您的账户")
							.setPositiveText("我知道了")
							.hideButtons()
							.create()
							.show();
					break;
				case "4":
					CommonUtils.openLink(
							bean.getReport_url(),
							activity,
							"维修保养报告",
							false);
					break;
				case "6":
					showRefundFailed();
					break;
				case "-4":
					new BaseDialogBuilder(activity)
							.setMessage("因长时间未付款，交易已关闭，是否更新信息并重新查询？")
							.setPositiveText("确定").setNegativeText("取消")
							.setPositiveListener((View.OnClickListener) dialogView -> payOrderView(bean, dialogView))
							.create()
							.show();
					break;
				}
			}

			// Despite its name, this listener-local helper opens the maintenance query page, not
			// the pay page; it is used by the "-4" dialog's confirm button.
			private void payOrderView(MaintenaceQueryBean bean, View v) {
				openQueryPage(bean);
			}
		});

		holder.datetimeText.setText("时    间：" + CommonUtils.toDateOnlyFormat(bean.getUpdate_time()));
		if (isAccidentOrder(bean)) {
			holder.reportImage.setVisibility(View.VISIBLE);
			holder.vinText.setText("车型信息：" + bean.getModel_name());
		} else {
			holder.reportImage.setVisibility(View.GONE);
			holder.vinText.setText("车架号：" + bean.getVin());
		}

		holder.orderIdText.setText("订单号：" + bean.getOrder_id());
		holder.seriesNameText.setText(bean.getSeries_name());

		// Status 1 gets a pay button and status 2 a refresh button; every other status takes its
		// button from the requery status.
		switch (status) {
		case "1":
			holder.requeryButton.setText("去支付");
			holder.requeryButton.setVisibility(View.VISIBLE);
			holder.requeryButton.setBackgroundResource(R.drawable.button_12dp_solid_ff6600);
			holder.requeryButton.setOnClickListener(v -> payOrderView(bean, v));
			break;
		case "2":
			holder.requeryButton.setText("刷新");
			holder.requeryButton.setVisibility(View.VISIBLE);
			holder.requeryButton.setBackgroundResource(R.drawable.button_12dp_solid_2a8cff);
			holder.requeryButton.setOnClickListener(v -> refreshOrderView(bean, position, v));
			break;
		default:
			bindRequeryButton(holder, bean);
			break;
		}

	}

	private void showRefundFailed() {
		new BaseDialogBuilder(activity)
				.setMessage("查询失败，退款已经返还至您的支付账户，请注意查收")
				.setPositiveText("我知道了")
				.hideButtons()
				.create()
				.show();
	}

	/**
	 * Adds or removes the order index according to the checkbox's new state; a duplicate add is
	 * skipped. The cast to Integer makes remove() remove by value, not by list index.
	 */
	private void updateSelection(CheckBox checkBox, int orderIndex) {
		if (checkBox.isChecked()) {
			if (!selectedPositions.contains(orderIndex))
				selectedPositions.add(orderIndex);
		} else {
			selectedPositions.remove((Integer) orderIndex);
		}
		// With 5 orders and 2 disabled, 3 selected reports true and 2 selected reports false. The
		// listener is optional.
		if (selectedPositions.size() == (orders.size() - disabledPositions.size())) {
			if (selectionListener != null)
				selectionListener.onToggled(true);
		} else {
			if (selectionListener != null)
				selectionListener.onToggled(false);
		}
	}

	private void bindRequeryButton(ViewHolder holder, MaintenaceQueryBean bean) {
		final String requery_status = bean.getRequery_status();
		// A null requery status hides the button and sets no listener.
		if (requery_status == null) {
			holder.requeryButton.setVisibility(View.GONE);
			return;
		}

		switch (requery_status) {
		case "1":
			holder.requeryButton.setText("重新查询");
			holder.requeryButton.setVisibility(View.VISIBLE);
			holder.requeryButton.setBackgroundResource(R.drawable.button_12dp_solid_2a8cff);
			break;
		case "2":
		case "3":
			holder.requeryButton.setText("查询碰撞");
			holder.requeryButton.setVisibility(View.VISIBLE);
			holder.requeryButton.setBackgroundResource(R.drawable.button_12dp_solid_2a8cff);
			break;
		// Any other requery status hides the button; the listener is still set, but onRequeryClick
		// does nothing for such a value.
		default:
			holder.requeryButton.setVisibility(View.GONE);
			break;
		}

		holder.requeryButton.setOnClickListener(view -> onRequeryClick(requery_status, bean, view));
	}

	private void onRequeryClick(String requery_status, MaintenaceQueryBean bean, View view) {
		switch (requery_status) {
		case "1":
			AnalyticsTracker.reportKeyValueEvent("进入维修保养查询页", "来源", "维修记录订单列表");
			openQueryPage(bean);
			break;
		case "2":
		case "3":
			AnalyticsTracker.reportKeyValueEvent("进入出险记录查询页", "来源", "维修记录订单列表");
			activity.startActivity(
					new Intent(activity, AccidentActivity.class)
							.putExtra("vin", bean.getVin())
							.putExtra("engine_no", bean.getEngineNo()));
			break;
		}
	}

	private void openQueryPage(MaintenaceQueryBean bean) {
		activity.startActivity(
				new Intent(activity, MaintenanceQueryActivity.class)
						.putExtra("vin", bean.getVin())
						.putExtra("engine_no", bean.getEngineNo())
		);
	}

	private boolean isAccidentOrder(MaintenaceQueryBean bean) {
		// Type "2" marks an accident order: it shows model name instead of VIN and adds car-detail
		// extras when paying.
		return bean.getType().equals("2");
	}

	private void refreshOrderView(MaintenaceQueryBean bean, int position, View v) {
		refreshOrder(bean, position);
	}

	private void payOrderView(MaintenaceQueryBean bean, View v) {
		payOrder(bean);
	}

	private void payOrder(MaintenaceQueryBean bean) {
		AnalyticsTracker.reportKeyValueEvent("进入维保支付页面", "来源", "维保待支付订单");
		Intent intent = new Intent(activity, CommonPayActivity.class);
		// Accident orders also pass the model name to the pay screen.
		if (isAccidentOrder(bean)) {
			intent.putExtra("key_from_car_detail", true);
			intent.putExtra("key_car_detail_msg", bean.getModel_name());
		}
		intent.putExtra("orderId", bean.getOrder_id());
		intent.putExtra("price", bean.getPrice());
		intent.putExtra("vin", bean.getVin());
		activity.startActivity(intent);
	}

	private void refreshOrder(final MaintenaceQueryBean bean, final int position) {
		new Tracker()
				.putParam("来源", "维修记录")
				.onEvent("支付订单手动刷新");
		// The query's result comes back through onRefreshResult with the adapter position captured
		// when the row was bound.
		OrderStatusQuery.queryOrderStatus(
				activity,
				loadingDialog,
				"3",
				bean.getOrder_id(),
				(status, reportUrl, requeryStatus) -> onRefreshResult(bean, position, status, reportUrl, requeryStatus)
		);
	}

	private Unit onRefreshResult(MaintenaceQueryBean bean, int position, String status, String reportUrl, String requeryStatus) {
		// An empty or missing status is reported as a lost connection and leaves the bean
		// unchanged.
		if (!CommonUtils.isNotEmpty(status)) {
			ToastUtils.showShortToast(activity, "似乎已经断开网络连接");
			return null;
		}
		// The bean is updated before the switch so any rebind below draws the new status and
		// requery status.
		bean.setStatus(status);
		bean.setRequery_status(requeryStatus);
		switch (status) {
		// For status 2 the bean changes but the row is not rebound, so it stays in its "查询中" look.
		case "2":
			new BaseDialogBuilder(activity)
					.setMessage("查询结果最快需要2分钟\n请耐心等待~")
					.setMessageGravity(Gravity.CENTER)
					.setPositiveText("我知道了")
					.hideButtons()
					.create()
					.show();
			break;
		case "3":
		case "5":
			notifyItemChanged(position);
			ToastUtils.showShortToast(activity, "订单查询失败");
			break;
		case "4":
			bean.setReport_url(reportUrl);
			notifyItemChanged(position);
			ToastUtils.showShortToast(activity, "订单报告已出");
			CommonUtils.openLink(reportUrl, activity, "维修保养报告", false);
			break;
		case "6":
			notifyItemChanged(position);
			showRefundFailed();
			break;
		}
		// The callback's result type is kotlin.Unit; null is returned as that value on every path.
		return null;
	}

	public void setSelectionListener(ToggleListener selectionListener) {
		this.selectionListener = selectionListener;
	}

	@Override
	public int getItemCount() {
		// Headers plus orders; the order rows follow all headers.
		return orders.size() + headerViews.size();
	}

	public int getOrderCount() {
		return orders.size();
	}

	@Override
	public int getItemViewType(int position) {
		// With 2 headers, positions 0 and 1 are header types and position 2 onward is TYPE_ITEM.
		if (position < headerViews.size())
			return toHeaderViewType(position);
		return TYPE_ITEM;
	}

	public void setOrders(List<MaintenaceQueryBean> maintenaceQueryBeans) {
		// Fills the same list given to the constructor, so that caller's list changes too; no
		// change is notified here, so the view updates only after a notify call elsewhere.
		orders.clear();
		orders.addAll(maintenaceQueryBeans);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they change whenever rows move.
		return position;
	}

	@Override
	public int getSwipeLayoutResourceId(int position) {
		// The swipe base class locates each row's SwipeLayout by this id, the same sl_message id
		// the ViewHolder looks up.
		return R.id.sl_message;
	}

	public void setDeleteListener(OnDeleteOrderListener deleteListener) {
		this.deleteListener = deleteListener;
	}

	public void setSwipeEnabled(boolean swipeEnabled) {
		this.swipeEnabled = swipeEnabled;
	}

	public void setSelectMode(boolean selectMode) {
		this.selectMode = selectMode;
		// Select mode turns swipe off and leaving it turns swipe back on; both clear the
		// selection, and rows change only when rebound.
		setSwipeEnabled(!selectMode);
		selectedPositions.clear();
	}

	public boolean getFooterVisible() {
		return footerVisible;
	}

	public void setFooterVisible(boolean footerVisible) {
		this.footerVisible = footerVisible;
	}

	/**
	 * Returns the live list, so callers see and can change the adapter's selection.
	 */
	public List<Integer> getSelectedPositions() {
		return selectedPositions;
	}

	public List<Integer> getDisabledPositions() {
		return disabledPositions;
	}

	public void updateDisabledPositions(List<MaintenaceQueryBean> beans) {
		// i is the index in beans, so beans must be in the same order as orders for these indices
		// to match rows.
		for (int i = 0; i < beans.size(); i++) {
			String orderStatus = beans.get(i).getStatus();
			if ((orderStatus.equals("2") || orderStatus.equals("3") || orderStatus.equals("5"))
					&& !disabledPositions.contains(i)) {
				disabledPositions.add(i);
			}
		}
	}

	/**
	 * The only way to undo updateDisabledPositions, which never removes entries.
	 */
	public void clearDisabledPositions() {
		disabledPositions.clear();
	}

	public interface OnDeleteOrderListener {
		void onDeleteOrder(String orderId);
	}

	/**
	 * Bound to the delete text of each order row; it reads the holder's current adapter position
	 * at click time, so the row it deletes stays right after items move.
	 */
	public class DeleteClickListener implements View.OnClickListener {

		ViewHolder holder;

		public DeleteClickListener(ViewHolder holder) {
			this.holder = holder;
		}

		@Override
		public void onClick(View v) {
			// A holder with no adapter position is being removed or not yet laid out, so the click
			// is ignored.
			if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) {
				return;
			}
			// Converts the adapter position to an order index by subtracting the header rows.
			final int position = holder.getAdapterPosition() - headerViews.size();
			MaintenaceQueryBean bean = orders.get(position);
			// Both the delete text and the delete layout ids report the order id; deleteListener
			// must be set before a click arrives.
			switch (v.getId()) {
			case R.id.delete:
				deleteListener.onDeleteOrder(bean.getOrder_id());
				break;
			case R.id.ll_delete:
				deleteListener.onDeleteOrder(bean.getOrder_id());
				break;
			}
		}
	}

	/**
	 * Also used for header rows; there the order widgets are not found and stay null, which bind
	 * allows because it returns early for headers.
	 */
	public class ViewHolder extends RecyclerView.ViewHolder {

		public SwipeLayout swipeLayout;
		public CheckBox selectCheckBox;
		TextView vinText;
		TextView seriesNameText;
		TextView datetimeText;
		TextView statusText;
		TextView failReasonText;
		TextView orderIdText;
		LinearLayout deleteLayout;
		TextView deleteText;
		TextView requeryButton;
		ImageView reportImage;
		View rootView;
		View divider;

		public ViewHolder(final View itemView, int viewType) {
			super(itemView);
			rootView = itemView;
			datetimeText = (TextView) itemView.findViewById(R.id.datetime);
			statusText = (TextView) itemView.findViewById(R.id.status);
			requeryButton = itemView.findViewById(R.id.tv_requery_status);
			seriesNameText = (TextView) itemView.findViewById(R.id.series_name);
			vinText = (TextView) itemView.findViewById(R.id.vin_text);

			swipeLayout = (SwipeLayout) itemView.findViewById(R.id.sl_message);
			deleteLayout = (LinearLayout) itemView.findViewById(R.id.ll_delete);
			deleteText = (TextView) itemView.findViewById(R.id.delete);
			failReasonText = (TextView) rootView.findViewById(R.id.tv_fail_reason);

			orderIdText = (TextView) itemView.findViewById(R.id.tv_order);
			selectCheckBox = (CheckBox) itemView.findViewById(R.id.cb_select);
			divider = itemView.findViewById(R.id.view);
			reportImage = (ImageView) itemView.findViewById(R.id.iv_cybg);
		}
	}
}
