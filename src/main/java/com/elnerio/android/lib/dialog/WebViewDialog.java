/*
 * Shows a web page in a checkout dialog with a close button. BaseDialog's constructor calls
 * createContentView, which creates the WebView with JavaScript on and attaches its chrome and page
 * clients. Only after that does this constructor load the URL.
 */
package com.elnerio.android.lib.dialog;

import android.app.ProgressDialog;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.elnerio.android.lib.CheckoutActivity;
import com.elnerio.android.lib.R;
import com.elnerio.android.lib.checkout.ActivityUtils;
import com.elnerio.android.lib.checkout.CheckoutScreenManager;
import com.elnerio.android.lib.checkout.ResourceUtil;
import com.elnerio.android.lib.ui.NextButton;

/** Small dialog displaying a webpage. */
public final class WebViewDialog extends BaseDialog {

    private WebView webView;
    /**
     * Package-visible and created in createContentView, so the clients given this dialog can reach
     * it.
     */
    ProgressDialog progressDialog;
    
    public WebViewDialog(String url) {
	super(CheckoutScreenManager.getInstance().getActivity());
	// webView has no initializer, so the instance built during super() is still set here.
	webView.loadUrl(url);
    }
    
    @Override
    protected final String getDialogName() {
        return "BasicWebViewDialog";
    }
    
    /** Dismisses dialog. */
    @Override
    public final void onBackPressed() {
	// Back only closes this dialog and skips BaseDialog's stack navigation; no dismiss listener is
	// set here.
	this.dismiss();
    }

    @Override
    protected final View createContentView() {
        LinearLayout rootLayout = new LinearLayout(getContext());
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setBackgroundColor(0xffeeeeee);
        rootLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT));
        
        // Web view
        webView = new WebView(getContext());
        // requestFeature only works before content is set. It works here because BaseDialog calls
        // createContentView to produce the argument passed to setContentView.
        getWindow().requestFeature(Window.FEATURE_PROGRESS);
        webView.getSettings().setJavaScriptEnabled(true);
        CheckoutActivity activity = CheckoutScreenManager.getInstance().getActivity();
        
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage(ResourceUtil.getString(R.string.processing));
        
        webView.setWebChromeClient(new WebDialogChromeClient(this));
        webView.setWebViewClient(new WebDialogClient(this, activity));
        
        // 360dp tall with weight 1, placed above the close button, which has 5dp margins.
        rootLayout.addView(webView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, ActivityUtils.dpToPx(360), 1));
        
        // Close button
        NextButton  closeButton = new NextButton(getContext());
        closeButton.setText(ResourceUtil.getString(R.string.close));
        closeButton.setOnClickListener(new CloseClickListener(this));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        int px5 = ActivityUtils.dpToPx(5);
        params.setMargins(px5, px5, px5, px5);
        rootLayout.addView(closeButton, params);
        
        return rootLayout;
    }
}
