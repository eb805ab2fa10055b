/*
 * Copies each animated progress value into the bar, reports it to the shared static progress
 * listener if one is set, then requests a redraw; the animator must produce Float values.
 */
package com.torberio.locator.map;

import android.animation.ValueAnimator;

class ProgressValueUpdateListener implements ValueAnimator.AnimatorUpdateListener
{
    
    final GulliverProgressBar progressBar;
    
    ProgressValueUpdateListener(GulliverProgressBar progressBar)
    {
        this.progressBar = progressBar;
    }

    public void onAnimationUpdate(ValueAnimator animator)
    {
        progressBar.progress = ((Float)animator.getAnimatedValue()).floatValue();
        if(GulliverProgressBar.progressListener != null)
            GulliverProgressBar.progressListener.onProgressUpdate(progressBar.progress);
        progressBar.invalidate();
    }
}
