/*
 * A generic RecyclerView adapter for a single item layout. Every holder is inflated from the one
 * layout id, and binding is handed to the subclass's onBindData along with the item at that
 * position. When the one-more flag is set, the count runs one past the list size, and that extra
 * position is bound with null data so the subclass can draw something there.
 */
package com.elritia.hairdress.design.order.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.elritia.hairdress.design.order.holder.CommonRecyclerViewHolder;

import java.util.List;

public abstract class CommonRecyclerSimpleTypeAdapter<T> extends RecyclerView.Adapter<CommonRecyclerViewHolder> {

    private Context context;
    private List<T> mData;
    private int itemHeight, layoutId;
    private OnRecyclerViewItemClickListener onRecyclerViewItemClickListener;
    private OnRecyclerViewItemLongClickListener onRecyclerViewItemLongClickListener;
    /**
     * When true, getItemCount reports one extra position past the data, and onBindViewHolder binds
     * that position with null.
     */
    private boolean oneMore = false;

    public CommonRecyclerSimpleTypeAdapter(Context context, List<T> data, int layoutId) {
        this.context = context;
        mData = data;
        this.layoutId = layoutId;
    }

    @Override
    public CommonRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return CommonRecyclerViewHolder.getViewHolder(context, layoutId, parent);
    }

    @Override
    public void onBindViewHolder(final CommonRecyclerViewHolder holder, final int position) {
        // Both listeners are set again on every bind because holders are recycled, so the
        // callbacks get the position captured for this bind.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onRecyclerViewItemClickListener != null)
                    onRecyclerViewItemClickListener.onItemClick(view, holder, position);
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (onRecyclerViewItemLongClickListener != null)
                    onRecyclerViewItemLongClickListener.onItemLongClick(view, position);
                // Returning true consumes the long press even when no listener is set.
                return true;
            }
        });


        // Any position at or past the list size, or any position when the list is null, is bound
        // with null data. For example, with three items and oneMore set, position 3 calls
        // onBindData(null, holder, 3).
        if (mData != null && position < mData.size())
            onBindData(mData.get(position), holder, position);
        else
            onBindData(null, holder, position);

    }

    public abstract void onBindData(T data, CommonRecyclerViewHolder holder, int position);

    /**
     * 设置列表是否多一个
     */
    public void setIsOneMore(boolean isOneMore) {
        oneMore = isOneMore;
    }

    public int getItemHeight() {
        return itemHeight;
    }

    public void setOnRecyclerViewItemClickListener(OnRecyclerViewItemClickListener onRecyclerViewItemClickListener) {
        this.onRecyclerViewItemClickListener = onRecyclerViewItemClickListener;
    }

    public void setOnRecyclerViewItemLongClickListener(OnRecyclerViewItemLongClickListener onRecyclerViewItemLongClickListener) {
        this.onRecyclerViewItemLongClickListener = onRecyclerViewItemLongClickListener;
    }

    @Override
    public int getItemCount() {
        // Example: five items give 6 with oneMore set and 5 without, while a null list gives 1 or
        // 0.
        if (oneMore) {
            return mData == null ? 1 : mData.size() + 1;
        } else {
            return mData == null ? 0 : mData.size();

        }
    }

    public interface OnRecyclerViewItemClickListener {
        void onItemClick(View view, CommonRecyclerViewHolder holder, int position);
    }

    public interface OnRecyclerViewItemLongClickListener {
        void onItemLongClick(View view, int position);
    }

}
