/*
 * Adapts a list of favourited cars to a RecyclerView with swipe-to-reveal rows. Optional rows come
 * before the cars: a top header at position 0, an empty-state row at position 1, then any added
 * header views, then the cars, then an optional count footer. Every position mapping
 * (getItemViewType, getCarAt, removeCarAt, setCars, header insertion and removal) adds the same
 * offsets, so the flags and headerViews must change together with matching notify calls. Binding a
 * car row wires edit-mode check boxes, remark editing, a compare list capped at five and shared
 * through CompareListener, and deletion. Deletion runs the server call on a pool thread and hands
 * the outcome to messageHandler, which removes the row, reports the new count and dismisses the
 * dialog.
 */
package com.privetor.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.privetor.activity.AddRemarkActivity;
import com.privetor.activity.FavoriteActivity;
import com.privetor.activity.R;
import com.privetor.component.IndexListener;
import com.privetor.component.LoadingDialog;
import com.privetor.component.ToggleListener;
import com.privetor.component.refresh.SimpleNoDataLayout;
import com.privetor.component.swipe.SwipeLayout;
import com.privetor.component.swipe.adapters.RecyclerSwipeAdapter;
import com.privetor.data.CarInfo;
import com.privetor.data.DataLoader;
import com.privetor.data.RestResult;
import com.privetor.util.CommonUtils;
import com.privetor.util.FileUtil;
import com.privetor.util.ThreadPoolUtils;
import com.privetor.util.ToastUtils;
import com.privetor.util.UiHelper;
import com.ralrevel.toc.helper2.ImageLoader;
import com.ralrevel.toc.module.car_deatil.CarDetailActivity;
import com.ralrevel.toc.module.webview.SimpleWebViewActivity;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements CarListSource, so a list screen can append, clear and read cars through setCars,
 * clear and getCars.
 */
public class FavoriteListAdapter extends RecyclerSwipeAdapter<FavoriteListAdapter.ViewHolder> implements CarListSource {
	/**
	 * Receives a fresh copy of the compare list each time onCompareClick adds or removes a car.
	 */
	public interface CompareListener {
		void updateCompareList(List<CarInfo> carInfos);
	}

	/**
	 * Height in dp, converted with dpToPx when the top header row binds; setHeaderHeight rebinds
	 * position 0 to apply it.
	 */
	private int headerHeight;
	/**
	 * Current extra header views in display order; they sit after the top header and empty-state
	 * rows and before the first car.
	 */
	private List<View> headerViews = new ArrayList<>();
	/**
	 * Only ever appended to (removeHeaderView leaves it untouched), so each view's index here
	 * never changes and serves as its view type.
	 */
	private List<View> headerViewTypes = new ArrayList<>();
	private Context context;
	private LoadingDialog loadingDialog;
	private boolean editMode;
	/**
	 * Holds adapter positions from getAdapterPosition, which include the header offset, not
	 * indices into cars; setEditMode clears it and getSelectedPositions returns this same list.
	 */
	private List<Integer> selectedPositions = new ArrayList<>();
	private ToggleListener selectAllListener;
	private boolean swipeEnabled = false;
	private IndexListener countListener;
	private boolean hasTopHeader = false;
	private boolean hasEmptyState = false;
	/**
	 * Set by enableFooter; showFooter only turns on at the next setCars, so the footer appears
	 * together with data.
	 */
	private boolean footerRequested = false;
	/**
	 * While true, getItemCount adds one row and getItemViewType reports the last position as the
	 * footer; clear resets it.
	 */
	private boolean showFooter = false;
	private CompareListener compareListener;
	/**
	 * 页面视图
	 */
	private static final int ITEM_TYPE_FOOTER = 1;
	private static final int ITEM_TYPE_HEADER = 2;
	private static final int ITEM_TYPE_EMPTY = 3;
	/**
	 * Returned for every position not claimed by the top header, empty state, an extra header or
	 * the footer.
	 */
	protected static final int ITEM_TYPE_DEFAULT = 5;

	/**
	 * 特殊视图项，采用累减作为索引方式
	 * 非正整数，且为-1除数
	 */
	private static final int INDEX_NONE = -1;
	private static final int ITEM_TYPE_NONE = 0;
	private static final int ITEM_TYPE_SPARE = 1;

	/**
	 * 数据列表结尾占位视图
	 */
	private static final String FORMAT_HISTORY_COUNT = "以上是您近期收藏历史的{0}条记录";
	/**
	 * Car at index i here is shown at adapter position i plus the count of rows before the cars.
	 */
	private ArrayList<CarInfo> cars = new ArrayList<>();
	/**
	 * While true, remark and compare clicks are ignored.
	 */
	private boolean clickLocked = false;
	/**
	 * Matched by equals through contains and remove; onCompareClick refuses to grow it past five
	 * entries.
	 */
	private ArrayList<CarInfo> compareList = new ArrayList<>(5);

	/**
	 * Returns a new ArrayList, so callers cannot change the adapter's list through it.
	 */
	public List<CarInfo> getCompareList() {
		return new ArrayList<>(this.compareList);
	}

	/**
	 * Replaces the contents; null or an empty list just clears it. No notify call is made, so rows
	 * show the new state on their next bind.
	 */
	public void updateCompareList(List<CarInfo> compareList) {
		this.compareList.clear();
		if ((null != compareList) && (!compareList.isEmpty())) {
			this.compareList.addAll(compareList);
		}
	}

	/**
	 * Built with no Looper argument, so it handles messages on the thread that constructs the
	 * adapter, while deleteCar posts from a pool thread. what 1 carries the removed row's adapter
	 * position; what 0 carries the server's failure message.
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					int index = (Integer) msg.obj;
					// removeCarAt subtracts the header offset and also drops the car from the
					// compare list.
					removeCarAt(index);
					// countListener is called with no null check, so it must be set before any
					// delete succeeds.
					countListener.onIndexChanged(cars.size());
					notifyDataSetChanged();
					// After the full refresh, any swipe row left open is closed so no row stays
					// revealed over a shifted item.
					closeAllItems();
					break;
				case 0:
					String message = (String) msg.obj;
					ToastUtils.showShortToast(context, message);
					break;
				default:
					break;
			}
			// Runs for every message, so the dialog shown in DeleteClickListener closes on success
			// and on failure alike.
			loadingDialog.dismiss();
		}

	};

	/**
	 * Registration date, mileage in units of ten thousand km, then city; the shorter format is
	 * used when the city is null.
	 */
	private static final String FORMAT_REGISTER_MILES_CITY = "{0}上牌/{1}万公里/{2}";
	private static final String FORMAT_REGISTER_MILES = "{0}上牌/{1}万公里";

	public FavoriteListAdapter(Context context) {
		super();
		this.context = context;
		// One dialog is created here and reused for every delete.
		this.loadingDialog = new LoadingDialog(context);
		this.loadingDialog.setMessage("删除中");
	}

	public void setSelectAllListener(ToggleListener selectAllListener) {
		this.selectAllListener = selectAllListener;
	}

	public void setCountListener(IndexListener countListener) {
		this.countListener = countListener;
	}

	public void setCompareListener(CompareListener compareListener) {
		this.compareListener = compareListener;
	}

	/**
	 * Ignores a view already present. The insert position skips the fixed rows: with the top
	 * header and empty state both on and one header already added, the new header is notified at 1
	 * + 1 + 1 = 3.
	 */
	public void addHeaderView(View headerView) {
		if (headerViews.contains(headerView)) {
			return;
		}
		headerViews.add(headerView);
		if (!headerViewTypes.contains(headerView)) {
			headerViewTypes.add(headerView);
		}
		int index = headerViews.size() - 1;
		if (hasTopHeader) {
			index++;
		}
		if (hasEmptyState) {
			index++;
		}
		notifyItemInserted(index);
	}

	/**
	 * Does nothing for an unknown view. Otherwise the removed position adds the fixed-row offset,
	 * e.g. top header only and index 0 gives notifyItemRemoved(1); headerViewTypes keeps the view
	 * so other headers keep their types.
	 */
	public void removeHeaderView(View headerView) {
		int index = headerViews.indexOf(headerView);
		if (INDEX_NONE != index) {
			headerViews.remove(index);
			int offset = 0;
			if (hasTopHeader) {
				offset++;
			}
			if (hasEmptyState) {
				offset++;
			}
			notifyItemRemoved(offset + index);
		}
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = null;
		switch (viewType) {
			case ITEM_TYPE_DEFAULT:
				// Inflating with a null root drops the layout's root params, which is why the
				// footer and empty rows set their own below.
				view = inflater.inflate(R.layout.favorite_item, null);
				break;
			case ITEM_TYPE_FOOTER:
				view = inflater.inflate(R.layout.record_count, null);
				// Footer row spans the full width, is 35dp tall, and its content is centred.
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, UiHelper.dpToPx(context, 35f));
				layoutParams.gravity = Gravity.CENTER;
				view.setLayoutParams(layoutParams);
				break;
			case ITEM_TYPE_HEADER:
				view = inflater.inflate(R.layout.car_list_header, null);
				break;
			case ITEM_TYPE_EMPTY:
				// Empty-state row is built in code and pushed 100dp down from the top.
				SimpleNoDataLayout layout = new SimpleNoDataLayout(context);
				view = layout;
				LinearLayout.LayoutParams favoriteParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				favoriteParams.setMargins(0, UiHelper.dpToPx(context, 100f), 0, 0);
				view.setLayoutParams(favoriteParams);
				layout.setEmptyText(context.getString(R.string.cannot_find_car_based_on_conditiones));
				layout.setEmptyImage(R.drawable.my_collection_default);
				break;
			default:
				break;
		}

		// A null view means the type was not one of the fixed positive ones; type 0, the first
		// extra header, also lands here.
		if (view != null) {
			return new ViewHolder(view, viewType);
		} else {
			// For type -2, -2 / -1 = 2 selects entry 2 of headerViewTypes, and its current index
			// in headerViews is returned, or -1 if it was removed, which then fails the range
			// check and yields null.
			final int index = toExtraViewIndex(viewType);
			if ((index >= 0) && (index < headerViews.size())) {
				return new ViewHolder(headerViews.get(index), viewType);
			} else {
				return null;
			}
		}
	}

	/**
	 * Extra header views get non-positive view types, their index in headerViewTypes negated
	 * (0 → 0, 1 → -1, 2 → -2), so a view keeps its type when other headers are removed. This keeps
	 * them apart from the positive fixed types 1, 2, 3 and 5 that onCreateViewHolder handles in
	 * its switch.
	 */
	private int toExtraViewType(int extraIndex) {
		return headerViewTypes.indexOf(headerViews.get(extraIndex)) * INDEX_NONE;
	}

	/**
	 * Reverses toExtraViewType. Dividing by -1 turns type -2 back into the view at index 2 of
	 * headerViewTypes, whose current header index is returned.
	 */
	private int toExtraViewIndex(int extraViewType) {
		return headerViews.indexOf(headerViewTypes.get(extraViewType / INDEX_NONE));
	}

	@Override
	public int getItemViewType(int position) {
		// Checks run in the same order the rows are laid out: top header, empty state, extra
		// headers, footer, then cars.
		if (hasTopHeader) {
			if (position == 0) {
				return ITEM_TYPE_HEADER;
			}
		}
		if (hasEmptyState) {
			if (position == 1) {
				return ITEM_TYPE_EMPTY;
			}
		}
		final int headerCount = headerViews.size();
		if (headerCount > 0) {
			int offset = 0;
			if (hasTopHeader) {
				offset++;
			}
			if (hasEmptyState) {
				offset++;
			}
			// Example: top header and empty state on with two extra headers; positions 2 and 3
			// give indices 0 and 1, and position 4 falls through to the footer or car checks.
			final int index = position - offset;
			if (index < headerCount) {
				return toExtraViewType(index);
			}
		}
		if (showFooter) {
			final int count = getItemCount();
			// getItemCount already includes the footer when showFooter is set, so the footer is
			// always the final position.
			if (position == (count - 1)) {
				return ITEM_TYPE_FOOTER;
			}
		}

		return ITEM_TYPE_DEFAULT;
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, final int position) {
		// The type is recomputed from the position instead of being read from the holder.
		final int type = getItemViewType(position);
		switch (type) {
			case ITEM_TYPE_HEADER:
				ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UiHelper.dpToPx(context, headerHeight));
				holder.itemView.setLayoutParams(params);
				((TextView) holder.itemView).setGravity(Gravity.CENTER);
				break;
			case ITEM_TYPE_FOOTER:
				// Counts every loaded car, not adapter rows, e.g. 12 cars put 12 into the message.
				holder.countText.setText(MessageFormat.format(FORMAT_HISTORY_COUNT, cars.size()));
				break;
			case ITEM_TYPE_DEFAULT:
				if (editMode) {
					holder.selectBox.setVisibility(View.VISIBLE);
				} else {
					holder.selectBox.setVisibility(View.GONE);
				}

				/**
				 * 列表项侧滑状态
				 */
				mItemManger.bind(holder.itemView, position);
				// The listener is cleared before setChecked so that restoring a recycled box's
				// state does not run onCheckChanged and change selectedPositions for the wrong
				// row.
				holder.selectBox.setOnCheckedChangeListener(null);
				// Uses the adapter position, the same key onCheckChanged stores.
				holder.selectBox.setChecked(selectedPositions.contains(holder.getAdapterPosition()));
				holder.selectBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
					onCheckChanged(holder, buttonView, isChecked);
				});
				// getCarAt subtracts the header offset; this path only runs for car rows, which
				// come after every header.
				final CarInfo car = getCarAt(position);
				ImageLoader.with(holder.favoriteIcon).size(108f, 81f).placeholder(R.drawable.car_default)
						.error(R.drawable.car_default).load(car.getPicURL());

				/**
				 * 车名
				 */
				holder.titleText.setText(car.getTitle());

				/**
				 * 评估价
				 */
				if (CommonUtils.isNumeric(car.getEvalPrice())) {
					// The evaluated price row shows only when the value is numeric, so parseFloat
					// below receives a numeric string.
					holder.evalPriceLayout.setVisibility(View.VISIBLE);
					String evalPrice = FileUtil.formatSize(Float.parseFloat(car.getEvalPrice()));
					holder.evalPriceText.setText(MessageFormat.format("{0}万", evalPrice));
				} else {
					holder.evalPriceLayout.setVisibility(View.GONE);
				}

				/**
				 * 卖车质数(VPR)
				 */
				if (CommonUtils.toFloat(car.getVpr()) >= 60) {
					// The VPR row shows only when toFloat gives 60 or more, e.g. 60 shows and 59.5
					// hides.
					holder.valueLayout.setVisibility(View.VISIBLE);
					holder.vprText.setText(MessageFormat.format("{0}%", car.getVpr()));
				} else {
					holder.valueLayout.setVisibility(View.GONE);
				}

				/**
				 * 详情页视频标签
				 */
				if (car.hasVideo()) {
					holder.videoTipIcon.setVisibility(View.VISIBLE);
				} else {
					holder.videoTipIcon.setVisibility(View.GONE);
				}

				/**
				 * 车况信息
				 */
				final String city = car.getCity_name();
				if (null != city) {
					holder.infoText.setText(MessageFormat.format(FORMAT_REGISTER_MILES_CITY
							, car.getRegisterDate(), car.getMiles(), city));
				} else {
					holder.infoText.setText(MessageFormat.format(FORMAT_REGISTER_MILES
							, car.getRegisterDate(), car.getMiles()));
				}

				holder.platformText.setText(car.getSource_name());

				try {
					String date = car.getUpdateTime();
					// Values longer than 10 characters keep indices 5 to 9; null or shorter values
					// are shown as they are.
					if (null != date && date.length() > 10) {
						date = date.substring(5, 10);
					}
					holder.dateText.setText(date);
				} catch (Exception e) {
				}

				/**
				 * 车价
				 */
				String price = FileUtil.formatSize(Float.parseFloat(CommonUtils.isNumeric(car.getCarPrice()) ? car.getCarPrice() : "0"));
				holder.priceText.setText(MessageFormat.format("{0}万", price));
				// Reapplied on each bind because setEditMode flips swipeEnabled.
				holder.swipeLayout.setSwipeEnabled(swipeEnabled);

				holder.swipeLayout.setShowMode(SwipeLayout.ShowMode.PullOut);

				holder.deleteText.setText("取消收藏");
				holder.splitLine.setVisibility(View.INVISIBLE);

				String remark = car.getComments();
				if (CommonUtils.isBlank(remark)) {
					holder.addRemarkText.setText("添加备注");
					holder.addRemarkText.setTextColor(0xffcccccc);
				} else {
					holder.addRemarkText.setText(remark);
					holder.addRemarkText.setTextColor(ContextCompat.getColor(context, R.color.gray_333333));
				}
				// Any status other than "1" shows the down arrow, and onItemClick then refuses to
				// open the car.
				if ("1".equals(car.getCarStatus())) {
					holder.downArrow.setVisibility(View.GONE);
				} else {
					holder.downArrow.setVisibility(View.VISIBLE);
				}
				// This source value both shows the self-car icon and, in onItemClick, routes to
				// the web view when a detail URL exists.
				if ("che300_operation".equals(car.getCarSource_())) {
					holder.selfCarIcon.setVisibility(View.VISIBLE);
				} else {
					holder.selfCarIcon.setVisibility(View.GONE);
				}
				// Captured at bind time; the compare click uses this value, and notifyItemChanged
				// in onCompareClick rebinds the row to refresh it.
				final boolean isSelected = compareList.contains(car);
				if (isSelected) {
					holder.contrastText.setText("取消对比");
					holder.contrastText.setTextColor(0xffffffff);
					ViewCompat.setBackground(holder.contrastText,
							ContextCompat.getDrawable(context, R.drawable.button_2dp_orange));
				} else {
					holder.contrastText.setText("+ 对比");
					holder.contrastText.setTextColor(ContextCompat.getColor(context, R.color.orange));
					ViewCompat.setBackground(holder.contrastText,
							ContextCompat.getDrawable(context, R.drawable.button_corners_2dp_solid_white_stroke_f0f0f0));
				}

				// holder.view is the row root, so onItemClick can find this row's check box
				// through it.
				holder.view.setOnClickListener(v -> {
					onItemClick(holder, car, v);
				});

				// One listener per bind, shared by the swipe delete button and the long-press
				// dialog.
				final View.OnClickListener deleteClickListener = new DeleteClickListener(holder);

				holder.swipeLayout.setOnLongClickListener(v -> {
					return onItemLongClick(holder, deleteClickListener, v);
				});

				holder.deleteText.setOnClickListener(deleteClickListener);
				// A blank remark opens AddRemarkActivity with type 84; an existing one opens it
				// with type 85 plus the current text.
				if (CommonUtils.isBlank(remark)) {
					holder.addRemarkText.setOnClickListener(v -> {
						onAddRemarkClick(car, v);
					});
				} else {
					holder.addRemarkText.setOnClickListener(v -> {
						onEditRemarkClick(car, v);
					});
				}

				holder.contrastText.setOnClickListener(v -> {
					onCompareClick(isSelected, car, position, v);
				});
				break;
			default:
				break;
		}
	}

	/**
	 * Adds or removes the row's adapter position, then reports select-all as true only when the
	 * number of selected positions equals the number of cars, and false otherwise.
	 */
	private void onCheckChanged(ViewHolder holder, CompoundButton buttonView, boolean isChecked) {
		final int selected = holder.getAdapterPosition();
		if (isChecked) {
			if (!selectedPositions.contains(selected)) {
				selectedPositions.add(selected);
			}
		} else {
			selectedPositions.remove(Integer.valueOf(selected));
		}
		if (selectedPositions.size() == cars.size()) {
			if (selectAllListener != null) {
				selectAllListener.onToggled(true);
			}
		} else {
			if (selectAllListener != null) {
				selectAllListener.onToggled(false);
			}
		}
	}

	private void onItemClick(ViewHolder holder, CarInfo car, View v) {
		CheckBox checkBox = v.findViewById(R.id.cb_select);
		// In edit mode a row tap toggles the box, which in turn runs onCheckChanged.
		if (checkBox.getVisibility() == View.VISIBLE) {
			if (checkBox.isChecked()) {
				checkBox.setChecked(false);
			} else {
				checkBox.setChecked(true);
			}
		} else {
			final SwipeLayout swipeLayout = holder.swipeLayout;
			// Otherwise an open swipe row is closed first, and only a tap on a closed row opens
			// the car.
			if (swipeLayout.getOpenStatus() == SwipeLayout.Status.Open) {
				swipeLayout.close(true);
			} else {
				/**
				 * 车源下架判断
				 */
				if (!"1".equals(car.getCarStatus())) {
					// The toast appears only when hosted by FavoriteActivity, but the click is
					// still swallowed either way.
					if (context instanceof FavoriteActivity) {
						ToastUtils.showShortToast(context, "车源已下架");
					}
					return;
				}

				if ("che300_operation".equals(car.getCarSource_())) {
					if (!CommonUtils.isEmpty(car.getCarDetailURL())) {
						context.startActivity(new Intent(context, SimpleWebViewActivity.class)
								.putExtra("url", car.getCarDetailURL()));
						return;
					}
				}

				// The cast below means this path requires the adapter to be built with a
				// FavoriteActivity context; request code 0 returns the result to it.
				final Intent intent = new Intent(FavoriteListAdapter.this.context, CarDetailActivity.class);
				intent.putExtra("id", car.getCarID());
				intent.putExtra("Judge", "car_detail_from_my_favorite");
				((FavoriteActivity) FavoriteListAdapter.this.context).startActivityForResult(intent, 0);
			}
		}
	}

	private boolean onItemLongClick(ViewHolder holder, View.OnClickListener deleteClickListener, View v) {
		// Returns false, leaving the long press unconsumed, when swipe is off or the check box is
		// showing (edit mode); only otherwise is the item dialog shown and the press consumed.
		if (!swipeEnabled) {
			return false;
		}
		View selectBox = holder.view.findViewById(R.id.cb_select);
		if (((CheckBox) selectBox).getVisibility() == View.VISIBLE) {
			return false;
		} else {
			UiHelper.showItemOpDialog(context, false, deleteClickListener);
			return true;
		}
	}

	private void onAddRemarkClick(CarInfo car, View addRemarkText) {
		if (isClickLocked()) {
			return;
		}
		Intent addRemarkIntent = new Intent(context, AddRemarkActivity.class);
		addRemarkIntent.putExtra("type", 84);
		addRemarkIntent.putExtra("carid", car.getCarID());
		context.startActivity(addRemarkIntent);
	}

	private void onEditRemarkClick(CarInfo car, View addRemarkText) {
		if (isClickLocked()) {
			return;
		}
		Intent addRemarkIntent = new Intent(context, AddRemarkActivity.class);
		addRemarkIntent.putExtra("type", 85);
		addRemarkIntent.putExtra("comments", car.getComments());
		addRemarkIntent.putExtra("carid", car.getCarID());
		context.startActivity(addRemarkIntent);
	}

	/**
	 * isSelected and position are the values captured at bind. Adding a sixth car shows the limit
	 * toast and leaves the list and row unchanged. Either change sends the listener a copy and
	 * rebinds the row.
	 */
	private void onCompareClick(boolean isSelected, CarInfo car, int position, View contrastText) {
		if (isClickLocked()) {
			return;
		}
		if (isSelected) {
			compareList.remove(car);
			if (null != compareListener) {
				compareListener.updateCompareList(getCompareList());
			}
		} else {
			if (compareList.size() >= 5) {
				ToastUtils.showShortToast(context, "至多对比5辆车");
				return;
			}
			compareList.add(car);
			if (null != compareListener) {
				compareListener.updateCompareList(getCompareList());
			}
		}
		notifyItemChanged(position);
	}

	/**
	 * Example: top header on, no empty state, one extra header; position 2 minus 2 gives cars
	 * index 0.
	 */
	private CarInfo getCarAt(int position) {
		int headerCount = 0;
		if (hasTopHeader) {
			headerCount++;
		}
		if (hasEmptyState) {
			headerCount++;
		}
		headerCount += headerViews.size();
		return cars.get(position - (headerCount));
	}

	/**
	 * Uses the same offset as getCarAt, and also drops the car from the compare list so it stops
	 * counting toward the five-car limit.
	 */
	private void removeCarAt(int position) {
		int headerCount = 0;
		if (hasTopHeader) {
			headerCount++;
		}
		if (hasEmptyState) {
			headerCount++;
		}
		headerCount += headerViews.size();
		CarInfo car = cars.remove(position - headerCount);
		this.compareList.remove(car);
	}

	@Override
	public int getItemCount() {
		// Example: 10 cars with the top header, one extra header and the footer give 13 rows.
		int count = cars.size();
		if (hasTopHeader) {
			count++;
		}
		if (hasEmptyState) {
			count++;
		}
		count += headerViews.size();
		if (showFooter) {
			count++;
		}
		return count;
	}

	@Override
	public int getSwipeLayoutResourceId(int position) {
		return R.id.sl_favorite;
	}

	/**
	 * Sets the flag only; no notify call is made here.
	 */
	public void showTopHeader() {
		this.hasTopHeader = true;
	}

	/**
	 * Clears the flag only; no notify call is made here.
	 */
	public void hideTopHeader() {
		this.hasTopHeader = false;
	}

	public void setHeaderHeight(int headerHeight) {
		this.headerHeight = headerHeight;
		notifyItemChanged(0);
	}

	public void showEmptyState() {
		if (!this.hasEmptyState) {
			this.hasEmptyState = true;
			// Position 1 matches the row getItemViewType reports as the empty state.
			notifyItemInserted(1);
		}
	}

	public void hideEmptyState() {
		if (this.hasEmptyState) {
			this.hasEmptyState = false;
			notifyItemRemoved(1);
		}
	}

	public void enableFooter() {
		this.footerRequested = true;
	}

	/**
	 * Appends rather than replaces. The start is computed after addAll: with 8 cars, 4 added and
	 * the top header only, 12 - 4 + 1 = 9. The first call after enableFooter notifies one extra
	 * row for the footer.
	 */
	@Override
	public void setCars(List<CarInfo> cars) {
		this.cars.addAll(cars);
		final int size = cars.size();
		int positionStart = this.cars.size() - size;
		if (hasTopHeader) {
			positionStart++;
		}
		if (hasEmptyState) {
			positionStart++;
		}
		positionStart += headerViews.size();
		if (footerRequested) {
			if (!showFooter) {
				showFooter = true;
				notifyItemRangeInserted(positionStart, size + 1);
			} else {
				notifyItemRangeInserted(positionStart, size);
			}
		} else {
			notifyItemRangeInserted(positionStart, size);
		}
	}

	@Override
	public void clear() {
		// Hides the footer and empties the cars, but leaves the header flags and header views in
		// place.
		showFooter = false;
		cars.clear();
		notifyDataSetChanged();
	}

	@Override
	public List<CarInfo> getCars() {
		// Returns the adapter's own list.
		return this.cars;
	}

	public void setSwipeEnabled(boolean swipeEnabled) {
		this.swipeEnabled = swipeEnabled;
	}

	/**
	 * Editing turns swipe off and drops any previous selection; rows pick up the new mode on their
	 * next bind.
	 */
	public void setEditMode(boolean editMode) {
		this.editMode = editMode;
		setSwipeEnabled(!editMode);
		selectedPositions.clear();
	}

	public List<Integer> getSelectedPositions() {
		return selectedPositions;
	}

	public boolean isClickLocked() {
		return clickLocked;
	}

	public void setClickLocked(boolean clickLocked) {
		this.clickLocked = clickLocked;
	}

	/**
	 * Handles taps from the swipe delete button and the long-press dialog's delete item; any other
	 * id is ignored.
	 */
	class DeleteClickListener implements View.OnClickListener {


		ViewHolder holder;

		DeleteClickListener(ViewHolder holder) {

			this.holder = holder;
		}

		@Override
		public void onClick(View v) {
			final int id = v.getId();
			switch (id) {
				case R.id.favorite_delete:
				case R.id.delete_item:
					// NO_POSITION means the holder no longer maps to a row, so nothing is deleted.
					if (holder.getAdapterPosition() == RecyclerView.NO_POSITION) {
						break;
					}
					loadingDialog.show();
					// The position is read on the click's thread and handed to the pool task.
					final int position = holder.getAdapterPosition();
					ThreadPoolUtils.execute(() -> deleteCar(position));
					break;
				default:
					break;
			}
		}

		/**
		 * Runs on a pool thread: finds the car, calls deleteFavorite and waits for its result,
		 * then posts the outcome to messageHandler.
		 */
		private void deleteCar(int position) {

			CarInfo car = getCarAt(position);
			RestResult result = DataLoader.getInstance(context)
					.deleteFavorite(car.getCarID());
			Message message = messageHandler
					.obtainMessage();
			if (result.isSuccess()) {
				message.what = 1;
				message.obj = position;
			} else {
				message.what = 0;
				message.obj = result.getMessage();
			}
			message.sendToTarget();
		}


	}

	/**
	 * Looks up child views only for car rows and the footer; other types keep just the root view.
	 */
	public static class ViewHolder extends RecyclerView.ViewHolder {

		public SwipeLayout swipeLayout;
		public CheckBox selectBox;
		private TextView titleText;
		TextView infoText;
		TextView platformText;
		private TextView dateText;
		TextView contrastText;
		TextView addRemarkText;
		private TextView deleteText;
		private ImageView favoriteIcon;

		private TextView priceText;
		private TextView vprText;
		private TextView evalPriceText;
		LinearLayout valueLayout;
		LinearLayout evalPriceLayout;
		private ImageView splitLine;
		private TextView countText;
		private View downArrow;
		private View view;
		ImageView selfCarIcon;
		ImageView videoTipIcon;
		View container;

		public ViewHolder(View view, int type) {
			super(view);
			this.view = view;
			switch (type) {
				case ITEM_TYPE_DEFAULT:
					this.selectBox = this.view.findViewById(R.id.cb_select);
					this.swipeLayout = this.view.findViewById(R.id.sl_favorite);
					this.favoriteIcon = this.view.findViewById(R.id.iv_favorite);
					this.titleText = this.view.findViewById(R.id.info_title);
					this.infoText = this.view.findViewById(R.id.tv_info);
					this.priceText = this.view.findViewById(R.id.tv_price);
					this.vprText = this.view.findViewById(R.id.tv_vpr);
					this.evalPriceText = this.view.findViewById(R.id.tv_eval_price);
					this.deleteText = this.view.findViewById(R.id.favorite_delete);
					this.dateText = this.view.findViewById(R.id.date);
					this.platformText = this.view.findViewById(R.id.tv_plat);
					this.valueLayout = this.view.findViewById(R.id.ll_value);
					this.evalPriceLayout = this.view.findViewById(R.id.ll_eval_price);
					this.splitLine = this.view.findViewById(R.id.split_line);
					this.downArrow = this.view.findViewById(R.id.down);

					this.selfCarIcon = this.view.findViewById(R.id.iv_self_car);
					this.view.findViewById(R.id.view_remark_split_line).setVisibility(View.VISIBLE);
					// The stub is inflated once per holder, and the compare and remark views are
					// found in the layout it produces, so this must run before those lookups.
					View regionLayout = ((ViewStub) this.view.findViewById(R.id.vs_favorite)).inflate();
					this.contrastText = regionLayout.findViewById(R.id.tv_contrast);
					this.addRemarkText = regionLayout.findViewById(R.id.tv_add_remark);
					this.videoTipIcon = this.view.findViewById(R.id.iv_video_tip);
					break;
				case ITEM_TYPE_FOOTER:
					this.countText = this.view.findViewById(R.id.record_count);
					break;
				default:
					break;
			}
		}
	}

}
