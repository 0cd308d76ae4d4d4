/*
 * Reserves a band below each qualifying item in getItemOffsets and paints it in onDraw. Both use
 * the same hasDivider test, so the reserved space and the painted band always agree.
 */
package com.elritia.hairdress.design.order.divider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 竖直列表的分割线：每项下方一条10dp色带，左右缩进inset(px)，drawLast决定最后一项下是否画
 */
public class DividerDecoration extends RecyclerView.ItemDecoration {

    private int height;
    private int inset;
    private boolean drawLast;
    private Paint paint = new Paint();

    public DividerDecoration(Context context, int inset, int color, boolean drawLast) {
        // 10dp is converted to pixels once: a density of 2.0 gives 20 px, and a density of 1.5
        // gives 15 px.
        this.height = Math.round(10 * context.getResources().getDisplayMetrics().density);
        this.inset = inset;
        this.drawLast = drawLast;
        paint.setColor(color);
    }

    private boolean hasDivider(View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // Views with no adapter position, such as ones being removed, get no divider. Otherwise
        // every item gets one when drawLast is set, and all but the last item get one when it is
        // not.
        return position != RecyclerView.NO_POSITION && (drawLast || position < state.getItemCount() - 1);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, hasDivider(view, parent, state) ? height : 0);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // inset is already in pixels and is applied on both sides, inside the parent's padding.
        int left = parent.getPaddingLeft() + inset;
        int right = parent.getWidth() - parent.getPaddingRight() - inset;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (hasDivider(child, parent, state)) {
                // The band starts at the child's bottom edge, inside the offset reserved for it.
                c.drawRect(left, child.getBottom(), right, child.getBottom() + height, paint);
            }
        }
    }
}
