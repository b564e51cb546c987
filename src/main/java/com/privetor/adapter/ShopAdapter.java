/*
 * Binds each 4S dealer bean to a row of name, price, address and phone. The price gets the 万 unit
 * appended as text, so a price of 12.5 shows as "12.5万".
 */
package com.privetor.adapter;

import android.content.Context;
import android.widget.TextView;

import com.privetor.activity.R;
import com.privetor.adapter.baseAdapter.AbstractListAdapter;
import com.privetor.adapter.baseAdapter.CommonViewHolder;
import com.privetor.data.Shop4sBean;

import java.util.List;

/**
 * The 4S shops that sell the model: name, price (in 10k yuan), address and phone.
 */
public class ShopAdapter extends AbstractListAdapter<Shop4sBean> {

    public ShopAdapter(Context context, List<Shop4sBean> shops) {
        super(context, shops, R.layout.item_4s_shop);
    }

    /**
     * Every field is set on each bind, so a reused row keeps no text from the shop it held before.
     */
    @Override
    public void convert(CommonViewHolder holder, Shop4sBean shop) {
        ((TextView) holder.findView(R.id.tv_name)).setText(shop.getDealer_name());
        ((TextView) holder.findView(R.id.tv_price)).setText(shop.getPrice() + "万");
        ((TextView) holder.findView(R.id.tv_address)).setText(shop.getDealer_address());
        ((TextView) holder.findView(R.id.tv_tel)).setText(shop.getTel());
    }
}
