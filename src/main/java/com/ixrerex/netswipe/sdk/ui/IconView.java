/*
 * An ImageView preset to fit its image centred and to size its bounds to the image's aspect ratio;
 * it adds nothing else.
 */
package com.ixrerex.netswipe.sdk.ui;

import android.content.Context;
import android.widget.ImageView;

/**
 * An icon of the scan and title bars, scaled to fit its box.
 */
public class IconView extends ImageView {

    public IconView(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);
        setAdjustViewBounds(true);
    }
}
