/*
 * Chains the result animation after the preceding animator finishes. An ANIMATING_ERROR
 * resultState starts the error animator and ANIMATING_SUCCESS starts the success animator; any
 * other resultState starts nothing, so the bar stays in its current state.
 */
package com.torberio.locator.map;

import android.animation.Animator;

class ProgressStateEndListener implements Animator.AnimatorListener
{

    final GulliverProgressBar progressBar;

    ProgressStateEndListener(GulliverProgressBar progressBar)
    {
        super();
        this.progressBar = progressBar;
    }

    public void onAnimationCancel(Animator animator)
    {
    }

    public void onAnimationEnd(Animator animator)
    {
    	if (progressBar.resultState == GulliverProgressBar.State.ANIMATING_ERROR)
    	{
    		progressBar.errorAnimator.start();
    	}
    	else if (progressBar.resultState == GulliverProgressBar.State.ANIMATING_SUCCESS)
    	{
    		progressBar.successAnimator.start();
    	}
    }

    public void onAnimationRepeat(Animator animator)
    {
    }

    public void onAnimationStart(Animator animator)
    {
    }

}
