/*
 * An overlay RelativeLayout that starts at zero size and is placed only when alignTo copies a
 * frame's bounds. Its children are the corner graphics, which become visible at that moment.
 */
package com.ixrerex.netswipe.sdk.ui;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * Holds the corner graphics of the card frame and lays itself over the frame.
 */
public class FrameContainer extends RelativeLayout {

    public FrameContainer(Context context) {
        super(context);
        // Zero size until alignTo runs, so the corners stay out of sight before the frame has been
        // laid out.
        setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
    }

    /**
     * Takes the size and place of the frame, inset by 2 dp, and shows the corner graphics.
     */
    public void alignTo(View frame, float density) {
        // 2 dp rounded to px, for example 6 px at density 3.
        int inset = (int) (2 * density + 0.5f);
        // The frame's size and position are only known after layout, so alignTo must be called
        // once the frame has been laid out.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(frame.getWidth() - 2 * inset, frame.getHeight() - 2 * inset);
        // Margins copied from the frame's left and top only line up when this view and the frame
        // share a parent.
        params.leftMargin = frame.getLeft() + inset;
        params.topMargin = frame.getTop() + inset;
        setLayoutParams(params);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(View.VISIBLE);
        }
    }
}
