/*
 * Scales ViewPager pages by their offset from the centred position. The centred page is full size,
 * and pages one page-width or more away sit at MIN_SCALE. Pages in between are interpolated
 * linearly and shifted slightly toward the centre.
 */
package com.elritia.hairdress.design.order.custom;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * ViewPager缩小效果
 * 
 * 
 */

public class ScalePageTransformer implements ViewPager.PageTransformer {

	public static final float MAX_SCALE = 1.0f;
	public static final float MIN_SCALE = 0.85f;

	public void transformPage(View page, float position) {
		if (position < -1) {
			page.setScaleX(MIN_SCALE);
			page.setScaleY(MIN_SCALE);
		} else if (position <= 1) { // [-1,1]
			// The scale is linear in |position|: 0 gives 1.0, 0.5 gives 0.925 and 1 gives 0.85.
			float scaleFactor = MIN_SCALE
					+ (1 - Math.abs(position)) * (MAX_SCALE - MIN_SCALE);

			page.setScaleX(scaleFactor);
			// A positive position means the page is right of centre, so it shifts left; a negative
			// one shifts right.
			if (position > 0) {
				page.setTranslationX(-scaleFactor * 2);
			} else if (position < 0) {
				page.setTranslationX(scaleFactor * 2);
			}
			page.setScaleY(scaleFactor);
		} else { // (1,+Infinity]
			page.setScaleX(MIN_SCALE);
			page.setScaleY(MIN_SCALE);
		}
	}
}
