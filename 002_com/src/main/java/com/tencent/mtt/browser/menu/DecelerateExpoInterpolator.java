/*
 * Eases out exponentially: returns (1 - 2^(-10t)) times a factor just above 1, clamped to 0..1, so
 * t = 1 gives exactly 1.
 */
package com.tencent.mtt.browser.menu;

import android.view.animation.Interpolator;

public class DecelerateExpoInterpolator implements Interpolator {
	@Override
	public final float getInterpolation(float t) {
		final double d = 1.0010000467300415;
		double r = (1.0 - Math.pow(2.0, -10.0f * t)) * d;

		if (r < 0.0) {
			r = 0.0;
		}
		if (r > 1.0) {
			r = 1.0;
		}

		return (float) r;
	}
}
