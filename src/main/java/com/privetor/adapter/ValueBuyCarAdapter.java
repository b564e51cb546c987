package com.privetor.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.privetor.activity.R;
import com.privetor.adapter.baseAdapter.AbstractListAdapter;
import com.privetor.adapter.baseAdapter.CommonViewHolder;
import com.privetor.data.CarBaseInfo;
import com.privetor.util.FileUtil;
import com.privetor.util.ImageUtils;

import java.text.MessageFormat;
import java.util.List;

/**
 * Rows of the "worth buying" car list (ValueBuyCarActivity): title, picture, price, estimate,
 * value rate, register date/miles/city, platform and update time. The list opens the detail on
 * an item click, so the rows set no click listener of their own.
 */
public class ValueBuyCarAdapter extends AbstractListAdapter<CarBaseInfo> {

    public ValueBuyCarAdapter(Context context, List<CarBaseInfo> cars) {
        super(context, cars, R.layout.value_to_buy_item);
    }

    @Override
    public void convert(CommonViewHolder holder, CarBaseInfo car) {
        holder.setText(R.id.tv_title, car.getTitle());
        ImageUtils.load(car.getPic_url(), (ImageView) holder.getView(R.id.iv_favorite));
        holder.setText(R.id.tv_price, MessageFormat.format("{0}万", FileUtil.formatSize((float) car.getPrice())));
        // The estimate shows only when there is one; the value block from a rate of 60 up.
        holder.getView(R.id.ll_eval_price).setVisibility(car.getEval_price() > 0 ? View.VISIBLE : View.GONE);
        if (car.getEval_price() > 0) {
            holder.setText(R.id.tv_eval_price, MessageFormat.format("{0}万", FileUtil.formatSize((float) car.getEval_price())));
        }
        holder.getView(R.id.ll_value).setVisibility(car.getVpr() >= 60 ? View.VISIBLE : View.GONE);
        if (car.getVpr() >= 60) {
            holder.setText(R.id.tv_vpr, MessageFormat.format("{0}%", Double.valueOf(car.getVpr())));
        }
        holder.setText(R.id.tv_info, MessageFormat.format("{0}上牌/{1}万公里/{2}", car.getRegister_date(),
                car.getMile_age(), car.getCity_name()));
        holder.setText(R.id.tv_plat, car.getSource_name());
        holder.setText(R.id.date, car.getUpdate_time());
    }
}
