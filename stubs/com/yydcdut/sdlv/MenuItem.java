package com.yydcdut.sdlv;

// Stand-in for the SlideAndDragListView library (com.yydcdut.sdlv): one menu button; direction -1
// puts it right of the row (shown by sliding the row left), 1 left of it.

import android.graphics.drawable.Drawable;

public class MenuItem {
    int width;
    Drawable background;
    String text;
    int direction;
    int textColor;
    int textSize;

    public static class Builder {
        private final MenuItem item = new MenuItem();

        public Builder setWidth(int width) {
            item.width = width;
            return this;
        }

        public Builder setBackground(Drawable background) {
            item.background = background;
            return this;
        }

        public Builder setText(String text) {
            item.text = text;
            return this;
        }

        public Builder setDirection(int direction) {
            item.direction = direction;
            return this;
        }

        public Builder setTextColor(int textColor) {
            item.textColor = textColor;
            return this;
        }

        public Builder setTextSize(int textSize) {
            item.textSize = textSize;
            return this;
        }

        public MenuItem build() {
            return item;
        }
    }
}
