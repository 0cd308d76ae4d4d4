package com.handmark.pulltorefresh.library.interfaces;

/**
 * Pull down to refresh / pull up to load more.
 */
public interface IXListViewListener {
    void onRefresh();

    void onLoadMore();
}
