/*
 * Wraps a ListView in a pull-to-refresh layout and stacks overlays above it: a network hint, an
 * empty-data view, a bad-network page and a back-to-top button. Callers set an adapter and
 * listeners, then push results in with setData for the first page and appendData for later pages.
 * Comparing the list size with pageSize decides whether loading more stays possible or the footer
 * shows that no more data exists. Pull-to-refresh, reload and back-to-top all go to the refresh
 * listener, while scrolling to the bottom calls the load-more listener and sets isLoading.
 * onNetworkError uses isLoading to tell a failed load-more from a failed first load.
 */
package com.privetor.component.refresh;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.NestedScrollingChild;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.privetor.activity.R;
import com.privetor.adapter.holder.BaseRefreshAdapter;
import com.privetor.component.NetHintView;
import com.privetor.component.refresh.interfaces.LoadMoreFooter;
import com.privetor.component.refresh.interfaces.NoDataLayout;
import com.privetor.component.refresh.interfaces.OnLoadMoreListener;
import com.privetor.component.refresh.interfaces.OnRefreshListener;
import com.privetor.util.ToastUtils;
import com.privetor.util.UiHelper;
import com.google.android.material.appbar.AppBarLayout;

import java.util.List;

/**
 * 自定义刷新下拉加载控件
 */
@CoordinatorLayout.DefaultBehavior(AppBarLayout.ScrollingViewBehavior.class)
public class RefreshLayout extends RelativeLayout implements NestedScrollingChild {
    public RefreshLayout(Context context) {
        this(context, null);
    }

    public RefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The context field must be stored before initViews, which uses it to build every child view.
     */
    public RefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
    }

    ListView listView;
    BaseRefreshAdapter adapter;
    Context context;
    MySwipeRefreshLayout swipeRefresh;
    OnRefreshListener refreshListener;
    NoDataLayout noDataView;
    LoadMoreFooter footerLayout;
    OnLoadMoreListener loadMoreListener;
    AbsListView.OnScrollListener scrollListener;
    /**
     * Set when LoadMore is requested and cleared by appendData, enableLoadMore, onNetworkError or
     * a pull refresh; it also blocks a second load-more request while one is pending.
     */
    boolean isLoading = false;
    boolean hasMore = false;
    boolean loadMoreEnabled = true;
    boolean backToTopEnabled = false;
    public int page = 1;
    View badNetworkView;
    NetHintView netHintView;
    /**
     * Updated only by the scroll listener that enableLoadMore installs.
     */
    private boolean atTop = false;
    View backToTopView;

    String emptyText = "";
    String emptyActionText = "";
    int emptyImageRes = R.drawable.message_default;

    /**
     * A batch of at least this many rows is read as a full page, meaning more may follow.
     */
    int pageSize = 20;

    @SuppressLint("InflateParams")
    private void initViews() {
        // Child order matters: RelativeLayout draws later children on top, so the hint, empty and
        // bad-network views, and the back-to-top button, all cover the list.
        swipeRefresh = new MySwipeRefreshLayout(context);
        addView(swipeRefresh, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        netHintView = new NetHintView(context);
        netHintView.setVisibility(GONE);
        addView(netHintView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        listView = new ListView(context);
        listView.setDivider(new BitmapDrawable());
        listView.setSelector(new BitmapDrawable());
        listView.setDividerHeight(0);
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        swipeRefresh.addView(listView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        swipeRefresh.setColorSchemeColors(0xFFFF6600);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull refresh cancels any pending load-more state. The spinner is stopped here
                // only when a listener exists; otherwise it stays on until setData, stopRefreshing
                // or onNetworkError.
                isLoading = false;
                netHintView.showLoading();
                if (refreshListener != null) {
                    refreshListener.onRefresh();
                    swipeRefresh.setRefreshing(false);
                }
            }
        });
        badNetworkView = LayoutInflater.from(context).inflate(R.layout.bad_network, null);
        // The retry button hides the bad-network page and asks the refresh listener for data
        // again.
        badNetworkView.findViewById(com.branerio.library.R.id.reload).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                badNetworkView.setVisibility(GONE);
                reload();
            }
        });
        noDataView = new SimpleNoDataLayout(context);
        addView(noDataView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        noDataView.setVisibility(GONE);
        addView(badNetworkView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        footerLayout = new FooterLoadingLayout(context);
        // The default footer is 35 dp tall and is added as a non-selectable list row.
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UiHelper.dpToPx(context, 35.0F));
        footerLayout.applyLayoutParams(lp);
        listView.addFooterView(footerLayout.getFooterView(), null, false);
        backToTopView = new View(context);
        backToTopView.setBackgroundResource(R.drawable.top);
        // A 42 dp button in the bottom-right corner, inset 16 dp from the right and 20 dp from the
        // bottom. Tapping it jumps to the first row, hides the button and reloads.
        LayoutParams lpBack = new LayoutParams(UiHelper.dpToPx(context, 42.0F), UiHelper.dpToPx(context, 42.0F));
        lpBack.addRule(ALIGN_PARENT_BOTTOM);
        lpBack.addRule(ALIGN_PARENT_RIGHT);
        lpBack.setMargins(0, 0, UiHelper.dpToPx(context, 16.0F), UiHelper.dpToPx(context, 20.0F));
        addView(backToTopView, lpBack);
        backToTopView.setVisibility(GONE);
        backToTopView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listView.setSelection(0);
                backToTopView.setVisibility(GONE);
                reload();
            }
        });
    }

    public RefreshLayout removeFooterView() {
        listView.removeFooterView(footerLayout.getFooterView());
        return this;
    }

    public RefreshLayout addHeaderView(View v) {
        // Headers are added as selectable rows, while footers added through addFooterView are not.
        listView.addHeaderView(v, null, true);
        return this;
    }

    public RefreshLayout addFooterView(View v) {
        listView.addFooterView(v, null, false);
        return this;
    }

    public RefreshLayout setRefreshEnabled(boolean refreshEnabled) {
        swipeRefresh.setEnabled(refreshEnabled);
        return this;
    }

    public RefreshLayout setBackToTopEnabled(boolean backToTopEnabled) {
        this.backToTopEnabled = backToTopEnabled;
        return this;
    }

    public RefreshLayout setPage(int page) {
        this.page = page;
        return this;
    }

    public RefreshLayout setPageSize(int size) {
        this.pageSize = size;
        return this;
    }

    public void reload() {
        // Shows the loading hint first, then asks the refresh listener to fetch the first page.
        netHintView.showLoading();
        if (refreshListener != null)
            refreshListener.onRefresh();
    }

    public void hideNetHint() {
        netHintView.showLoading();
    }

    public boolean isNoDataShown() {
        if (noDataView != null) {
            return noDataView.getVisibility() == VISIBLE;
        } else {
            return false;
        }
    }

    /**
     * setAdapter must have been called first, and list must not be null. Example with pageSize 20:
     * 20 rows keep load-more active, while 19 rows show the no-more-data footer.
     */
    public void setData(List list) {
        if (list.size() >= pageSize)
            enableLoadMore(true);
        else {
            enableLoadMore(false);
        }
        adapter.setData(list);
        swipeRefresh.setRefreshing(false);
        netHintView.setVisibility(GONE);
        noDataView.setVisibility(GONE);
        // Only the inner bad_network view inside the inflated page is hidden, not badNetworkView
        // itself.
        badNetworkView.findViewById(com.branerio.library.R.id.bad_network).setVisibility(GONE);
        if (list.size() == 0) {
            // This runs after enableLoadMore, which always re-enables pull refresh, so an empty
            // result ends with pull refresh turned off and the empty view shown.
            swipeRefresh.setEnabled(false);
            if (loadMoreEnabled)
                footerLayout.hideFooter();
            if (noDataView != null) {
                noDataView.setVisibility(VISIBLE);
            }
        }
    }

    public void stopRefreshing() {
        netHintView.setVisibility(GONE);
        swipeRefresh.setRefreshing(false);
    }

    /**
     * Swaps the empty view in the layout, so an earlier setEmptyText, setEmptyActionText or
     * setEmptyImage does not carry over and must be called again afterwards.
     */
    public RefreshLayout setNoDataView(NoDataLayout earmuffView) {
        removeView(noDataView);
        this.noDataView = earmuffView;
        addView(noDataView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        this.noDataView.setVisibility(GONE);
        return this;
    }

    public RefreshLayout setEmptyText(String emptyText) {
        this.emptyText = emptyText;
        noDataView.setEmptyText(this.emptyText);
        return this;
    }

    public RefreshLayout setEmptyActionText(String emptyActionText) {
        this.emptyActionText = emptyActionText;
        noDataView.setEmptyActionText(this.emptyActionText);
        return this;
    }

    public RefreshLayout setEmptyImage(int imageRes) {
        this.emptyImageRes = imageRes;
        noDataView.setEmptyImage(this.emptyImageRes);
        return this;
    }

    /**
     * isLoading is cleared here as well, because enableLoadMore returns early without clearing it
     * when load-more is disabled.
     */
    public void appendData(List list) {
        if (list.size() >= pageSize)
            enableLoadMore(true);
        else {
            enableLoadMore(false);
        }
        netHintView.setVisibility(GONE);
        adapter.addData(list);
        isLoading = false;
    }

    public void onNetworkError() {
        netHintView.setVisibility(GONE);
        swipeRefresh.setRefreshing(false);
        // No pending load-more means the first load or a refresh failed: the rows are cleared and
        // the bad-network page is shown. Otherwise the loaded rows stay, the footer is reset, and
        // a short toast tells the user to check the network.
        if (!isLoading) {
            adapter.getData().clear();
            adapter.refresh();
            badNetworkView.findViewById(com.branerio.library.R.id.bad_network).setVisibility(VISIBLE);
            if (noDataView != null) {
                noDataView.setVisibility(GONE);
            }
        } else {
            isLoading = false;
            footerLayout.resetFooter();
            ToastUtils.showShortToast(context, "网络开小差，请检查网络!");
        }
    }

    /**
     * Only swaps the reference; unlike setNoDataView, it neither removes the old view nor adds the
     * new one to this layout.
     */
    public RefreshLayout setNoDataViewOnly(NoDataLayout noDataView) {
        this.noDataView = noDataView;
        return this;
    }

    public RefreshLayout setLoadMoreFooter(LoadMoreFooter footer) {
        // The replacement footer is added without the 35 dp layout params that the default footer
        // received.
        removeFooterView();
        this.footerLayout = footer;
        addFooterView(this.footerLayout.getFooterView());
        return this;
    }

    public View getLoadMoreView() {
        return footerLayout.getFooterView();
    }

    public RefreshLayout setLoadMoreEnabled(boolean loadMoreEnabled) {
        this.loadMoreEnabled = loadMoreEnabled;
        return this;
    }

    public BaseRefreshAdapter getAdapter() {
        return adapter;
    }

    public List getList() {
        return adapter.getData();
    }

    public ListView getListView() {
        return listView;
    }

    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return swipeRefresh;
    }

    public boolean isAtTop() {
        return atTop;
    }

    /**
     * Always re-enables pull refresh. When loadMoreEnabled is false, it returns before the scroll
     * listener is installed, so back-to-top, atTop and the forwarded scrollListener then get no
     * scroll events. Each call replaces the list's scroll listener with a new one.
     */
    public void enableLoadMore(boolean b) {
        swipeRefresh.setEnabled(true);
        if (!loadMoreEnabled)
            return;
        this.hasMore = b;
        isLoading = false;
        footerLayout.hideFooter();
        if (!hasMore) {
            footerLayout.showNoMoreData();
        }
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Loading more starts only when it is allowed, more data exists, no load is
                // pending, the list is idle or flinging, and the bottom is reached.
                if ((loadMoreEnabled && hasMore) && (!isLoading && (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING || scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) && isListAtBottom())) {
                    if (loadMoreListener != null) {
                        netHintView.showLoading();
                        isLoading = true;
                        // isLoading is set before the listener call, so a reentrant scroll event
                        // cannot fire a second request.
                        loadMoreListener.LoadMore();
                        footerLayout.hideLoadMore();
                    }
                }
                // The button is hidden during a fling and shown once the list comes to rest with
                // its first visible row past position 0.
                if (backToTopEnabled) {
                    switch (scrollState) {
                        case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                            backToTopView.setVisibility(GONE);
                            break;
                        case SCROLL_STATE_IDLE:
                            if (listView.getFirstVisiblePosition() > 0) {
                                backToTopView.setVisibility(VISIBLE);
                            } else {
                                backToTopView.setVisibility(GONE);
                            }
                            break;
                    }
                }
                if (scrollListener != null) {
                    scrollListener.onScrollStateChanged(view, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView listview, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // atTop is recomputed only while position 0 is on screen, and it is true only when
                // that row's top sits exactly at the list's top edge.
                if (firstVisibleItem == 0) {
                    View topCell = listView.getChildAt(0);
                    atTop = topCell != null && topCell.getTop() == 0;
                }
                if (scrollListener != null) {
                    scrollListener.onScroll(listview, firstVisibleItem, visibleItemCount, totalItemCount);
                }
            }
        });
    }


    // 判断列表是否已滚动到底部
    private boolean isListAtBottom() {
        // An empty or missing adapter counts as being at the bottom, so load-more can trigger
        // right away.
        if (listView.getAdapter() == null || listView.getAdapter().isEmpty()) {
            return true;
        }
        int lastChildBottom;
        // The count here includes header and footer rows, because the list wraps its adapter once
        // they are added. Example: with 20 rows and one footer the count is 21, the last position
        // is 20, and a last visible position of 19 already passes.
        final int lastItemPosition = listView.getAdapter().getCount() - 1;
        final int lastVisablePosition = listView.getLastVisiblePosition();
        if (lastVisablePosition >= lastItemPosition - 1) {
            final int childIndex = lastVisablePosition - listView.getFirstVisiblePosition();
            final int childCount = listView.getChildCount();
            // Clamping to childCount - 1 keeps the index inside the children that are actually
            // laid out.
            final int index = Math.min(childIndex, childCount - 1);
            final View lastVisibleChild = listView.getChildAt(index);
            if (lastVisibleChild != null) {
                lastChildBottom = lastVisibleChild.getBottom();
                return lastChildBottom <= listView.getBottom();
            }
        }
        return false;
    }

    public RefreshLayout setRefreshListener(OnRefreshListener refreshListener) {
        this.refreshListener = refreshListener;
        return this;
    }

    public RefreshLayout setOnScrollListener(AbsListView.OnScrollListener scrollListener) {
        this.scrollListener = scrollListener;
        return this;
    }

    public RefreshLayout setLoadMoreListener(OnLoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
        return this;
    }

    public static final int STATE_NORMAL = 0;
    public static final int STATE_LOADING = 1;

    /**
     * Must be called before setData, appendData or onNetworkError, all of which use this adapter.
     * The ListView itself receives the BaseAdapter returned by getItem2.
     */
    public RefreshLayout setAdapter(BaseRefreshAdapter adapter) {
        this.adapter = adapter;
        listView.setAdapter((BaseAdapter) adapter.getItem2());
        return this;
    }


}
