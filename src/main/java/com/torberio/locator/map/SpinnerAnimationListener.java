package com.torberio.locator.map;

import android.animation.Animator;

// Listens to the state of spin animation. Restarts the spin animation when it
// ends while the sweep exceeds 359 degrees.
class SpinnerAnimationListener implements Animator.AnimatorListener {
	final GulliverProgressBar progressBar;
	SpinnerAnimationListener(GulliverProgressBar gulliverProgressBar) {
		progressBar = gulliverProgressBar;
	}

	@Override
	public void onAnimationCancel(Animator animation) {
	}

	/**
	 * Notifies the static progressListener, then restarts the spin only while the sweep exceeds a
	 * full 359 degrees.
	 */
	@Override
	public void onAnimationEnd(Animator animation) {
		if(GulliverProgressBar.progressListener != null)
			GulliverProgressBar.progressListener.onProgressEnd();
		if (progressBar.sweepDegrees > 359f) {
			progressBar.spinAnimator.start();
		}
	}

	@Override
	public void onAnimationRepeat(Animator animation) {
	}

	@Override
	public void onAnimationStart(Animator animation) {
		if(GulliverProgressBar.progressListener != null)
			GulliverProgressBar.progressListener.onProgressStart();
		// Each spin run starts again from offset zero.
		progressBar.spinOffset = 0f;
	}
}
