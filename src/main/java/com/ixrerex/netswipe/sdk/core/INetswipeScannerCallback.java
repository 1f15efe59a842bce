package com.ixrerex.netswipe.sdk.core;

/**
 * Callbacks from the scanner to the host app. NetswipeScanReceiver calls each one only when a
 * callback is set; with no callback, events are dropped.
 */
public interface INetswipeScannerCallback {
	/**
	 * This function is called when the Snap & Glance process is finished and returns the card information 
	 *
	 * @param cardInformation		Instance of NetswipeCardInformation object.
	 * @param scanReference			The scan reference of this process represented as a String object.
	 */
	public void netswipeScannerDidFinishWithCardInfo(NetswipeCardInformation cardInformation, String scanReference);
	
	/**
	 * This function is called when a new scan with Snap & Glance is started and returns the scan reference.
	 *
	 * @param scanReference			The scan reference of this process represented as a String object.
	 */
	public void netswipeScanAttempt(String scanReference);
	
	/**
	 * This function is called when a Snap & Glance process is cancelled by the user
	 */
	public void netswipeScannerDidCancel();
	
	/**
	 * This function is called if the platform is not supported by the scanner
	 */
	public void platformNotSupported();
}
