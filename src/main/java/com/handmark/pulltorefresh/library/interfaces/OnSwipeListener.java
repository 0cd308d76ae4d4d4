package com.handmark.pulltorefresh.library.interfaces;

/**
 * Listener for swipe start and end
 * 
 */
public interface OnSwipeListener {
    /**
     * Start swipe
     * 
     * @param position position of swipe item
     */
    void onSwipeStart(int position);
    /**
     * End swipe
     * 
     * @param position position of swipe item
     */
    void onSwipeEnd(int position);
}
