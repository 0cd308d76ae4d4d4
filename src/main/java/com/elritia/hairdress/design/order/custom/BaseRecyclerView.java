/*
 * RecyclerView subclass that adds only the layout-inflation constructor and no new behavior.
 */
package com.elritia.hairdress.design.order.custom;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class BaseRecyclerView extends RecyclerView {

    public BaseRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
