/*
 * Receives the card scanner's events and writes a scan into the fields of whichever card screen
 * its dialog field points to. FundDialog.resumeCall redirects that field to a rebuilt screen. open
 * starts true and every ending event clears it, which is what FundDialog.isCallInProgress reads.
 * An unsupported platform shows an error through the screen manager.
 */
package com.elnerio.android.lib.dialog;

import com.elnerio.android.lib.R;
import com.elnerio.android.lib.checkout.CheckoutScreenManager;
import com.elnerio.android.lib.checkout.ResourceUtil;
import com.ixrerex.netswipe.sdk.core.INetswipeScannerCallback;
import com.ixrerex.netswipe.sdk.core.NetswipeCardInformation;

/**
 * Gets the card scanner's answer for the card screen: the scanned number and expiry go into the
 * card screen's fields, where its own checks run on them. While the scanner is open, a card screen
 * rebuilt after re-orientation takes the answer over.
 */
final class CardScanCallback implements INetswipeScannerCallback {
	FundDialog dialog;
	/**
	 * Set false by each finishing event and by FundDialog.cancelCall.
	 */
	boolean open = true;

	CardScanCallback(FundDialog dialog) {
		this.dialog = dialog;
	}

	public void netswipeScannerDidFinishWithCardInfo(NetswipeCardInformation card, String scanReference) {
		open = false;
		String month = card.getExpiryDateMonth();
		String year = card.getExpiryDateYear();
		// When either part of the expiry is missing, the expiry fields keep their text and only
		// the number is filled in.
		if (month != null && year != null) {
			// Pads a one-digit month to two digits: "3" becomes "03".
			dialog.expiryMonthField.setText(month.length() == 1 ? "0" + month : month);
			// Keeps the last two digits of the year: "2031" becomes "31"; Math.max keeps a year
			// shorter than two digits whole.
			dialog.expiryYearField.setText(year.substring(Math.max(0, year.length() - 2)));
		}
		// Spaces are removed: "4111 1111 1111 1111" becomes "4111111111111111". setText runs the
		// field's text watchers as typing would.
		dialog.cardNumberField.setText(card.getCardNumberGrouped().replace(" ", ""));
	}

	/** Each attempt's reference matters only to the scanner. */
	public void netswipeScanAttempt(String scanReference) {
	}

	public void netswipeScannerDidCancel() {
		open = false;
	}

	public void platformNotSupported() {
		open = false;
		CheckoutScreenManager.getInstance().showError(ResourceUtil.getString(R.string.scan_not_supported));
	}
}
