/*
 * Draws a rounded outline that fills the whole view. The stroke is 3 dp wide and stays white until
 * setFrameColor changes it, which triggers a redraw straight away.
 */
package com.ixrerex.netswipe.sdk.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * Draws the card frame: a rounded border in the frame colour, which the scan screen lights up
 * when a card was read.
 */
public class CardFrameView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();

    public CardFrameView(Context context) {
        super(context);
        paint.setStyle(Paint.Style.STROKE);
        // 3 dp converted to px, for example 9 px at density 3.
        paint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
        paint.setColor(Color.WHITE);
    }

    public void setFrameColor(int color) {
        paint.setColor(color);
        // invalidate schedules onDraw, so the new colour shows on the next frame.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A stroke is centred on its path, so the rectangle is inset by half the stroke width to
        // keep the whole line inside the view. A 9 px stroke gives a 4.5 px inset.
        float half = paint.getStrokeWidth() / 2;
        bounds.set(half, half, getWidth() - half, getHeight() - half);
        // The corner radius is twice the stroke width (4 × half), so a 9 px stroke gives an 18 px
        // radius.
        canvas.drawRoundRect(bounds, 4 * half, 4 * half, paint);
    }
}
