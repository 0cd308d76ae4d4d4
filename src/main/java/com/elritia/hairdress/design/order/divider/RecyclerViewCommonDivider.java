/*
 * Adds fixed spacing between the items of a list or grid and, when a colour was given, fills that
 * spacing in onDraw. For GridLayoutManager the horizontal space is split across columns so every
 * item loses the same width. Any other layout manager gets vertical gaps only.
 */
package com.elritia.hairdress.design.order.divider;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 列表/网格条目间距，给出颜色时用该颜色填充间距（否则透明）
 */
public class RecyclerViewCommonDivider extends RecyclerView.ItemDecoration {

    private int space;
    private Paint paint;
    private boolean includeEdge;//四周是否也留间距

    /**
     * Leaves paint null, so onDraw draws nothing and the gaps stay transparent.
     */
    public RecyclerViewCommonDivider(int space) {
        this.space = space;
    }

    public RecyclerViewCommonDivider(int space, int color) {
        this(space, color, false);
    }

    public RecyclerViewCommonDivider(int space, int color, boolean includeEdge) {
        this.space = space;
        this.includeEdge = includeEdge;
        paint = new Paint();
        paint.setColor(color);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            int spanCount = ((GridLayoutManager) manager).getSpanCount();
            // The column is taken from the position, which assumes each item spans one column.
            int column = position % spanCount;
            if (includeEdge) {
                // With edges, space 30 across 3 columns gives left and right of 30/10, 20/20 and
                // 10/30. Every item loses 40 px, and both outer edges get the full 30.
                outRect.left = space - column * space / spanCount;
                outRect.right = (column + 1) * space / spanCount;
                // Only the first row gets a top gap, and every row gets one below.
                outRect.top = position < spanCount ? space : 0;
                outRect.bottom = space;
            } else {
                // Without edges, space 30 across 3 columns gives left and right of 0/20, 10/10 and
                // 20/0. Every item loses 20 px, and the outer edges get none.
                outRect.left = column * space / spanCount;
                outRect.right = space - (column + 1) * space / spanCount;
                outRect.top = position >= spanCount ? space : 0;
            }
        } else {
            // In a list, each item after the first gets a gap above it. With edges the first item
            // also gets one above, and the last item gets one below.
            outRect.top = position > 0 || includeEdge ? space : 0;
            outRect.bottom = includeEdge && position == state.getItemCount() - 1 ? space : 0;
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (paint == null) {
            return;
        }
        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // Decorated bounds include all offsets around the child. The four rectangles below
            // fill the strips above, below, left and right of the child's own bounds.
            int left = manager.getDecoratedLeft(child);
            int top = manager.getDecoratedTop(child);
            int right = manager.getDecoratedRight(child);
            int bottom = manager.getDecoratedBottom(child);
            c.drawRect(left, top, right, child.getTop(), paint);
            c.drawRect(left, child.getBottom(), right, bottom, paint);
            c.drawRect(left, child.getTop(), child.getLeft(), child.getBottom(), paint);
            c.drawRect(child.getRight(), child.getTop(), right, child.getBottom(), paint);
        }
    }
}
