/*
 * Writes each frame's animated value to the bar's introFraction and invalidates so the view
 * redraws; the animator must produce Float values or the cast fails.
 */
package com.torberio.locator.map;

import android.animation.ValueAnimator;

class ProgressIntroUpdateListener implements ValueAnimator.AnimatorUpdateListener
{
    
    final GulliverProgressBar progressBar;
    
    ProgressIntroUpdateListener(GulliverProgressBar progressBar)
    {
        this.progressBar = progressBar;
    }

    public void onAnimationUpdate(ValueAnimator animator)
    {
        progressBar.introFraction = ((Float)animator.getAnimatedValue()).floatValue();
        progressBar.invalidate();
    }
}
