/*
 * Shows a dialog whose WebView opens the Dwolla checkout page for a request token. The constructor
 * loads the URL into webView, which is only assigned in createContentView, so that method must
 * already have run during the super constructor call. The layout stacks a header, a divider with
 * 10dp side margins, the web view and a footer pinned to the bottom, and the web view stretches
 * between the divider and the footer. This dialog is handed to WebProgressClient and
 * PaymentWebViewClient, and its package-visible progressDialog and checkout fields can be reached
 * from other classes in the package. Pressing back dismisses the dialog with a code chosen from
 * the session's fund sources.
 */
package com.elnerio.android.lib.dialog;

import android.app.ProgressDialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.elnerio.android.lib.AppSession;
import com.elnerio.android.lib.CheckoutActivity;
import com.elnerio.android.lib.R;
import com.elnerio.android.lib.checkout.ActivityUtils;
import com.elnerio.android.lib.checkout.CheckoutScreenManager;
import com.elnerio.android.lib.checkout.ResourceUtil;
import com.elnerio.android.lib.api.CheckoutRequest;
import com.elnerio.android.lib.ui.DividerView;

public final class DwollaCheckoutDialog extends BaseDialog {

    /** Web view. */
    private WebView webView;
    /** Progress dialog. */
    ProgressDialog progressDialog;
    /** Checkout element. */
    CheckoutRequest checkout;

    /**
     * Dwolla checkout dialog.
     * @param checkout - checkout element
     */
    public DwollaCheckoutDialog(CheckoutRequest checkout) {
        super(CheckoutScreenManager.getInstance().getActivity());
        this.checkout = checkout;

        String token = this.checkout.getToken();

        String checkoutUrl = new StringBuilder()
        .append("https://www.dwolla.com/payment/checkout/")
        .append(token).toString();

        // webView is non-null here only if createContentView has already run.
        webView.loadUrl(checkoutUrl);
    }

    @Override
    protected String getDialogName() {
        return "DwollaWebPayDialog";
    }

    /**
     * Create and return content view.
     * @return {@link View}
     */
    @Override
    protected View createContentView() {

        RelativeLayout container = new RelativeLayout(getContext());

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
            RelativeLayout.LayoutParams.FILL_PARENT,
            RelativeLayout.LayoutParams.FILL_PARENT);

        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;

        container.setLayoutParams(layoutParams);
        container.setGravity(Gravity.CENTER_HORIZONTAL);
        container.setBackgroundColor(0xffeeeeee);

        HeaderView header = new HeaderView(getContext());
        // The fixed ids 60 to 63 let the RelativeLayout BELOW and ABOVE rules refer to sibling
        // views, so they must stay distinct within this container.
        header.setId(60);

        LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(
            RelativeLayout.LayoutParams.WRAP_CONTENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT);

        container.addView(header, headerParams);

        // A 10dp margin converted to pixels, applied to both sides of the divider.
        int horizontalMarginSize = ActivityUtils.dpToPx(10);

        DividerView divider = new DividerView(getContext(), true);
        divider.setId(61);

        RelativeLayout.LayoutParams dividerParams =
            new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, 1);

        dividerParams.setMargins(horizontalMarginSize, 0, horizontalMarginSize, 0);
        dividerParams.addRule(RelativeLayout.BELOW, header.getId());

        container.addView(divider, dividerParams);

        webView = new WebView(getContext());
        webView.setId(62);

        FooterView footer = new FooterView(getContext());
        footer.setId(63);

        // Built from LinearLayout params with weight 1, but RelativeLayout uses only the width,
        // height and margins, so the weight has no effect.
        RelativeLayout.LayoutParams webViewParams = new RelativeLayout.LayoutParams(
            new LinearLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT, 1));

        // Anchored between the divider and the footer, the web view fills the height that remains
        // between them.
        webViewParams.addRule(RelativeLayout.BELOW, divider.getId());
        webViewParams.addRule(RelativeLayout.ABOVE, footer.getId());
        // Android requires window features to be requested before content is added to the window,
        // or it throws.
        getWindow().requestFeature(Window.FEATURE_PROGRESS);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.setScrollbarFadingEnabled(false);

        CheckoutActivity checkoutActivity = CheckoutScreenManager.getInstance().getActivity();

        // Created but not shown here. The field is package-visible, so the web clients given this
        // dialog can reach it.
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage(ResourceUtil
            .getString(R.string.processing));

        webView.setWebChromeClient(new WebProgressClient(this));
        // The payment client receives both this dialog and the checkout activity.
        webView.setWebViewClient(new PaymentWebViewClient(this, checkoutActivity));

        container.addView(webView, webViewParams);

        RelativeLayout.LayoutParams footerParams = new RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.FILL_PARENT,
            RelativeLayout.LayoutParams.WRAP_CONTENT);

        // The footer is pinned to the bottom, and the web view's ABOVE rule relies on the footer's
        // id set earlier.
        footerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        container.addView(footer, footerParams);

        return container;
    }

    /**
     * Return checkout entity.
     * @return {@link CheckoutRequest}
     */
    public CheckoutRequest getRequest() {
        return checkout;
    }

    /** Back leaves Dwolla as a cancel on its page does; screen 7 would open a new page. */
    @Override
    public void onBackPressed() {
        // The dismiss code is 6 when the session holds at least one fund source and 9 when it
        // holds none.
        dismissWithCode(AppSession.getInstance().getFundSources().size() > 0 ? 6 : 9);
    }

}
