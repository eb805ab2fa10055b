/*
 * When the transition animator ends, starts the animator for the bar's nextState, either timed or
 * manual progress, and then makes nextState the current state.
 */
package com.torberio.locator.map;

import android.animation.Animator;

class StateEndListener implements Animator.AnimatorListener
{
    
    final GulliverProgressBar progressBar;

    StateEndListener(GulliverProgressBar progressBar)
    {
        super();
        this.progressBar = progressBar;
    }

    public void onAnimationCancel(Animator animator)
    {
    }

    public void onAnimationEnd(Animator animator)
    {
    	if (progressBar.nextState == GulliverProgressBar.State.ANIMATING_PROGRESS)
    	{
    		progressBar.progressAnimator.start();
    	}
    	else if (progressBar.nextState == GulliverProgressBar.State.ANIMATING_MANUAL_PROGRESS)
    	{
    		progressBar.manualProgressAnimator.start();
    	}
    	
    	// Assigned after the start call and for any nextState, so states other than the two
    	// progress ones take effect without starting an animator.
    	progressBar.state = progressBar.nextState;
    }

    public void onAnimationRepeat(Animator animator)
    {
    }

    public void onAnimationStart(Animator animator)
    {
    }
    
}
