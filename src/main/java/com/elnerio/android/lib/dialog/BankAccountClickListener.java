/*
 * Handles taps on the Next button of BankAccountDialog. It checks the four form fields in a fixed
 * order; the first empty one shows its error through CheckoutScreenManager and stops there. When
 * all four have text, it builds an ElectronicCheckFundSource from the fields, stores it in
 * AppSession under "SELECTED_FUND_SOURCE" and dismisses the dialog with code 1.
 * BankAccountDialog's constructor reads that same session key when asked to refill the form.
 */
package com.elnerio.android.lib.dialog;

import android.view.View;
import android.view.View.OnClickListener;

import com.elnerio.android.lib.R;
import com.elnerio.android.lib.checkout.CheckoutScreenManager;
import com.elnerio.android.lib.checkout.FormatUtil;
import com.elnerio.android.lib.checkout.ResourceUtil;
import com.elnerio.android.lib.AppSession;
import com.elnerio.android.lib.model.Country;
import com.elnerio.android.lib.model.ElectronicCheckFundSource;

final class BankAccountClickListener implements OnClickListener {
	final BankAccountDialog dialog;
	
	BankAccountClickListener(BankAccountDialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(View v) {
		// Validate all the fields.
		if (FormatUtil.isEmpty(dialog.accountHolderField.getText().toString())) {
			CheckoutScreenManager.getInstance().showError(ResourceUtil.getString(R.string.elv_missing_account_holder));
		
			return;
		}
		
		if (FormatUtil.isEmpty(dialog.accountNumberField.getText().toString())) {
			CheckoutScreenManager.getInstance().showError(ResourceUtil.getString(R.string.elv_missing_account_number));
		
			return;
		}
		
		// The dialog fills this field and disables it, so this check fails only if that text was
		// cleared.
		if (FormatUtil.isEmpty(dialog.bankCountryField.getText().toString())) {
			CheckoutScreenManager.getInstance().showError(ResourceUtil.getString(R.string.elv_missing_bank_country));
		
			return;
		}
		
		if (FormatUtil.isEmpty(dialog.bankNumberField.getText().toString())) {
			CheckoutScreenManager.getInstance().showError(ResourceUtil.getString(R.string.elv_missing_bank_number));
		
			return;
		}
		
		ElectronicCheckFundSource fundSource = new ElectronicCheckFundSource();
		fundSource.setAccountHolder(dialog.accountHolderField.getText().toString());
		fundSource.setAccountNumber(dialog.accountNumberField.getText().toString());
		fundSource.setBankNumber(dialog.bankNumberField.getText().toString());
		// The country code is always Germany. The country field's text is checked for emptiness
		// above but never copied into the fund source.
		fundSource.setCountryCode(Country.Germany.getCode());
		
		fundSource.prepare();
		
		// This key is shared with BankAccountDialog, which reads it back when built with
		// fillFromSelected set.
		AppSession.getInstance().put("SELECTED_FUND_SOURCE", fundSource);
		
		// Dismiss the dialog.
		dialog.dismissWithCode(1);
	}
}
