/*
 * Listens to the error animator of GulliverProgressBar. Its start marks the bar ANIMATING_ERROR
 * and notifies the shared static listener, and its end schedules the bar's return to idle.
 */
package com.torberio.locator.map;

import android.animation.Animator;

class ErrorAnimationListener implements Animator.AnimatorListener
{
    
    final GulliverProgressBar progressBar;
    
    ErrorAnimationListener(GulliverProgressBar progressBar)
    {
        super();
        this.progressBar = progressBar;
    }

    public void onAnimationCancel(Animator animator)
    {
    }

    public void onAnimationEnd(Animator animator)
    {
        // postDelayed runs ErrorResetRunnable on the view's UI thread after resetDelay
        // milliseconds.
        progressBar.postDelayed(new ErrorResetRunnable(this), progressBar.resetDelay);
    }

    public void onAnimationRepeat(Animator animator)
    {
    }

    public void onAnimationStart(Animator animator)
    {
    	progressBar.state = GulliverProgressBar.State.ANIMATING_ERROR;
        if(GulliverProgressBar.progressListener != null)
            GulliverProgressBar.progressListener.onErrorStart();
    }
    
}
