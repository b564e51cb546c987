/*
 * Supplies ViewPager pages by inflating one layout per page and handing each page view, its item
 * and its position to a PageBinder. Page views removed by destroyItem go into a pool, and
 * instantiateItem takes from that pool before it inflates. Because getItemPosition always answers
 * POSITION_NONE, every data change rebuilds all pages through that pool. Set items and layout id
 * through the chained setters before the pager asks for pages. notifyDataSetChanged also informs
 * an optional DataChangeListener.
 */
package com.privetor.adapter.baseAdapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class ViewPagerAdapter<T> extends PagerAdapter {

  private ArrayList<View> recycledViews = new ArrayList();
  private List items = new ArrayList<>();
  private Context context;
  private int layoutId;
  private PageBinder<T> pageBinder;
  private DataChangeListener dataChangeListener;

  public ViewPagerAdapter(Context context) {
    this.context = context;
  }

  public ViewPagerAdapter<T> setItems(List items) {
    this.items = items;
    return this;
  }

  public ViewPagerAdapter<T> setLayoutId(int layoutId) {
    this.layoutId = layoutId;
    return this;
  }

  public ViewPagerAdapter<T> setPageBinder(PageBinder<T> pageBinder) {
    this.pageBinder = pageBinder;
    return this;
  }

  public ViewPagerAdapter<T> setDataChangeListener(DataChangeListener dataChangeListener) {
    this.dataChangeListener = dataChangeListener;
    return this;
  }

  @Override
  public void destroyItem(ViewGroup container, int position, Object object) {
    View view = (View) object;
    container.removeView(view);
    // Each removed page view is kept in recycledViews unless object is the container itself, so
    // later pages can reuse it.
    if (object != container)
      recycledViews.add(view);
  }

  @Override
  public int getCount() {
    return items.size();
  }

  @Override
  public Object instantiateItem(ViewGroup container, int position) {
    View view;
    if (recycledViews.isEmpty()) {
      // layoutId starts at 0, so setLayoutId must be called before the first page is created.
      view = LayoutInflater.from(container.getContext()).inflate(layoutId, container, false);
    } else {
      view = recycledViews.remove(0);
    }
    container.addView(view);
    if (pageBinder != null)
      pageBinder.onBind(view, (T) items.get(position), position);
    return view;
  }

  @Override
  public void notifyDataSetChanged() {
    super.notifyDataSetChanged();
    if (dataChangeListener != null)
      dataChangeListener.onDataChanged();
  }

  @Override
  public boolean isViewFromObject(View view, Object object) {
    // instantiateItem returns the page view itself as the key object, so identity is enough here.
    return view == object;
  }

  @Override
  public int getItemPosition(Object object) {
    // POSITION_NONE makes the pager destroy and recreate every page on notifyDataSetChanged, so
    // each page is rebound with the current items.
    return POSITION_NONE;
  }

  public interface PageBinder<T> {
    void onBind(View view, T data, int position);
  }

  public interface DataChangeListener {
    void onDataChanged();
  }
}
