/*
 * Reserves a gap of size pixels after each item, chosen by the layout manager: right and bottom in
 * a grid, right only in a horizontal linear list, bottom otherwise. When a color was given, those
 * gaps are painted. getItemOffsets makes the space, and onDraw fills it under the items.
 */
package com.privetor.component;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A gap of the given size after each item of a RecyclerView (right of it in a horizontal list,
 * below it in a vertical one, both in a grid), painted in the given color if one is set.
 */
public class ItemColorDecoration extends RecyclerView.ItemDecoration {

    private final int size;
    /**
     * Null when built without a color; the gaps then stay transparent and onDraw does nothing.
     */
    private final Paint paint;

    public ItemColorDecoration(int size) {
        this.size = size;
        this.paint = null;
    }

    public ItemColorDecoration(int size, int color) {
        this.size = size;
        this.paint = new Paint();
        this.paint.setColor(color);
    }

    private static boolean isHorizontal(RecyclerView parent) {
        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        // GridLayoutManager extends LinearLayoutManager, so it is excluded here and handled on its
        // own; any other manager counts as vertical.
        return manager instanceof LinearLayoutManager && !(manager instanceof GridLayoutManager)
                && ((LinearLayoutManager) manager).getOrientation() == RecyclerView.HORIZONTAL;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        if (parent.getLayoutManager() instanceof GridLayoutManager) {
            outRect.set(0, 0, size, size);
        } else if (isHorizontal(parent)) {
            outRect.set(0, 0, size, 0);
        } else {
            // Also the case for a null or non-linear layout manager.
            outRect.set(0, 0, 0, size);
        }
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (paint == null) {
            return;
        }
        boolean horizontal = isHorizontal(parent);
        boolean grid = parent.getLayoutManager() instanceof GridLayoutManager;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // In a grid both strips are drawn, right and bottom, matching the offsets set for it.
            if (horizontal || grid) {
                c.drawRect(child.getRight(), child.getTop(), child.getRight() + size, child.getBottom(), paint);
            }
            if (!horizontal) {
                c.drawRect(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom() + size, paint);
            }
        }
    }
}
