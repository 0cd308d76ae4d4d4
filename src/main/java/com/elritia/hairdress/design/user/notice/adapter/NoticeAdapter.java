/*
 * Adapts a list of notices to a RecyclerView, inflating item_list_notice for each row inside a
 * NoticeHolder. It keeps the caller's list by reference and builds a BitmapUtils from the given
 * context in the constructor.
 */
package com.elritia.hairdress.design.user.notice.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lidroid.xutils.BitmapUtils;
import com.elritia.hairdress.design.R;
import com.elritia.hairdress.design.bean.Notice;
import com.elritia.hairdress.design.user.notice.holder.NoticeHolder;

import java.util.List;

public class NoticeAdapter extends RecyclerView.Adapter<NoticeHolder> {

    BitmapUtils bitmapUtils=null;
    public List<Notice> notices;
    Context context;

    public NoticeAdapter(List<Notice> notices, Context context) {
        this.notices=notices;
        this.context=context;
        bitmapUtils = new BitmapUtils(context);

    }

    /**
     * Inflates with the parent supplying layout params but attachToRoot false, because
     * RecyclerView adds the row view itself; attaching here would add it a second time.
     */
    @Override
    public NoticeHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //加载列表每一项的布局文件
        View v = LayoutInflater.from(context).inflate(R.layout.item_list_notice, parent, false);
        NoticeHolder ret = new NoticeHolder(v);
        return ret;
    }

    @Override
    public void onBindViewHolder(NoticeHolder holder, int position) {

    }

    @Override
    public int getItemCount() {
        if (notices != null) {
            notices.size();
        }
        return 10;
    }
}
