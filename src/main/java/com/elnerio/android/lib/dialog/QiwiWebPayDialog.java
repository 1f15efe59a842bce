/*
 * Shows a web payment page in a WebView, placed between a header, a divider, a close button and a
 * footer. createContentView builds this layout and attaches QiwiWebChromeClient for progress and
 * QiwiWebViewClient, which watches redirects to settle the payment. If no redirect settles it, the
 * close button's ContinueClickListener does. The payment, the needsPendingStatus flag and the
 * progress dialog are package fields shared with these helpers, which read and replace them.
 */
package com.elnerio.android.lib.dialog;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.elnerio.android.lib.AppSession;
import com.elnerio.android.lib.CheckoutActivity;
import com.elnerio.android.lib.api.WebPayment;
import com.elnerio.android.lib.ui.DividerView;
import com.elnerio.android.lib.ui.GradientButtonDrawable;
import com.elnerio.android.lib.checkout.ActivityUtils;
import com.elnerio.android.lib.checkout.CheckoutScreenManager;
import com.elnerio.android.lib.checkout.ResourceUtil;

public final class QiwiWebPayDialog extends BaseDialog {
	/**
	 * Starts true so that closing by button marks the payment Pending; QiwiWebViewClient clears it
	 * once a redirect has set the status.
	 */
	boolean needsPendingStatus = true;
	WebPayment payment;
	/**
	 * Replaced and set to null by QiwiWebViewClient as pages start and finish, so it may be null
	 * between loads.
	 */
	ProgressDialog progressDialog;
	private WebView webView;

	public QiwiWebPayDialog(WebPayment webPayment) {
		super(CheckoutScreenManager.getInstance().getActivity());

		payment = webPayment;
		// webView is assigned only in createContentView, so that method must have run before this
		// line. Every occurrence of "external" in the payment URL becomes "iframe" before loading;
		// for example, a path segment /external/ is loaded as /iframe/.
		webView.loadUrl(webPayment.getUrl().replace("external", "iframe"));
	}

	@Override
	protected final String getDialogName() {
		return "QiwiWebPayDialog";
	}

	@Override
	protected final View createContentView() {
		AppSession appSession = AppSession.getInstance();
		// The tablet flag widens the close button's side margins below.
		boolean isTabletScreen = appSession.getBoolean("IS_TABLET");

		final RelativeLayout container = new RelativeLayout(getContext());
		android.widget.LinearLayout.LayoutParams layoutParams =
			new android.widget.LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
		container.setLayoutParams(layoutParams);
		container.setGravity(Gravity.CENTER_HORIZONTAL);
		container.setBackgroundColor(-1118482);

		HeaderView headerView = new HeaderView(getContext());
		// Fixed view ids let the RelativeLayout rules below place views relative to one another;
		// they only need to be distinct within this container.
		headerView.setId(60);
		LinearLayout.LayoutParams headerParams = new android.widget.LinearLayout.LayoutParams(
			LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		container.addView(headerView, headerParams);

		int margin = ActivityUtils.dpToPx(10);
		DividerView dividerView = new DividerView(getContext(), true);
		dividerView.setId(61);
		android.widget.RelativeLayout.LayoutParams dividerParams =
			new android.widget.RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
		dividerParams.setMargins(margin, 0, margin, 0);
		dividerParams.addRule(RelativeLayout.BELOW, headerView.getId());
		container.addView(dividerView, dividerParams);

		webView = new WebView(getContext());
		webView.setId(62);

		final Button closeButton = new Button(getContext());
		closeButton.setId(64);

		android.widget.RelativeLayout.LayoutParams vlp = new android.widget.RelativeLayout.LayoutParams(
			new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// The web view fills the space between the divider and the close button; the button's id
		// is set before these rules so that they can refer to it.
		vlp.addRule(RelativeLayout.BELOW, dividerView.getId());
		vlp.addRule(RelativeLayout.ABOVE, closeButton.getId());

		// Window features must be requested before the dialog's content view is set, otherwise
		// requestFeature throws.
		getWindow().requestFeature(Window.FEATURE_PROGRESS);

		WebSettings webSettings = webView.getSettings();
		// JavaScript and built-in zoom are enabled for the payment page, and the scrollbar stays
		// visible instead of fading.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(true);
		webView.setScrollbarFadingEnabled(false);
		webView.setVerticalScrollBarEnabled(true);

		final CheckoutActivity activity = CheckoutScreenManager.getInstance().getActivity();
		// This instance is created but not shown here. Because the field is non-null, the first
		// onPageStarted does not create another one, and progress updates go to this instance.
		progressDialog = new ProgressDialog(getContext());
		progressDialog.setMessage(ResourceUtil
			.getString2(com.elnerio.android.lib.R.string.processing));
		webView.setWebChromeClient(new QiwiWebChromeClient(this));
		webView.setWebViewClient(new QiwiWebViewClient(this, activity));
		container.addView(webView, vlp);

		FooterView footerView = new FooterView(getContext());
		footerView.setId(63);

		closeButton.setText(ResourceUtil.getString2(com.elnerio.android.lib.R.string.close));
		closeButton.setBackgroundDrawable(new GradientButtonDrawable());
		closeButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
		closeButton.setTextColor(Color.WHITE);
		closeButton.setTypeface(Typeface.DEFAULT_BOLD);
		closeButton.setGravity(Gravity.CENTER);
		// Closing goes through ContinueClickListener, which saves the payment result before
		// dismissing.
		closeButton.setOnClickListener(new ContinueClickListener(this));
		RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// The button sits directly above the footer. Its side margins are 30 dp on tablets and 10
		// dp otherwise, with a 10 dp top and 5 dp bottom in both cases.
		layoutParams1.addRule(RelativeLayout.ABOVE, footerView.getId());
		int padding = ActivityUtils.dpToPx(10);

		if (isTabletScreen == true) {
			layoutParams1.setMargins(ActivityUtils.dpToPx(30), padding, ActivityUtils.dpToPx(30),
				ActivityUtils.dpToPx(5));
		}
		else {
			layoutParams1.setMargins(padding, padding, padding, ActivityUtils.dpToPx(5));
		}

		container.addView(closeButton, layoutParams1);

		RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// The footer is pinned to the bottom and anchors the button, and through it the web view,
		// above.
		layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		container.addView(footerView, layoutParams2);
		return container;
	}

	public final WebPayment getPayment() {
		return payment;
	}

}
