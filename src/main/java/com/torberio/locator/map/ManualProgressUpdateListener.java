/*
 * Drives the manual-progress sweep: each animation frame stores the animated float in
 * progressDegrees and redraws the bar, so the animator must produce floats.
 */
package com.torberio.locator.map;

import android.animation.ValueAnimator;

/** 
 * Update the number of degrees based on progress animation. 
 */
class ManualProgressUpdateListener implements ValueAnimator.AnimatorUpdateListener {
	final GulliverProgressBar progressBar;
	
	ManualProgressUpdateListener(GulliverProgressBar gulliverProgressBar) {
		progressBar = gulliverProgressBar;
	}

	@Override 
	public void onAnimationUpdate(ValueAnimator animation) { 
		progressBar.progressDegrees = (Float) animation.getAnimatedValue(); 
		progressBar.invalidate(); 
	}
}
