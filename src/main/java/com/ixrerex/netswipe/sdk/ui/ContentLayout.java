/*
 * A plain LinearLayout with default settings; it adds no behaviour beyond its own type.
 */
package com.ixrerex.netswipe.sdk.ui;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * The box holding the alignment hint; the scan screen turns it with the device.
 */
public class ContentLayout extends LinearLayout {

    public ContentLayout(Context context) {
        super(context);
    }
}
