/*
 * Moves focus from the disabled bank country field to the Next button whenever the field gains it,
 * so keyboard navigation skips past the field.
 */
package com.elnerio.android.lib.dialog;

import android.view.View;
import android.view.View.OnFocusChangeListener;

final class BankAccountFocusListener implements OnFocusChangeListener {
	final BankAccountDialog dialog;
	
	BankAccountFocusListener(BankAccountDialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
        	dialog.nextButton.requestFocus();
        }
	}
}
