/*
 * Web view client for a WebViewDialog that shows a progress dialog while a page loads and closes
 * the web dialog when a load fails. The progress dialog lives in the dialog's progressDialog
 * field. onPageStarted creates one only when the field is null, and page finish or error dismiss
 * it and clear the field, so the next page start can create a new one.
 */
package com.elnerio.android.lib.dialog;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.elnerio.android.lib.R;
import com.elnerio.android.lib.checkout.ResourceUtil;

final class WebDialogClient extends WebViewClient {
	final Activity activity;
	final WebViewDialog dialog;

	WebDialogClient(WebViewDialog dialog, Activity activity) {
		super();
		this.dialog = dialog;
		this.activity = activity;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		// The null check stops repeated page starts, such as redirects, from stacking several
		// progress dialogs.
		if (this.dialog.progressDialog == null) {
			this.dialog.progressDialog = new ProgressDialog(this.activity);
			this.dialog.progressDialog.setMessage(ResourceUtil
					.getString(R.string.processing));
			this.dialog.progressDialog.show();
		}

		super.onPageStarted(view, url, favicon);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		if (this.dialog.progressDialog != null
				&& this.dialog.progressDialog.isShowing()) {
			this.dialog.progressDialog.dismiss();
			// Clearing the field lets the next page start create a new dialog. A dialog that
			// exists but is not showing stays in place, so no new one appears.
			this.dialog.progressDialog = null;
		}
		super.onPageFinished(view, url);
	}

	@Override
	public void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {
		if (this.dialog.progressDialog != null
				&& this.dialog.progressDialog.isShowing()) {
			this.dialog.progressDialog.dismiss();
			this.dialog.progressDialog = null;
		}

		// The toast adds the WebView's error description to a fixed message. The whole web dialog
		// is then dismissed.
		Toast.makeText(this.activity,
				"Page failed to load. " + description, Toast.LENGTH_SHORT)
				.show();
		this.dialog.dismiss();
	}

}
