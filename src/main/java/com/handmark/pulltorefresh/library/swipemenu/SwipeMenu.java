/*
 * Collects one row's menu items in insertion order, together with the context that their views are
 * built in; getMenuItems returns the list itself, not a copy.
 */
package com.handmark.pulltorefresh.library.swipemenu;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The menu items of one row, filled by a SwipeMenuCreator.
 */
public class SwipeMenu {
    private Context mContext;
    private List<SwipeMenuItem> mItems = new ArrayList<>();

    public SwipeMenu(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public void addMenuItem(SwipeMenuItem item) {
        mItems.add(item);
    }

    public List<SwipeMenuItem> getMenuItems() {
        return mItems;
    }
}
