/*
 * Single-method callback whose create method receives a SwipeMenu and returns nothing.
 */
package com.handmark.pulltorefresh.library.interfaces;

import com.handmark.pulltorefresh.library.swipemenu.SwipeMenu;

public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
