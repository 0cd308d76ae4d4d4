/*
 * A generic ListView adapter that gets each row's holder from ListCommonViewHolder using one item
 * layout, then hands the row to the subclass's convert. In count type 1 it appends one extra row
 * past the data until the list reaches maxPic entries, and getItem returns null for that extra
 * row.
 */
package com.elritia.hairdress.design.order.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.elritia.hairdress.design.order.holder.ListCommonViewHolder;

import java.util.List;

public abstract class ListCommonAdapter<T> extends BaseAdapter {
    protected Context mContext;
    protected List<T> mDatas;
    protected LayoutInflater mInflater;
    protected final int mItemLayoutId;


    private int countType = 0;//默认是0  所有的内容都显示 1 多显示一条空数据
    /**
     * Used only in count type 1: once the list holds this many items, the extra row is dropped. It
     * can be changed with setPicCount.
     */
    private int maxPic = 9;

    public ListCommonAdapter(Context context, List<T> mDatas, int itemLayoutId) {
        this.mContext = context;
        mInflater = LayoutInflater.from(mContext);
        this.mDatas = mDatas;
        this.mItemLayoutId = itemLayoutId;
    }

    @Override
    public int getCount() {

        int count = 1;
        if (countType == 0) {
            count = mDatas != null ? mDatas.size() : 0;
        } else if (countType == 1) {
            // Example with maxPic 9: eight items give nine rows, the last being the extra one,
            // while nine items give nine rows and no extra.
            if (mDatas.size() == maxPic) {
                count = mDatas.size();
            } else {
                count = mDatas != null ? mDatas.size() + 1 : 0;
            }

        } else {
            count = mDatas.size();
        }
        return count;
    }

    public void setCountType(int countType) {
        this.countType = countType;
    }

    public int getCountType() {
        return countType;
    }

    @Override
    public T getItem(int position) {

        T t = null;
        if (countType == 1) {
            if (mDatas != null) {
                // In count type 1, the position equal to the list size is the extra row, so it
                // yields null rather than reading past the end of the list.
                if (position != mDatas.size()) {
                    t = mDatas.get(position);
                }
            }
        } else {
            t = mDatas.get(position);
        }
        return t;

    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ListCommonViewHolder viewHolder = getViewHolder(position, convertView,
                parent);
        // Set before convert so the holder reflects this row, even when it was built from a
        // recycled convertView.
        viewHolder.setPosition(position);
        convert(viewHolder, getItem(position), position);
        return viewHolder.getConvertView();
    }


    private ListCommonViewHolder getViewHolder(int position, View convertView,
                                               ViewGroup parent) {
        return ListCommonViewHolder.get(mContext, convertView, parent, mItemLayoutId,
                position);
    }

    public abstract void convert(ListCommonViewHolder helper, T item, int position);

    public void setPicCount(int maxPic) {
        this.maxPic = maxPic;
    }
}
