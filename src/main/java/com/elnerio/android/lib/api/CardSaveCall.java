/*
 * A secured saveCard command; remember goes in the form as the text true or false through
 * String.valueOf.
 */
package com.elnerio.android.lib.api;

import android.content.Context;

/**
 * Keeps (remember) or forgets the fund source that this checkout's payment saved for the user.
 */
public final class CardSaveCall extends ServerCall {
	public CardSaveCall(Context context, boolean remember) {
		super(context, "saveCard", true);
		add("remember", remember);
	}
}
