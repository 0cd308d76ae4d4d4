/*
 * ViewHolder for ListView adapters. The first call for a row inflates the layout and stores the
 * holder in the row view's tag, and later calls with that recycled view return the stored holder.
 * Child views are cached by id, and setText returns the holder so calls can be chained.
 */
package com.elritia.hairdress.design.order.holder;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class ListCommonViewHolder {

    private SparseArray<View> mViews = new SparseArray<>();
    private View mConvertView;
    private int mPosition;

    private ListCommonViewHolder(Context context, ViewGroup parent, int layoutId, int position) {
        mPosition = position;
        // Inflated with attachToRoot false, so the adapter returns the view and the list attaches
        // it.
        mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        mConvertView.setTag(this);
    }

    /**
     * convertView为空时新建，否则复用其tag中的holder
     */
    public static ListCommonViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
        if (convertView == null) {
            return new ListCommonViewHolder(context, parent, layoutId, position);
        }
        // A reused holder keeps its earlier position. Callers update it through setPosition.
        return (ListCommonViewHolder) convertView.getTag();
    }

    public void setPosition(int position) {
        mPosition = position;
    }

    public View getConvertView() {
        return mConvertView;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            view = mConvertView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        return (T) view;
    }

    public ListCommonViewHolder setText(int viewId, String text) {
        // Throws ClassCastException at this assignment if the id does not refer to a TextView.
        TextView tv = getView(viewId);
        tv.setText(text);
        return this;
    }
}
