/*
 * Button background with a pressed bitmap and an up bitmap. The pressed state is added before
 * enabled because StateListDrawable uses the first matching entry, so pressing an enabled button
 * shows the pressed image.
 */
package com.elnerio.android.lib.ui;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;

import com.elnerio.android.lib.R;
import com.elnerio.android.lib.checkout.ResourceUtil;

public final class SecurityButtonDrawable extends StateListDrawable {
	public SecurityButtonDrawable() {
		super();
		
		BitmapDrawable pressedDrawable = new BitmapDrawable(ResourceUtil.getBitmap(R.drawable.security_button_press));
		BitmapDrawable enabledDrawable = new BitmapDrawable(ResourceUtil.getBitmap(R.drawable.security_button_up));
		
		addState(new int[] { android.R.attr.state_pressed }, pressedDrawable);  
	    addState(new int[] { android.R.attr.state_enabled }, enabledDrawable);
	}
}
