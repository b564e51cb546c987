/*
 * On each click builds a fresh list popup of the names under the title, turns the title's end
 * arrow upward and reports to the handler: the picked name as MSG_SELECTED, then MSG_DISMISSED
 * once the popup closes.
 */
package com.privetor.component;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.privetor.activity.R;

import java.util.List;

/**
 * Opens a list of names under a title view. Picking a name sends message 96 with that name to
 * the handler; closing the list in any way sends message 97.
 */
public class TitleDropdownListener implements View.OnClickListener {
    public static final int MSG_SELECTED = 96;
    public static final int MSG_DISMISSED = 97;

    private final Activity activity;
    private final Handler handler;
    private final List<String> names;
    private final TextView title;

    public TitleDropdownListener(Activity activity, Handler handler, List<String> names, TextView title) {
        this.activity = activity;
        this.handler = handler;
        this.names = names;
        this.title = title;
    }

    @Override
    public void onClick(View v) {
        ListView listView = new ListView(activity);
        listView.setBackgroundColor(activity.getResources().getColor(R.color.white));
        listView.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, names));
        // Full width and as tall as its rows; focusable, so the popup takes focus and the back key
        // closes it.
        final PopupWindow popup = new PopupWindow(listView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setOutsideTouchable(true);
        // A background lets the popup close on a touch outside it.
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popup.setOnDismissListener(() -> handler.obtainMessage(MSG_DISMISSED).sendToTarget());
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // The selection is queued before dismiss, so the handler gets 96 with the name and
            // then 97.
            handler.obtainMessage(MSG_SELECTED, names.get(position)).sendToTarget();
            popup.dismiss();
        });
        // Marks the title's arrow as open while the list shows.
        title.setCompoundDrawablesWithIntrinsicBounds(null, null,
                activity.getResources().getDrawable(R.drawable.nav_arrow_up), null);
        popup.showAsDropDown(title);
    }
}
