/*
 * Passes page load progress on to DwollaCheckoutDialog's progress dialog, and drops it when
 * PaymentWebViewClient has none open.
 */
package com.elnerio.android.lib.dialog;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class WebProgressClient extends WebChromeClient {
	final DwollaCheckoutDialog dialog;
	
	WebProgressClient(DwollaCheckoutDialog dialog) {
		super();
		this.dialog = dialog;
	}
	
	@Override
	public void onProgressChanged(WebView view, int progress) {
		if ( dialog.progressDialog != null ) {
			dialog.progressDialog.setProgress(progress);
		}
	}
}
