/*
 * Copies each frame's animated value into the bar's errorFraction and invalidates so the view is
 * redrawn; the animator must produce Float values or the cast fails.
 */
package com.torberio.locator.map;

import android.animation.ValueAnimator;

class ProgressErrorUpdateListener implements ValueAnimator.AnimatorUpdateListener
{
    
    final GulliverProgressBar progressBar;
    
    ProgressErrorUpdateListener(GulliverProgressBar progressBar)
    {
        this.progressBar = progressBar;
    }

    public void onAnimationUpdate(ValueAnimator animator)
    {
        progressBar.errorFraction = ((Float)animator.getAnimatedValue()).floatValue();
        progressBar.invalidate();
    }
}
