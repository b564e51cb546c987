/*
 * BaseAdapter for list views that binds each row through a PositionedItemConverter, which gets the
 * row holder, the item and its position. Rows come from CommonViewHolder, so the layout is
 * inflated only for new rows and recycled rows reuse their holder. The chained setters configure
 * items, layout and converter without refreshing. The BaseRefreshAdapter methods setData, addData
 * and refresh also call notifyDataSetChanged. A converter must be set before the first getView,
 * since getView calls it without a null check.
 */
package com.privetor.adapter.baseAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.privetor.adapter.holder.BaseRefreshAdapter;
import com.privetor.adapter.holder.PositionedItemConverter;

import java.util.ArrayList;
import java.util.List;

public class IndexedListAdapter<T>
  extends BaseAdapter implements BaseRefreshAdapter {

  protected LayoutInflater inflater;
  PositionedItemConverter<? super T> converter;
  private Context context;
  private List<? super T> items;
  private int layoutId;

  public IndexedListAdapter(Context context) {
    this.context = context;
    inflater = LayoutInflater.from(context);
    // A new view carries no id, so layoutId is View.NO_ID until setLayoutId or the layout
    // constructors set it.
    layoutId = new LinearLayout(context).getId();
    this.items = new ArrayList<>();
  }

  public IndexedListAdapter(Context context, List items) {
    this.context = context;
    inflater = LayoutInflater.from(context);
    layoutId = new LinearLayout(context).getId();
    this.items = items;
  }

  public IndexedListAdapter(Context context, List items, int layoutId) {
    this.context = context;
    inflater = LayoutInflater.from(context);
    this.layoutId = layoutId;
    this.items = items;
  }

  public IndexedListAdapter(Context context, int layoutId) {
    this.context = context;
    inflater = LayoutInflater.from(context);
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
    // Appends in place to the current list, so a list handed in by the caller grows as well.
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

    // The index is passed along with the item so the converter can vary a row by position, for
    // example alternating backgrounds.
    converter.convert(holder, getItem(position), position);

    return holder.getView();
  }

  private CommonViewHolder obtainViewHolder(
    int position, View convertView, ViewGroup parent) {

    return CommonViewHolder.obtain(
      context, convertView, parent, layoutId, position);
  }

  public IndexedListAdapter<T> setItems(List items) {
    // Unlike setData, this does not notify the list view; call refresh afterwards if the list is
    // already showing.
    this.items = items;
    return this;
  }

  public IndexedListAdapter<T> setLayoutId(int layoutId) {
    this.layoutId = layoutId;
    return this;
  }

  public IndexedListAdapter<T> setConverter(PositionedItemConverter<? super T> converter) {
    this.converter = converter;
    return this;
  }

  @Override
  public Object getItem2() {
    return asAdapter();
  }

  public BaseAdapter asAdapter() {
    // Returns this same object, which getItem2 uses to hand the adapter out as a plain
    // BaseAdapter.
    return (BaseAdapter) this;
  }

}
