/*
 * Callbacks through which a custom footer view is told of load-more start, finish and no-more
 * state.
 */
package com.elritia.hairdress.design.xrecyclerview;

import android.view.View;

public interface CustomFooterViewCallBack {
    //foot_view隐藏的时候
    void onLoadMoreComplete(View footView);
    //foot_view显示的时候
    void onLoadingMore(View footView);
    //noMore为true
    void onSetNoMore(View footView, boolean noMore);
}
