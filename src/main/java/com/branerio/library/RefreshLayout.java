/*
 * Stacks a RecyclerView inside a SwipeRefreshLayout under two overlay frames and runs its paging
 * on two flags. A pull, or a call to refresh, asks the RefreshListener; reaching the bottom asks
 * the LoadMoreListener once a non-empty page has set hasMore, and loading keeps that to one
 * request at a time. Each answer (setData, appendData or onLoadFailed) stops the spinner, clears
 * loading and decides which overlay shows. setAdapter must come before any answer, since setData
 * and appendData write through the adapter.
 */
package com.branerio.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.branerio.adapter.interfaces.IAdapter;
import com.branerio.library.footer.FooterLayout;
import com.branerio.library.interfaces.LoadMoreListener;
import com.branerio.library.interfaces.RefreshListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A RecyclerView under a SwipeRefreshLayout that pulls to refresh and loads the next page when
 * the list is scrolled to its end. The owner answers each request with setData (first page),
 * appendData (next page) or onLoadFailed. An empty page ends loading more. Over the list lie
 * the no-data view, shown for an empty first page, and the failure view, shown when the first
 * page fails; its reload button refreshes again.
 */
public class RefreshLayout extends FrameLayout {
    private final SwipeRefreshLayout swipeRefreshLayout;
    private final RecyclerView recyclerView;
    private final FrameLayout noDataView;
    private final FrameLayout failureView;
    private IAdapter adapter;
    private FooterLayout footerLayout;
    private RefreshListener refreshListener;
    private LoadMoreListener loadMoreListener;
    /** True while a next page is requested. */
    private boolean loading;
    /**
     * False until a non-empty first page arrives, and false again after an empty page. While it is
     * false, scrolling to the end requests nothing.
     */
    private boolean hasMore;

    public RefreshLayout(Context context) {
        this(context, null);
    }

    public RefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        swipeRefreshLayout = new SwipeRefreshLayout(context);
        recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        swipeRefreshLayout.addView(recyclerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(swipeRefreshLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        noDataView = new FrameLayout(context);
        noDataView.setVisibility(GONE);
        addView(noDataView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        failureView = new FrameLayout(context);
        failureView.setVisibility(GONE);
        addView(failureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        swipeRefreshLayout.setOnRefreshListener(this::refresh);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                // A downward scroll that can go no further, meaning the last row is reached.
                if (dy > 0 && !view.canScrollVertically(1)) {
                    loadMore();
                }
            }
        });
    }

    public RefreshLayout setAdapter(IAdapter adapter) {
        this.adapter = adapter;
        if (footerLayout != null) {
            adapter.addFooterView(footerLayout.getFooterView());
        }
        // getItem2 must return a RecyclerView.Adapter, or the cast fails.
        recyclerView.setAdapter((RecyclerView.Adapter) adapter.getItem2());
        return this;
    }

    public IAdapter getAdapter() {
        return adapter;
    }

    public RefreshLayout setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        recyclerView.setLayoutManager(layoutManager);
        return this;
    }

    public RefreshLayout setHasFixedSize(boolean hasFixedSize) {
        recyclerView.setHasFixedSize(hasFixedSize);
        return this;
    }

    public RefreshLayout addOnScrollListener(RecyclerView.OnScrollListener listener) {
        recyclerView.addOnScrollListener(listener);
        return this;
    }

    public RefreshLayout setRefreshListener(RefreshListener refreshListener) {
        this.refreshListener = refreshListener;
        return this;
    }

    public RefreshLayout setLoadMoreListener(LoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
        return this;
    }

    /** Shows the given layout when the first page fails; its R.id.reload (or itself) refreshes. */
    public RefreshLayout setFailureLayout(int layoutRes) {
        failureView.removeAllViews();
        // With attach set to true, inflate returns failureView itself. findViewById therefore
        // searches the whole inflated layout, and without R.id.reload the entire overlay becomes
        // the reload button.
        View view = LayoutInflater.from(getContext()).inflate(layoutRes, failureView, true);
        View reload = view.findViewById(R.id.reload);
        (reload != null ? reload : view).setOnClickListener(v -> refresh());
        return this;
    }

    public RefreshLayout setNoDataView(View view) {
        noDataView.removeAllViews();
        addNoDataView(view);
        return this;
    }

    public View addNoDataView(View view) {
        noDataView.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        return view;
    }

    public void refresh() {
        // A pending next-page request stops counting, and while the spinner runs, loadMore asks
        // for nothing.
        loading = false;
        failureView.setVisibility(GONE);
        swipeRefreshLayout.setRefreshing(true);
        if (refreshListener != null) {
            refreshListener.onRefresh();
        }
    }

    private void loadMore() {
        // One request at a time, none during a refresh, and none before a non-empty page has set
        // hasMore.
        if (!hasMore || loading || swipeRefreshLayout.isRefreshing() || loadMoreListener == null) {
            return;
        }
        loading = true;
        if (footerLayout != null) {
            footerLayout.hideLoadMore();
        }
        loadMoreListener.onLoadMore();
    }

    /**
     * The first-page answer. It also hides any failure overlay left by an earlier failed refresh.
     */
    public void setData(List list) {
        swipeRefreshLayout.setRefreshing(false);
        loading = false;
        failureView.setVisibility(GONE);
        // A copy, so that later pages can be added even to a read-only first page.
        adapter.setData(new ArrayList<>(list));
        // An empty first page shows the no-data overlay and, through showMore, turns off further
        // paging.
        noDataView.setVisibility(list.isEmpty() ? VISIBLE : GONE);
        showMore(!list.isEmpty(), !list.isEmpty());
    }

    public void appendData(List list) {
        swipeRefreshLayout.setRefreshing(false);
        loading = false;
        adapter.addData(list);
        // An empty next page ends paging; for example, pages of 20, 20 and 0 rows stop after the
        // third answer.
        showMore(!list.isEmpty(), true);
    }

    private void showMore(boolean more, boolean hasRows) {
        hasMore = more;
        if (footerLayout == null) {
            return;
        }
        footerLayout.hideFooter();
        // "No more data" appears only when some rows exist, so an empty first page relies on the
        // no-data overlay alone.
        if (!more && hasRows) {
            footerLayout.showNoMoreData();
        }
    }

    public void onLoadFailed() {
        swipeRefreshLayout.setRefreshing(false);
        // A failed next page leaves the shown rows and hasMore as they are, so a later scroll to
        // the end asks again.
        if (loading) {
            loading = false;
            if (footerLayout != null) {
                footerLayout.resetFooter();
            }
        } else if (adapter == null || adapter.getData().isEmpty()) {
            noDataView.setVisibility(GONE);
            failureView.setVisibility(VISIBLE);
        }
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return swipeRefreshLayout;
    }

    public FrameLayout getNoDataView() {
        return noDataView;
    }

    public FrameLayout getFailureView() {
        return failureView;
    }
}
