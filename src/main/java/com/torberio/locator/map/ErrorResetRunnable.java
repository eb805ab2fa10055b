/*
 * Returns the progress bar to idle once the error animation's delay has passed: it notifies the
 * shared listener first, then clears the animation values and redraws.
 */
package com.torberio.locator.map;

class ErrorResetRunnable implements Runnable
{
    final ErrorAnimationListener listener;
    
    ErrorResetRunnable(ErrorAnimationListener listener)
    {
        this.listener = listener;
    }

    public void run()
    {
        if(GulliverProgressBar.progressListener != null)
            GulliverProgressBar.progressListener.onReset();
        listener.progressBar.state = GulliverProgressBar.State.IDLE;
        listener.progressBar.resetValues();
        listener.progressBar.invalidate();
    }
}
