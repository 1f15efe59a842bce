/*
 * Passes the WebView's load progress on to the owning WebViewDialog's progress dialog, but only
 * when that dialog has one.
 */
package com.elnerio.android.lib.dialog;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class WebDialogChromeClient extends WebChromeClient {
	final WebViewDialog dialog;

	WebDialogChromeClient(WebViewDialog dialog) {
		super();
		this.dialog = dialog;
	}

	@Override
	public void onProgressChanged(WebView view, int progress) {
		if (dialog.progressDialog != null) {
			dialog.progressDialog.incrementProgressBy(progress);
		}
	}
}
