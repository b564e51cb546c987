/*
 * Shows each TwoInfo as a radio-style label with its main text, styled by its other field. The
 * value "check" draws it as selected, with the selected background and white text; any other value
 * draws it unselected, with grey text.
 */
package com.privetor.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.privetor.activity.R;
import com.privetor.data.TwoInfo;

import java.util.List;

public class RadioItemAdapter extends BaseAdapter {
	private List<TwoInfo> items;
	private Context context;

	public RadioItemAdapter(Context context, List<TwoInfo> carRadioItems) {
		super();
		this.context = context;
		this.items = carRadioItems;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new view is inflated on every call, so each row is styled from its item alone and
		// never carries state from a recycled view.
		convertView = LayoutInflater.from(context).inflate(R.layout.car_type_item, null);
		TextView textView = (TextView) convertView.findViewById(R.id.item);
		textView.setText(items.get(position).getMain());
		if ("check".equals(items.get(position).getOther())) {
			textView.setBackgroundResource(R.drawable.radiob);
			textView.setTextColor(Color.parseColor("#ffffff"));
		} else {
			textView.setBackgroundResource(R.drawable.radio_default);
			textView.setTextColor(Color.parseColor("#666666"));
		}
		return convertView;
	}
}
