/*
 * Builds the closing screen after a payment. It shows a status text chosen from authorize mode and
 * the session's PAYMENT_STATUS, and a checkmark title. Outside kiosk mode it adds a remember check
 * box with an enhance security button, then a finish button over a footer. The constructor wires
 * the click and check listeners onto views that createContentView made during the base
 * constructor, and RememberCheckListener keeps REMEMBER_USER_DETAILS and both buttons in line with
 * the box. Finish and back end either in finishFlow or in a DialogDismissTask running a
 * CardSaveCall, which passes false in kiosk mode. saveState and the static rememberChoice carry
 * the box state over to the next instance.
 */
package com.elnerio.android.lib.dialog;

import static com.elnerio.android.lib.checkout.ActivityUtils.dpToPx;

import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elnerio.android.lib.AppSession;
import com.elnerio.android.lib.R;
import com.elnerio.android.lib.api.CardSaveCall;
import com.elnerio.android.lib.api.ServerCall;
import com.elnerio.android.lib.checkout.AnalyticsTracker;
import com.elnerio.android.lib.checkout.CheckoutScreenManager;
import com.elnerio.android.lib.checkout.DialogDismissTask;
import com.elnerio.android.lib.checkout.FlurryTracker;
import com.elnerio.android.lib.checkout.ResourceUtil;
import com.elnerio.android.lib.model.payment.PaymentStatus;
import com.elnerio.android.lib.ui.DividerView;
import com.elnerio.android.lib.ui.NextButton;
import com.elnerio.android.lib.ui.SecurityButtonDrawable;

/**
 * Serves as the click listener of both buttons, which onClick tells apart by view id.
 */
public final class ThankYouDialog extends BaseDialog implements OnClickListener {
	/**
	 * Static, so the choice outlives this instance. saveState writes it, and the
	 * constructor restores it when skipNextShow is set.
	 */
	private static boolean rememberChoice = true;

	/**
	 * Created only outside kiosk mode, so it stays null in kiosk mode; every use of it checks
	 * KIOSK_MODE first.
	 */
	private CheckBox rememberCheckBox;

	/**
	 * Package-private so RememberCheckListener can toggle these; enhanceSecurityButton, like the
	 * check box, is null in kiosk mode.
	 */
	NextButton finishButton;
	Button enhanceSecurityButton;

	public ThankYouDialog() {
		super(CheckoutScreenManager.getInstance().getActivity());
		// finishButton is set only in createContentView, so that method must already have run
		// inside super(...). These fields carry no initializers; an initializer would run after
		// super and wipe the views.
		finishButton.setOnClickListener(this);
		if (!(AppSession.getInstance().getBoolean("KIOSK_MODE"))) {
			enhanceSecurityButton.setOnClickListener(this);
			OnCheckedChangeListener listener = new RememberCheckListener(this);
			rememberCheckBox.setOnCheckedChangeListener(listener);
			// setChecked only notifies listeners when the state changes. The direct call keeps
			// REMEMBER_USER_DETAILS and the button states in step with the box, restored or not.
			if (skipNextShow) {
				rememberCheckBox.setChecked(rememberChoice);
			}
			listener.onCheckedChanged(rememberCheckBox, rememberCheckBox.isChecked());
		}
	}

	@Override
	protected final String getDialogName() {
		return "ThankYouDialog";
	}

	@Override
	public final void onClick(View view) {
		// Ids 41 and 42 are the ones createContentView gives the two buttons; any other view is
		// ignored.
		switch (view.getId()) {
		case 41: // enhance security button
			FlurryTracker.putParam("Button", "Create pattern");
			FlurryTracker.logEvent("Press button in ThankYouDialog");
			AnalyticsTracker.trackClick("ThankYouDialog", "btn_Create_Pattern");
			// Closes with result code 3 and starts no save call.
			dismissWithCode(3);
			break;
		case 42: // finish button
			FlurryTracker.putParam("Button", "Exit");
			FlurryTracker.logEvent("Press button in ThankYouDialog");
			AnalyticsTracker.trackClick("ThankYouDialog", "btn_Exit");
			// Kiosk mode ignores the session flag and passes false to CardSaveCall.
			if (AppSession.getInstance().getBoolean("KIOSK_MODE")) {
				(new DialogDismissTask(getContext(), this)).execute(new ServerCall[] { new CardSaveCall(getContext(), false) });
			} else {
				// A checked box goes straight to finishFlow with no CardSaveCall from this dialog.
				// Only an unchecked box reaches the save call below, which passes the flag
				// RememberCheckListener stored.
				if (rememberCheckBox.isChecked()) {
					finishFlow();
					return;
				}
				(new DialogDismissTask(getContext(), this)).execute(new ServerCall[] { new CardSaveCall(getContext(), AppSession.getInstance().getBoolean("REMEMBER_USER_DETAILS")) });
			}
			break;
		default:
			break;
		}
	}

	public final void onBackPressed() {
		// In kiosk mode, back runs the same save-and-dismiss as finish instead of the base back
		// handling.
		if (AppSession.getInstance().getBoolean("KIOSK_MODE")) {
			(new DialogDismissTask(getContext(), this)).execute(new ServerCall[] { new CardSaveCall(getContext(), false) });
		} else {
			super.onBackPressed();
		}
	}

	@SuppressWarnings("ResourceType")
	protected final View createContentView() {
		boolean isTablet = AppSession.getInstance().getBoolean("IS_TABLET");
		boolean isKiosk = AppSession.getInstance().getBoolean("KIOSK_MODE");
		RelativeLayout relativeLayout = new RelativeLayout(getContext());
		LinearLayout.LayoutParams rLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		rLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
		relativeLayout.setLayoutParams(rLayoutParams);
		relativeLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		relativeLayout.setBackgroundColor(0xFFEEEEEE);

		int dPaddingSide = dpToPx(10);
		boolean isAuthorize = AppSession.getInstance().getBoolean("IS_AUTHORIZE");

		TextView thankYouText = new TextView(getContext());
		thankYouText.setId(60);
		String paymentStatus = AppSession.getInstance().getString("PAYMENT_STATUS");
		if (isAuthorize) {
			thankYouText.setText(ResourceUtil.getString2(R.string.thank_you_text_authorize));
			thankYouText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		} else if (paymentStatus != null && (paymentStatus.equals(PaymentStatus.Pending.name()) || paymentStatus.equals(PaymentStatus.TPCPending.name()))) {
			thankYouText.setText(ResourceUtil.getString2(R.string.thank_you_pending));
		} else {
			thankYouText.setText(ResourceUtil.getString2(R.string.thank_you_text));
			thankYouText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		}
		if (isTablet) {
			thankYouText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
			thankYouText.setPadding(dpToPx(30), dPaddingSide, dpToPx(30), dPaddingSide);
		} else {
			thankYouText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			thankYouText.setPadding(dPaddingSide, dPaddingSide, dPaddingSide, dPaddingSide);
		}
		thankYouText.setTextColor(0xFF221F1F);
		// LinearLayout params carry no RelativeLayout rules, so this text sits at the top of the
		// layout; the divider anchors below its id 60.
		LinearLayout.LayoutParams textViewParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		if (AppSession.getInstance().isRtl()) {
			thankYouText.setGravity(Gravity.RIGHT);
		}
		relativeLayout.addView(thankYouText, textViewParams);

		DividerView divider = new DividerView(getContext(), true);
		divider.setId(61);
		RelativeLayout.LayoutParams dividerParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
		dividerParams.setMargins(dPaddingSide, 0, dPaddingSide, 0);
		dividerParams.addRule(RelativeLayout.BELOW, thankYouText.getId());
		relativeLayout.addView(divider, dividerParams);

		// Created here, ahead of the scroll view, so its id 42 can serve the scroll view's ABOVE
		// rule; it is added to the layout further down.
		finishButton = new NextButton(getContext());
		finishButton.setId(42);

		ScrollView scrollView = new ScrollView(getContext());
		scrollView.setVerticalScrollBarEnabled(true);
		scrollView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		// Placed between the divider and the finish button, the scroll view takes the space left
		// over, so the middle content scrolls on short screens.
		RelativeLayout.LayoutParams scrollViewParams = new RelativeLayout.LayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		scrollViewParams.addRule(RelativeLayout.BELOW, divider.getId());
		scrollViewParams.addRule(RelativeLayout.ABOVE, finishButton.getId());
		scrollViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		scrollViewParams.topMargin = dPaddingSide;
		relativeLayout.addView(scrollView, scrollViewParams);

		RelativeLayout innerLayout = new RelativeLayout(getContext());
		innerLayout.setGravity(Gravity.CENTER);
		FrameLayout.LayoutParams innerLayoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		innerLayoutParams.gravity = Gravity.CENTER;
		innerLayoutParams.topMargin = dpToPx(5);
		scrollView.addView(innerLayout, innerLayoutParams);

		TextView titleText = new TextView(getContext());
		titleText.setId(62);
		titleText.setText(ResourceUtil.getString2(R.string.thank_you_title));
		titleText.setTextColor(0xFF221F1F);
		RelativeLayout.LayoutParams titleTextParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Only a tablet in portrait gets 40sp; phones and landscape tablets get 28sp.
		if (!isTablet || !AppSession.getInstance().getBoolean("IS_PORTRAIT")) {
			titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
		} else {
			titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 40);
		}
		titleText.setTypeface(Typeface.DEFAULT_BOLD);
		// The checkmark is scaled to 28 by 25 dp before it becomes a compound drawable.
		BitmapDrawable drawable = new BitmapDrawable(Bitmap.createScaledBitmap(ResourceUtil.getBitmap(R.drawable.checkmark), dpToPx(28),
																				   dpToPx(25), true));
		// In RTL the checkmark goes on the left and the margin on the right, mirroring the LTR
		// layout.
		if (AppSession.getInstance().isRtl()) {
			titleText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
			titleTextParams.rightMargin = dPaddingSide;
		} else {
			titleText.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
			titleTextParams.leftMargin = dPaddingSide;
		}
		titleText.setCompoundDrawablePadding(dpToPx(5));
		titleTextParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		titleText.setGravity(Gravity.CENTER_HORIZONTAL);
		innerLayout.addView(titleText, titleTextParams);

		// In kiosk mode the check box and the enhance security button are never created, which is
		// why the constructor, onClick and saveState test KIOSK_MODE first.
		if (!isKiosk) {
			LinearLayout linearLayout = new LinearLayout(getContext());
			linearLayout.setOrientation(LinearLayout.HORIZONTAL);
			linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
			linearLayout.setId(64);
			RelativeLayout.LayoutParams linearLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			if (isTablet) {
				linearLayoutParams.setMargins(dpToPx(35), dPaddingSide, dpToPx(35), dpToPx(20));
			} else if (AppSession.getInstance().getBoolean("IS_PORTRAIT")) {
				linearLayoutParams.setMargins(dpToPx(23), dPaddingSide, dpToPx(23), dPaddingSide);
			} else {
				// Phone landscape uses wide 90dp side margins and no vertical margin.
				linearLayoutParams.setMargins(dpToPx(90), 0, dpToPx(90), 0);
			}
			linearLayoutParams.addRule(RelativeLayout.BELOW, titleText.getId());
			linearLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			innerLayout.addView(linearLayout, linearLayoutParams);

			TextView rememberMeText = new TextView(getContext());
			if (isTablet) {
				rememberMeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
			} else {
				rememberMeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			}
			rememberMeText.setTextColor(0xFF221F1F);
			if (isAuthorize) {
				rememberMeText.setText(ResourceUtil.getString2(R.string.remember_me_authorize));
			} else {
				rememberMeText.setText(ResourceUtil.getString2(R.string.remember_me));
			}
			// Width 0 with weight 1 lets the label take the row's remaining width beside the box.
			LinearLayout.LayoutParams textViewLayoutParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f);
			textViewLayoutParams.gravity = Gravity.CENTER_VERTICAL;

			rememberCheckBox = new CheckBox(getContext());
			// Checked by default, like rememberChoice; the constructor may then restore the saved
			// choice.
			rememberCheckBox.setChecked(true);
			LinearLayout.LayoutParams rememberCheckBoxLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			rememberCheckBoxLayoutParams.gravity = Gravity.CENTER_VERTICAL;
			// RTL adds the label before the box, the reverse of LTR, and moves the box margin to
			// its other side.
			if (AppSession.getInstance().isRtl()) {
				rememberCheckBoxLayoutParams.leftMargin = dPaddingSide;
				rememberMeText.setGravity(Gravity.RIGHT);
				linearLayout.addView(rememberMeText, textViewLayoutParams);
				linearLayout.addView(rememberCheckBox, rememberCheckBoxLayoutParams);
			} else {
				rememberCheckBoxLayoutParams.rightMargin = dPaddingSide;
				linearLayout.addView(rememberCheckBox, rememberCheckBoxLayoutParams);
				linearLayout.addView(rememberMeText, textViewLayoutParams);
			}
			enhanceSecurityButton = new Button(getContext());
			enhanceSecurityButton.setBackgroundDrawable(new SecurityButtonDrawable());
			enhanceSecurityButton.setId(41);
			enhanceSecurityButton.setText(ResourceUtil.getString2(R.string.enhance_security_btn));
			if (isTablet) {
				enhanceSecurityButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
			} else {
				enhanceSecurityButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			}
			// States are matched in order, so a pressed button shows white and an enabled one
			// shows 0xFF29A8DC.
			ColorStateList colorStateList = new ColorStateList(new int[][] { { android.R.attr.state_pressed }, { android.R.attr.state_enabled } }, new int[] { Color.WHITE, 0xFF29A8DC });

			enhanceSecurityButton.setTextColor(colorStateList);
			enhanceSecurityButton.setGravity(Gravity.CENTER);
			RelativeLayout.LayoutParams enhanceSecurityParams;
			if (isTablet) {
				// The tablet button is 350 by 120 dp, against 239 by 71 dp on phones; on both, the
				// left padding is larger than the right.
				enhanceSecurityParams = new RelativeLayout.LayoutParams(dpToPx(350), dpToPx(120));
				enhanceSecurityButton.setPadding(dpToPx(95), 0, dpToPx(85), 0);
			} else {
				enhanceSecurityButton.setPadding(dpToPx(44), 0, dpToPx(35), 0);
				enhanceSecurityParams = new RelativeLayout.LayoutParams(dpToPx(239), dpToPx(71));
			}
			enhanceSecurityParams.addRule(RelativeLayout.BELOW, linearLayout.getId());
			enhanceSecurityParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			innerLayout.addView(enhanceSecurityButton, enhanceSecurityParams);
		}

		FooterView footerView = new FooterView(getContext());
		footerView.setId(63);

		RelativeLayout.LayoutParams textButtonParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		if (isTablet) {
			textButtonParams.setMargins(dpToPx(30), dPaddingSide, dpToPx(30), dpToPx(5));
		} else {
			textButtonParams.setMargins(dPaddingSide, dPaddingSide, dPaddingSide, dpToPx(5));
		}
		// The finish button sits right above the footer, and the scroll view's ABOVE rule ends at
		// it.
		textButtonParams.addRule(RelativeLayout.ABOVE, footerView.getId());
		finishButton.setText(ResourceUtil.getString2(R.string.finish));
		relativeLayout.addView(finishButton, textButtonParams);

		RelativeLayout.LayoutParams footerViewParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		footerViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		relativeLayout.addView(footerView, footerViewParams);

		return relativeLayout;
	}

	/**
	 * Call this before the instance goes away for the choice to carry over; a later instance with
	 * skipNextShow set restores it in its constructor.
	 */
	public final void saveState() {
		if (!AppSession.getInstance().getBoolean("KIOSK_MODE")) {
			// Skipped in kiosk mode, where rememberCheckBox is null.
			rememberChoice = rememberCheckBox.isChecked();
		}
	}
}
