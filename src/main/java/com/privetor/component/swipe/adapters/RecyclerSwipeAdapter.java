package com.privetor.component.swipe.adapters;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.privetor.component.swipe.SwipeLayout;
import com.privetor.component.swipe.SwipeManager;
import com.privetor.component.swipe.util.Attributes;

/**
 * A RecyclerView adapter whose rows are swipe layouts; rows bind through mItemManger in
 * onBindViewHolder.
 */
public abstract class RecyclerSwipeAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    public final ItemManager mItemManger = new ItemManager();

    /**
     * The id of the row's SwipeLayout.
     */
    public abstract int getSwipeLayoutResourceId(int position);

    public void setMode(Attributes.Mode mode) {
        mItemManger.setMode(mode);
    }

    public void closeAllItems() {
        mItemManger.closeAllItems();
    }

    /**
     * A row is being removed: open rows are closed, since their positions shift.
     */
    public void onItemRemoved(int position) {
        mItemManger.closeAllItems();
        notifyItemRemoved(position);
    }

    public class ItemManager extends SwipeManager {
        public void bind(View itemView, int position) {
            View view = itemView.findViewById(getSwipeLayoutResourceId(position));
            if (view instanceof SwipeLayout) {
                bind((SwipeLayout) view);
            }
        }
    }
}
