/*
 * RecyclerView holder that RPAdapter uses both for inflated item rows and for wrapped header and
 * footer views. It implements the same ViewHolderHelper calls as CommonViewHolder, so a
 * PositionedItemConverter binds rows the same way in either kind of adapter. It also caches child
 * views by id.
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

import androidx.recyclerview.widget.RecyclerView;

import com.privetor.adapter.holder.ViewHolderHelper;

public class RViewHolder extends RecyclerView.ViewHolder implements ViewHolderHelper {
  private Context context;
  private SparseArray<View> views;
  private View rootView;

  public RViewHolder(View rootView) {
    super(rootView);
    this.rootView = rootView;
    this.views = new SparseArray<>();
  }

  public static RViewHolder inflate2(Context context, ViewGroup parent, int layoutId, int position) {
    // Inflates with the parent's layout params but without attaching, since RecyclerView adds the
    // item view itself.
    View itemView = LayoutInflater.from(context).inflate(layoutId, parent, false);
    return new RViewHolder(itemView);
  }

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
    // itemView is the view given to the constructor, the same one getRootView returns.
    return itemView;
  }

  @Override
  public ViewHolderHelper setTextColor2(int viewId, int textColorId) {
    TextView view = findView(viewId);
    // The int goes to TextView.setTextColor, which reads it as a color value.
    view.setTextColor(textColorId);
    return this;
  }

  public View getRootView() {
    return rootView;
  }

  @Override
  public ViewHolderHelper setOnClick(int viewId,View.OnClickListener onClickListener) {
    return null;
  }

}
