/*
 * Row holder for the BaseAdapter-based adapters in this package. For a new row, obtain inflates
 * the layout and attaches a new holder to the root view as its tag. For a recycled convertView, it
 * returns the holder found in that tag. findView caches child lookups by id, and the setters
 * return the holder so binding calls can be chained.
 */
package com.privetor.adapter.baseAdapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.privetor.adapter.holder.ViewHolderHelper;

public class CommonViewHolder implements ViewHolderHelper {
  private final SparseArray<View> views;
  private Context context;
  private View rootView;

  private CommonViewHolder(
    Context context, ViewGroup parent, int layoutId, int position) {

    this.context = context;
    this.views = new SparseArray<View>();

    rootView =
      LayoutInflater.from(context).inflate(layoutId, parent, false);

    // Storing the holder as the tag lets obtain recover it from a recycled convertView without
    // inflating again.
    rootView.setTag(this);
  }

  public static CommonViewHolder obtain(
    Context context, View convertView, ViewGroup parent, int layoutId,
    int position) {

    if (convertView == null) {
      return new CommonViewHolder(
        context, parent, layoutId, position);
    } else {
      // Only views created by this class carry a CommonViewHolder tag; any other convertView makes
      // this cast fail.
      return  (CommonViewHolder) convertView.getTag();
    }
  }

  @SuppressWarnings("unchecked")
  @Override
  public <T extends View> T findView(int viewId) {

    // A cache miss runs findViewById once and stores the result; an id absent from the layout
    // stores null and is searched again on every call.
    View view = views.get(viewId);
    if (view == null) {
      view = rootView.findViewById(viewId);
      views.put(viewId, view);
    }
    return (T) view;
  }

  @Override
  public ViewHolderHelper setText2(int viewId, CharSequence value) {
    TextView view = findView(viewId);
    view.setText(value);
    return this;
  }

  @Override
  public ViewHolderHelper setOnClick(int viewId, View.OnClickListener onClickListener) {
    findView(viewId).setOnClickListener(onClickListener);
    return this;
  }

  @Override
  public ViewHolderHelper setBackground(int viewId, int resId) {
    // The target must be an ImageView, and resId becomes its image source, not its background.
    ImageView view = findView(viewId);
    view.setImageResource(resId);
    return this;

  }

  @Override
  public ViewHolderHelper setImage(int viewId, Bitmap bitmap) {
    ImageView view = findView(viewId);
    view.setImageBitmap(bitmap);
    return this;
  }

  @Override
  public View getView() {
    return rootView;
  }

  @Override
  public ViewHolderHelper setTextColor2(int viewId, int textColorId) {
    TextView view = findView(viewId);
    // The int goes straight to TextView.setTextColor, which reads it as a color value.
    view.setTextColor(textColorId);
    return this;
  }

  public View getRootView() {
    return rootView;
  }

}
