/*
 * Stores each frame's animated value as the bar's spinFraction and invalidates to redraw; the
 * animator must produce Float values or the cast fails.
 */
package com.torberio.locator.map;

import android.animation.ValueAnimator;

class ProgressSpinUpdateListener implements ValueAnimator.AnimatorUpdateListener
{
    
    final GulliverProgressBar progressBar;
    
    ProgressSpinUpdateListener(GulliverProgressBar progressBar)
    {
        this.progressBar = progressBar;
    }

    public void onAnimationUpdate(ValueAnimator animator)
    {
        progressBar.spinFraction = ((Float)animator.getAnimatedValue()).floatValue();
        progressBar.invalidate();
    }
}
