/*
 * Copies the remember check box into the session flag REMEMBER_USER_DETAILS and enables the
 * enhance security button only while the box is checked. When MANDATORY_PATTERN is set, finish is
 * disabled while the box is checked, so finish works only with the box unchecked.
 */
package com.elnerio.android.lib.dialog;

import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;

import com.elnerio.android.lib.AppSession;

final class RememberCheckListener implements OnCheckedChangeListener {
	final ThankYouDialog dialog;

	RememberCheckListener(ThankYouDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onCheckedChanged(CompoundButton checkBox, boolean isChecked) {
		AppSession.getInstance().put("REMEMBER_USER_DETAILS", isChecked);
		this.dialog.enhanceSecurityButton.setEnabled(isChecked);
		if (AppSession.getInstance().getBoolean("MANDATORY_PATTERN")) {
			this.dialog.finishButton.setEnabled(!isChecked);
		}
	}
}
