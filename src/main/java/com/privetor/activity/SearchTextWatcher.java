package com.privetor.activity;

import android.os.Message;
import android.text.Editable;
import android.view.View;
import android.widget.FrameLayout;

import com.privetor.data.CarSearchInfo;
import com.privetor.data.RestResult;
import com.privetor.util.ThreadPoolUtils;
import com.ralrevel.toc.helper2.SimpleTextWatcher;

import java.util.ArrayList;

/**
 * The search input of SearchActivity: empty input shows the history in the body frame and hides the
 * cancel (clear) button; typed text shows the suggestion list and loads the brands and series
 * matching it, which come back through the activity's handler.
 */
class SearchTextWatcher extends SimpleTextWatcher {
    private final SearchActivity activity;
    private final FrameLayout frameLayout;
    private final View cancelButton;

    SearchTextWatcher(SearchActivity activity, FrameLayout frameLayout, View cancelButton) {
        this.activity = activity;
        this.frameLayout = frameLayout;
        this.cancelButton = cancelButton;
    }

    @Override
    public void afterTextChanged(Editable s) {
        final String keyword = s.toString().trim();
        activity.keyword = keyword;
        boolean empty = keyword.isEmpty();
        View body = empty ? activity.historyView : activity.suggestView;
        if (body.getParent() == null) {
            frameLayout.removeAllViews();
            frameLayout.addView(body);
        }
        cancelButton.setVisibility(empty ? View.GONE : View.VISIBLE);
        if (empty) {
            activity.searchResults = new ArrayList<CarSearchInfo>();
            activity.suggestList.setAdapter(null);
            activity.loadingDialog.dismiss();
            return;
        }
        activity.loadingDialog.show();
        // A search from new-car prices sends status 1, as NewSearchActivity does.
        final String status = activity.fromNewCarPrice ? "1" : "";
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                RestResult result = activity.dataLoader.getFuzzyList(keyword, "", status);
                final Message msg;
                if (result.isSuccess()) {
                    msg = activity.handler.obtainMessage(SearchHandler.MSG_SUGGESTIONS, result.getData());
                } else {
                    msg = activity.handler.obtainMessage(SearchHandler.MSG_SUGGESTIONS_FAILED, result.getMessage());
                }
                activity.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (keyword.equals(activity.keyword)) {
                            activity.handler.dispatchMessage(msg);
                        }
                    }
                });
            }
        });
    }
}
