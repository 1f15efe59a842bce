/*
 * Relays the scanner's local broadcasts to the host's callback, held by the NetswipeScanSDK passed
 * in. A scan-reference broadcast is passed on while the session continues. Other actions first
 * unregister this receiver and stop the ScanController, and then trigger the cancel or finished
 * callback.
 */
package com.ixrerex.netswipe.sdk.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixrerex.netswipe.sdk.util.LocalBroadcastHelper;

class NetswipeScanReceiver extends BroadcastReceiver {
	final NetswipeScanSDK sdk;
	
	NetswipeScanReceiver(NetswipeScanSDK sdk) {
		this.sdk = sdk;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();		
		
		if (action.equals("com.ixrerex.sdk.ACTION_NEW_SCAN_REFERENCE_RECEIVED") && sdk.callback != null) {
			sdk.callback.netswipeScanAttempt(intent.getStringExtra("com.ixrerex.sdk.DATA_NET_SWIPE_SCAN_REFERENCE"));
		} else {
			// This branch also runs for a scan-reference broadcast when no callback is set, which
			// ends the session.
			LocalBroadcastHelper.getInstance(sdk.activity).unregisterReceiver(sdk.scanReceiver);			
			sdk.scanController.stopScanning();
		}

		if (action.equals("com.ixrerex.sdk.ACTION_USER_CANCELED") && sdk.callback != null) {
			sdk.callback.netswipeScannerDidCancel();
		} else if (action.equals("com.ixrerex.sdk.ACTION_ENTER_CARD_DETAILS_FINISHED") && sdk.callback != null) {
			sdk.callback.netswipeScannerDidFinishWithCardInfo(
				intent.getParcelableExtra("com.ixrerex.sdk.DATA_NET_SWIPE_CARD_INFORMATION"),
				intent.getStringExtra("com.ixrerex.sdk.DATA_NET_SWIPE_SCAN_REFERENCE")
			);
		}
			
	}
}
