/*
 * Three-state rounded button background with 5dp corners, built like DarkGradientButtonDrawable
 * but with its own pressed and enabled gradients. Entries are matched in the order they are added.
 * A pressed button shows the pressed gradient, an enabled one the enabled gradient, and any other,
 * such as a disabled one, the catch-all added last.
 */
package com.elnerio.android.lib.ui;

import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.graphics.drawable.StateListDrawable;

import com.elnerio.android.lib.checkout.ActivityUtils;

public final class GradientButtonDrawable extends StateListDrawable {
	
	protected GradientDrawable pressedDrawable;
	protected GradientDrawable enabledDrawable;
	protected GradientDrawable defaultDrawable;

	public GradientButtonDrawable() {
		super();
		
		// The pressed gradient has alpha 0x44 against 0xCC for the enabled one, so pressing makes
		// the button more transparent.
		pressedDrawable = new GradientDrawable(Orientation.TOP_BOTTOM, new int[] { 0x44B0B99D, 0x44717A5E } );
		pressedDrawable.setShape(GradientDrawable.RECTANGLE);
		pressedDrawable.setCornerRadius(ActivityUtils.dpToPx(5));
		
		enabledDrawable = new GradientDrawable(Orientation.TOP_BOTTOM, new int[] { 0xCC90B4FC, 0xCC44629E } );
		enabledDrawable.setShape(GradientDrawable.RECTANGLE);
		enabledDrawable.setCornerRadius(ActivityUtils.dpToPx(5));
		
		// The catch-all reuses the faded colours of DarkGradientButtonDrawable's default state,
		// not a faded copy of the enabled gradient here.
		defaultDrawable = new GradientDrawable(Orientation.TOP_BOTTOM, new int[] { 0x608AC801, 0x604C6D01 } );
		defaultDrawable.setShape(GradientDrawable.RECTANGLE);
		defaultDrawable.setCornerRadius(ActivityUtils.dpToPx(5));
		
		addState(new int[] { android.R.attr.state_pressed }, pressedDrawable);  
	    addState(new int[] { android.R.attr.state_enabled }, enabledDrawable);
	    addState(new int[] { }, defaultDrawable);
	}

}
