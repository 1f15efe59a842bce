/*
 * A TextView whose only addition is setScaledTextSize. That method multiplies a requested size by
 * the screen's smallest width divided by 360 dp, never by less than 1.
 */
package com.ixrerex.netswipe.sdk.ui;

import android.content.Context;
import android.widget.TextView;

/**
 * A text of the scan screen whose size grows with the screen.
 */
public class LabelView extends TextView {

    public LabelView(Context context) {
        super(context);
    }

    /**
     * The size is given for a 360 dp wide screen; wider screens scale it up.
     */
    public void setScaledTextSize(int unit, float size) {
        // A smallest width of 600 dp gives a scale of about 1.67, so 18 becomes 30. A width of 320
        // dp stays at scale 1.
        float scale = Math.max(1f, getResources().getConfiguration().smallestScreenWidthDp / 360f);
        setTextSize(unit, size * scale);
    }
}
