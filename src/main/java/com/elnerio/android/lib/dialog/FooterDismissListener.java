/*
 * Turns the footer image back on once the overlay opened by FooterClickListener is dismissed. If
 * BaseDialog reports that the next show is skipped, the image stays disabled.
 */
package com.elnerio.android.lib.dialog;

import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;

final class FooterDismissListener implements OnDismissListener {
	final FooterClickListener parent;
	
	FooterDismissListener(FooterClickListener parent) {
		this.parent = parent;
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		if ( ! BaseDialog.isSkipNextShow() ) {
			parent.footerView.footerImage.setClickable(true);
			parent.footerView.footerImage.setEnabled(true);
		}
	}
}
