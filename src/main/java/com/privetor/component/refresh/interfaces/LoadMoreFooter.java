package com.privetor.component.refresh.interfaces;

import android.view.View;
import android.view.ViewGroup;

/**
 * The footer a RefreshLayout shows under its list while more is loading or when all is shown.
 */
public interface LoadMoreFooter {
    void hideFooter();

    void resetFooter();

    View applyLayoutParams(ViewGroup.LayoutParams lp);

    void hideLoadMore();

    void showNoMoreData();

    View getFooterView();
}
