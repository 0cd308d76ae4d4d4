/*
 * Holds one inflated barber list item for a RecyclerView and keeps no references to its child
 * views.
 */
package com.elritia.hairdress.design.user.fujinbarber.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class BarberListHolder extends RecyclerView.ViewHolder {

    public BarberListHolder(View itemView) {
        super(itemView);
    }
}
