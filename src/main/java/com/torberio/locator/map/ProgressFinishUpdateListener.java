/*
 * Stores each frame's animated value as the bar's finishFraction and invalidates to trigger a
 * redraw; the animator must produce Float values or the cast fails.
 */
package com.torberio.locator.map;

import android.animation.ValueAnimator;

class ProgressFinishUpdateListener implements ValueAnimator.AnimatorUpdateListener
{
    
    final GulliverProgressBar progressBar;
    
    ProgressFinishUpdateListener(GulliverProgressBar progressBar)
    {
        this.progressBar = progressBar;
    }

    public void onAnimationUpdate(ValueAnimator animator)
    {
        progressBar.finishFraction = ((Float)animator.getAnimatedValue()).floatValue();
        progressBar.invalidate();
    }
}
