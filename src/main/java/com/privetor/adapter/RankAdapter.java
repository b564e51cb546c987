package com.privetor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.privetor.activity.R;
import com.privetor.data.CarRankInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of a hot-sale ranking: the place (1, 2, ...) and the brand or series name. The list holds
 * CarRankInfo.BrandHotSaleRankBean items when the type is {@link #TYPE_BRAND} and
 * CarRankInfo.SeriesHotSaleRankBean items when it is {@link #TYPE_SERIES}.
 */
public class RankAdapter extends BaseAdapter {
    public static final int TYPE_BRAND = 0;
    public static final int TYPE_SERIES = 1;

    private final Context context;
    private List<?> list = new ArrayList<>();
    private int type = TYPE_BRAND;

    public RankAdapter(Context context) {
        this.context = context;
    }

    /**
     * Keeps a reference to list (not a copy): callers notify after changing or replacing it.
     */
    public void setData(List<?> list, int type) {
        this.list = list == null ? new ArrayList<>() : list;
        this.type = type;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_car_rank_layout, parent, false);
        }
        TextView index = convertView.findViewById(R.id.tv_rank_index);
        TextView name = convertView.findViewById(R.id.tv_series_name);
        // The ranking replies carry no car counts.
        convertView.findViewById(R.id.tv_car_count).setVisibility(View.GONE);
        index.setText(String.valueOf(position + 1));
        Object item = list.get(position);
        if (type == TYPE_SERIES && item instanceof CarRankInfo.SeriesHotSaleRankBean) {
            CarRankInfo.SeriesHotSaleRankBean series = (CarRankInfo.SeriesHotSaleRankBean) item;
            name.setText(series.getSeries_name());
        } else if (item instanceof CarRankInfo.BrandHotSaleRankBean) {
            name.setText(((CarRankInfo.BrandHotSaleRankBean) item).getBrand_name());
        } else {
            name.setText(String.valueOf(item));
        }
        return convertView;
    }
}
