/*
 * Button background that switches between two arrow bitmaps, one while pressed and one while
 * enabled. The constructor flag selects the right-pointing pair or the plain pair.
 * StateListDrawable uses the first entry that matches, so pressed is added first and a pressed,
 * enabled button shows the pressed image. A view that is neither pressed nor enabled matches
 * neither entry.
 */
package com.elnerio.android.lib.ui;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;

import com.elnerio.android.lib.R;
import com.elnerio.android.lib.checkout.ResourceUtil;

public final class ArrowButtonDrawable extends StateListDrawable {

	/**
	 * Uses the right directed arrow images when isRightDirected is set, the plain arrow images otherwise.
	 * 
	 * @param isRightDirected True if you want the right directed arrow, false otherwise.
	 */
	public ArrowButtonDrawable(boolean isRightDirected) {
		super();
		
		BitmapDrawable pressedDrawable;
		BitmapDrawable enabledDrawable;
		
		if ( isRightDirected ) {
			pressedDrawable = new BitmapDrawable(ResourceUtil.getBitmap(R.drawable.arrow_hover_right));
			enabledDrawable = new BitmapDrawable(ResourceUtil.getBitmap(R.drawable.arrow_right));
		} else {
			pressedDrawable = new BitmapDrawable(ResourceUtil.getBitmap(R.drawable.arrow_hover));
			enabledDrawable = new BitmapDrawable(ResourceUtil.getBitmap(R.drawable.arrow));	
		}
		
		addState(new int[] { android.R.attr.state_pressed }, pressedDrawable);  
	    addState(new int[] { android.R.attr.state_enabled }, enabledDrawable);
	}

}
