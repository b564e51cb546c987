package com.branerio.adapter.interfaces;

import android.view.View;

import java.util.List;

/**
 * A list adapter that a RefreshLayout can fill and page: its data, its header and footer views,
 * and the RecyclerView.Adapter itself (getItem2).
 */
public interface IAdapter {
    List getData();

    void setData(List data);

    void addData(List data);

    void refresh();

    Object getItem2();

    IAdapter addHeaderView(View view);

    IAdapter addFooterView(View view);
}
