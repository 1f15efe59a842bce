/*
 * Mirrors the remember-details checkbox of ThankYouDialog2 into the session's
 * REMEMBER_USER_DETAILS flag, which the Finish button reads, and logs each change to Flurry. The
 * dialog also calls it once directly to seed the flag.
 */
package com.elnerio.android.lib.dialog;

import android.widget.CompoundButton;

import com.elnerio.android.lib.AppSession;
import com.elnerio.android.lib.checkout.FlurryTracker;

final class RememberCheckListener2 implements CompoundButton.OnCheckedChangeListener {

    final ThankYouDialog2 dialog;
    
    RememberCheckListener2(ThankYouDialog2 dialog) {
	this.dialog = dialog;
    }
    
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
	FlurryTracker.putParam("Button", "Remember my details: " + (isChecked ? "true" : "false"));
        FlurryTracker.logEvent("Press button in " + dialog.getDialogName());
        AppSession.getInstance().put("REMEMBER_USER_DETAILS", isChecked);
    }

}
