/*
 * Binds each platform to a row of name, description and tick box, and turns the ticked rows into
 * the id list that a price request sends. A tap anywhere on a row flips the bean's checked flag,
 * and the box then copies it. The bean, not the view, holds the selection that getSelectedIds
 * later reads.
 */
package com.privetor.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.privetor.activity.R;
import com.privetor.adapter.baseAdapter.AbstractListAdapter;
import com.privetor.adapter.baseAdapter.CommonViewHolder;
import com.privetor.data.PlatformBean;

import java.util.List;

/**
 * The partner platforms to ask for a lowest price, each with a tick box; all start ticked.
 */
public class PlatformAdapter extends AbstractListAdapter<PlatformBean> {

    public PlatformAdapter(Context context, List<PlatformBean> platforms, Handler handler) {
        super(context, platforms, R.layout.item_platform);
    }

    @Override
    public void convert(CommonViewHolder holder, final PlatformBean platform) {
        ((TextView) holder.findView(R.id.tv_name)).setText(platform.getName());
        ((TextView) holder.findView(R.id.tv_desc)).setText(platform.getDesc());
        // The box is set from the bean on every bind, so a recycled row cannot keep the tick of
        // the platform it showed before.
        final CheckBox box = holder.findView(R.id.cb_select);
        box.setChecked(platform.isChecked());
        holder.getRootView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flip the bean first and then copy it to the box so the two stay equal. The
                // listener is set again on each bind, so it always refers to the platform now in
                // the row.
                platform.setChecked(!platform.isChecked());
                box.setChecked(platform.isChecked());
            }
        });
    }

    /**
     * The ids of the ticked platforms joined with commas, e.g. "2,5"; "" when none is ticked.
     */
    public String getSelectedIds() {
        StringBuilder sb = new StringBuilder();
        for (PlatformBean platform : getItems()) {
            if (platform.isChecked()) {
                // Ticked ids 7 and 9 with 8 unticked: 7 is written alone because the builder is
                // still empty, and then ",9" follows, giving "7,9" with no leading or trailing
                // comma.
                if (sb.length() > 0) {
                    sb.append(",");
                }
                sb.append(platform.getId());
            }
        }
        return sb.toString();
    }
}
