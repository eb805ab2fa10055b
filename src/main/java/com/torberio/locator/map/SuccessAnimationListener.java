/*
 * Listens to the success animator of GulliverProgressBar. Its start marks the bar
 * ANIMATING_SUCCESS and notifies the shared static listener, and its end schedules the return to
 * idle.
 */
package com.torberio.locator.map;

import android.animation.Animator;

class SuccessAnimationListener implements Animator.AnimatorListener
{
    
    final GulliverProgressBar progressBar;
    
    SuccessAnimationListener(GulliverProgressBar progressBar)
    {
        super();
        this.progressBar = progressBar;
    }

    public void onAnimationCancel(Animator animator)
    {
    }

    public void onAnimationEnd(Animator animator)
    {
        // postDelayed runs SuccessResetRunnable on the view's UI thread after resetDelay
        // milliseconds.
        progressBar.postDelayed(new SuccessResetRunnable(this), progressBar.resetDelay);
    }

    public void onAnimationRepeat(Animator animator)
    {
    }

    public void onAnimationStart(Animator animator)
    {
    	progressBar.state = GulliverProgressBar.State.ANIMATING_SUCCESS;
        if(GulliverProgressBar.progressListener != null)
            GulliverProgressBar.progressListener.onSuccessStart();
    }
    
}
