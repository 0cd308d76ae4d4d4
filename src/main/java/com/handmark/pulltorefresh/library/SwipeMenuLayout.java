/*
 * Lays out one list row as two side-by-side children: the content view filling the row's width,
 * and the menu view just past its right edge. setOffset keeps the slide between 0 and the menu
 * width. Once the row has a width, it moves both children straight away through the same
 * layoutChildren that onLayout uses. The row takes its height from the content, and the menu is
 * forced to that height.
 */
package com.handmark.pulltorefresh.library;

import android.view.View;
import android.view.ViewGroup;

/**
 * A list row: the adapter's view, with the menu beside it on the right.
 * The offset slides the content left and reveals the menu.
 */
class SwipeMenuLayout extends ViewGroup {
    private View mContentView;
    private SwipeMenuView mMenuView;
    /**
     * Pixels the content is slid left; 0 means closed.
     */
    private int offset;

    SwipeMenuLayout(View contentView, SwipeMenuView menuView) {
        super(menuView.getContext());
        mMenuView = menuView;
        addView(menuView);
        // The menu is added first, so setContentView's insert at index 0 puts the content ahead of
        // it.
        setContentView(contentView);
    }

    View getContentView() {
        return mContentView;
    }

    void setContentView(View contentView) {
        // Passing the current view again does nothing, so the view is not removed and re-added.
        if (mContentView == contentView) {
            return;
        }
        if (mContentView != null) {
            removeView(mContentView);
        }
        mContentView = contentView;
        ViewGroup.LayoutParams lp = contentView.getLayoutParams();
        // Only the content's own height is kept; its width is always forced to MATCH_PARENT, and a
        // view without params wraps its content.
        int h = lp != null ? lp.height : LayoutParams.WRAP_CONTENT;
        addView(contentView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, h));
    }

    SwipeMenuView getMenuView() {
        return mMenuView;
    }

    int getOffset() {
        return offset;
    }

    boolean isOpen() {
        return offset > 0;
    }

    void setOffset(int offset) {
        // With a 120 px menu, setOffset(200) stores 120 and setOffset(-30) stores 0.
        this.offset = Math.max(0, Math.min(offset, mMenuView.getMenuWidth()));
        // Before the first layout the width is 0, so the offset is only stored and onLayout
        // applies it later.
        if (getWidth() > 0) {
            layoutChildren(getWidth(), getHeight());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = MeasureSpec.getSize(widthMeasureSpec);
        // A fixed height is measured exactly; a negative value such as WRAP_CONTENT lets the
        // content choose its height.
        int h = mContentView.getLayoutParams().height;
        int hSpec = h >= 0 ? MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        mContentView.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), hSpec);
        h = mContentView.getMeasuredHeight();
        mMenuView.measure(MeasureSpec.makeMeasureSpec(mMenuView.getMenuWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        layoutChildren(r - l, b - t);
    }

    private void layoutChildren(int w, int h) {
        // Width 480 with offset 120 and a 120 px menu: the content spans -120..360 and the menu
        // spans 360..480.
        mContentView.layout(-offset, 0, w - offset, h);
        mMenuView.layout(w - offset, 0, w - offset + mMenuView.getMenuWidth(), h);
    }
}
