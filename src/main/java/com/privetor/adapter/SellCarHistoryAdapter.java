/*
 * Shows a list of sell-car history records, one row per SellCarHistoryInfo. Each row gets its
 * label, city, add time and channel tags, plus a button that either offers cancellation or shows
 * the record as cancelled. Rows are recycled through a view holder kept in the row's tag. A tap on
 * the cancel button is passed to the CancelListener with the record id, its position and the row
 * view, so setCancelListener must be called before any such tap.
 */
package com.privetor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.privetor.activity.R;
import com.privetor.component.ChannelLinearLayout;
import com.privetor.data.SellCarHistoryInfo;
import com.privetor.util.CommonUtils;

import java.util.List;

public class SellCarHistoryAdapter extends BaseAdapter {

    private Context context;
    private List<SellCarHistoryInfo> histories;
    /**
     * Receives cancel taps; it is set through setCancelListener and read only when the button is
     * tapped.
     */
    private CancelListener cancelListener;
    public static interface CancelListener {
        public void onCancel(String id, int position, View rootView);
    }

    public SellCarHistoryAdapter(Context context, List<SellCarHistoryInfo> histories) {
        this.context = context;
        this.histories = histories;
    }

    @Override
    public int getCount() {
        return histories.size();
    }

    @Override
    public Object getItem(int position) {
        return getHistory(position);
    }

    public SellCarHistoryInfo getHistory(int position) {
        return histories.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they change whenever the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        HistoryViewHolder viewHolder = null;
        final SellCarHistoryInfo history = getHistory(position);

        // A new row looks up its child views once and stores them in a holder; a recycled row
        // reuses the holder from its tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.sellcar_history_item, null);
            viewHolder = new HistoryViewHolder();
            viewHolder.labelView = (TextView) convertView.findViewById(R.id.tv_label);
            viewHolder.cityView = (TextView) convertView.findViewById(R.id.tv_city);
            viewHolder.channelsLayout = (ChannelLinearLayout) convertView.findViewById(R.id.cl_channels);
            // Horizontal spacing is set once per created row, while the vertical spacing below is
            // reapplied on every bind.
            viewHolder.channelsLayout.setMarginWidth(15);
            viewHolder.addTimeView = (TextView) convertView.findViewById(R.id.tv_addTime);
            viewHolder.declareView = (TextView) convertView.findViewById(R.id.tv_declare);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (HistoryViewHolder) convertView.getTag();
        }

        viewHolder.labelView.setText(history.getLabel());

        String dist_name = history.getDist_name();
        // With a district the city reads as city(district), e.g. city "A" and district "B" give
        // "A(B)"; otherwise only the city is shown.
        if(CommonUtils.isNotEmpty(dist_name)){
            viewHolder.cityView.setText(history.getCity()+"("+dist_name+")");
        }else{
            viewHolder.cityView.setText(history.getCity());
        }
        viewHolder.addTimeView.setText(history.getAddTime());

        // A recycled row still holds the channel tags of its last record, so they are cleared
        // before this record's tags are added.
        viewHolder.channelsLayout.removeAllViewsInLayout();
        viewHolder.channelsLayout.setMarginHeight(15);
        for (String channelName : history.getChannels()) {
            View view = inflater.inflate(R.layout.table_text, null);
            TextView channelView = (TextView) view.findViewById(R.id.tv_content);
            channelView.setText(channelName);
            viewHolder.channelsLayout.addView(channelView);
        }

        // Available records get the orange, clickable cancel-selling label; others get the grey
        // cancelled label.
        if (history.getIs_available()) {
            viewHolder.declareView.setText("取消卖车");
            viewHolder.declareView.setClickable(true);
            viewHolder.declareView.setBackgroundResource(R.drawable.button_16dp_ff6600);
            // The row view is captured so the listener can hand it to onCancel together with the
            // position this row was bound at.
            final View rootView = convertView;
            viewHolder.declareView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    cancelListener.onCancel(history.getId(), position, rootView);
                }
            });
        } else {
            // A listener set by an earlier binding of this recycled row may remain, but a
            // non-clickable view does not deliver taps to it.
            viewHolder.declareView.setClickable(false);
            viewHolder.declareView.setText("已取消");
            viewHolder.declareView.setBackgroundResource(R.drawable.button_16dp_cccccc);
        }

        return convertView;
    }

    public void setCancelListener(CancelListener cancelListener) {
        this.cancelListener = cancelListener;
    }

    private static class HistoryViewHolder {
        TextView labelView;
        TextView cityView;
        ChannelLinearLayout channelsLayout;
        TextView addTimeView;
        TextView declareView;
    }

}
