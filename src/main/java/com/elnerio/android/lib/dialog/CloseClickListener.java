/*
 * Dismisses the WebViewDialog it was made for on any click of the view it is set on.
 */
package com.elnerio.android.lib.dialog;

import android.view.View;

/**
 * Closes the web page box, as back does.
 */
final class CloseClickListener implements View.OnClickListener {
	final WebViewDialog dialog;

	CloseClickListener(WebViewDialog dialog) {
		this.dialog = dialog;
	}

	public final void onClick(View view) {
		dialog.dismiss();
	}
}
