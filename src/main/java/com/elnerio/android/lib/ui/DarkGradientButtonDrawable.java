/*
 * Rounded-rectangle button background built from three top-to-bottom gradients with 5dp corners:
 * pressed, enabled, and a catch-all for every other state. Entries are matched in the order they
 * are added, so pressed beats enabled. The empty state set is added last, so it catches only views
 * that are not enabled, such as disabled buttons.
 */
package com.elnerio.android.lib.ui;

import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.graphics.drawable.StateListDrawable;

import com.elnerio.android.lib.checkout.ActivityUtils;

public final class DarkGradientButtonDrawable extends StateListDrawable {
	
	protected GradientDrawable pressedDrawable;
	protected GradientDrawable enabledDrawable;
	protected GradientDrawable defaultDrawable;

	public DarkGradientButtonDrawable() {
		super();
		
		pressedDrawable = new GradientDrawable(Orientation.TOP_BOTTOM, new int[] { 0xFFBEE504, 0xFF8DA904 } );
		pressedDrawable.setShape(GradientDrawable.RECTANGLE);
		pressedDrawable.setCornerRadius(ActivityUtils.dpToPx(5));
		
		enabledDrawable = new GradientDrawable(Orientation.TOP_BOTTOM, new int[] { 0xFF8AC801, 0xFF4C6D01 } );
		enabledDrawable.setShape(GradientDrawable.RECTANGLE);
		enabledDrawable.setCornerRadius(ActivityUtils.dpToPx(5));
		
		// Same colours as the enabled gradient but with alpha 0x60 instead of 0xFF, so a disabled
		// button shows a faded copy of its enabled look.
		defaultDrawable = new GradientDrawable(Orientation.TOP_BOTTOM, new int[] { 0x608AC801, 0x604C6D01 } );
		defaultDrawable.setShape(GradientDrawable.RECTANGLE);
		defaultDrawable.setCornerRadius(ActivityUtils.dpToPx(5));
		
		addState(new int[] { android.R.attr.state_pressed }, pressedDrawable);  
	    addState(new int[] { android.R.attr.state_enabled }, enabledDrawable);
	    addState(new int[] { }, defaultDrawable);
	}

}
