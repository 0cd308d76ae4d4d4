/*
 * Extends RecyclerView with pull-to-refresh and load-more. dispatchTouchEvent takes over downward
 * drags at the top and feeds them to an ArrowRefreshHeader. onScrollStateChanged shows a footer
 * and asks for more data when the list comes to rest near its end. WrapAdapter puts the header at
 * position 0 and the footer after the caller's items. refreshComplete ends both modes.
 * isLoadingData blocks repeated load-more calls until it runs.
 */
package com.elritia.hairdress.design.xrecyclerview;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * RecyclerView with a pull-down refresh header (ArrowRefreshHeader) as its first item
 * and a loading footer as its last item when loading more is enabled.
 */
public class XRecyclerView extends RecyclerView {
    /**
     * The caller's adapter must not return 10000 or 10001 as view types, or its rows would be
     * created as the header or footer.
     */
    private static final int TYPE_REFRESH_HEADER = 10000;
    private static final int TYPE_FOOTER = 10001;
    /**
     * The header grows 1px for every 2px of finger movement.
     */
    private static final float DRAG_RATE = 2;

    private ArrowRefreshHeader mRefreshHeader;
    private TextView mFootView;
    private LoadingListener mLoadingListener;
    private WrapAdapter mWrapAdapter;
    private boolean pullRefreshEnabled = true;
    private boolean loadingMoreEnabled = true;
    private boolean isLoadingData;
    private boolean isPulling;
    private float mLastY, mDownY;
    private final int touchSlop;

    public XRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mRefreshHeader = new ArrowRefreshHeader(context);
        mFootView = new TextView(context);
        mFootView.setGravity(Gravity.CENTER);
        mFootView.setTextColor(Color.GRAY);
        mFootView.setText("正在加载...");
        // The footer starts at height 0. setFootVisible gives it 50dp while loading.
        mFootView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0));
    }

    public interface LoadingListener {
        void onRefresh();

        void onLoadMore();
    }

    public void setLoadingListener(LoadingListener listener) {
        mLoadingListener = listener;
    }

    public void setPullRefreshEnabled(boolean enabled) {
        pullRefreshEnabled = enabled;
    }

    public void setLoadingMoreEnabled(boolean enabled) {
        loadingMoreEnabled = enabled;
        // Disabling also clears isLoadingData. The notify is needed because getItemCount depends
        // on this flag.
        if (!enabled) {
            setFootVisible(false);
        }
        if (mWrapAdapter != null) {
            mWrapAdapter.notifyDataSetChanged();
        }
    }

    public ArrowRefreshHeader getDefaultRefreshHeaderView() {
        return mRefreshHeader;
    }

    /**
     * 结束下拉刷新及加载更多
     */
    public void refreshComplete() {
        // Ends both modes at once. The header ignores the call if it is not refreshing.
        mRefreshHeader.refreshComplete();
        setFootVisible(false);
    }

    private void setFootVisible(boolean visible) {
        // isLoadingData follows the footer's visibility, so a shown footer blocks further
        // onLoadMore calls.
        isLoadingData = visible;
        mFootView.getLayoutParams().height = visible ? (int) (50 * getResources().getDisplayMetrics().density) : 0;
        mFootView.requestLayout();
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // The caller's adapter must not be null, since WrapAdapter registers an observer on it
        // immediately.
        mWrapAdapter = new WrapAdapter(adapter);
        super.setAdapter(mWrapAdapter);
    }

    private boolean isOnTop() {
        // Treats the list as at the top whenever the header view is attached to the RecyclerView.
        return mRefreshHeader.getParent() != null;
    }

    private void sendCancel(MotionEvent ev) {
        // A copy of the event is sent to the normal path as a cancel, so the children and the
        // list's own scrolling drop the gesture taken over here.
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.dispatchTouchEvent(cancel);
        cancel.recycle();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        float y = ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = mDownY = y;
                isPulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = y - mLastY;
                // A pull begins only after moving down more than touchSlop from the down point
                // while the header is attached and not already refreshing.
                if (!isPulling && pullRefreshEnabled && y - mDownY > touchSlop && isOnTop()
                        && mRefreshHeader.getState() != BaseRefreshHeader.STATE_REFRESHING) {
                    isPulling = true;
                    // Only movement past the slop counts. For example, with slop 8, down at 100,
                    // last at 105 and now 112, the delta is 112 - max(105, 108) = 4.
                    deltaY = y - Math.max(mLastY, mDownY + touchSlop);
                    sendCancel(ev);
                }
                mLastY = y;
                if (isPulling) {
                    mRefreshHeader.onMove(deltaY / DRAG_RATE);
                    // While pulling, moves are consumed so the list itself does not scroll.
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Cancel is handled like up. The header decides whether the release starts a
                // refresh.
                if (isPulling) {
                    isPulling = false;
                    if (mRefreshHeader.releaseAction() && mLoadingListener != null) {
                        mLoadingListener.onRefresh();
                    }
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        // Load-more runs only when scrolling stops, nothing is loading or refreshing, and the
        // layout manager is a LinearLayoutManager (GridLayoutManager included).
        if (state != SCROLL_STATE_IDLE || mLoadingListener == null || !loadingMoreEnabled || isLoadingData
                || mRefreshHeader.getState() == BaseRefreshHeader.STATE_REFRESHING
                || !(getLayoutManager() instanceof LinearLayoutManager)) {
            return;
        }
        int last = ((LinearLayoutManager) getLayoutManager()).findLastVisibleItemPosition();
        // With 10 items and load-more on, the count is 12 (header, items, footer). Reaching
        // position 10, the last real item, triggers loading.
        if (last >= mWrapAdapter.getItemCount() - 2) {
            // The footer is shown before the callback, so isLoadingData is already set if the
            // listener finishes synchronously.
            setFootVisible(true);
            mLoadingListener.onLoadMore();
        }
    }

    /**
     * Puts the header before and the footer after the caller's items.
     */
    private class WrapAdapter extends Adapter<ViewHolder> {
        private final Adapter mAdapter;

        WrapAdapter(Adapter adapter) {
            mAdapter = adapter;
            adapter.registerAdapterDataObserver(new AdapterDataObserver() {
                @Override
                public void onChanged() {
                    // Every change in the caller's adapter is forwarded. Item ranges are shifted
                    // by 1 for the header.
                    notifyDataSetChanged();
                }

                @Override
                public void onItemRangeChanged(int positionStart, int itemCount) {
                    notifyItemRangeChanged(positionStart + 1, itemCount);
                }

                @Override
                public void onItemRangeInserted(int positionStart, int itemCount) {
                    notifyItemRangeInserted(positionStart + 1, itemCount);
                }

                @Override
                public void onItemRangeRemoved(int positionStart, int itemCount) {
                    notifyItemRangeRemoved(positionStart + 1, itemCount);
                }

                @Override
                public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                    // Moves are forwarded as a full data change rather than a shifted move.
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            // One extra slot for the header, plus one for the footer only when load-more is
            // enabled.
            return mAdapter.getItemCount() + (loadingMoreEnabled ? 2 : 1);
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 0) {
                return TYPE_REFRESH_HEADER;
            }
            // Any position past the last caller item is the footer. It exists only when load-more
            // is enabled.
            if (position > mAdapter.getItemCount()) {
                return TYPE_FOOTER;
            }
            return mAdapter.getItemViewType(position - 1);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_REFRESH_HEADER || viewType == TYPE_FOOTER) {
                // Header and footer each have a single shared view instance, so each can be on
                // screen in only one holder.
                return new ViewHolder(viewType == TYPE_REFRESH_HEADER ? mRefreshHeader : mFootView) {
                };
            }
            return mAdapter.onCreateViewHolder(parent, viewType);
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onBindViewHolder(ViewHolder holder, int position) {
            // The header and footer are never bound. Caller positions are shifted back by 1.
            if (position > 0 && position <= mAdapter.getItemCount()) {
                mAdapter.onBindViewHolder(holder, position - 1);
            }
        }
    }
}
