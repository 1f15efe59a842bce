/*
 * Pairs each kind of fund source with the drawable id of its icon. The id is fixed per constant
 * and exposed as the public final icon field.
 */
package com.elnerio.android.lib.model.types;

import com.elnerio.android.lib.R;

/**
 * The kinds of fund source the payment server knows, each with the icon shown beside it.
 */
public enum FundSourceType {
	CreditCard(R.drawable.icon_credit_card),
	Klarna(R.drawable.icon_klarna),
	ELV(R.drawable.icon_elv),
	PayPal(R.drawable.icon_paypal),
	CarrierBilling(R.drawable.icon_carrier_billing),
	Dwolla(R.drawable.icon_dwolla),
	Qiwi(R.drawable.icon_qiwi);

	/** The drawable id of the icon. */
	public final int icon;

	FundSourceType(int icon) {
		this.icon = icon;
	}
}
