/*
 * Takes the results of SearchActivity's background searches and keyboard actions onto the main
 * thread. Each message first closes the loading dialog, then either shows the suggestions, shows
 * the failure text as a toast, or picks the top suggestion.
 */
package com.privetor.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ArrayAdapter;

import com.privetor.data.CarSearchInfo;

import java.util.ArrayList;

/**
 * Messages of SearchActivity: the suggestions SearchTextWatcher loaded, a failed load, and the
 * keyboard's go/search keys (SearchEditorActionListener), which pick the first suggestion.
 */
class SearchHandler extends Handler {
    static final int MSG_SUGGESTIONS = 0;
    static final int MSG_SUGGESTIONS_FAILED = 1;
    private static final int MSG_IME_GO = 41;
    private static final int MSG_IME_SEARCH = 42;

    private final SearchActivity activity;

    SearchHandler(SearchActivity activity) {
        // Bound to the main looper, so handleMessage can touch views whichever thread sends the
        // message.
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // Once the activity is finishing, messages are dropped before any view or the dialog is
        // touched.
        if (activity.isFinishing()) {
            return;
        }
        activity.loadingDialog.dismiss();
        switch (msg.what) {
            case MSG_SUGGESTIONS:
                // The new list replaces searchResults; the key cases below read its first entry.
                activity.searchResults = (ArrayList<CarSearchInfo>) msg.obj;
                activity.suggestList.setAdapter(new ArrayAdapter<CarSearchInfo>(activity, R.layout.fuzzy_item, activity.searchResults));
                break;
            case MSG_SUGGESTIONS_FAILED:
                activity.showToast((String) msg.obj);
                break;
            case MSG_IME_GO:
            case MSG_IME_SEARCH:
                // With no suggestions loaded, the go and search keys do nothing.
                if (!activity.searchResults.isEmpty()) {
                    activity.onSearchItemSelected(activity.searchResults.get(0));
                }
                break;
        }
    }
}
