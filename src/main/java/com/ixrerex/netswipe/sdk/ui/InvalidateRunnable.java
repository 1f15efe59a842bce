/*
 * Redraws the owning button on the handler's thread, once for every animation step.
 */
package com.ixrerex.netswipe.sdk.ui;

class InvalidateRunnable implements Runnable {
    final PieAnimator animator;

    InvalidateRunnable(final PieAnimator animator) {
        this.animator = animator;
    }

    public void run() {
        animator.owner.invalidate();
    }
}
