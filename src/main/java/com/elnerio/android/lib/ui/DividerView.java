/*
 * Draws a one-pixel horizontal line across its parent's width in a fixed colour, with optional
 * 10dp side margins. The height is in raw pixels, so it stays one pixel at any density.
 */
package com.elnerio.android.lib.ui;

import android.content.Context;
import android.widget.LinearLayout;

import com.elnerio.android.lib.checkout.ActivityUtils;

public final class DividerView extends LinearLayout {

	/**
	 * Creates a one pixel high divider line.
	 * 
	 * @param context Context.
	 * @param addMargin Adds a margin on the left and right side of the divider.
	 */
	public DividerView(Context context, boolean addMargin) {
		super(context);
		
		this.setBackgroundColor(0xFF656565);
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 1);
		
		if (addMargin) {
			params.setMargins(ActivityUtils.dpToPx(10), 0, ActivityUtils.dpToPx(10), 0);
		}
		
		// These params apply only when the parent adds the view without its own. BankAccountDialog
		// and FooterView pass their own params, including margins.
		this.setLayoutParams(params);
	}
}
