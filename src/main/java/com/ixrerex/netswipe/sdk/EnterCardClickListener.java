/*
 * Switches the card details screen from scanning to typing.
 */
package com.ixrerex.netswipe.sdk;

import android.view.View;

/**
 * Click handler for the manual entry button: the card is then typed in instead of scanned.
 */
class EnterCardClickListener
  implements View.OnClickListener
{
  final EnterCardDetailsActivity activity;
  
  EnterCardClickListener(EnterCardDetailsActivity activity)
  {
    this.activity = activity;
  }
  
  public void onClick(View view)
  {
    // The mode is recorded before the manual entry is shown, so it is already set when that screen
    // comes up.
    this.activity.scanStep = com.ixrerex.netswipe.sdk.enums.EntryMode.ENTER_CARD_DETAILS_MANUALLY;
    this.activity.showManualEntry();
  }
}
