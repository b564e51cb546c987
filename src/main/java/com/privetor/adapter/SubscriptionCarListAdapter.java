/*
 * Shows the cars found for one subscription with the standard car list binding. For rows of view
 * type 5 it rewrites the info line, choosing a location from the car's own city code first, then
 * the subscription's city, then its province. When subscribeInfo is null, the base binding is left
 * as it is.
 */
package com.privetor.adapter;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import com.privetor.data.CarInfo;
import com.privetor.data.Data;
import com.privetor.data.SubscribeInfo;
import com.privetor.util.CommonUtils;

import java.text.MessageFormat;

/**
 * 订阅车源列表
 */
public class SubscriptionCarListAdapter extends CarListAdapter {

    /**
     * The subscription whose city and province are fallbacks for cars without a usable city.
     */
    private SubscribeInfo subscribeInfo;

    public SubscriptionCarListAdapter(Context context, SubscribeInfo subscribeInfo) {
        super(context);
        this.subscribeInfo = subscribeInfo;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ViewHolder) holder, position);
    }

    @Override
    public void bindItem(ViewHolder holder, int position) {
        // The base binding runs first, so the info text set below replaces the one it wrote.
        super.bindItem(holder, position);
        if (subscribeInfo == null) {
            return;
        }
        int viewType = getItemViewType(position);
        // Only rows of view type 5 get the location-aware info line.
        if (viewType != 5) {
            return;
        }
        CarInfo carInfo = getCarAt(position);
        // A non-blank getCarCity must be an integer string, or parseInt throws.
        String carCity = carInfo.getCarCity();
        String city = CommonUtils.isBlank(carCity) ? null : Data.getCityName(Integer.parseInt(carCity));
        // Example: a blank car city gives null here, so the subscription's city name is used; if
        // that is also blank, the province name is used.
        if (CommonUtils.isBlank(city)) {
            city = subscribeInfo.getCityName();
        }
        if (CommonUtils.isBlank(city)) {
            city = subscribeInfo.getProvName();
        }
        // With a location, the line reads registration date, mileage and place; otherwise it has
        // only the first two.
        if (city != null) {
            holder.infoText.setText(MessageFormat.format("{0}上牌/{1}万公里/{2}", carInfo
                    .getRegisterDate(), carInfo.getMiles(), city));
        } else {
            holder.infoText.setText(MessageFormat.format("{0}上牌/{1}万公里", carInfo.getRegisterDate(), carInfo.getMiles()));
        }
    }
}
