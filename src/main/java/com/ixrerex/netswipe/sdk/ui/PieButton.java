package com.ixrerex.netswipe.sdk.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.widget.Button;

import com.ixrerex.netswipe.sdk.util.DisplayUtils;

/**
 * A Button that can draw a progress pie at its left side. The pie angle is advanced by a
 * PieAnimator thread.
 */
public class PieButton extends Button {

    private RectF arcBounds;

    private Paint arcPaint;
    private Paint circlePaint;
    private boolean showPie = false;

    private PieAnimator animator;

    /**
     * Written by the animator thread, read by onDraw on the UI thread.
     */
    float sweepAngle = 0f;
    private int centerX = 0;

    private float percentage;

    CardDetailsListener listener;

    public PieButton(Context context) {
        super(context);

        arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        arcBounds = new RectF();
        arcPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        arcPaint.setStrokeWidth(1);
        arcPaint.setTextSize(20);
        arcPaint.setTextAlign(Paint.Align.LEFT);
        arcPaint.setColor(Color.DKGRAY);

        circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circlePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        circlePaint.setStrokeWidth(1);
        circlePaint.setTextSize(20);
        circlePaint.setTextAlign(Paint.Align.LEFT);
        circlePaint.setColor(Color.GRAY);

        // 0 to 360 degrees in 100 steps gives 3.6 degrees per step. 10000 / 100 gives a base delay
        // of 100 ms, about 10 s in total. The animation holds at step 90, i.e. 324 degrees.
        animator = new PieAnimator(this, 0, 360, 100, new Handler(), 10000);
        animator.setPauseStep(90);

        centerX = (int) (30 * DisplayUtils.getDensity(context));
    }

    /**
     * A Thread can be started only once, so only an animator not started yet is started; later
     * calls never start it again.
     */
    public void setShowPie(boolean showPie) {
        this.showPie = showPie;
        if (showPie && animator.getState() == Thread.State.NEW) {
            animator.start();
        }
    }

    /**
     * Adds 0.5 to the delay factor (1.0 to 1.5, so 100 ms becomes 150 ms per step) and releases
     * the hold at the pause step.
     */
    public void finishAnimation() {
        animator.adjustSpeed(50);
        animator.setSkipPause(true);
    }

    public void setListener(CardDetailsListener listener) {
        this.listener = listener;
    }

    /**
     * The percentage maps to degrees ×3.6, so 50 becomes 180. An unchanged value does nothing.
     * Each change moves the delay factor by 0.1, down (faster) when the new angle is ahead of the
     * pie and up otherwise, and the changes accumulate.
     */
    public void setPercentage(float percentage) {

        if (this.percentage != percentage) {
            int newAngle = (int)(percentage * 3.6);

            if (newAngle > sweepAngle) {
                animator.adjustSpeed(-10);
            } else {
                animator.adjustSpeed(10);
            }
            this.percentage = percentage;
        }
    }

    /**
     * The view is gone, so the animator thread ends, reporting no finish.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        animator.interrupt();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (showPie) {
            // The pie radius is a quarter of the button height, centred at x = centerX (30 dp) and
            // mid-height. For example, 48 px high gives a 12 px pie centred at y = 24.
            float pieRadius = (float)(getHeight() * 0.25);

            arcBounds.set(centerX - pieRadius, (float) (getHeight() * 0.5) - pieRadius, centerX + pieRadius, (float) (getHeight() * 0.5) + pieRadius);
            canvas.drawCircle(centerX, (float) (getHeight() * 0.5), pieRadius, circlePaint);
            // Starts at 12 o'clock (-90) and sweeps clockwise as the angle grows.
            canvas.drawArc(arcBounds, -90, sweepAngle, true, arcPaint);
        }
    }
}
