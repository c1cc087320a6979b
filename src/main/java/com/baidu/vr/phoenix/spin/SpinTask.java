package com.baidu.vr.phoenix.spin;

/**
 * A step of a spin animation that posts itself on the view until it is done, then reports to its
 * callback.
 */
abstract class SpinTask implements Runnable {
    protected SpinAnimationScheduler.TaskCallback callback;

    public void setCallback(SpinAnimationScheduler.TaskCallback callback) {
        this.callback = callback;
    }

    /**
     * Stops the task; it reports onCancelled on its next run.
     */
    public abstract void cancel();
}
