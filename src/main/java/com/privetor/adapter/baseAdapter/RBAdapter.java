/*
 * RecyclerView adapter that puts any number of header views before the data rows and footer views
 * after them. Each data row is bound through a pluggable ItemConverter. Header and footer view
 * types encode the view's index so onCreateViewHolder can find the right view again:
 * getItemViewType builds the code, and getViewType and getOffsetPosition decode it. When attached
 * to a grid or staggered grid, headers and footers span the full width. It also serves
 * BaseRefreshAdapter and IAdapter by delegating to its own methods.
 */
package com.privetor.adapter.baseAdapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.privetor.adapter.holder.BaseRefreshAdapter;
import com.privetor.adapter.holder.ItemConverter;

import java.util.ArrayList;
import java.util.List;

public class RBAdapter<T> extends RecyclerView.Adapter implements
        BaseRefreshAdapter, com.branerio.adapter.interfaces.IAdapter {
    private Context context;
    /**
     * Data rows sit after the headers, so data index = adapter position − headers.size().
     */
    private List<? super T> data;

    private int layoutId;
    List<View> headers = new ArrayList<>();
    List<View> footers = new ArrayList<>();

    /**
     * Must be set before any data row is bound; header and footer rows never reach it.
     */
    ItemConverter<? super T> converter;

    /**
     * Headers get codes of -2000 minus their position and footers -3000 minus their position; all
     * data rows share the single code 1.
     */
    public static final int TYPE_HEADER = -2;
    public static final int TYPE_FOOTER = -3;
    public static final int TYPE_CONTENT = 1;

    public RBAdapter(Context context) {
        this(context, null);
    }

    public RBAdapter(Context context, List data) {
        this(context, data, 0);
    }

    public RBAdapter(Context context, List data, int layoutId) {
        this.context = context;
        if (layoutId == 0) {
            // A freshly built LinearLayout has no id, so this stores View.NO_ID when no layout is
            // given.
            this.layoutId = new LinearLayout(this.context).getId();
        } else {
            this.layoutId = layoutId;
        }
        this.data = data == null ? new ArrayList() : data;
    }

    /**
     * Unlike setData, this swaps the list without notifying, so a refresh must follow.
     */
    public RBAdapter<T> setItems(List data) {
        this.data = data;
        return this;
    }

    public RBAdapter<T> setLayoutId(int layoutId) {
        this.layoutId = layoutId;
        return this;
    }

    public RBAdapter<T> setConverter(ItemConverter<? super T> converter) {
        this.converter = converter;
        return this;
    }

    public RecyclerView.Adapter<RViewHolder> getAdapter() {
        return this;
    }

    public List<? super T> getData() {
        return data;
    }

    @Override
    public void setData(List data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public void addData(List list) {
        // Appends to the current list in place, so that list must accept additions.
        data.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // For example, 2 headers, 5 items and 1 footer give 8 rows.
        return data.size() + headers.size() + footers.size();
    }


    public RBAdapter<T> addHeader(View headerView) {
        // A view already present is not added twice. Adding does not notify, so a refresh is
        // needed before the header shows.
        if (headers.contains(headerView)) return this;
        headers.add(headerView);
        return this;
    }

    public RBAdapter<T> addFooter(View footerView) {
        if (footers.contains(footerView)) return this;
        footers.add(footerView);
        return this;
    }

    public void removeHeader(View view) {
        int index = headers.indexOf(view);
        if (index == -1) return;
        headers.remove(index);
        // A header's index equals its adapter position, since headers come first.
        notifyItemRemoved(index);
    }

    public List<View> getHeaders() {
        return headers;
    }

    public List<View> getFooters() {
        return footers;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((RViewHolder) holder, position);
    }

    public void bindItem(RViewHolder helper, int position) {
        // Header and footer rows are built around their own views and have nothing to bind.
        if (position < headers.size() || position >= headers.size() + data.size())
            return;
        // Unchecked cast: elements are assumed to be T.
        converter.convert(helper, (T) data.get(position - headers.size()));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return buildViewHolder(parent, viewType);
    }

    public RViewHolder buildViewHolder(ViewGroup parent, int viewType) {
        // Content codes fall through to inflating layoutId; header and footer codes map back to
        // the stored view by index.
        switch (getViewType(viewType)) {
            case TYPE_HEADER:
                return new RViewHolder(headers.get(getOffsetPosition(viewType)));
            case TYPE_FOOTER:
                return new RViewHolder(footers.get(getOffsetPosition(viewType)));
        }
        return RViewHolder.inflate2(context, parent, layoutId, -1);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();

        if (manager instanceof GridLayoutManager) {
            GridLayoutManager gridManager = ((GridLayoutManager) manager);

            final GridLayoutManager.SpanSizeLookup originalLookup = gridManager.getSpanSizeLookup();

            // 头部和尾部占满整行
            GridLayoutManager.SpanSizeLookup sizeLookup = new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Positions outside the data range are headers or footers and take every span.
                    // Data rows keep the layout manager's previous lookup, or 1 span if there was
                    // none.
                    if (position < headers.size() || position >= headers.size() + data.size()) {
                        return ((GridLayoutManager) manager).getSpanCount();
                    }
                    if (originalLookup != null) {
                        return originalLookup.getSpanSize(position);
                    }
                    return 1;
                }
            };
            gridManager.setSpanSizeLookup(sizeLookup);
            gridManager.setSpanCount(gridManager.getSpanCount());
        } else {
            super.onAttachedToRecyclerView(recyclerView);
        }
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        fixFullSpan((RViewHolder) holder);
    }


    public void fixFullSpan(RViewHolder holder) {
        int position = holder.getLayoutPosition();
        // For a staggered grid, header and footer rows are marked full span; other layout params
        // are left alone.
        if (position < headers.size() || position >= headers.size() + data.size()) {
            ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
            if (lp == null || !(lp instanceof StaggeredGridLayoutManager.LayoutParams)) {
                return;
            }
            StaggeredGridLayoutManager.LayoutParams sp = (StaggeredGridLayoutManager.LayoutParams) lp;
            sp.setFullSpan(true);
        } else {
            super.onViewAttachedToWindow(holder);
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (position < headers.size()) {
            // For example, the header at position 1 gets code -2001.
            return getTypeCode(position, TYPE_HEADER);
        }
        if (position >= headers.size() + data.size()) {
            // Footer codes use the absolute position: with 1 header and 5 items, the footer at
            // position 6 gets -3006.
            return getTypeCode(position, TYPE_FOOTER);
        }
        return TYPE_CONTENT;
    }

    // 由头尾视图类型码反推其在头部或尾部列表中的下标
    int getOffsetPosition(int position) {
        // Footer code -3006 with 1 header and 5 items gives 6 − 1 − 5 = 0, the first footer.
        if (position <= -3000) {
            return -((position - -3000)) - headers.size() - data.size();
        }
        // Header code -2001 gives index 1.
        return -(position + 2000);
    }

    int getTypeCode(int position, int type) {
        return (type * 1000 - position);
    }

    int getViewType(int position) {
        // 1 is the only positive code. Codes at or below -3000 are footers, and the rest are
        // header codes.
        if (position >= 1) {
            return TYPE_CONTENT;
        }
        if (position <= -3000) {
            return TYPE_FOOTER;
        }
        return TYPE_HEADER;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * addHeaderView and addFooterView delegate to addHeader and addFooter.
     */
    @Override
    public com.branerio.adapter.interfaces.IAdapter addHeaderView(View view) {
        return addHeader(view);
    }

    @Override
    public com.branerio.adapter.interfaces.IAdapter addFooterView(View view) {
        return addFooter(view);
    }

    @Override
    public Object getItem2() {
        // Returns this adapter.
        return getAdapter();
    }
}
