/*
 * Drives the web payment dialog from WebView events. It shows and clears a progress dialog around
 * page loads and closes the dialog on load errors. It also intercepts the payment page's result
 * redirects. A success redirect sets the payment status from its query, saves the payment as the
 * session result and closes the owner; a failure redirect shows an error and leaves the dialog
 * open.
 */
package com.elnerio.android.lib.dialog;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.net.UrlQuerySanitizer;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.elnerio.android.lib.AppSession;
import com.elnerio.android.lib.R;
import com.elnerio.android.lib.model.FundSourceStatus;
import com.elnerio.android.lib.model.WebFundSource;
import com.elnerio.android.lib.model.payment.PaymentStatus;
import com.elnerio.android.lib.checkout.CheckoutScreenManager;
import com.elnerio.android.lib.checkout.ResourceUtil;

final class QiwiWebViewClient extends WebViewClient {
	final Activity activity;
	final QiwiWebPayDialog owner;

	QiwiWebViewClient(QiwiWebPayDialog qiwiWebPayDialog, Activity activity) {
		owner = qiwiWebPayDialog;
		this.activity = activity;
	}

	@Override
	public final void onPageStarted(WebView view, String url, Bitmap favicon) {
		// A progress dialog is created only when none is held, so repeated page starts reuse the
		// current one.
		if (owner.progressDialog == null) {
			owner.progressDialog = new ProgressDialog(activity);
			owner.progressDialog.setMessage(ResourceUtil.getString2(R.string.processing));
			owner.progressDialog.show();
		}
		super.onPageStarted(view, url, favicon);
	}

	@Override
	public final void onPageFinished(WebView view, String url) {
		if (owner.progressDialog != null && owner.progressDialog.isShowing()) {
			owner.progressDialog.dismiss();
			// Nulling the field lets the next page start create a fresh dialog.
			owner.progressDialog = null;
		}
		super.onPageFinished(view, url);
	}

	@Override
	public final void onReceivedError(WebView view, int errorCode, String description,
			String failingUrl) {
		if (owner.progressDialog != null && owner.progressDialog.isShowing()) {
			owner.progressDialog.dismiss();
			owner.progressDialog = null;
		}
		Toast.makeText(activity, "Page failed to load. " + description, Toast.LENGTH_SHORT).show();
		// After the toast, a load error leaves through the dialog's back handling.
		owner.onBackPressed();
	}

	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url) {

		// The payment page redirects to these addresses once the payment is processed
		if (url.startsWith("http://success.checkout.example")) {
			UrlQuerySanitizer urlSanitizer = new UrlQuerySanitizer(url);
			String orderId = urlSanitizer.getValue("merchant_order");

			String status = urlSanitizer.getValue("status");

			// Only a status of exactly "captured" marks success; any other value, or none, leaves
			// the payment Pending. On success the session's selected fund source must be a
			// WebFundSource, or the cast below throws.
			if ("captured".equals(status) == true) {
				WebFundSource fs = (WebFundSource)AppSession.getInstance().get("SELECTED_FUND_SOURCE");
				fs.setStatus(FundSourceStatus.APPROVED);
				owner.payment.setStatus(PaymentStatus.Succeed);
			}
			else {
				owner.payment.setStatus(PaymentStatus.Pending);
			}
			AppSession.getInstance().setPaymentResult(owner.payment);
			// Clearing the flag stops ContinueClickListener from later overwriting this status
			// with Pending.
			owner.needsPendingStatus = false;
			if (AppSession.getInstance().getBoolean("IS_PIN_REQUIRED") == true) {
				owner.dismissWithCode(5);
			}
			else {
				owner.dismissWithCode(4);
			}
			// Returning true keeps the WebView from loading the redirect address itself.
			return true;
		}
		if (url.startsWith("http://failure.checkout.example")) {
			CheckoutScreenManager.getInstance().showError("Error with Qiwi. Please try again.");
			return true;
		}
		// Any other URL loads in the WebView as usual.
		return false;
	}
}
