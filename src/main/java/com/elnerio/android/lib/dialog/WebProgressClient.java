package com.elnerio.android.lib.dialog;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class WebProgressClient extends WebChromeClient {
	final DwollaCheckoutDialog webActivity;
	
	WebProgressClient(DwollaCheckoutDialog webActivity) {
		super();
		this.webActivity = webActivity;
	}
	
	@Override
	public void onProgressChanged(WebView view, int progress) {
		if ( webActivity.progressDialog != null ) {
			webActivity.progressDialog.setProgress(progress);
		}
	}
}
