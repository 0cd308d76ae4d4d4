/*
 * Base for loading indicators that draw onto a target view and drive themselves with Animators.
 * setTarget must be called before getWidth or getHeight. The first startAnimation builds the
 * animators through createAnimation. Later starts and stops reuse that same list.
 */
package com.elritia.hairdress.design.xrecyclerview;

import android.animation.Animator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import java.util.List;

/**
 * Draws a loading indicator on its target view and animates it.
 */
public abstract class BaseIndicatorController {
    private View mTarget;
    private List<Animator> mAnimators;

    public void setTarget(View target) {
        mTarget = target;
    }

    public View getTarget() {
        return mTarget;
    }

    public int getWidth() {
        // Reads the target's size, so setTarget must have been called first.
        return mTarget.getWidth();
    }

    public int getHeight() {
        return mTarget.getHeight();
    }

    public abstract void draw(Canvas canvas, Paint paint);

    /**
     * @return the animators, already started
     */
    public abstract List<Animator> createAnimation();

    /**
     * The first call relies on createAnimation returning animators already started. Later calls
     * restart only the animators that are not running.
     */
    public void startAnimation() {
        if (mAnimators == null) {
            mAnimators = createAnimation();
        } else {
            for (Animator animator : mAnimators) {
                if (!animator.isStarted()) {
                    animator.start();
                }
            }
        }
    }

    /**
     * Cancels but keeps the list, so the next startAnimation restarts the same animators. Calling
     * it before any start does nothing.
     */
    public void stopAnimation() {
        if (mAnimators != null) {
            for (Animator animator : mAnimators) {
                animator.cancel();
            }
        }
    }
}
