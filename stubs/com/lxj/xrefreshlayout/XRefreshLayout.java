package com.lxj.xrefreshlayout;

// Stand-in for the XRefreshLayout library (com.lxj.xrefreshlayout): wraps one scrolling child;
// a downward drag of 50dp when the child is at its top calls onRefresh(), an upward drag of 50dp
// at its end calls onLoadMore() (only while setLoadMore(true)); completeRefresh() ends either.

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class XRefreshLayout extends FrameLayout {
    public interface OnRefreshListener {
        void onRefresh();

        void onLoadMore();
    }

    private static final int IDLE = 0;
    private static final int PULL_FROM_START = 1;
    public static final int PULL_FROM_END = 2;

    private OnRefreshListener listener;
    private boolean loadMore;
    private int mode = IDLE;
    private float startY;
    private final int slop;
    private final float threshold;

    public XRefreshLayout(Context context) {
        this(context, null);
    }

    public XRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        slop = ViewConfiguration.get(context).getScaledTouchSlop();
        threshold = 50 * getResources().getDisplayMetrics().density;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public void setLoadMore(boolean loadMore) {
        this.loadMore = loadMore;
    }

    public int getCurrentMode() {
        return mode;
    }

    public void completeRefresh() {
        mode = IDLE;
    }

    private boolean canPull(float dy) {
        View child = getChildAt(0);
        if (dy > 0) {
            return child == null || !child.canScrollVertically(-1);
        }
        return dy < 0 && loadMore && (child == null || !child.canScrollVertically(1));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            startY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float dy = ev.getY() - startY;
            return Math.abs(dy) > slop && canPull(dy);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float dy = ev.getY() - startY;
        View child = getChildAt(0);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (child != null && canPull(dy)) {
                    child.setTranslationY(dy / 3);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (child != null) {
                    child.setTranslationY(0);
                }
                if (ev.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(dy) >= threshold && canPull(dy)
                        && listener != null) {
                    mode = dy > 0 ? PULL_FROM_START : PULL_FROM_END;
                    if (mode == PULL_FROM_START) {
                        listener.onRefresh();
                    } else {
                        listener.onLoadMore();
                    }
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }
}
