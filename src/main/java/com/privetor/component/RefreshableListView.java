/*
 * Extends ListView with a pull-to-refresh header that also carries an ad container and a spacer,
 * plus helpers for scroll distance, scroll direction, reaching the bottom and jumping to a
 * position. None of this works until initHeaderView has run, through setupHeader, setAdHeight or
 * addAdView, because onTouchEvent reads adLayout whenever pull is enabled. During a drag,
 * onTouchEvent resizes the header through setHeaderHeight, which flips releaseReady around
 * headerThreshold. On release, handler steps the header back, calls startRefresh once it settles
 * at the threshold, and completeRefresh later retracts it to zero, which is when refreshing
 * clears. onScroll fills itemHeights to derive a pixel scroll offset used for direction callbacks
 * and getListViewScrollY.
 */
package com.privetor.component;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.privetor.activity.R;
import com.privetor.util.UiHelper;

/**
 * Registers itself as the list's OnScrollListener in initHeaderView, and ListView holds one such
 * listener, so outside code should use setOnListScrollListener instead of setOnScrollListener.
 */
public class RefreshableListView extends ListView implements AbsListView.OnScrollListener {
	/**
	 * Created lazily in dispatchTouchEvent and recycled and nulled on ACTION_UP in onTouchEvent,
	 * so each gesture starts with a fresh tracker.
	 */
	private VelocityTracker velocityTracker; // 检测滑动速度

	// 用于保存变量
	private static final String SAVED_STATE_KEY = "saved_state";
	private static final String ITEM_HEIGHT_KEY = "item_height";

	// Header的位置由topMargin控制
	private View headerView = null;

	// HeaderView中三个控件
	private ProgressBar progressBar = null;
	private TextView headerText = null;
	private ImageView arrowImage = null;

	private LinearLayout adLayout = null; // 广告位容器

	/**
	 * Set on a release past the threshold and cleared only when the retract animation reaches
	 * height 0; while it is set, drags are ignored and setHeaderHeight leaves the text and arrow
	 * alone.
	 */
	private boolean refreshing = false; // 是否正在刷新
	/**
	 * Set by startRefresh and cleared by completeRefresh; it stops the settle animation from
	 * calling onRefresh twice and is the condition completeRefresh needs before it acts.
	 */
	private boolean loading = false; // 是否从刚开始刷新但未刷新完毕
	private boolean releaseReady = false; // 是否准备松手刷新
	private boolean dragging = false; // 是否正在拉动(调整位置)
	private boolean pullEnabled = true; // 是否启用下拉刷新功能(默认启用)

	/**
	 * 滚动到指定位置时，目标条目距顶部的高度 = ListView的高度 * HEADER_RATIO
	 */
	private static final float HEADER_RATIO = 0.33f;

	/**
	 * Pulled distance in px (45 dp, e.g. 90 px at density 2) beyond which releasing starts a
	 * refresh; it is also the height the header rests at while loading.
	 */
	private int headerThreshold = 0;

	/**
	 * Current pulled height read at each move; the new height adds half of the finger travel to
	 * it.
	 */
	private int tempTop = 0; // 记录拖动时adLayout的Top,用来调整Header的高度

	/*下面两个属性用户解决ScrollView嵌套ListView时的滑动冲突---------------- start!*/
	private int touchSlop = 0; // Toucn滑动最小距离(Configir)
	/**
	 * Spacer height in px. It is subtracted from adLayout.getTop() everywhere to get the pulled
	 * distance, and added to the list's window Y to get headerTopOnScreen.
	 */
	private int bodyTopMargin = 0; // 后面主要是来调整装在LinearLayout中的topLayout的高度
	/*下面两个属性用户解决ScrollView嵌套ListView时的滑动冲突---------------- end!*/

	public OnListScrollListener	scrollListener;

	private OnScrollUpDownListener scrollUpDownListener = null; // 监听Listview滑动方向
	private OnPullToRefreshListener pullToRefreshListener = null; // 外部监听器
	private OnScrollChangedListener scrollChangedListener = null; // 外部监听器
	private OnScrollBottomListener scrollBottomListener = null;

	/**
	 * Maps adapter position (the header is position 0) to the bottom edge of that item, measured
	 * from the top of position 0, so getItemTop(p - 1) is the top of p.
	 */
	private SparseIntArray itemHeights = new SparseIntArray();
	private int lastScrollY = 0;

	// 手指按下时的坐标
	float downX = 0, downY = 0;

	// 是否为竖向拖动
	boolean verticalDrag = false;
	// Header区域在窗口中的顶部Y坐标
	int headerTopOnScreen = 0;
	// ListView在窗口中的Y坐标
	int windowY = -1;

	/**
	 * 上一次ACTION_MOVE时手指的y坐标
	 */
	private float lastMoveY = 0; // 只由Action_Move来调用

	/**
	 * adLayout.getTop() 达到顶部(value = 0) 时控制是否触发ACTION_DOWN 事件
	 */
	private boolean headerTopReached = false;

	/**
	 * No constructor builds the header; one of setupHeader, setAdHeight or addAdView has to be
	 * called before touch events or setBodyTopMargin.
	 */
	public RefreshableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public RefreshableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RefreshableListView(Context context) {
		super(context);
	}

	/**
	 * 用来手动调用initHeaderView
	 */
	public void setupHeader() {
		initHeaderView();
	}

	/**
	 * 设置AdView的高度
	 * 
	 * @param height
	 */
	public void setAdHeight(int height) {
		// Builds the header on first use so adLayout exists; negative heights collapse the ad area
		// to 0.
		if (adLayout == null) {
			initHeaderView();
		}

		ViewGroup.LayoutParams params = adLayout.getLayoutParams();
		if (height >= 0) {
			params.height = height;
		} else {
			params.height = 0;
		}
		adLayout.setLayoutParams(params);
	}

	/**
	 * 在adLayout中添加广告控件
	 * 
	 * @param view
	 */
	public void addAdView(View view) {
		if (adLayout == null) {
			initHeaderView();
		}
		if (view != null) {
			// Views without layout params are stretched to fill the ad container in both
			// directions.
			if (view.getLayoutParams() == null) {
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.FILL_PARENT);
				view.setLayoutParams(params);
			}
			adLayout.addView(view);
		}
	}

	/**
	 * Each call inflates and adds another header view and rebinds the fields to the newest one.
	 * setAdHeight and addAdView call it only when no header view exists yet.
	 */
	private void initHeaderView() {
		// 在滚动时不用渐变边缘
		setFadingEdgeLength(0);

		LayoutInflater hearderInflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View lvHeader = hearderInflater.inflate(R.layout.refreshable_header, null);

		// XML的第一个LinearLayout
		headerView = lvHeader.findViewById(R.id.refreshable_header);

		adLayout = (LinearLayout) lvHeader.findViewById(R.id.ll_ad);

		// 用来缓冲Head的
		topLayout = (LinearLayout) lvHeader.findViewById(R.id.ll_top);

		// Header中的图标和进度条
		arrowImage = (ImageView) lvHeader.findViewById(R.id.refreshable_header_iv);
		progressBar = (ProgressBar) lvHeader.findViewById(R.id.refreshable_header_progress);

		// Header中间的文字
		headerText = (TextView) lvHeader.findViewById(R.id.refreshable_header_text);

		// The header becomes adapter position 0, which is why positions passed to scroll and click
		// listeners are shifted by one.
		addHeaderView(lvHeader);

		headerThreshold = UiHelper.dpToPx(getContext(), 45);
		// 默认隐藏
		setHeaderHeight(0);

		// Without this registration, neither the scroll callbacks nor the scroll-distance tracking
		// in onScroll would run.
		setOnScrollListener(this);

		touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
	}

	/**
	 * Header上面的TopLayout高度
	 * 
	 * @param height
	 */
	public void setBodyTopMargin(int height) {
		// A non-zero argument is taken as dp and converted, e.g. 10 dp becomes 20 px at density 2.
		// topLayout must already exist, so the header has to be built first.
		height = height == 0 ? height : UiHelper.dpToPx(getContext(), height);

		android.widget.LinearLayout.LayoutParams layoutParams = (android.widget.LinearLayout.LayoutParams) topLayout
				.getLayoutParams();
		bodyTopMargin = height;
		layoutParams.height = bodyTopMargin;
		topLayout.setLayoutParams(layoutParams);

	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Only BaseAdapter subclasses are accepted; anything else throws before the list is bound.
		if (adapter instanceof BaseAdapter) {
			super.setAdapter(adapter);
		} else {
			throw new IllegalArgumentException("参数错误 使用下拉刷新ListView的所有Adapter必须继承自NTBsAdapter");
		}
	}

	public void setPullEnabled(boolean enabled) {
		pullEnabled = enabled;
	}

	public void setOnPullToRefreshListener(OnPullToRefreshListener listener) {
		this.pullToRefreshListener = listener;
	}

	/**
	 * 设置监听onScrollUp，onScrollDown，并开启滚动距离记录
	 * 
	 * @param listener
	 */
	public void setOnScrollUpDownListener(OnScrollUpDownListener listener) {
		this.scrollUpDownListener = listener;
		// Direction callbacks depend on the scroll offset computed in onScroll, so registering
		// this listener also turns that tracking on.
		setDetectionScrollY(true);
	}

	/**
	 * 滚动位置变化时的回调
	 * 
	 * @param listener
	 */
	public void setOnScrollChangedListener(OnScrollChangedListener listener) {
		this.scrollChangedListener = listener;
	}

	/**
	 * 滚动到底部时的回调
	 * 
	 * @param listener
	 */
	public void setOnScrollBottomListener(OnScrollBottomListener listener) {
		this.scrollBottomListener = listener;
	}

	public void completeRefresh() {
		// Acts only while a refresh is loading. Pending settle or retract messages are removed so
		// that two animations don't interleave, then the retract starts from the current pulled
		// height; refreshing stays true until it reaches 0.
		if (loading && refreshing) {
			loading = false;
			progressBar.setVisibility(View.GONE);
			headerText.setText("刷新完成");
			handler.removeMessages(ACTION_DOWN_FLAG);
			handler.removeMessages(SCROLL_TO_1_TOP);

			handler.sendMessage(handler.obtainMessage(SCROLL_TO_1_TOP, adLayout.getTop() - bodyTopMargin, 0));
			invalidateViews();
		}
	}

	/**
	 * 记录按下的位置，并追踪滑动速度
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The window position is re-read on every down because the list may have moved.
		// headerTopOnScreen is the window Y that onTouchEvent treats as adLayout's resting top.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();

			downY = ev.getY();

			verticalDrag = false;

			int[] viewLocation = new int[2];
			getLocationInWindow(viewLocation);
			windowY = viewLocation[1];
			headerTopOnScreen = windowY + bodyTopMargin;
		}

		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		// Every event is fed here because dispatch sees each event of the gesture, including those
		// onTouchEvent later rewrites.
		velocityTracker.addMovement(ev);

		return super.dispatchTouchEvent(ev);
	}

	/**
	 * 要解决的问题：ScrollView嵌套ListView之间的滑动冲突
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (pullEnabled) {
			int[] viewLocation = new int[2];
			adLayout.getLocationInWindow(viewLocation);

			switch (ev.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN: {
				downX = ev.getX();

				downY = ev.getY();

				verticalDrag = false;

				break;
			}

			case MotionEvent.ACTION_MOVE: {
				// If adLayout sits above its resting top, the header has scrolled out of view and
				// the move is left to the ListView.
				if (viewLocation[1] < headerTopOnScreen) {
					break;
				} else if (refreshing) { // 正在刷新时不处理拖动

				} else {
					float x = ev.getX();
					float y = ev.getY();

					int xd = (int) Math.abs(x - downX);
					int yd = (int) Math.abs(y - downY);

					// 是否竖向拖动
					if (yd > touchSlop && xd < yd) {
						verticalDrag = true;
						// 禁止父层View拦截之后的TouchEvent
						getParent().requestDisallowInterceptTouchEvent(true);
					}

					if (verticalDrag) {
						if (!dragging) {
							// Starting a drag cancels any running settle or retract so the finger
							// controls the height alone.
							handler.removeMessages(ACTION_DOWN_FLAG);
							handler.removeMessages(SCROLL_TO_1_TOP);
							
							// 开始拖动
							dragging = true;
						}

						// Finger travel since the previous move: positive when moving down
						// (pulling the header), negative when pushing it back up.
						float newY = ev.getY() - lastMoveY;

						if (yd > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
							tempTop = adLayout.getTop() - bodyTopMargin;

							int dy;
							// lastMoveY 0 means no earlier move in this gesture, so the height is
							// kept as is instead of jumping by the whole y coordinate.
							if (lastMoveY == 0) {
								dy = tempTop;
							} else {
								// Only half the finger travel is applied, e.g. tempTop 40 and a 30
								// px move down gives 55; the result never goes below 0.
								dy = (int) (ev.getY() - lastMoveY) / 2;
								dy = tempTop + dy;

								if (dy < 0) {
									dy = 0;
								}
							}

							if (newY > 0) {
								setHeaderHeight(dy);

								// 下拉Header时，将Action_Move改为Action_Cancel，不让ListView自身滚动
								ev.setAction(MotionEvent.ACTION_CANCEL);
								// Pulling down again re-arms the one-time switch back to ListView
								// scrolling.
								headerTopReached = false;
							} else if (newY < 0) {
								setHeaderHeight(dy);

								if ((adLayout.getTop() - bodyTopMargin <= 0)) {
									// headerTopReached limits the conversion to one per collapse,
									// so later moves reach the ListView as ordinary moves.
									if (!headerTopReached) {
										// Header收回到顶部后，改为Action_Down交给ListView继续滚动
										ev.setAction(MotionEvent.ACTION_DOWN);
										headerTopReached = true;
									}
								}
							}
						}

						// Stored only for vertical drags, so horizontal jitter never becomes a
						// reference point.
						lastMoveY = ev.getY();
					}
				}

				break;
			}

			case MotionEvent.ACTION_UP: {
				dragging = false;

				if (!refreshing) {
					// Past the threshold, the header shows loading and is animated to rest at
					// headerThreshold; otherwise, any pulled header is retracted to 0. arg1
					// carries the starting height in both cases.
					if (releaseReady) {
						arrowImage.setVisibility(View.INVISIBLE);
						progressBar.setVisibility(View.VISIBLE);
						headerText.setText("loading...");

						refreshing = true;

						handler.sendMessage(handler.obtainMessage(ACTION_DOWN_FLAG, adLayout.getTop() - bodyTopMargin, 0));
					}
					else if (adLayout.getTop() - bodyTopMargin >= 0) {
						// 未达到刷新临界值，收回Header
						handler.sendMessage(handler.obtainMessage(SCROLL_TO_1_TOP, adLayout.getTop() - bodyTopMargin, 0));
					}
				}

				// Reset per gesture so the next gesture starts without a reference point and can
				// switch to list scrolling again.
				headerTopReached = false;
				lastMoveY = 0;

				break;
			}

			case MotionEvent.ACTION_POINTER_UP: { // 多点触控
				// A finger was added or removed, so the previous y belongs to another pointer and
				// the next move must not be measured against it.
				lastMoveY = 0;

				break;
			}

			case MotionEvent.ACTION_POINTER_DOWN: { // 多点触控
				lastMoveY = 0;

				break;
			}
			}
		}

		// Velocity is in px/s, capped at the maximum fling speed, and positive when the finger
		// moves down. A flick down faster than 3000 px/s reports onScrollUp, a flick up reports
		// onScrollDown.
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			velocityTracker.computeCurrentVelocity(1000, ViewConfiguration.get(this.getContext())
					.getScaledMaximumFlingVelocity()); // 速度单位为px/s
			int velocityY = (int) velocityTracker.getYVelocity();

			if (velocityTracker != null) {
				velocityTracker.recycle();
				velocityTracker = null;
			}

			// 速度超过阈值时回调滑动方向
			if (velocityY > 3000 && scrollUpDownListener != null) {
				scrollUpDownListener.onScrollUp();
			} else if (velocityY < -3000 && scrollUpDownListener != null) {
				scrollUpDownListener.onScrollDown();
			}
		}

		// Any exception from ListView's own handling is swallowed and reported as not consumed.
		try {
			return super.onTouchEvent(ev);
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Header上方用来调整高度的缓冲布局
	 */
	private LinearLayout topLayout;

	/**
	 * 根据下拉距离设定Header的位置，并更新文字和图标
	 * 
	 * @param height
	 */
	private void setHeaderHeight(int height) {

		// Heights of 0 or 1 hide the header entirely; the retract animation ends here at 0.
		if (height <= 1) {
			// 所有默认(第一次显示)都从这里开始
			headerView.setVisibility(View.GONE);
		} else {
			headerView.setVisibility(View.VISIBLE);

			LinearLayout.LayoutParams layoutParams = (android.widget.LinearLayout.LayoutParams) headerView
					.getLayoutParams();
			if (layoutParams == null) {
				layoutParams = new android.widget.LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
			}

			// The header's top margin is offset by the threshold: with a threshold of 90, a height
			// of 30 gives -60 (shifted up), 90 gives 0 and 150 gives a 60 px gap above it.
			layoutParams.topMargin = height - headerThreshold;

			headerView.setLayoutParams(layoutParams);
		}

		if (!refreshing) {
			// The text and arrow change only on crossing the threshold; a height exactly equal to
			// it leaves the current state unchanged.
			if (height > headerThreshold && !releaseReady) { // 突破临界值
				headerText.setText("释放即可刷新");
				arrowImage.setVisibility(View.VISIBLE);
				arrowImage.setImageResource(R.drawable.header_refresh_buttom_release);
				releaseReady = true;
			} else if (height < headerThreshold && releaseReady) {
				headerText.setText("下拉可以刷新");
				arrowImage.setVisibility(View.VISIBLE); // 可能未刷新完成时重新下拉
				arrowImage.setImageResource(R.drawable.header_refresh_buttom_pull);
				releaseReady = false;
			}
		}
	}

	/**
	 * Reached from the settle animation once the header is back at the threshold; the listener
	 * must later call completeRefresh, or the header stays in its loading state.
	 */
	private void startRefresh() {
		arrowImage.setVisibility(View.INVISIBLE);
		progressBar.setVisibility(View.VISIBLE);
		headerText.setText("loading...");

		refreshing = true;
		loading = true;

		if (pullToRefreshListener != null) {
			pullToRefreshListener.onRefresh();
		}
	}

	/**
	 * Message codes for handler; arg1 is the height to apply, and ACTION_DOWN_FLAG settles at
	 * headerThreshold while SCROLL_TO_1_TOP settles at 0.
	 */
	private static final int ACTION_DOWN_FLAG = 0; // 松手刷新时回弹到Header高度
	private static final int SCROLL_TO_1_TOP = 1; // 收回到顶部
	private static final int HEADER_HEIGHT_DP = 45;

	/**
	 * Bound to the looper of the thread that creates the view. Each message applies arg1 and
	 * queues the next one a tenth of the remaining distance lower (at least 1 px), until arg1
	 * falls below the target.
	 */
	private final Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			int normalValue = 0; // 回弹停止的位置
			switch (msg.what) {
			case ACTION_DOWN_FLAG: // 下拉
				normalValue = headerThreshold;

				// Fires once when the settle first reaches the threshold; loading blocks repeats
				// while the animation finishes.
				if (msg.arg1 <= normalValue && !loading) {
					startRefresh();
				}

				break;

			case SCROLL_TO_1_TOP:
				normalValue = 0;

				break;
			}

			if (msg.arg1 < normalValue) {
			} else {
				// refreshing clears only when the retract reaches 0, so drags stay ignored until
				// the header is fully hidden.
				if (msg.arg1 == 0) {
					refreshing = false;
				}

				setHeaderHeight(msg.arg1); // 调整高度

				// 逐步回弹
				int step = (msg.arg1 - normalValue) / 10;
				if (step == 0) {
					handler.sendMessage(handler.obtainMessage(msg.what, msg.arg1 - 1, 0));
				} else {
					handler.sendMessage(handler.obtainMessage(msg.what, msg.arg1 - step, 0)); // 消息一定要发给自己
				}
			}
		}
	};

	/**
	 * scrollY at which the last direction callback fired; direction is judged against it.
	 */
	int scrollAccum = 0;
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollListener != null) {
			scrollListener.onScrollStateChanged2(view, scrollState);
		}



		switch (scrollState) {
		case SCROLL_STATE_IDLE:
			if (scrollBottomListener != null) {
				// 触发最后一个item
				if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
					scrollBottomListener.onScrollToBottom();
				}
			}

			break;

		default:
			break;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

		if (scrollListener != null) {
			// Subtracts the header from the first visible position, clamped so the header itself
			// reports 0.
			int dx = firstVisibleItem - 1;
			scrollListener.onScroll2(view, dx>=0?dx:0, visibleItemCount, totalItemCount);
		}
		
		if(detectionScrollY){
			// == listView的item较多并且滑动时，itemHeight记录的位置越往后越不准确,所以使用itemChild来获取
			View child = view.getChildAt(0);
			// With no children, nothing is measured and lastScrollY keeps its old value.
			if (child == null) {
				return;
			}

			for (int i = 0; i < visibleItemCount; i++) {

				// Running total of bottoms, e.g. a header of 200 px and two 100 px rows give 200,
				// 300 and 400.
				itemHeights.put(i + firstVisibleItem, (getItemTop(i + firstVisibleItem - 1) + view.getChildAt(i).getHeight()));
			}

			int[] tempLocation = new int[2];
			child.getLocationInWindow(tempLocation);
			// Covers scrolling before any touch has set windowY.
			if(windowY < 0){
				int[] mListViewLocation = new int[2];
				getLocationInWindow(mListViewLocation);
				windowY = mListViewLocation[1];
			}

			// The first child's distance above the list top plus its own top offset, e.g. position
			// 1 scrolled 50 px up gives 50 + 200 = 250.
			int scrollY = - (tempLocation[1] - windowY) + getItemTop(firstVisibleItem - 1);

			// 监听滑动方向Up_Down
			if (scrollUpDownListener != null){
				// Direction is reported only after at least 100 px of travel since the last
				// callback, and only while still moving that way; the callback names are swapped
				// relative to the sign of scrollY.
				if (scrollAccum + 100 <= scrollY && lastScrollY < scrollY) {
					scrollUpDownListener.onScrollDown();
					scrollAccum = scrollY;
				} else {
					if (scrollAccum - 100 >= scrollY && lastScrollY > scrollY) {
						scrollUpDownListener.onScrollUp();
						scrollAccum = scrollY;
					}
				}
			}
				

			lastScrollY = scrollY;
		}
		

	}

	/**
	 * 滚动位置变化时回调外部监听器
	 */
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		
		if (scrollChangedListener != null) {
			scrollChangedListener.onScrollChanged2(l, t, oldl, oldt);
		}
	}

	private boolean detectionScrollY = false;

	public void setDetectionScrollY(boolean detectionScrollY) {
		this.detectionScrollY = detectionScrollY;
	}

	public int getListViewScrollY(){
		// Calling this before detection is on is treated as a usage error.
		if(!detectionScrollY){
			throw new IllegalArgumentException("没有开启滚动距离记录");
		}
		
		return lastScrollY;
	}

	@Override
	public void onRestoreInstanceState(Parcelable state) {
		if (state instanceof Bundle) {
			Bundle bundle = (Bundle) state;

			// The saved array is dense, so positions are restored by their index.
			int[] itemHeigjts = bundle.getIntArray(ITEM_HEIGHT_KEY);

			for (int i = 0; i < itemHeigjts.length; i++) {
				itemHeights.put(i, itemHeigjts[i]);
			}

			super.onRestoreInstanceState(bundle.getParcelable(SAVED_STATE_KEY));
			return;
		}
		super.onRestoreInstanceState(state);
	}

	@Override
	public Parcelable onSaveInstanceState() {

		Bundle bundle = new Bundle();
		bundle.putParcelable(SAVED_STATE_KEY, super.onSaveInstanceState());

		// Length is the highest key plus one, and 0 when nothing was recorded.
		int[] itemHeigjts = new int[itemHeights.size() == 0 ? 0 : itemHeights.keyAt(itemHeights.size() - 1) + 1];

		// Reads keys 0..highest key, with missing positions stored as 0. onRestoreInstanceState
		// writes them back under the same keys.
		for (int i = 0; i < itemHeigjts.length; i++) {
			itemHeigjts[i] = itemHeights.get(i);

		}
		bundle.putIntArray(ITEM_HEIGHT_KEY, itemHeigjts);

		return bundle;
	}

	/**
	 * Negative positions and positions never measured both read as 0.
	 */
	private int getItemTop(int position) {
		if (position < 0) {
			return 0;
		}
		return itemHeights.get(position);
	}

	public static interface OnScrollUpDownListener {
		/**
		 * 向上滚动
		 */
		public void onScrollUp();

		/**
		 * 向下滚动
		 */
		public void onScrollDown();
	}

	public static interface OnScrollChangedListener {
		public void onScrollChanged2(int l, int t, int oldl, int oldt);
	}

	public static interface OnScrollBottomListener {
		public void onScrollToBottom();
	}

	public static interface OnActionListener {
		public void onAction();
	}

	public static interface OnPullToRefreshListener {
		public void onRefresh();
	}

	public static interface OnListScrollListener {
		public void onScrollStateChanged2(AbsListView view, int scrollState);

		public void onScroll2(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
	}

	public void setOnListScrollListener(OnListScrollListener listener) {
		this.scrollListener = listener;
	}

	/**
	 * 条目点击回调接口
	 */
	public static interface OnItemClickCallback {
		public void onItemClick2(AdapterView<?> parent, View view, int position, long id);
	}

	/**
	 * 条目点击事件监听
	 */
	public void setOnItemClickCallback(final OnItemClickCallback itemClickListener) {
		// 回调时以-1为条目偏移量(去掉Header)
		this.setOnItemClickListener(new OnItemClickListener() {


			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Because of the shift, a tap on the header itself arrives as -1.
					itemClickListener.onItemClick2(parent, view, position - 1, id);
			}
		});
	}

	/**
	 * 滚动到指定位置，isSmooth为true时平滑滚动
	 */
	private int pendingPosition = -1; // 正在滚动到的目标位置,-1表示不进行滚动
	private boolean smoothScroll;

	/**
	 * The scroll happens in the next layoutChildren pass. Positions count the header, and targets
	 * 0 or 1 also report onScrollUp to the direction listener.
	 */
	public void scrollToPosition(int selectionPosition, boolean isSmooth) {
		pendingPosition = selectionPosition;
		smoothScroll = isSmooth;
		requestLayout(); // layoutChild() in onLayout()

		if (scrollUpDownListener != null && (selectionPosition == 1 || selectionPosition == 0)) {
			scrollUpDownListener.onScrollUp();
		}
	}

	@Override
	protected void layoutChildren() {
		super.layoutChildren();

		if (pendingPosition == -1) {
			return; // 没有滑动命令，不作处理
		}
		final int position = pendingPosition;
		// Cleared before scrolling so the extra layouts caused by setSelection don't repeat the
		// same request.
		pendingPosition = -1;

		// The first visible row counts as not shown, so a target in it (usually partly cut off) is
		// still scrolled to.
		int firstPosition = getFirstVisiblePosition() + 1;
		int lastPosition = getLastVisiblePosition();

		if (position >= firstPosition && position <= lastPosition) {
			return; // 要滑动到的目标位置已经显示在界面上，不进行滑动
		}

		// Places the target at a third of the list height from the top, e.g. 297 px on a 900 px
		// list.
		int offset = (int) (getHeight() * 0.33f);
		if (!smoothScroll) {
			setSelectionFromTop(position, offset);
			super.layoutChildren();
		} else {
			if (position < firstPosition) {
				// 目标位置距离较远时，先跳到目标位置附近，再平滑滚动
				int betweenPosition = (lastPosition - firstPosition) * 2 + position;
				if (betweenPosition >= getCount()) { // 越界，跳到最后一个位置
					betweenPosition = getCount() - 1;
				}
				if (betweenPosition < firstPosition) {
					setSelection(betweenPosition);
					super.layoutChildren();
				}
			} else {
				// For a target far below, e.g. rows 1 to 6 visible and a target of 40, the list
				// jumps to 30 and then smooth-scrolls the remaining distance.
				int betweenPosition = position - (lastPosition - firstPosition) * 2;
				if (betweenPosition < 0) { // 越界
					betweenPosition = 0;
				}
				if (betweenPosition > lastPosition) {
					setSelection(betweenPosition);
					super.layoutChildren();
				}
			}

			smoothScrollToPosition(position);
		}
	}


	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}
}
