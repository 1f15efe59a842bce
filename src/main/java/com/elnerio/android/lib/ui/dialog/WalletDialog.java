/*
 * Collects the phone number of the buyer's Qiwi wallet and opens a payment for it on the server.
 * The field starts with the number kept by saveState when isSkipNextShow() is true, and otherwise
 * with the session user's phone number. When Next is pressed, onClick checks the number and stores
 * a WebFundSource in AppSession. It then runs a PaymentPageCall on a ServerCallTask and hands the
 * resulting WebPayment to CheckoutScreenManager before closing with code 13.
 */
package com.elnerio.android.lib.ui.dialog;

import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.elnerio.android.lib.AppSession;
import com.elnerio.android.lib.R;
import com.elnerio.android.lib.api.PaymentPageCall;
import com.elnerio.android.lib.api.WebPayment;
import com.elnerio.android.lib.checkout.CheckoutException;
import com.elnerio.android.lib.checkout.CheckoutScreenManager;
import com.elnerio.android.lib.checkout.FormatUtil;
import com.elnerio.android.lib.checkout.PhoneValidator;
import com.elnerio.android.lib.checkout.ResourceUtil;
import com.elnerio.android.lib.checkout.ServerCallTask;
import com.elnerio.android.lib.dialog.BaseDialog;
import com.elnerio.android.lib.dialog.FooterView;
import com.elnerio.android.lib.dialog.HeaderView;
import com.elnerio.android.lib.model.WebFundSource;
import com.elnerio.android.lib.ui.NextButton;

/**
 * Paying from a Qiwi wallet (screen 12): the buyer gives the wallet's phone number, the payment
 * server opens the payment and gives the URL of Qiwi's payment page, which screen 13 shows.
 */
public final class WalletDialog extends BaseDialog implements View.OnClickListener {
	/**
	 * Static, so a dialog built later can read the number an earlier one kept.
	 */
	private static String savedPhone;
	private EditText phoneField;

	public WalletDialog() {
		super(CheckoutScreenManager.getInstance().getActivity());
		// phoneField is assigned only in createContentView, so this line needs that method to have
		// run already.
		phoneField.setText(isSkipNextShow() ? savedPhone : AppSession.getInstance().getUserInfo().getValues().get("phoneNumber"));
	}

	@Override
	protected final String getDialogName() {
		return "WalletDialog";
	}

	@Override
	protected final View createContentView() {
		LinearLayout layout = new LinearLayout(getContext());
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(0xFFEEEEEE);
		layout.addView(new HeaderView(getContext()));
		phoneField = new EditText(getContext());
		phoneField.setHint(ResourceUtil.getString2(R.string.phone));
		phoneField.setInputType(InputType.TYPE_CLASS_PHONE);
		// A height of 0 with weight 1 lets the field take all the vertical space the header,
		// button and footer leave.
		layout.addView(phoneField, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		NextButton nextButton = new NextButton(getContext());
		nextButton.setText(ResourceUtil.getString2(R.string.next_button));
		nextButton.setOnClickListener(this);
		layout.addView(nextButton);
		layout.addView(new FooterView(getContext()));
		return layout;
	}

	/** Keeps the typed phone number for the screen built after re-orientation. */
	public final void saveState() {
		savedPhone = phoneField.getText().toString();
	}

	@Override
	public final void onClick(View view) {
		// Surrounding spaces are trimmed, so a number typed with a trailing space still passes the
		// check.
		String phone = phoneField.getText().toString().trim();
		if (FormatUtil.isEmpty(phone) || !new PhoneValidator().matches(phone)) {
			// The message is the missing_info text followed by the field's hint, shown for both an
			// empty and a malformed number.
			CheckoutScreenManager.getInstance().showError(ResourceUtil.getString2(R.string.missing_info) + phoneField.getHint());
			return;
		}
		WebFundSource fundSource = new WebFundSource(phone);
		// The fund source goes into the session before the server call, so it is already there
		// whether the call succeeds or fails.
		AppSession.getInstance().put("SELECTED_FUND_SOURCE", fundSource);
		new ServerCallTask(getContext()) {
			@Override
			protected Object runInBackground(Object... params) throws CheckoutException {
				return ((PaymentPageCall) params[0]).execute();
			}

			@Override
			protected void onTaskResult(Object result) {
				// The background result is cast to WebPayment, so PaymentPageCall.execute must
				// return one for this to work.
				CheckoutScreenManager.getInstance().setQiwiPayment((WebPayment) result);
				dismissWithCode(13);
			}

			@Override
			protected void onError() {
				CheckoutScreenManager.getInstance().showError(taskError.getMessage());
			}
		}.execute(new PaymentPageCall(getContext(), fundSource));
	}
}
