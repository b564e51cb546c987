/*
 * RecyclerView adapter that shows header views, then the item list, then footer views as one
 * sequence, and binds only the items through a PositionedItemConverter. With h headers and n
 * items, positions 0 to h-1 are headers, h to h+n-1 are items and the rest are footers. Each
 * header and footer gets its own view type with its position encoded in it, so onCreateViewHolder
 * can wrap the right prebuilt view. Every item shares ITEM_VIEW_TYPE and is inflated from
 * layoutId. Span hooks make headers and footers fill a whole row in grid and staggered grid
 * layouts.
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
import com.privetor.adapter.holder.PositionedItemConverter;
import com.branerio.adapter.interfaces.IAdapter;

import java.util.ArrayList;
import java.util.List;

public class RPAdapter<T> extends RecyclerView.Adapter implements BaseRefreshAdapter, IAdapter {

  //  头部View的ViewType
  public static final int HEADER_VIEW_TYPE = -2;
  //  底部View的ViewType
  public static final int FOOTER_VIEW_TYPE = -3;
  //  ItemView的ViewType
  public static final int ITEM_VIEW_TYPE = 1;
  //  头部View
  List<View> headerViews = new ArrayList<>();
  //  底部View
  List<View> footerViews = new ArrayList<>();
  PositionedItemConverter<? super T> converter;
  private Context context;
  private List<? super T> items;
  private int layoutId;

  public RPAdapter(Context context, List items, int layoutId) {
    this.context = context;
    // A layoutId of 0 is replaced by the id of a new LinearLayout, which has none set, so it
    // becomes View.NO_ID.
    this.layoutId = layoutId == 0 ? new LinearLayout(context).getId() : layoutId;
    // A null list becomes an empty ArrayList, so getItemCount and addData work on a fresh adapter.
    this.items = items == null ? new ArrayList<T>() : items;
  }

  public RPAdapter(Context context) {
    this(context, null);
  }

  public RPAdapter(Context context, List items) {
    this(context, items, 0);
  }


  public RPAdapter<T> setItems(List items) {
    // Like the other chained setters, this does not notify; use setData when the list is already
    // on screen.
    this.items = items;
    return this;
  }

  public RPAdapter<T> setLayoutId(int layoutId) {
    this.layoutId = layoutId;
    return this;
  }

  public RPAdapter<T> setConverter(PositionedItemConverter<? super T> converter) {
    this.converter = converter;
    return this;
  }


  @Override
  public List<? super T> getData() {
    return items;
  }

  @Override
  public void setData(List items) {
    this.items = items;
    notifyDataSetChanged();
  }

  @Override
  public void refresh() {
    notifyDataSetChanged();
  }

  @Override
  public void addData(List items) {
    this.items.addAll(items);
    notifyDataSetChanged();
  }

  @Override
  public int getItemCount() {
    // Headers and footers count as rows, so positions here are adapter positions, not indexes into
    // items.
    return items.size() + headerViews.size() + footerViews.size();
  }


  public RPAdapter<T> addHeaderView(View view) {
    this.headerViews.add(view);
    return this;
  }

  public RPAdapter<T> addFooterView(View view) {
    this.footerViews.add(view);
    return this;
  }

  public List<View> getHeaderViews() {
    return headerViews;
  }

  public List<View> getFooterViews() {
    return footerViews;
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    bindItem((RViewHolder) holder, position);
  }

  public void bindItem(RViewHolder holder, int position) {
    // Header and footer holders already wrap finished views, so only item positions are bound.
    // With 2 headers, position 3 binds items.get(1) and passes 1 as its index.
    if (position >= headerViews.size() && position < headerViews.size() + items.size())
      converter.convert(holder, (T) items.get(position - headerViews.size()), position - headerViews.size());

  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return createHolder(parent, viewType);
  }

  public RViewHolder createHolder(ViewGroup parent, int viewType) {
    switch (decodeViewType(viewType)) {
      case HEADER_VIEW_TYPE:
        // The header's index is recovered from its view type; position 1 was encoded as -2001,
        // which gives index 1.
        return new RViewHolder(headerViews.get(getItemIndex(viewType)));
      case FOOTER_VIEW_TYPE:
        return new RViewHolder(footerViews.get(getItemIndex(viewType)));
      default:
        return RViewHolder.inflate2(context, parent, layoutId, -1);
    }
  }


  //解决GridLayoutManager下占一行
  @Override
  public void onAttachedToRecyclerView(RecyclerView recyclerView) {
    RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
    if (manager instanceof GridLayoutManager) {
      final GridLayoutManager gridLayoutManager = (GridLayoutManager) manager;
      // The layout manager's existing lookup is kept so item spans still follow it; only headers
      // and footers are forced to the full span count.
      final GridLayoutManager.SpanSizeLookup originalLookup = gridLayoutManager.getSpanSizeLookup();
      gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
        @Override
        public int getSpanSize(int position) {
          if (position < headerViews.size())
            return gridLayoutManager.getSpanCount();
          if (position >= headerViews.size() + items.size()) {
            return gridLayoutManager.getSpanCount();
          }
          if (originalLookup != null)
            return originalLookup.getSpanSize(position);
          return 1;
        }
      });
      gridLayoutManager.setSpanCount(gridLayoutManager.getSpanCount());
    } else
      super.onAttachedToRecyclerView(recyclerView);
  }


  //解决StaggeredGrid下占一行
  @Override
  public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
    handleAttachedView((RViewHolder) holder);
  }

  public void handleAttachedView(RViewHolder holder) {
    // The layout position decides whether this holder is a header, an item or a footer.
    int position = holder.getLayoutPosition();
    if (position < headerViews.size() || position >= headerViews.size() + items.size()) {
      ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
      if (lp != null && lp instanceof StaggeredGridLayoutManager.LayoutParams) {
        StaggeredGridLayoutManager.LayoutParams p = (StaggeredGridLayoutManager.LayoutParams) lp;
        // Full span lets a header or footer stretch across every column of a staggered grid
        // instead of taking one.
        p.setFullSpan(true);
      }
    } else
      super.onViewAttachedToWindow(holder);
  }

  @Override
  public int getItemViewType(int position) {
    if (position < headerViews.size())
      return encodeViewType(position, HEADER_VIEW_TYPE);
    if (position >= headerViews.size() + items.size()) {
      return encodeViewType(position, FOOTER_VIEW_TYPE);
    }
    return ITEM_VIEW_TYPE;
  }

  //  头部/底部的ViewType中编码了位置，这里还原为列表下标
  int getItemIndex(int viewType) {
    // Footer types carry their absolute adapter position, so the header and item counts are
    // subtracted to get the index into footerViews. With 2 headers and 5 items, type -3007 gives 7
    // - 2 - 5 = 0. Header types give -(type + 2000), which is the header position itself.
    return viewType <= -3000 ? -(viewType - -3000) - headerViews.size() - items.size() : -(viewType + 2000);
  }

  int encodeViewType(int itemIndex, int viewType) {
    // The type is multiplied by 1000 and the position is subtracted, so header position 1 becomes
    // -2001 and a footer at position 7 becomes -3007. Distinct types keep RecyclerView from
    // reusing one header's holder in another header's slot. This holds while there are fewer than
    // 1000 headers, since header position 1000 would give -3000 and decode as a footer.
    return viewType * 1000 - itemIndex;
  }

  int decodeViewType(int itemViewType) {
    // Items are the only positive type; -3000 and below are footers, and anything else below 1 is
    // a header.
    if (itemViewType >= 1)
      return ITEM_VIEW_TYPE;
    if (itemViewType <= -3000)
      return FOOTER_VIEW_TYPE;
    return HEADER_VIEW_TYPE;
  }

  @Override
  public Object getItem2() {
    return asAdapter();
  }

  public RecyclerView.Adapter<RViewHolder> asAdapter() {
    return (RecyclerView.Adapter<RViewHolder>) this;
  }

  @Override
  public long getItemId(int position) {
    // The adapter position serves as the id, so headers and footers get ids too, and every id
    // changes when rows shift.
    return position;
  }
}
