/*
 * Tracks a pull-to-refresh gesture as a height plus a state. onMove grows the header by the drag
 * delta and switches between normal and release-to-refresh at 60dp. releaseAction either parks the
 * header at that height while refreshing or collapses it. refreshComplete shows the done state
 * briefly before mReset collapses it. setState keeps the arrow, spinner, hint and time text in
 * line with mState. The owner must feed it moves and releases in order, as XRecyclerView does.
 */
package com.elritia.hairdress.design.xrecyclerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * XRecyclerView的默认下拉刷新头部: 箭头/进度圈 + 提示文字 + 上次刷新时间.
 * Its own height is the pulled-down height; the content sits at its bottom.
 */
public class ArrowRefreshHeader extends LinearLayout implements BaseRefreshHeader {
    private int mState = STATE_NORMAL;
    /**
     * Always equals the header's layout height and is never negative.
     */
    private int mVisibleHeight;
    /**
     * Threshold and parked height during refresh, 60dp. For example, density 2 gives 120px.
     */
    private final int mRefreshHeight;
    private TextView mArrow;
    private IndicatorView mProgress;
    private BaseIndicatorController mIndicator = new SemiCircleSpinIndicator();
    private TextView mHint;
    private TextView mTime;
    private String refreshHint = "下拉刷新";
    private String releaseHint = "释放立即刷新";
    private String loadingHint = "正在刷新...";
    private String loadingDoneHint = "刷新完成";

    /**
     * Posted by refreshComplete. It collapses the header and returns to the normal state. onMove
     * removes it if a new drag starts first.
     */
    private final Runnable mReset = new Runnable() {
        @Override
        public void run() {
            setVisibleHeight(0);
            setState(STATE_NORMAL);
        }
    };

    public ArrowRefreshHeader(Context context) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        mRefreshHeight = (int) (60 * density);
        setOrientation(VERTICAL);
        setGravity(Gravity.BOTTOM);
        // Starts at height 0, so the header is hidden until dragged. setVisibleHeight relies on
        // these params being present.
        setLayoutParams(new RecyclerView.LayoutParams(LayoutParams.MATCH_PARENT, 0));

        LinearLayout content = new LinearLayout(context);
        content.setGravity(Gravity.CENTER);
        mArrow = new TextView(context);
        mArrow.setText("↓");
        mArrow.setTextColor(Color.GRAY);
        content.addView(mArrow);
        mProgress = new IndicatorView(context, mIndicator);
        mProgress.setVisibility(GONE);
        int size = (int) (24 * density);
        content.addView(mProgress, new LayoutParams(size, size));
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        texts.setGravity(Gravity.CENTER_HORIZONTAL);
        texts.setPadding((int) (10 * density), 0, 0, 0);
        mHint = new TextView(context);
        mHint.setTextColor(Color.GRAY);
        mHint.setText(refreshHint);
        texts.addView(mHint);
        mTime = new TextView(context);
        mTime.setTextColor(Color.GRAY);
        mTime.setTextSize(12);
        texts.addView(mTime);
        content.addView(texts);
        // The content always keeps the full refresh height. With bottom gravity, a shorter header
        // reveals only the content's lower part.
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, mRefreshHeight));
    }

    public void setRefreshTimeVisible(boolean show) {
        mTime.setVisibility(show ? VISIBLE : GONE);
    }

    public void setRefreshHint(String hint) {
        refreshHint = hint;
        updateHint();
    }

    public void setReleaseHint(String hint) {
        releaseHint = hint;
        updateHint();
    }

    public void setLoadingHint(String hint) {
        loadingHint = hint;
        updateHint();
    }

    public void setLoadingDoneHint(String hint) {
        loadingDoneHint = hint;
        updateHint();
    }

    public int getState() {
        return mState;
    }

    public void setState(int state) {
        // Only the refreshing state runs the spinner. Every other state stops it and shows the
        // arrow instead.
        if (state == STATE_REFRESHING) {
            mArrow.setVisibility(GONE);
            mProgress.setVisibility(VISIBLE);
            mIndicator.startAnimation();
        } else {
            mIndicator.stopAnimation();
            mProgress.setVisibility(GONE);
            // INVISIBLE rather than GONE keeps the arrow's space in the done state, so the hint
            // text does not shift sideways.
            mArrow.setVisibility(state == STATE_DONE ? INVISIBLE : VISIBLE);
            // The arrow flips to point up only once the pull has passed the threshold.
            mArrow.setRotation(state == STATE_RELEASE_TO_REFRESH ? 180 : 0);
        }
        if (state == STATE_DONE) {
            // The time label is stamped only when a refresh finishes, as hours:minutes of the
            // device clock.
            mTime.setText("上次更新 " + new SimpleDateFormat("HH:mm", Locale.CHINA).format(new Date()));
        }
        // mState must be assigned before updateHint, which picks the text from mState.
        mState = state;
        updateHint();
    }

    private void updateHint() {
        // The hint setters call this too, so a changed text appears at once if it belongs to the
        // current state.
        switch (mState) {
            case STATE_RELEASE_TO_REFRESH:
                mHint.setText(releaseHint);
                break;
            case STATE_REFRESHING:
                mHint.setText(loadingHint);
                break;
            case STATE_DONE:
                mHint.setText(loadingDoneHint);
                break;
            default:
                mHint.setText(refreshHint);
        }
    }

    public void setVisibleHeight(int height) {
        // Negative heights clamp to 0. For example, an upward drag that would give -15 leaves the
        // header at 0.
        mVisibleHeight = Math.max(0, height);
        getLayoutParams().height = mVisibleHeight;
        requestLayout();
    }

    @Override
    public void onMove(float delta) {
        // Drags are ignored while refreshing, so the header stays parked at the refresh height.
        if (mState == STATE_REFRESHING) {
            return;
        }
        // A drag during the brief done state cancels the pending collapse and continues from the
        // current height in the normal state.
        if (mState == STATE_DONE) {
            removeCallbacks(mReset);
            setState(STATE_NORMAL);
        }
        // When fully collapsed, only a downward move (positive delta) can open the header. Upward
        // moves are ignored.
        if (mVisibleHeight > 0 || delta > 0) {
            setVisibleHeight(mVisibleHeight + (int) delta);
            // With a 120px threshold, a height of 130 selects release-to-refresh and 100 selects
            // normal.
            setState(mVisibleHeight > mRefreshHeight ? STATE_RELEASE_TO_REFRESH : STATE_NORMAL);
        }
    }

    @Override
    public boolean releaseAction() {
        boolean isOnRefresh = false;
        // Only the states that sort below refreshing can start a refresh, and only if the pull
        // went past the threshold.
        if (mState < STATE_REFRESHING && mVisibleHeight > mRefreshHeight) {
            setState(STATE_REFRESHING);
            isOnRefresh = true;
        }
        // This also re-parks a refresh that was already running, so its height stays fixed.
        if (mState == STATE_REFRESHING) {
            setVisibleHeight(mRefreshHeight);
        } else {
            setVisibleHeight(0);
            setState(STATE_NORMAL);
        }
        // True only when this release started a new refresh. The caller uses it to call onRefresh
        // once per refresh.
        return isOnRefresh;
    }

    @Override
    public void refreshComplete() {
        // Calls made while not refreshing are ignored, so a repeated call does not restart the
        // done timer.
        if (mState != STATE_REFRESHING) {
            return;
        }
        setState(STATE_DONE);
        // The done text shows for 200 ms before mReset collapses the header.
        postDelayed(mReset, 200);
    }

    /**
     * 承载BaseIndicatorController绘制的进度圈
     */
    private static class IndicatorView extends View {
        private final BaseIndicatorController mController;
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        IndicatorView(Context context, BaseIndicatorController controller) {
            super(context);
            mController = controller;
            // Setting the target lets the controller read this view's size through getWidth and
            // getHeight.
            controller.setTarget(this);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
            mPaint.setColor(Color.GRAY);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // All drawing is delegated to the controller with a shared 3dp gray stroke paint.
            mController.draw(canvas, mPaint);
        }
    }
}
