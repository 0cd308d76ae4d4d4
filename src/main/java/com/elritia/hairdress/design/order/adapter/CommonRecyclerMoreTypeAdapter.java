/*
 * Base RecyclerView adapter over a list of items. Subclasses map each view type to a layout id and
 * bind an item into a CommonRecyclerViewHolder, while this class handles inflation, item lookup
 * and the item count.
 */
package com.elritia.hairdress.design.order.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.elritia.hairdress.design.order.holder.CommonRecyclerViewHolder;

import java.util.List;

/**
 * 多布局列表适配器，子类重写getItemViewType并按viewType返回布局
 */
public abstract class CommonRecyclerMoreTypeAdapter<T> extends RecyclerView.Adapter<CommonRecyclerViewHolder> {

    private Context context;
    private List<T> mData;

    public CommonRecyclerMoreTypeAdapter(Context context, List<T> data) {
        this.context = context;
        // The list is held by reference, so changes made to it appear once the caller notifies the
        // adapter.
        mData = data;
    }

    @Override
    public CommonRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return CommonRecyclerViewHolder.getViewHolder(context, getItemLayoutViewId(viewType), parent);
    }

    @Override
    public void onBindViewHolder(CommonRecyclerViewHolder holder, int position) {
        onBindData(mData.get(position), holder, position);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return mData == null ? 0 : mData.size();
    }

    /**
     * Receives the value from getItemViewType, which is 0 for every item unless a subclass
     * overrides it.
     */
    protected abstract int getItemLayoutViewId(int viewType);

    public abstract void onBindData(T data, CommonRecyclerViewHolder holder, int position);
}
