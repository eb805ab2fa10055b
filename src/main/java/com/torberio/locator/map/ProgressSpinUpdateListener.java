package com.torberio.locator.map;

import android.animation.ValueAnimator;

class ProgressSpinUpdateListener implements ValueAnimator.AnimatorUpdateListener
{
    
    final GulliverProgressBar progressBar;
    
    ProgressSpinUpdateListener(GulliverProgressBar progressbar)
    {
        progressBar = progressbar;
    }

    public void onAnimationUpdate(ValueAnimator valueanimator)
    {
        progressBar.spinFraction = ((Float)valueanimator.getAnimatedValue()).floatValue();
        progressBar.invalidate();
    }
}
