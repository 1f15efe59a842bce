/*
 * Styles a plain Button entirely in its constructor: a DarkGradientButtonDrawable background, with
 * bold white 17sp text centered.
 */
package com.elnerio.android.lib.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Button;

/**
 * The green button that leads on: Next, Finish, Yes, Close.
 */
public final class NextButton extends Button {
	public NextButton(Context context) {
		super(context);
		setBackgroundDrawable(new DarkGradientButtonDrawable());
		// The size is in sp, so the text follows the user's font scale setting.
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
		setTextColor(Color.WHITE);
		setTypeface(Typeface.DEFAULT_BOLD);
		setGravity(Gravity.CENTER);
	}
}
