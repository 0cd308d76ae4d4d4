/*
 * Single-method callback receiving an int position, the SwipeMenu and an int index on a menu item
 * click.
 */
package com.handmark.pulltorefresh.library.interfaces;

import com.handmark.pulltorefresh.library.swipemenu.SwipeMenu;

/**
 * Listener for item click
 * 
 */
public interface OnMenuItemClickListener {
    void onMenuItemClick(int position, SwipeMenu menu, int index);
}
