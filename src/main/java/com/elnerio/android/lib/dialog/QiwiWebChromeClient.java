/*
 * Mirrors the web page's load progress, from 0 to 100, onto the owning dialog's progress dialog.
 */
package com.elnerio.android.lib.dialog;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class QiwiWebChromeClient extends WebChromeClient {
	final QiwiWebPayDialog owner;

	QiwiWebChromeClient(QiwiWebPayDialog qiwiWebPayDialog) {
		owner = qiwiWebPayDialog;
	}

	public final void onProgressChanged(WebView webView, int progress) {
		owner.progressDialog.setProgress(progress);
	}
}
