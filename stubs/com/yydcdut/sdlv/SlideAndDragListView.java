package com.yydcdut.sdlv;

// Stand-in for the SlideAndDragListView library (com.yydcdut.sdlv): a ListView whose rows slide
// sideways on a horizontal drag to show the Menu's buttons; a button tap calls the listener, and
// a non-zero return slides the row back.

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * This stub only slides rows sideways to show menu buttons; it has no long-press drag to reorder
 * rows, which the library's list supports.
 */
public class SlideAndDragListView extends ListView {
    public interface OnMenuItemClickListener {
        int onMenuItemClick(View v, int itemPosition, int buttonPosition, int direction);
    }

    private Menu menu = new Menu(false, 0);
    private OnMenuItemClickListener listener;

    public SlideAndDragListView(Context context) {
        super(context);
    }

    public SlideAndDragListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMenu(Menu menu) {
        this.menu = menu;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void setAdapter(final ListAdapter adapter) {
        if (adapter == null) {
            super.setAdapter(null);
            return;
        }
        final BaseAdapter wrapper = new BaseAdapter() {
            @Override
            public int getCount() {
                return adapter.getCount();
            }

            @Override
            public Object getItem(int position) {
                return adapter.getItem(position);
            }

            @Override
            public long getItemId(int position) {
                return adapter.getItemId(position);
            }

            @Override
            public int getViewTypeCount() {
                return adapter.getViewTypeCount();
            }

            @Override
            public int getItemViewType(int position) {
                return adapter.getItemViewType(position);
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ItemView item = convertView instanceof ItemView ? (ItemView) convertView : new ItemView(getContext());
                View row = adapter.getView(position, item.row, item);
                if (row != item.row) {
                    if (item.row != null) {
                        item.removeView(item.row);
                    }
                    item.row = row;
                    item.addView(row);
                }
                item.position = position;
                item.slideTo(0);
                return item;
            }
        };
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                wrapper.notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                wrapper.notifyDataSetInvalidated();
            }
        });
        super.setAdapter(wrapper);
    }

    // a row: the left and right button strips under the adapter's row view
    private class ItemView extends FrameLayout {
        View row;
        int position;
        private final LinearLayout left;
        private final LinearLayout right;
        private final int leftWidth;
        private final int rightWidth;
        private final int slop;
        private float downX, downY, base;
        private boolean sliding;

        ItemView(Context context) {
            super(context);
            slop = ViewConfiguration.get(context).getScaledTouchSlop();
            left = new LinearLayout(context);
            right = new LinearLayout(context);
            leftWidth = addButtons(left, 1, Gravity.START);
            rightWidth = addButtons(right, -1, Gravity.END);
        }

        private int addButtons(LinearLayout strip, final int direction, int gravity) {
            int width = 0;
            int index = 0;
            for (MenuItem item : menu.items) {
                if (item.direction != direction) {
                    continue;
                }
                TextView button = new TextView(getContext());
                button.setText(item.text);
                button.setTextColor(item.textColor);
                button.setTextSize(item.textSize);
                button.setGravity(Gravity.CENTER);
                Drawable bg = item.background;
                if (bg != null && bg.getConstantState() != null) {
                    bg = bg.getConstantState().newDrawable();
                }
                button.setBackground(bg);
                final int buttonPosition = index++;
                button.setOnClickListener(v -> {
                    // Any non-zero return only slides the row back in this stub, whereas the
                    // library gives its return codes separate meanings, some of which also remove
                    // the row with an animation.
                    if (listener != null && listener.onMenuItemClick(v, position, buttonPosition, direction) != 0) {
                        slideTo(0);
                    }
                });
                strip.addView(button, new LinearLayout.LayoutParams(item.width, LayoutParams.MATCH_PARENT));
                width += item.width;
            }
            strip.setVisibility(INVISIBLE);
            addView(strip, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, gravity));
            return width;
        }

        void slideTo(float x) {
            x = Math.max(-rightWidth, Math.min(leftWidth, x));
            if (row != null) {
                row.setTranslationX(x);
            }
            left.setVisibility(x > 0 ? VISIBLE : INVISIBLE);
            right.setVisibility(x < 0 ? VISIBLE : INVISIBLE);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent ev) {
            float dx = ev.getX() - downX;
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = ev.getX();
                    downY = ev.getY();
                    base = row == null ? 0 : row.getTranslationX();
                    sliding = false;
                    super.dispatchTouchEvent(ev);
                    return true;
                case MotionEvent.ACTION_MOVE:
                    if (!sliding && Math.abs(dx) > slop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                        sliding = true;
                        if (getParent() != null) {
                            getParent().requestDisallowInterceptTouchEvent(true);
                        }
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                    }
                    if (sliding) {
                        slideTo(base + dx);
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (sliding) {
                        sliding = false;
                        float x = row == null ? 0 : row.getTranslationX();
                        slideTo(x < -rightWidth / 2f ? -rightWidth : x > leftWidth / 2f ? leftWidth : 0);
                        return true;
                    }
                    break;
            }
            return super.dispatchTouchEvent(ev);
        }
    }
}
