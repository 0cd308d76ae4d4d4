/*
 * Wraps one inflated notice row view for a RecyclerView, adding nothing beyond the base holder.
 */
package com.elritia.hairdress.design.user.notice.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class NoticeHolder extends RecyclerView.ViewHolder {
    public NoticeHolder(View itemView) {
        super(itemView);
    }
}
