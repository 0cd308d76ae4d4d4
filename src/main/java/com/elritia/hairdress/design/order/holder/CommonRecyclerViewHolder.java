/*
 * ViewHolder that can only be created through getViewHolder, which inflates the item layout
 * without attaching it. getSubView caches child lookups by id, so repeated binds skip
 * findViewById.
 */
package com.elritia.hairdress.design.order.holder;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class CommonRecyclerViewHolder extends RecyclerView.ViewHolder {

    private SparseArray<View> views = new SparseArray<>();

    private CommonRecyclerViewHolder(View itemView) {
        super(itemView);
    }

    public static CommonRecyclerViewHolder getViewHolder(Context context, int layoutId, ViewGroup parent) {
        View itemView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        return new CommonRecyclerViewHolder(itemView);
    }

    /**
     * 通过id获取子控件，缓存查找结果
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T getSubView(int id) {
        View view = views.get(id);
        if (view == null) {
            view = itemView.findViewById(id);
            // A missing id stores null. Since get then returns null again, the next call repeats
            // the search.
            views.put(id, view);
        }
        // The cast is unchecked, so a wrong target type fails with ClassCastException at the
        // caller's assignment.
        return (T) view;
    }
}
