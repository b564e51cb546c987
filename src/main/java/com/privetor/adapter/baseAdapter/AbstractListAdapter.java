/*
 * Base adapter for ListView and GridView that holds a list of items and one row layout, and leaves
 * only the binding of one item to subclasses. getView gets a CommonViewHolder and passes it, with
 * the item at that position, to convert. The holder inflates the layout for a new row, or is
 * reused from a recycled row. setItems and addItems change the list and then call
 * notifyDataSetChanged so the list view redraws.
 */
package com.privetor.adapter.baseAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractListAdapter<T>
  extends BaseAdapter {

  protected LayoutInflater inflater;
  private Context context;
  private List<T> items;
  private int layoutId;

  public AbstractListAdapter(Context context) {
    this.context = context;
    inflater = LayoutInflater.from(this.context);
    // A new view has no id set, so layoutId holds View.NO_ID here until setLayoutId supplies a
    // real layout.
    layoutId = new LinearLayout(this.context).getId();
    this.items = new ArrayList<>();
  }

  public AbstractListAdapter(Context context, List<T> items) {
    this.context = context;
    inflater = LayoutInflater.from(this.context);
    layoutId = new LinearLayout(this.context).getId();
    // The caller's list is stored by reference, so later changes to it show up after the next
    // notifyDataSetChanged.
    this.items = items;
  }

  public AbstractListAdapter(Context context, List<T> items, int layoutId) {
    this.context = context;
    inflater = LayoutInflater.from(this.context);
    this.layoutId = layoutId;
    this.items = items;
  }

  public AbstractListAdapter(Context context, int layoutId) {
    this.context = context;
    inflater = LayoutInflater.from(this.context);
    this.layoutId = layoutId;
    this.items = new ArrayList<>();
  }

  public void setLayoutId(int layoutId) {
    // Only rows inflated after this call use the new layout, because recycled rows keep the holder
    // built for the old one.
    this.layoutId = layoutId;
  }

  @Override
  public int getCount() {
    return items.size();
  }

  public List<T> getItems() {
    return items;
  }

  public void setItems(List<T> items) {
    this.items = items;
    notifyDataSetChanged();
  }

  public void addItems(List<T> items) {
    // Appends in place to whichever list is current, including one passed in through a constructor
    // or setItems.
    this.items.addAll(items);
    notifyDataSetChanged();
  }

  @Override
  public Object getItem(int position) {
    return items.get(position);
  }

  @Override
  public long getItemId(int position) {
    // The position doubles as the id, so an id shifts whenever items are inserted or removed ahead
    // of its row.
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    CommonViewHolder holder =
      obtainViewHolder(position, convertView, parent);

    // The item comes back as Object and is cast unchecked to T before convert receives it.
    convert(holder, (T) getItem(position));

    return holder.getRootView();
  }

  private CommonViewHolder obtainViewHolder(
    int position, View convertView, ViewGroup parent) {

    return CommonViewHolder.obtain(
      context, convertView, parent, layoutId, position);
  }

  public abstract void convert(CommonViewHolder holder, T t);

}
