package com.ixrerex.netswipe.sdk.ui;

/**
 * Notifies the listener once the animation has run to its end, on the handler's thread.
 */
class FinishRunnable implements Runnable {
    final PieAnimator animator;

    FinishRunnable(final PieAnimator animator) {
        this.animator = animator;
    }

    public void run() {
        animator.owner.listener.progressPieButtonFinished();
    }
}
