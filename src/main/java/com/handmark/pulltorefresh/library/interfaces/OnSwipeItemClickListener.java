/*
 * Single-method callback receiving the SwipeMenuView, its SwipeMenu and an int index on a click.
 */
package com.handmark.pulltorefresh.library.interfaces;

import com.handmark.pulltorefresh.library.SwipeMenuView;
import com.handmark.pulltorefresh.library.swipemenu.SwipeMenu;

public interface OnSwipeItemClickListener {
    void onItemClick(SwipeMenuView view, SwipeMenu menu, int index);
}
