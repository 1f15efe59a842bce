/*
 * Runs a pie sweep on its own thread. Starting from startAngle, it adds angleStep to the owner's
 * sweepAngle once per step and posts an InvalidateRunnable to the handler each time. When the loop
 * ends it posts a FinishRunnable, but only if a listener is set. A pause step holds the loop until
 * setSkipPause(true), and adjustSpeed scales the delays of later steps.
 */
package com.ixrerex.netswipe.sdk.ui;

import android.os.Handler;

public class PieAnimator extends Thread {
    float startAngle;
    float endAngle;
    int steps;
    float angleStep;
    long stepDelay;

    double speedFactor;
    int pauseStep;

    final PieButton owner;
    Handler handler;

    boolean finished;
    boolean running;
    volatile boolean skipPause;

    /**
     * With PieButton's values (0 to 360 in 100 steps over 10000 ms), angleStep is 3.6 and
     * stepDelay is 100 ms. Zero steps makes the long division throw ArithmeticException.
     */
    public PieAnimator(final PieButton owner, int startAngle, int endAngle, int steps, Handler handler, long totalTime) {
        this.owner = owner;

        this.startAngle = startAngle;
        this.endAngle = endAngle;
        this.steps = steps;

        angleStep = ((float)endAngle - (float)startAngle) / (float)steps;
        stepDelay = totalTime / steps;
        speedFactor = 1;
        pauseStep = -1;
        this.handler = handler;
        finished = false;
        running = false;
        skipPause = false;
    }

    @Override
    public void run() {
        running = true;
        try {
            owner.sweepAngle = startAngle;

            for (int i = 0; i < steps; i++) {

                // hold at the pause step until skipPause is set
                if (i == pauseStep && !skipPause) {
                    sleep(stepDelay);
                    // The loop's i++ undoes this, so i stays on the pause step, sleeping the
                    // unscaled stepDelay each round until skipPause is set.
                    i--;
                } else {
                    handler.post(new InvalidateRunnable(this));
                    owner.sweepAngle += angleStep;
                    // A factor at or below zero steps without delay.
                    sleep(Math.max(0, (long)(stepDelay * speedFactor)));
                }
            }
        } catch (Exception e) {
            // An interrupted or failed animation reports no finish.
            e.printStackTrace();
            return;
        }
        finished = true;
        if (owner.listener != null) {
            handler.post(new FinishRunnable(this));
        }
    }

    public void setPauseStep(int pauseStep) {
        this.pauseStep = pauseStep;
    }

    public boolean isRunning() {
        return running;
    }

    public void setSkipPause(boolean skipPause) {
        this.skipPause = skipPause;
    }

    public void adjustSpeed(int percentage) {
        // Adds percentage / 100 to the delay factor: -10 takes 1 to 0.9, so a 100 ms step becomes
        // 90 ms.
        speedFactor += (percentage / 100f);
    }
}
