package com.elritia.hairdress.design.xrecyclerview;

/**
 * The four state codes are distinct ints from 0 to 3.
 */
interface BaseRefreshHeader {

    int STATE_DONE = 3; //结束刷新
    int STATE_NORMAL = 0;//什么都不做
    int STATE_REFRESHING = 2; //刷新中
    int STATE_RELEASE_TO_REFRESH = 1;//放手刷新数据


    /**
     * header移动了多高
     *
     * @param delta
     */
    void onMove(float delta);


    void refreshComplete();

    /**
     * 放手是否执行刷新
     *
     * @return
     */
    boolean releaseAction();


}
