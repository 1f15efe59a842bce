/*
 * Builds the payment type chooser: a header, a divider, a title, a list of payment methods and a
 * footer, stacked in a RelativeLayout through BELOW and ABOVE rules on fixed view ids. The list
 * comes from the session's payment info. In authorize mode it is cut down to the card, PayPal and
 * ELV entries. Each tap goes to PaymentTypeClickListener, which reads listView and calls back into
 * this dialog. Tablet mode widens the side padding from 10dp to 30dp.
 */
package com.elnerio.android.lib.dialog;

import static com.elnerio.android.lib.checkout.ActivityUtils.dpToPx;

import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnerio.android.lib.AppSession;
import com.elnerio.android.lib.R;
import com.elnerio.android.lib.checkout.CheckoutScreenManager;
import com.elnerio.android.lib.checkout.ResourceUtil;
import com.elnerio.android.lib.model.PaymentMethod;
import com.elnerio.android.lib.ui.adapter.FundSourceAdapter;
import com.elnerio.android.lib.ui.DividerView;

import java.util.ArrayList;

public class SelectPaymentTypeDialog extends BaseDialog {

	/**
	 * Shared with PaymentInitTask for its error log.
	 */
	static final String TAG = SelectPaymentTypeDialog.class.getSimpleName();

	/**
	 * Set only by createContentView, so it is null until the content is built; the click listener
	 * and the init task read it directly.
	 */
	ListView listView;

	public SelectPaymentTypeDialog() {
		super(CheckoutScreenManager.getInstance().getActivity());
	}

	@Override
	protected final String getDialogName() {
		return "SelectPaymentTypeDialog";
	}

	@Override
	protected final View createContentView() {
		boolean isTablet = AppSession.getInstance().getBoolean("IS_TABLET");

		RelativeLayout relativeLayout = new RelativeLayout(getContext());
		LinearLayout.LayoutParams rLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		rLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
		relativeLayout.setLayoutParams(rLayoutParams);
		relativeLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		relativeLayout.setBackgroundColor(0xFFEEEEEE);

		HeaderView header = new HeaderView(getContext());
		// The ids 60 to 63 exist so the sibling rules below can point at each view.
		header.setId(60);
		LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		relativeLayout.addView(header, headerParams);

		int dPaddingSide = dpToPx(10);
		DividerView divider = new DividerView(getContext(), true);
		divider.setId(61);
		RelativeLayout.LayoutParams dividerParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
		if (isTablet) {
			dividerParams.setMargins(dpToPx(30), 0, dpToPx(30), 0);
		} else {
			dividerParams.setMargins(dPaddingSide, 0, dPaddingSide, 0);
		}
		// Without this rule the divider would overlap the header at the top of the layout.
		dividerParams.addRule(RelativeLayout.BELOW, header.getId());
		relativeLayout.addView(divider, dividerParams);

		boolean isAuthorize = AppSession.getInstance().getBoolean("IS_AUTHORIZE");

		TextView textView = new TextView(getContext());
		// Authorize mode, or a 6 on the screen stack, shows the payment method title instead of
		// the payment type title.
		if (isAuthorize || CheckoutScreenManager.getInstance().getScreenStack().contains(6)) {
			textView.setText(ResourceUtil.getString2(R.string.select_payment_method_title));
		} else {
			textView.setText(ResourceUtil.getString2(R.string.select_payment_type));
		}
		listView = new ListView(this.getContext());
		listView.setVerticalScrollBarEnabled(true);
		if (isTablet) {
			textView.setPadding(dpToPx(30), dPaddingSide, dpToPx(30), dPaddingSide);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
			listView.setPadding(dpToPx(30), 0, dpToPx(30), dpToPx(5));
		} else {
			textView.setPadding(dPaddingSide, dPaddingSide, dPaddingSide, dPaddingSide);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			listView.setPadding(dPaddingSide, 0, dPaddingSide, dpToPx(5));
		}
		textView.setTypeface(Typeface.DEFAULT_BOLD);
		textView.setTextColor(0xFF221F1F);
		textView.setId(62);
		textView.setSingleLine();
		RelativeLayout.LayoutParams textViewParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		textViewParams.addRule(RelativeLayout.BELOW, divider.getId());
		if (AppSession.getInstance().isRtl()) {
			textView.setGravity(Gravity.RIGHT);
		}
		relativeLayout.addView(textView, textViewParams);

		// In authorize mode, only entries named like the add credit card string, PayPal or ELV are
		// kept, in their original order; for example, card, PayPal and Klarna become card and
		// PayPal.
		if (isAuthorize) {
			ArrayList<PaymentMethod> fundSources = AppSession.getInstance().getPaymentInfo().getFundSources();
			ArrayList<PaymentMethod> fundSources_filterd = new ArrayList();
			for (int i = 0; i < fundSources.size(); i++) {
				if ((fundSources.get(i).getName().equals(ResourceUtil.getString2(R.string.add_credit_card))) || (fundSources.get(i).getName().equals("PayPal")) || (fundSources.get(i).getName().equals("ELV"))) {
					fundSources_filterd.add(fundSources.get(i));
				}
			}
			listView.setAdapter(new FundSourceAdapter(getContext(), fundSources_filterd));
		} else {
			listView.setAdapter(new FundSourceAdapter(getContext(), AppSession.getInstance().getPaymentInfo().getFundSources()));
		}

		// Every row tap goes through this listener, which reads the tapped item back from
		// listView's adapter.
		listView.setOnItemClickListener(new PaymentTypeClickListener(this));
		FooterView footer = new FooterView(getContext());
		footer.setId(63);
		RelativeLayout.LayoutParams listViewParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		listViewParams.addRule(RelativeLayout.BELOW, textView.getId());
		// The ABOVE rule can name the footer before the footer is added, because RelativeLayout
		// resolves ids among its children at layout time. Together the two rules keep the list
		// between the title and the footer, so it scrolls instead of covering the footer.
		listViewParams.addRule(RelativeLayout.ABOVE, footer.getId());
		relativeLayout.addView(listView, listViewParams);

		RelativeLayout.LayoutParams footerParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// Pinned to the bottom, so the list's ABOVE rule has a fixed lower edge.
		footerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		relativeLayout.addView(footer, footerParams);

		return relativeLayout;
	}

	public final ListView getListView() {
		return listView;
	}

}
