/*
 * Wraps one inflated item view for a RecyclerView and keeps no references to its child views.
 */
package com.elritia.hairdress.design.user.faxinglist.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class FaxingListHolder extends RecyclerView.ViewHolder {
    public FaxingListHolder(View itemView) {
        super(itemView);
    }
}
