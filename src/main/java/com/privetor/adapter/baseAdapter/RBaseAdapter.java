/*
 * Abstract RecyclerView adapter with at most one header and one footer around a data list;
 * subclasses supply convert to bind each data row. The hasHeader and hasFooter flags together
 * drive the row count, the view types and the binding offset, so a header shifts every data row
 * down by one. Header and footer rows are built from the stored views and are not bound.
 */
package com.privetor.adapter.baseAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class RBaseAdapter<T> extends RecyclerView.Adapter {
    private Context context;
    private List<T> data;

    /**
     * Data rows use view type 0, which is also what reaches inflate2.
     */
    private static final int TYPE_HEADER = 1;
    private static final int TYPE_FOOTER = 2;

    private int layoutId;
    View headerView;
    View footerView;
    boolean hasHeader = false;
    boolean hasFooter = false;
    protected LayoutInflater inflater;

    public RBaseAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        // A new LinearLayout has no id, so this stores View.NO_ID until setLayoutId is called.
        layoutId = new LinearLayout(this.context).getId();
        data = new ArrayList<>();
    }

    public RBaseAdapter(Context context, List<T> data) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        layoutId = new LinearLayout(this.context).getId();
        this.data = data;
    }

    public RBaseAdapter(Context context, List<T> data, int layoutId) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        this.layoutId = layoutId;
        this.data = data;
    }

    public RBaseAdapter(Context context, int layoutId) {
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        this.layoutId = layoutId;
        data = new ArrayList<>();
    }

    public void setLayoutId(int layoutId) {
        this.layoutId = layoutId;
    }


    public List<T> getData() {
        return data;
    }

    public void setData(List<T> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public void addData(List<T> list) {
        data.addAll(list);
        notifyDataSetChanged();

    }

    @Override
    public int getItemCount() {
        // For example, a header, 3 items and a footer give 5 rows.
        return data.size() + (hasHeader ? 1 : 0) + (hasFooter ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (hasHeader && position == 0)
            return TYPE_HEADER;
        // The footer sits right after the data: position 4 in that example.
        if (hasFooter && position == data.size() + (hasHeader ? 1 : 0))
            return TYPE_FOOTER;
        return 0;
    }

    /**
     * Calling this again replaces the header; no notification is sent.
     */
    public void addHeader(View view) {
        this.hasHeader = true;
        headerView = view;
    }

    public void addFooter(View view) {
        this.hasFooter = true;
        footerView = view;
    }

    public View getHeader() {
        return headerView;
    }

    public View getFooter() {
        return footerView;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((RViewHolder) holder, position);
    }

    public void bindItem(RViewHolder helper, int position) {
        if (hasHeader && position == 0)
            return;
        if (hasFooter && position == data.size() + (hasHeader ? 1 : 0))
            return;
        // With a header, position 1 binds data item 0.
        convert(helper, data.get(position - (hasHeader ? 1 : 0)));
    }

    public abstract void convert(RViewHolder helper, T item);


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return buildViewHolder(parent, viewType);
    }

    public RViewHolder buildViewHolder(ViewGroup parent, int viewType) {
        if (hasHeader && viewType == TYPE_HEADER) {
            return new RViewHolder(headerView);
        }
        if (hasFooter && viewType == TYPE_FOOTER) {
            return new RViewHolder(footerView);
        }

        // The view type is passed on, which is 0 for data rows.
        return RViewHolder.inflate2(context, parent, layoutId, viewType);
    }

}
