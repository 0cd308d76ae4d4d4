/*
 * Passes only height and color on to RecyclerViewCommonDivider, which does all the measuring and
 * drawing.
 */
package com.elritia.hairdress.design.view;

import android.content.Context;

import com.elritia.hairdress.design.order.divider.RecyclerViewCommonDivider;

/**
 * 列表条目之间画一条height(px)高的分割线；方向随LayoutManager
 */
public class RecycleViewDivider extends RecyclerViewCommonDivider {

    public RecycleViewDivider(Context context, int orientation, int height, int color) {
        super(height, color);
    }
}
