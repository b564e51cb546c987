package com.privetor.adapter;

import android.content.Context;
import android.widget.TextView;

import com.privetor.activity.R;
import com.privetor.adapter.baseAdapter.AbstractListAdapter;
import com.privetor.adapter.baseAdapter.CommonViewHolder;
import com.privetor.data.InspectFeeInfo;

import java.util.List;

/**
 * The inspection fee table: a car price band and its fee in yuan, one a row.
 */
public class InspectFeeAdapter extends AbstractListAdapter<InspectFeeInfo> {

    public InspectFeeAdapter(Context context, List<InspectFeeInfo> fees) {
        super(context, fees, R.layout.item_inspect_fee);
    }

    @Override
    public void convert(CommonViewHolder holder, InspectFeeInfo fee) {
        ((TextView) holder.findView(R.id.tv_price_range)).setText(fee.getPrice_range());
        ((TextView) holder.findView(R.id.tv_fee)).setText(fee.getFee() + "元");
    }
}
