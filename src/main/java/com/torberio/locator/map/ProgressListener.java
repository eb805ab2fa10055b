/*
 * Callbacks for the phases of GulliverProgressBar; a single static listener on the bar class
 * receives them from every bar.
 */
package com.torberio.locator.map;

public interface ProgressListener
{
    public abstract void onProgressStart();

    public abstract void onProgressEnd();

    public abstract void onProgressUpdate(float progress);

    public abstract void onReset();

    public abstract void onSuccessStart();

    public abstract void onErrorStart();

    public abstract void onComplete();

    public abstract void onCancel();
}
