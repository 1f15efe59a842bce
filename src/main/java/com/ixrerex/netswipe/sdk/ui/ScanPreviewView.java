/*
 * A bare SurfaceView subclass. Its surface exists only between the holder's created and destroyed
 * callbacks, so camera drawing has to follow those callbacks.
 */
package com.ixrerex.netswipe.sdk.ui;

import android.content.Context;
import android.view.SurfaceView;

/**
 * The surface the camera preview is shown on; the scan screen listens to its holder.
 */
public class ScanPreviewView extends SurfaceView {

    public ScanPreviewView(Context context) {
        super(context);
    }
}
