/*
 * Copies each frame's animated float into the bar's spinAngle and invalidates it, so the spinner
 * redraws at the new angle every frame.
 */
package com.torberio.locator.map;

import android.animation.ValueAnimator;

class SpinnerUpdateListener implements ValueAnimator.AnimatorUpdateListener {
	final GulliverProgressBar progressBar;

	SpinnerUpdateListener(GulliverProgressBar progressBar) {
		this.progressBar = progressBar; 
	}
	
	@Override
	public void onAnimationUpdate(ValueAnimator animation) {
		progressBar.spinAngle = (Float) animation.getAnimatedValue();
		progressBar.invalidate();
	}
}
