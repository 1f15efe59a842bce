/*
 * Drives the web checkout page shown by DwollaCheckoutDialog. Each page load shows a progress
 * dialog stored on the dialog; WebProgressClient updates it, and it is dismissed and cleared when
 * the page finishes or fails, so the next load creates a new one. Navigation to the checkout
 * return address is intercepted instead of loaded. Its query tells whether the user cancelled, the
 * payment succeeded or the payment failed; the result is stored in AppSession and the dialog is
 * dismissed with a code for the caller.
 */
package com.elnerio.android.lib.dialog;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.net.UrlQuerySanitizer;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.elnerio.android.lib.AppSession;
import com.elnerio.android.lib.R;
import com.elnerio.android.lib.checkout.ResourceUtil;
import com.elnerio.android.lib.model.FundSourceStatus;
import com.elnerio.android.lib.model.PaymentFundSource;
import com.elnerio.android.lib.model.payment.PaymentStatus;

final class PaymentWebViewClient extends WebViewClient {
	final DwollaCheckoutDialog dialog;
	final Activity activity;
	
	PaymentWebViewClient(DwollaCheckoutDialog dialog, Activity activity) {
		super();
		this.dialog = dialog;
		this.activity = activity;
	}
	
	@Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
		// A progress dialog is created only when none exists, so when several pages start before
		// one finishes they share one progress dialog.
		if ( dialog.progressDialog == null ) {
			dialog.progressDialog = new ProgressDialog(activity);
			dialog.progressDialog.setMessage(ResourceUtil.getString(R.string.processing));
			dialog.progressDialog.show();
		}
        
        super.onPageStarted(view, url, favicon);
    }
	
	@Override
    public void onPageFinished(WebView view, String url) {
    	if ( dialog.progressDialog != null && dialog.progressDialog.isShowing() ) {
    		dialog.progressDialog.dismiss();
    		// Cleared to null so the next onPageStarted builds a fresh dialog.
    		dialog.progressDialog = null;
    	}
        
        super.onPageFinished(view, url);
    }

    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
    	if (dialog.progressDialog != null && dialog.progressDialog.isShowing()) {
    		dialog.progressDialog.dismiss();
    		dialog.progressDialog = null;
    	}
    	
    	Toast.makeText(activity, "Page failed to load. " + description, Toast.LENGTH_SHORT).show();
      
        // After a short toast with the error text, a failed load closes the dialog the same way
        // the back button does.
        dialog.onBackPressed();
    }
    
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (url.startsWith("http://checkout://checkout.example/dwolla")) {
			// Check if the user has cancelled.
			UrlQuerySanitizer sq = new UrlQuerySanitizer(url);
			String paymentStatus = sq.getValue("status");
			
			String error = sq.getValue("error");
			String errorDescription = sq.getValue("error_description");
			
			// A cancel needs both an error value and the description "User_Cancelled". It
			// dismisses with code 6 when the session already holds fund sources and 9 when it
			// holds none, and stores no payment result.
			if (error != null && errorDescription != null && errorDescription.equals("User_Cancelled")) {
				Log.i(dialog.getDialogName(), errorDescription);
				
				if ( AppSession.getInstance().getFundSources().size() > 0 ) {
					dialog.dismissWithCode(6);
				} else {
					dialog.dismissWithCode(9);
				}
				
				return true;
			} else if ("Completed".equals(paymentStatus)) {
				PaymentFundSource fundSource = (PaymentFundSource)AppSession.getInstance().get("SELECTED_FUND_SOURCE");
				fundSource.setStatus(FundSourceStatus.APPROVED);
				
				dialog.checkout.setStatus(PaymentStatus.Succeed);
			} else {
				dialog.checkout.setStatus(PaymentStatus.Failed);
			}
			
			AppSession.getInstance().setPaymentResult(dialog.checkout);
			
			// Success and failure both end here: code 5 when a PIN is required, 4 otherwise.
			if ( AppSession.getInstance().getBoolean("IS_PIN_REQUIRED") ) {
				dialog.dismissWithCode(5);
			} else {
				dialog.dismissWithCode(4);
			}
			
			return true;
		} else {
			// Any other address is left for the WebView to load as usual.
			return false;
		}
	}
}
