/*
 * Wraps one inflated list item view for a RecyclerView, adding nothing beyond the base holder.
 */
package com.elritia.hairdress.design.user.main.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class BarbeHolder extends RecyclerView.ViewHolder {
    public BarbeHolder(View itemView) {
        super(itemView);
    }
}
