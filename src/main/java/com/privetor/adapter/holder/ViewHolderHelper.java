/*
 * Row view accessor whose setters return the helper, so calls can be chained. Its default methods
 * are aliases over the abstract ones.
 */
package com.privetor.adapter.holder;

import android.graphics.Bitmap;
import android.view.View;

public interface ViewHolderHelper {
     <T extends View> T findView(int viewId) ;

     ViewHolderHelper setTextColor2(int viewId, int color);

     ViewHolderHelper setText2(int viewId, CharSequence text);

     ViewHolderHelper setImage(int viewId, Bitmap bitmap);

     ViewHolderHelper setBackground(int viewId, int resId);

     View getView();

     ViewHolderHelper setOnClick(int viewId, View.OnClickListener onClickListener);

     default <T extends View> T getView(int viewId) {
          return findView(viewId);
     }

     default ViewHolderHelper setText(int viewId, CharSequence text) {
          return setText2(viewId, text);
     }

     /**
      * The view under viewId must be an ImageView, or the cast fails.
      */
     default ViewHolderHelper setImageResource(int viewId, int resId) {
          ((android.widget.ImageView) findView(viewId)).setImageResource(resId);
          return this;
     }

     default View getItemView() {
          return getView();
     }
}
