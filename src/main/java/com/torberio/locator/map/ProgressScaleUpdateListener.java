/*
 * Copies each frame's animated value into the bar's scaleFraction and invalidates so the view is
 * redrawn; the animator must produce Float values or the cast fails.
 */
package com.torberio.locator.map;

import android.animation.ValueAnimator;

class ProgressScaleUpdateListener implements ValueAnimator.AnimatorUpdateListener
{
    
    final GulliverProgressBar progressBar;
    
    ProgressScaleUpdateListener(GulliverProgressBar progressBar)
    {
        this.progressBar = progressBar;
    }

    public void onAnimationUpdate(ValueAnimator animator)
    {
        progressBar.scaleFraction = ((Float)animator.getAnimatedValue()).floatValue();
        progressBar.invalidate();
    }
}
