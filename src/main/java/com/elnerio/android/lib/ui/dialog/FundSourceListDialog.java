/*
 * Builds the payment screen's views once, in createContentView. prepare then fills the icon and
 * description from the session's SELECTED_FUND_SOURCE, so it must run after the content view
 * exists. The Pay button's label is fixed when the view is built, from the session's authorize
 * flag and amount. A click passes the selected source, the invoice data, the amount, the secured
 * flag and the stored symmetric key to PaymentTask, and the dialog also passes itself.
 */
package com.elnerio.android.lib.ui.dialog;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnerio.android.lib.AppSession;
import com.elnerio.android.lib.R;
import com.elnerio.android.lib.checkout.ActivityUtils;
import com.elnerio.android.lib.checkout.CheckoutScreenManager;
import com.elnerio.android.lib.checkout.FormatUtil;
import com.elnerio.android.lib.checkout.PaymentTask;
import com.elnerio.android.lib.checkout.ResourceUtil;
import com.elnerio.android.lib.checkout.Storage;
import com.elnerio.android.lib.dialog.BaseDialog;
import com.elnerio.android.lib.dialog.FooterView;
import com.elnerio.android.lib.dialog.HeaderView;
import com.elnerio.android.lib.model.AmountFundSource;
import com.elnerio.android.lib.model.FundSource;
import com.elnerio.android.lib.model.ZooZInvoice;
import com.elnerio.android.lib.ui.NextButton;
import com.elnerio.android.lib.ui.adapter.FundSourceAdapter;

/**
 * The payment screen (1): the selected fund source and the Pay button, which pays with it
 * (PaymentTask). The payment leads to the thank-you screen, or to the "use a different fund
 * source?" prompt when the server declines it. Outside kiosk mode the payment is secured, so that
 * the thank-you screen can keep the new source for the buyer.
 */
public final class FundSourceListDialog extends BaseDialog implements View.OnClickListener {
	/**
	 * Assigned in createContentView and read by prepare.
	 */
	private ImageView icon;
	private TextView name;

	public FundSourceListDialog() {
		super(CheckoutScreenManager.getInstance().getActivity());
	}

	@Override
	protected final String getDialogName() {
		return "FundSourceListDialog";
	}

	@Override
	protected final View createContentView() {
		LinearLayout layout = new LinearLayout(getContext());
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(0xFFEEEEEE);
		layout.addView(new HeaderView(getContext()));
		TextView title = new TextView(getContext());
		title.setText(ResourceUtil.getString2(R.string.pay_with_intro));
		title.setTextColor(0xFF221F1F);
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		title.setPadding(ActivityUtils.dpToPx(10), ActivityUtils.dpToPx(10), 0, 0);
		layout.addView(title);
		LinearLayout row = new LinearLayout(getContext());
		row.setGravity(Gravity.CENTER_VERTICAL);
		row.setPadding(ActivityUtils.dpToPx(10), ActivityUtils.dpToPx(10), ActivityUtils.dpToPx(10), 0);
		icon = new ImageView(getContext());
		row.addView(icon, ActivityUtils.dpToPx(55), ActivityUtils.dpToPx(30));
		name = new TextView(getContext());
		name.setTextColor(0xFF221F1F);
		name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		name.setPadding(ActivityUtils.dpToPx(10), 0, 0, 0);
		row.addView(name);
		// Height 0 with weight 1 lets the source row take the free space, which pushes the Pay
		// button and footer to the bottom.
		layout.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		NextButton payButton = new NextButton(getContext());
		// The carrier's source is charged, and shown in the header, in its own amount and currency.
		AmountFundSource carrier = AppSession.getInstance().get("SELECTED_FUND_SOURCE") instanceof AmountFundSource
				? AppSession.getInstance().getAmountSource() : null;
		// Authorize-only checkouts show Next instead of an amount. Otherwise the label is
		// pay_prefix plus the formatted amount and currency. These come from the carrier source
		// when one is selected, and from PAY_AMOUNT and CURRENCY_CODE otherwise.
		payButton.setText(AppSession.getInstance().getBoolean("IS_AUTHORIZE") ? ResourceUtil.getString2(R.string.next_button)
				: ResourceUtil.getString2(R.string.pay_prefix) + FormatUtil.formatWithCurrency(
						FormatUtil.formatLocalAmount(carrier != null ? carrier.getAmount() : AppSession.getInstance().getDouble("PAY_AMOUNT")),
						carrier != null ? carrier.getCurrency() : AppSession.getInstance().getString("CURRENCY_CODE")));
		payButton.setOnClickListener(this);
		layout.addView(payButton);
		layout.addView(new FooterView(getContext()));
		return layout;
	}

	/** Shows the selected fund source. */
	public final void prepare() {
		// Needs a FundSource in SELECTED_FUND_SOURCE and the views that createContentView made.
		FundSource fundSource = (FundSource) AppSession.getInstance().get("SELECTED_FUND_SOURCE");
		icon.setImageBitmap(ResourceUtil.getBitmap(fundSource.getIconResource()));
		name.setText(FundSourceAdapter.describe(fundSource));
	}

	/** Pay. */
	@Override
	public final void onClick(View view) {
		AppSession session = AppSession.getInstance();
		// The invoice is optional; without one, the number and the details are passed as null.
		ZooZInvoice invoice = session.getInvoice();
		// The amount is 0 when only authorizing. The payment is secured unless KIOSK_MODE is set,
		// and the key is read from the stored preferences.
		new PaymentTask(getContext(), (FundSource) session.get("SELECTED_FUND_SOURCE"),
				invoice == null ? null : invoice.getInvoiceNumber(),
				session.getBoolean("IS_AUTHORIZE") ? 0 : session.getDouble("PAY_AMOUNT"),
				invoice == null ? null : invoice.getInvoiceAdditionalDetails(), !session.getBoolean("KIOSK_MODE"), this,
				Storage.getString(getContext(), Storage.PREFS_NAME, "SYMMETRIC_KEY")).execute();
	}
}
