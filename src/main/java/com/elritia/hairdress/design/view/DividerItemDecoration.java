/*
 * Passes only space and color on to RecyclerViewCommonDivider, which does all the spacing and
 * drawing.
 */
package com.elritia.hairdress.design.view;

import android.content.Context;

import com.elritia.hairdress.design.order.divider.RecyclerViewCommonDivider;

/**
 * 网格间距，用color填充；列数取自GridLayoutManager
 */
public class DividerItemDecoration extends RecyclerViewCommonDivider {

    public DividerItemDecoration(Context context, int spanCount, int space, int color) {
        super(space, color);
    }
}
