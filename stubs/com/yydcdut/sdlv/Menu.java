package com.yydcdut.sdlv;

// Stand-in for the SlideAndDragListView library (com.yydcdut.sdlv): the buttons a row shows
// when slid open.

import java.util.ArrayList;
import java.util.List;

public class Menu {
    final List<MenuItem> items = new ArrayList<>();

    public Menu(boolean wannaOver, int menuViewType) {
    }

    public void addItem(MenuItem item) {
        items.add(item);
    }
}
