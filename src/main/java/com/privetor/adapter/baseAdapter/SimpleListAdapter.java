/*
 * BaseAdapter for list views whose rows are bound by an ItemConverter that gets the row holder and
 * the item, but no position. getView gets its holder from CommonViewHolder, which inflates
 * layoutId only for rows that have no convertView yet. The chained setters for items, layout and
 * converter do not refresh the list. setData, addData and refresh from BaseRefreshAdapter do call
 * notifyDataSetChanged. setConverter must run before the list view first calls getView, since the
 * converter is called without a null check.
 */
package com.privetor.adapter.baseAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.privetor.adapter.holder.BaseRefreshAdapter;
import com.privetor.adapter.holder.ItemConverter;

import java.util.ArrayList;
import java.util.List;

public class SimpleListAdapter<T>
  extends BaseAdapter implements BaseRefreshAdapter {

  protected LayoutInflater inflater;
  ItemConverter<? super T> converter;
  private Context context;
  private List<? super T> items;
  private int layoutId;

  public SimpleListAdapter(Context context) {
    this.context = context;
    inflater = LayoutInflater.from(this.context);
    // The new view has no id, so layoutId is View.NO_ID until setLayoutId or the layout
    // constructors set it.
    layoutId = new LinearLayout(this.context).getId();
    this.items = new ArrayList<>();
  }

  public SimpleListAdapter(Context context, List items) {
    this.context = context;
    inflater = LayoutInflater.from(this.context);
    layoutId = new LinearLayout(this.context).getId();
    this.items = items;
  }

  public SimpleListAdapter(Context context, List items, int layoutId) {
    this.context = context;
    inflater = LayoutInflater.from(this.context);
    this.layoutId = layoutId;
    this.items = items;
  }

  public SimpleListAdapter(Context context, int layoutId) {
    this.context = context;
    inflater = LayoutInflater.from(this.context);
    this.layoutId = layoutId;
    this.items = new ArrayList<>();
  }

  @Override
  public int getCount() {
    return items.size();
  }

  @Override
  public List getData() {
    return items;
  }

  @Override
  public void setData(List items) {
    this.items = items;
    notifyDataSetChanged();
  }

  @Override
  public void refresh() {
    notifyDataSetChanged();
  }

  @Override
  public void addData(List items) {
    // Appends in place to the current list, so a list passed in by the caller grows too.
    this.items.addAll(items);
    notifyDataSetChanged();
  }

  @Override
  public T getItem(int position) {
    // Unchecked cast: items is typed List<? super T>, so whatever element sits at that index is
    // returned as T.
    return (T) items.get(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    CommonViewHolder holder =
      obtainViewHolder(position, convertView, parent);

    converter.convert(holder, getItem(position));

    // Returns the holder's root view, which is the recycled convertView itself when one was
    // supplied.
    return holder.getView();
  }

  private CommonViewHolder obtainViewHolder(
    int position, View convertView, ViewGroup parent) {

    return CommonViewHolder.obtain(
      context, convertView, parent, layoutId, position);
  }

  public SimpleListAdapter<T> setItems(List items) {
    // Does not notify the list view, unlike setData; call refresh if rows are already showing.
    this.items = items;
    return this;
  }

  public SimpleListAdapter<T> setLayoutId(int layoutId) {
    this.layoutId = layoutId;
    return this;
  }

  public SimpleListAdapter<T> setConverter(ItemConverter<? super T> converter) {
    this.converter = converter;
    return this;
  }

  @Override
  public Object getItem2() {
    return asAdapter();
  }

  public BaseAdapter asAdapter() {
    return this;
  }

}
