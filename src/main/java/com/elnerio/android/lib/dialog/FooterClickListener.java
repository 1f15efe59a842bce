/*
 * Handles taps on the footer image. The image is disabled first, so repeated taps cannot open a
 * second overlay. CheckoutScreenManager then shows an overlay whose dismissal goes to a
 * FooterDismissListener, which turns the image back on.
 */
package com.elnerio.android.lib.dialog;

import android.view.View;
import android.view.View.OnClickListener;

import com.elnerio.android.lib.checkout.CheckoutScreenManager;

final class FooterClickListener implements OnClickListener {
	final FooterView footerView;
	
	FooterClickListener(FooterView footerView) {
		this.footerView = footerView;
	}
	
	@Override
	public void onClick(View v) {
		footerView.footerImage.setClickable(false);
		footerView.footerImage.setEnabled(false);
		
		CheckoutScreenManager.getInstance().showOverlay(
				new FooterDismissListener(this));
	}
}
