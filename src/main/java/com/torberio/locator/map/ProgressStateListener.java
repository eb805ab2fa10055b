/*
 * Chains the bar's animations: when the manual-progress animation ends, it starts the error or
 * success animation chosen in the bar's nextState.
 */
package com.torberio.locator.map;

import android.animation.Animator;

class ProgressStateListener implements Animator.AnimatorListener {
	final GulliverProgressBar progressBar;
	
	ProgressStateListener(GulliverProgressBar gulliverProgressBar) {
		progressBar = gulliverProgressBar;
	}

	@Override
	public void onAnimationCancel(Animator animation) {
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		// The end of any other animation, or any other nextState, starts nothing; the remaining
		// callbacks are empty.
		if (progressBar.currentState == GulliverProgressBar.State.ANIMATING_MANUAL_PROGRESS) {
			if (progressBar.nextState == GulliverProgressBar.State.ANIMATING_ERROR) { 
				progressBar.errorAnimator.start(); 
			} else if (progressBar.nextState == GulliverProgressBar.State.ANIMATING_SUCCESS) { 
				progressBar.successAnimator.start(); 
			} 
		}
		
	}

	@Override
	public void onAnimationRepeat(Animator animation) {
	}

	@Override
	public void onAnimationStart(Animator animation) {
	}
	
}
