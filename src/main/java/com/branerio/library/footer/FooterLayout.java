package com.branerio.library.footer;

import android.view.View;
import android.view.ViewGroup;

/**
 * The footer a RefreshLayout adds below the list, told each load-more state.
 */
public interface FooterLayout {
    View getFooterView();

    View applyLayoutParams(ViewGroup.LayoutParams lp);

    /** No page is loading and more may follow. */
    void hideFooter();

    /** A page is loading. */
    void hideLoadMore();

    /** Loading a page failed; it can be tried again. */
    void resetFooter();

    /** The last page has been shown. */
    void showNoMoreData();
}
