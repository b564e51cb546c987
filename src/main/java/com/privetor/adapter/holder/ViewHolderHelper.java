package com.privetor.adapter.holder;

import android.graphics.Bitmap;
import android.view.View;

/**
 * Setters return the helper itself, so several calls on one row can be chained.
 */
public interface ViewHolderHelper {
     <T extends View> T findView(int viewId) ;

     ViewHolderHelper setTextColor2(int viewId, int color);

     ViewHolderHelper setText2(int viewId, CharSequence text);

     ViewHolderHelper setImage(int viewId, Bitmap bitmap);

     ViewHolderHelper setBackground(int viewId, int resId);

     View getView();

     ViewHolderHelper setOnClick(int viewId, View.OnClickListener onClickListener);
}
