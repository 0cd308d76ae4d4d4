/*
 * Builds a horizontal strip of centred TextViews, one per menu item in list order. Each view takes
 * its item's title, colour, size and background, and is as wide as the item and as tall as the
 * row. The constructor totals the item widths for the row layout. A tap reports the item's index,
 * read back from the tapped view's tag, to the listener.
 */
package com.handmark.pulltorefresh.library;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.interfaces.OnSwipeItemClickListener;
import com.handmark.pulltorefresh.library.swipemenu.SwipeMenu;
import com.handmark.pulltorefresh.library.swipemenu.SwipeMenuItem;

/**
 * The row's menu: one clickable TextView per SwipeMenuItem, side by side.
 */
public class SwipeMenuView extends LinearLayout implements View.OnClickListener {
    private SwipeMenu mMenu;
    private OnSwipeItemClickListener onItemClickListener;
    private int position;
    /**
     * Sum of the item widths; an empty menu gives 0, so the row's offset is held at 0.
     */
    private int menuWidth;

    public SwipeMenuView(SwipeMenu menu) {
        super(menu.getContext());
        mMenu = menu;
        setOrientation(HORIZONTAL);
        int index = 0;
        for (SwipeMenuItem item : menu.getMenuItems()) {
            TextView tv = new TextView(getContext());
            // The index is kept in the tag so that one shared click listener can tell the items
            // apart.
            tv.setTag(index++);
            tv.setGravity(Gravity.CENTER);
            tv.setText(item.getTitle());
            tv.setTextColor(item.getTitleColor());
            // Title sizes are read as sp.
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
            tv.setBackground(item.getBackground());
            tv.setOnClickListener(this);
            addView(tv, new LayoutParams(item.getWidth(), LayoutParams.MATCH_PARENT));
            menuWidth += item.getWidth();
        }
    }

    @Override
    public void onClick(View v) {
        if (onItemClickListener != null) {
            // Taps are ignored until a listener is set.
            onItemClickListener.onItemClick(this, mMenu, (Integer) v.getTag());
        }
    }

    public void setOnSwipeItemClickListener(OnSwipeItemClickListener listener) {
        onItemClickListener = listener;
    }

    public int getMenuWidth() {
        return menuWidth;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
