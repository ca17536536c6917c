/*
 * Adapts a list to a RecyclerView with an optional header view at adapter position 0, shifting
 * every data item down by one while a header is set. getItemViewType, getItemCount and
 * getPositionExcludeHeader all branch on whether mHeaderView is null. Subclasses create and bind
 * only the data rows, through onCreateItemViewHolder and onBindItemViewHolder. On grid and
 * staggered-grid layouts the header row is widened to the full span.
 */
package com.tencent.calvaza.ui;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 带HeaderView的RecyclerViewAdapter
 * @param <T> 除了头部以外的数据
 */
public abstract class HeaderRecyclerViewAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * 普通item类型
     */
    protected static final int TYPE_NOT_HEADER = -1;
    /**
     * HeaderView类型
     */
    protected static final int TYPE_HEADER = -2;
    private View mHeaderView;
    /**
     * setData adopts the caller's list rather than copying it, and getData returns this same list,
     * so outside changes show up after the next notify.
     */
    private List<T> mData;

    /**
     * 添加headview
     */
    public void setHeaderView(View headerView) {
        mHeaderView = headerView;
        // Announces an insert at position 0 on every call, even when a header was already set.
        notifyItemInserted(0);
    }

    /**
     * 获取headerview
     */
    public View getHeaderView() {
        return mHeaderView;
    }

    public HeaderRecyclerViewAdapter() {
        mData = new ArrayList<>();
    }

    public void addData(List<T> data) {
        this.mData.addAll(data);
        this.notifyDataSetChanged();
    }
    public void addData(T data) {
        this.mData.add(data);
        this.notifyDataSetChanged();
    }
    public void removeData(T data) {
        // Removes only the first element equal to data.
        this.mData.remove(data);
        this.notifyDataSetChanged();
    }

    public void removeData(List<T> dataList){
        // Removes every element that equals any entry of dataList.
        this.mData.removeAll(dataList);
        this.notifyDataSetChanged();
    }

    public void setData(List<T> data) {
        this.mData = data;
        this.notifyDataSetChanged();
    }

    public List<T> getData() {
        return mData;
    }

    @Override
    public int getItemViewType(int position) {
        // Without a header every position is a data row.
        if (mHeaderView == null) {
            return TYPE_NOT_HEADER;
        } else if (position == 0) {
            return TYPE_HEADER;
        }
        return TYPE_NOT_HEADER;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (mHeaderView != null && viewType == TYPE_HEADER) {
            // Every header request reuses the single mHeaderView instance.
            return new Holder(mHeaderView);
        }
        return onCreateItemViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (getItemViewType(position) == TYPE_HEADER) {
            return;
        } else {
            // Passes both the adapter position and the data index; with a header, layout position
            // 3 becomes index 2.
            onBindItemViewHolder(viewHolder, position, getPositionExcludeHeader(viewHolder.getLayoutPosition()));
        }
    }

    public abstract RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int type);

    public abstract void onBindItemViewHolder(RecyclerView.ViewHolder viewHolder, int position, int newPosition);

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // The layout manager is read once here, so it must be set on the RecyclerView before this
        // adapter is attached.
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = ((GridLayoutManager) layoutManager);
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                // The header takes every span of its row and each data item takes one; e.g. with a
                // span count of 3 the header sits alone on the first row.
                @Override
                public int getSpanSize(int position) {
                    //如果是header
                    return (getItemViewType(position) == TYPE_HEADER) ? gridLayoutManager.getSpanCount() : 1;
                }
            });
        }
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder viewHolder) {
        super.onViewAttachedToWindow(viewHolder);
        ViewGroup.LayoutParams lp = viewHolder.itemView.getLayoutParams();
        // Any item laid out at position 0 spans all columns, whether or not a header is set.
        if (lp != null &&lp instanceof StaggeredGridLayoutManager.LayoutParams) {
            ((StaggeredGridLayoutManager.LayoutParams) lp).setFullSpan(viewHolder.getLayoutPosition() == 0);
        }
    }

    /**
     * 获取带了header的position在实际Item中的position
     */
    public int getPositionExcludeHeader(int position) {
        // With a header, position 0 (the header itself) maps to -1.
        if (mHeaderView == null) {
            return position;
        } else {
            return position - 1;
        }
    }

    @Override
    public int getItemCount() {
        // The header adds one to the count of data rows.
        if (mHeaderView == null) {
            return mData.size();
        } else {
            return mData.size() + 1;
        }
    }

    public int getRealItemCount() {
        return mData.size();
    }

    /**
     * HeaderView的ViewHolder
     */
    public class Holder extends RecyclerView.ViewHolder {

        public Holder(View itemView) {
            super(itemView);
        }
    }

}
