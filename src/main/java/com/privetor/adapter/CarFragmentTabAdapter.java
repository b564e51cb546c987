/*
 * Lists tab labels from a list of strings as select_item rows and reports each tap to one
 * registered listener, with the tapped position. Only the last row shows its divider line.
 */
package com.privetor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.privetor.activity.R;

import java.util.List;

public class CarFragmentTabAdapter extends RecyclerView.Adapter {

    /**
     * Held by reference: getItemCount and binding read it directly, so the caller's list decides
     * the row count.
     */
    private List<String> tabs;
    private LayoutInflater inflater;
    private OnItemClickListener itemClickListener;

    public CarFragmentTabAdapter(Context context, List<String> tabs) {
        this.inflater = LayoutInflater.from(context);
        this.tabs = tabs;
    }

    @Override
    public CarFragmentTabAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createItemViewHolder(viewGroup, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        this.bindItemView((CarFragmentTabAdapter.ViewHolder) viewHolder, position);
    }

    public ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View digestItemView = inflater.inflate(R.layout.select_item, parent, false);
        return new ViewHolder(digestItemView);
    }


    public void bindItemView(CarFragmentTabAdapter.ViewHolder holder, final int itemPosition) {
        holder.tabText.setText(tabs.get(itemPosition));
        // Visibility is set both ways because rows are recycled. A view last bound with the
        // divider visible would otherwise keep it at another position.
        if (itemPosition == tabs.size() - 1) {
            holder.divider.setVisibility(View.VISIBLE);
        } else {
            holder.divider.setVisibility(View.GONE);
        }
        // The position passed on is the one captured at bind time, not one read from the holder at
        // click time.
        holder.itemView.setOnClickListener(v -> dispatchItemClick(itemPosition, v));

    }

    private void dispatchItemClick(int position, View view) {
        // Calls the listener directly, so setOnItemClickListener must have been called before the
        // first tap.
        itemClickListener.onItemClick(view, position);

    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getItemCount() {
        return tabs.size();
    }


    public interface OnItemClickListener {
        void onItemClick( View view, int position);
    }


    public static class ViewHolder extends RecyclerView.ViewHolder {

        View itemView;
        TextView tabText;
        View divider;


        public ViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            tabText = itemView.findViewById(R.id.tv_select);
            divider = itemView.findViewById(R.id.divide_line);
        }
    }

}
