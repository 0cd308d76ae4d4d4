/*
 * ListView with pull-down refresh, tap or swipe-up load-more, and a swipe-left menu on each row.
 * dispatchTouchEvent classifies each gesture once it passes touchSlop. A horizontal gesture moves
 * a row's menu offset, a vertical one at the top grows the header, and a tap outside an open menu
 * closes it and swallows the gesture. mode blocks overlapping refresh and load-more until
 * onCompeleteRefresh resets it. SwipeMenuAdapter wraps every caller row in a SwipeMenuLayout.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.WrapperListAdapter;

import com.handmark.pulltorefresh.library.interfaces.IXListViewListener;
import com.handmark.pulltorefresh.library.interfaces.OnMenuItemClickListener;
import com.handmark.pulltorefresh.library.interfaces.OnSwipeItemClickListener;
import com.handmark.pulltorefresh.library.interfaces.SwipeMenuCreator;
import com.handmark.pulltorefresh.library.swipemenu.SwipeMenu;

/**
 * ListView with pull down to refresh, pull up to load more and a swipe menu on each row.
 */
public class PullToRefreshSwipeMenuListView extends ListView {
    /**
     * mode holds one of these, or 0 when idle.
     */
    public static final int MODE_REFRESH = 1;
    public static final int MODE_LOAD_MORE = 2;

    /**
     * A gesture starts undecided and settles into a horizontal row swipe, a plain vertical scroll,
     * a header pull, or an ignored gesture that only closed an open menu.
     */
    private static final int TOUCH_NONE = 0, TOUCH_X = 1, TOUCH_Y = 2, TOUCH_PULL = 3, TOUCH_IGNORE = 4;

    private IXListViewListener mListener;
    private SwipeMenuCreator mMenuCreator;
    private OnMenuItemClickListener mMenuItemClickListener;
    private boolean pullRefreshEnable = true;
    /**
     * Off by default, so the footer text starts hidden.
     */
    private boolean pullLoadEnable;
    private int mode;

    private LinearLayout mHeaderView;
    private TextView mHeaderText;
    private int headerHeight;
    /**
     * 60dp. This is both the pull threshold and the footer's fixed height.
     */
    private final int refreshHeight;
    private TextView mFooterText;

    private final int touchSlop;
    private int touchState;
    private float downX, downY, lastY, pullStartY;
    /**
     * The row's offset at touch-down, so dragging an already open row continues from its open
     * position.
     */
    private int baseOffset;
    private SwipeMenuLayout mTouchRow;
    /**
     * The one row whose menu was left open. A new touch anywhere else closes it first.
     */
    private SwipeMenuLayout mOpenRow;

    public PullToRefreshSwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        refreshHeight = (int) (60 * getResources().getDisplayMetrics().density);

        //header的高度由内部的mHeaderView控制
        LinearLayout header = new LinearLayout(context);
        mHeaderView = new LinearLayout(context);
        mHeaderView.setGravity(Gravity.CENTER);
        mHeaderText = new TextView(context);
        mHeaderText.setTextColor(Color.GRAY);
        mHeaderView.addView(mHeaderText);
        // The header content starts at height 0. setHeaderHeight changes only this inner view.
        header.addView(mHeaderView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
        // Added as not selectable, so the header and footer cannot be picked as list items.
        addHeaderView(header, null, false);

        LinearLayout footer = new LinearLayout(context);
        mFooterText = new TextView(context);
        mFooterText.setGravity(Gravity.CENTER);
        mFooterText.setTextColor(Color.GRAY);
        mFooterText.setText("查看更多");
        mFooterText.setVisibility(GONE);
        mFooterText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the footer goes through the same guard as swiping up.
                startLoadMore();
            }
        });
        footer.addView(mFooterText, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, refreshHeight));
        addFooterView(footer, null, false);
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnable = enable;
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
        mFooterText.setVisibility(enable ? VISIBLE : GONE);
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListener = listener;
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        mMenuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        mMenuItemClickListener = listener;
    }

    /**
     * 1 = 下拉刷新中, 2 = 上拉加载中, 0 = 空闲
     */
    public int getCurrentMode() {
        return mode;
    }

    /**
     * 结束刷新或加载
     */
    public void onCompeleteRefresh() {
        // Ends whichever mode is running. The header collapses and the footer text is reset.
        mode = 0;
        setHeaderHeight(0);
        mFooterText.setText("查看更多");
    }

    private void startRefresh() {
        // mode must be set before setHeaderHeight, which leaves the text alone while refreshing,
        // so the refreshing text set next is not overwritten.
        mode = MODE_REFRESH;
        setHeaderHeight(refreshHeight);
        mHeaderText.setText("正在刷新...");
        if (mListener != null) {
            mListener.onRefresh();
        }
    }

    private void startLoadMore() {
        // Load-more is ignored when disabled or when a refresh or load is already running.
        if (!pullLoadEnable || mode != 0) {
            return;
        }
        mode = MODE_LOAD_MORE;
        mFooterText.setText("正在加载...");
        if (mListener != null) {
            mListener.onLoadMore();
        }
    }

    private void setHeaderHeight(int height) {
        headerHeight = Math.max(0, height);
        if (mode != MODE_REFRESH) {
            // The text depends on the threshold. With 120px, a height of 150 shows the release
            // text and 100 shows the pull text.
            mHeaderText.setText(headerHeight > refreshHeight ? "松开刷新数据" : "下拉刷新");
        }
        mHeaderView.getLayoutParams().height = headerHeight;
        mHeaderView.requestLayout();
    }

    private void sendCancel(MotionEvent ev) {
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.dispatchTouchEvent(cancel);
        cancel.recycle();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        float x = ev.getX(), y = ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = lastY = y;
                touchState = TOUCH_NONE;
                // Header and footer rows are not SwipeMenuLayouts, so mTouchRow stays null on
                // them.
                int pos = pointToPosition((int) x, (int) y);
                View child = pos == INVALID_POSITION ? null : getChildAt(pos - getFirstVisiblePosition());
                mTouchRow = child instanceof SwipeMenuLayout ? (SwipeMenuLayout) child : null;
                if (mOpenRow != null) {
                    // The open menu fills the row's right strip, whose width is the offset. For
                    // example, right 1080 and offset 200 put the menu at x ≥ 880.
                    boolean onMenu = mTouchRow == mOpenRow && x >= mOpenRow.getRight() - mOpenRow.getOffset();
                    if (!onMenu) {
                        //点击别处先关闭已打开的菜单
                        mOpenRow.setOffset(0);
                        mOpenRow = null;
                        touchState = TOUCH_IGNORE;
                        return true;
                    }
                }
                baseOffset = mTouchRow != null ? mTouchRow.getOffset() : 0;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = x - downX, dy = y - downY;
                if (touchState == TOUCH_NONE) {
                    // A swipe is horizontal only if it passes the slop, outweighs the vertical
                    // motion, and the row has a menu with width.
                    if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)
                            && mTouchRow != null && mTouchRow.getMenuView().getMenuWidth() > 0) {
                        touchState = TOUCH_X;
                        sendCancel(ev);
                    } else if (Math.abs(dy) > touchSlop) {
                        touchState = TOUCH_Y;
                    }
                }
                // Pulling starts only on a downward drag while idle with the list at its top.
                if (touchState == TOUCH_Y && dy > 0 && pullRefreshEnable && mode == 0 && isAtTop()) {
                    touchState = TOUCH_PULL;
                    // Only movement past the slop makes the header grow.
                    pullStartY = Math.max(lastY, downY + touchSlop);
                    sendCancel(ev);
                }
                lastY = y;
                if (touchState == TOUCH_X) {
                    // A leftward drag (negative dx) grows the offset. For example, baseOffset 0
                    // with dx -150 gives 150.
                    mTouchRow.setOffset((int) (baseOffset - dx));
                    return true;
                } else if (touchState == TOUCH_PULL) {
                    // Half the finger distance. For example, a start of 108 and y of 348 gives a
                    // 120px header.
                    setHeaderHeight((int) ((y - pullStartY) / 2));
                    return true;
                } else if (touchState == TOUCH_IGNORE) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean up = ev.getActionMasked() == MotionEvent.ACTION_UP;
                if (touchState == TOUCH_X) {
                    // On release, the row snaps open if more than half the menu is showing. For
                    // example, width 200 and offset 120 opens fully to 200. A cancel always closes
                    // it.
                    boolean open = up && mTouchRow.getOffset() > mTouchRow.getMenuView().getMenuWidth() / 2;
                    mTouchRow.setOffset(open ? mTouchRow.getMenuView().getMenuWidth() : 0);
                    mOpenRow = open ? mTouchRow : null;
                    return true;
                } else if (touchState == TOUCH_PULL) {
                    // Refresh starts only on a real release past the threshold. Otherwise the
                    // header collapses.
                    if (up && headerHeight > refreshHeight) {
                        startRefresh();
                    } else {
                        setHeaderHeight(0);
                    }
                    return true;
                } else if (touchState == TOUCH_IGNORE) {
                    return true;
                }
                boolean handled = super.dispatchTouchEvent(ev);
                // getCount includes the header and footer, so this fires when an upward swipe ends
                // with the footer in view.
                if (up && touchState == TOUCH_Y && y < downY && getLastVisiblePosition() >= getCount() - 1) {
                    startLoadMore();
                }
                return handled;
        }
        return super.dispatchTouchEvent(ev);
    }

    private boolean isAtTop() {
        // The list is at the top when the first position is showing and its top edge has not
        // scrolled above the list.
        return getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= 0);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // A null adapter is passed through unwrapped.
        super.setAdapter(adapter == null ? null : new SwipeMenuAdapter(adapter));
    }

    /**
     * Wraps each row of the caller's adapter in a SwipeMenuLayout with its own menu.
     */
    private class SwipeMenuAdapter implements WrapperListAdapter, OnSwipeItemClickListener {
        private final ListAdapter mAdapter;

        SwipeMenuAdapter(ListAdapter adapter) {
            mAdapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SwipeMenuLayout layout;
            if (convertView instanceof SwipeMenuLayout) {
                layout = (SwipeMenuLayout) convertView;
                // Reused rows are shown closed. The caller's view is rebuilt inside the existing
                // layout and menu.
                layout.setOffset(0);
                layout.setContentView(mAdapter.getView(position, layout.getContentView(), parent));
            } else {
                // The creator runs once per new layout, not per position, so recycled rows keep
                // the menu built when the layout was first made.
                SwipeMenu menu = new SwipeMenu(getContext());
                if (mMenuCreator != null) {
                    mMenuCreator.create(menu);
                }
                SwipeMenuView menuView = new SwipeMenuView(menu);
                menuView.setOnSwipeItemClickListener(this);
                layout = new SwipeMenuLayout(mAdapter.getView(position, null, parent), menuView);
            }
            // A recycled layout that was the open row has just been closed, so it no longer counts
            // as open.
            if (layout == mOpenRow) {
                mOpenRow = null;
            }
            // The position is stored so that menu clicks report which row they came from.
            layout.getMenuView().setPosition(position);
            return layout;
        }

        @Override
        public void onItemClick(SwipeMenuView view, SwipeMenu menu, int index) {
            if (mMenuItemClickListener != null) {
                // The click is reported with the row's position, then any open menu is closed.
                mMenuItemClickListener.onMenuItemClick(view.getPosition(), menu, index);
            }
            if (mOpenRow != null) {
                mOpenRow.setOffset(0);
                mOpenRow = null;
            }
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return mAdapter;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return mAdapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return mAdapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            // Observers go straight to the caller's adapter, so its notifyDataSetChanged reaches
            // the ListView without this wrapper.
            mAdapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            mAdapter.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            return mAdapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return mAdapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return mAdapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return mAdapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            // View types are the caller's own. A recycled SwipeMenuLayout of the same type
            // therefore contains a matching content view.
            return mAdapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return mAdapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return mAdapter.isEmpty();
        }
    }
}
