package com.privetor.component;

import android.graphics.Rect;
import android.view.View;
import android.widget.PopupWindow;

/**
 * A full-width drop-down popup. From Android 7 a MATCH_PARENT popup shown under an anchor covers
 * the anchor too, so its height is cut to the room below the anchor.
 */
public class SortPopupWindow extends PopupWindow {

    public SortPopupWindow(View contentView, int width, int height, boolean focusable) {
        super(contentView, width, height, focusable);
    }

    @Override
    public void showAsDropDown(View anchor) {
        Rect visible = new Rect();
        anchor.getGlobalVisibleRect(visible);
        int screenHeight = anchor.getResources().getDisplayMetrics().heightPixels;
        setHeight(screenHeight - visible.bottom);
        super.showAsDropDown(anchor);
    }
}
