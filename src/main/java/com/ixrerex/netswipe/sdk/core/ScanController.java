/*
 * Runs one card-scan session: it opens ScanCardActivity, listens for the scanner's local
 * broadcasts, sends captured images to the RemoteManager for reading, and turns the RemoteCallback
 * results into success, error or card-details broadcasts. The scanState field records how far the
 * session has got; the broadcast receiver, the location listener and the remote callbacks all read
 * and change it, together with scanAttempts against maxScanAttempts. startScanning has to run
 * before openScanner, so that the receiver is registered and a fresh sessionId exists.
 * stopScanning removes the registration, halts remote work and drops location updates. UI settings
 * are stored here and copied into each activity intent.
 */
package com.ixrerex.netswipe.sdk.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.ixrerex.netswipe.sdk.EnterCardDetailsActivity;
import com.ixrerex.netswipe.sdk.ScanCardActivity;
import com.ixrerex.netswipe.sdk.enums.BackofficeResult;
import com.ixrerex.netswipe.sdk.enums.EntryMode;
import com.ixrerex.netswipe.sdk.remote.RemoteCallback;
import com.ixrerex.netswipe.sdk.remote.RemoteManager;
import com.ixrerex.netswipe.sdk.ui.CardLayouts;
import com.ixrerex.netswipe.sdk.ui.StringResources;
import com.ixrerex.netswipe.sdk.util.LocalBroadcastHelper;
import com.ixrerex.netswipe.sdk.util.log.AppLogger;

import java.util.ArrayList;
import java.util.UUID;

public class ScanController implements RemoteCallback {
	private Context context;
	/**
	 * Created in the constructor, which also starts its login task; it reports back to this
	 * controller through the RemoteCallback methods below.
	 */
	RemoteManager remoteManager;
	
	/**
	 * Result of the latest scanned card, stored by handleCardScanned so that a later
	 * success-finished broadcast, or running out of attempts, can still report it to the host.
	 */
	NetswipeCardInformation cardInformation;
	String scanReference;
	boolean expiryDateProvided;
	
	/**
	 * Default ARGB colours. The gradient holds two entries, start and end, and openScanner and
	 * openEnterCardDetails pass it on unchanged.
	 */
	private int[] gradientColors = new int[] {0xffdedede, 0xffdedede};
	private int borderColor = 0xff707070;
	private int textColor = 0xff000000;
	private int overflowColor = 0xffdedede;
	private int glowingFlashColor = 0xffffffff;
	
	/**
	 * Never null, because setSupportedCardTypes clears it on null instead of replacing it. The
	 * same list goes to the OCR upload and to both activities.
	 */
	ArrayList supportedCardTypes = new ArrayList();
	
	/**
	 * -1 means no limit. A retry is allowed while scanAttempts < maxScanAttempts; with a maximum
	 * of 3, startScanning sets 1, and two more detections or retry-count broadcasts reach 3, after
	 * which retries end.
	 */
	private int maxScanAttempts = -1;
	int scanAttempts = 0;
	
	/**
	 * Replaced on each startScanning and sent with every OCR upload of that session.
	 */
	String sessionId = "";
	
	private Bitmap actionBarIcon = null;
	private Bitmap keyInIcon = null;
	private Bitmap flashOnIcon = null;
	private Bitmap flashOffIcon = null;
	private Bitmap cameraChooserIcon = null;
	private Bitmap overflowIcon = null;
	
	/**
	 * Last captured image. The ERROR_VIEW_DONE retry uploads it again, and openEnterCardDetails
	 * passes it to the card-details screen.
	 */
	byte[] cardPreviewImage = null;
	
	private boolean keyInEnabled = true;
	boolean cardDetailsInputEnabled = true;
	private boolean vibrateEnabled = false;
	private int soundEffect = -1;
	
	EntryMode scanState = EntryMode.NOT_STARTED;
	
	/**
	 * Error broadcast sent while scanState was still NOT_STARTED; openScanner attaches it once to
	 * the next scanner intent.
	 */
	private Intent preViewErrorIntent;
	
	/**
	 * Registered by startScanning and unregistered by stopScanning. Each branch handles one
	 * scanner or card-details action and moves scanState on.
	 */
	private BroadcastReceiver scanReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			
			String action = intent.getAction();
			AppLogger.debug("ScanReceiver", "Action: " + action + ", Scan state: " + scanState);
			
			if (action.equals("com.ixrerex.sdk.ACTION_SCANNING_STARTED")) {
				
				scanState = EntryMode.SCANNING;
				// lastLocation is frozen here because it goes with the upload, so further fixes
				// aren't needed.
				removeLocationUpdates();
				remoteManager.preventScreenLock();
				// The scanner hands over the captured card image, which is uploaded for reading.
				cardPreviewImage = intent.getByteArrayExtra(EnterCardDetailsActivity.EXTRA_CARD_PREVIEW_IMAGE_DATA);
				remoteManager.startOcrScanTask(cardPreviewImage, lastLocation, sessionId, supportedCardTypes);
				
			} else if (action.equals("com.ixrerex.sdk.ACTION_ERROR_VIEW_DONE")) {
				
				
				// With max -1 this is always true; otherwise, with a maximum of 3, attempt 2
				// retries and attempt 3 ends the session.
				if (scanAttempts < maxScanAttempts || maxScanAttempts == -1) {
					
					// Trigger remoteManager.
					// For subscription check, status must be called first
					if (scanState == EntryMode.NOT_STARTED) {
						scanState = EntryMode.NOT_STARTED_STATUS_CHECKED;
					}
					else if (scanState == EntryMode.ENTER_CARD_DETAILS_SCANNED) {
						scanState = EntryMode.SCANNING;
					}
					// Retries the upload with the stored preview image.
					remoteManager.startOcrScanTask(cardPreviewImage, lastLocation, sessionId, supportedCardTypes);
					
				} else {
					// Out of attempts: a card already scanned is still reported to the host;
					// otherwise the scanner is closed with its images cleaned.
					stopScanning();
					
					if (scanState == EntryMode.ENTER_CARD_DETAILS_SCANNED) {
						broadcastCardDetailsFinished(cardInformation, scanReference);
					} else {
						
						Intent scanIntent = new Intent("com.ixrerex.sdk.ACTION_SCANNING_FINISH_ACTIVITY");
						scanIntent.putExtra("cleanImages", true);
						LocalBroadcastHelper.getInstance(context).sendBroadcast(scanIntent);

					}
				}
				
			} else if (action.equals("com.ixrerex.sdk.ACTION_SCANNING_CARD_DETECTED")) {
				// Each detected card counts as an attempt and so narrows later retry checks.
				// Remote work stops because the card data arrives with this broadcast.
				scanAttempts++;
				remoteManager.stop();
				removeLocationUpdates();
				// ScanState can be SCANNING or ENTER_CARD_DETAILS_SCANNED
				
				scanState = EntryMode.ENTER_CARD_DETAILS_SCANNED;
				handleCardScanned(intent.getParcelableExtra("com.ixrerex.sdk.DATA_NET_SWIPE_CARD_INFORMATION"), 
					intent.getStringExtra("com.ixrerex.sdk.DATA_NET_SWIPE_SCAN_REFERENCE"), false);

			} else if (action.equals("com.ixrerex.sdk.ACTION_SCANNING_SHOW_SUCCESS_FINISHED")) {
				
				// Uses the card and reference that handleCardScanned stored earlier.
				broadcastCardDetailsFinished(cardInformation, scanReference);

			} else if (action.equals("com.ixrerex.sdk.ACTION_ENTER_CARD_RESCAN")) {
				
				// Starts over: the old reference is dropped, and startScanning resets scanAttempts
				// to 1 and creates a new sessionId before the scanner reopens.
				scanState = EntryMode.NOT_STARTED;
				Intent scanIntent = new Intent("com.ixrerex.sdk.ACTION_SCANNING_FINISH_ACTIVITY");
				LocalBroadcastHelper.getInstance(context).sendBroadcast(scanIntent);
				scanReference = null;
				startScanning();
				openScanner();

			} else if (action.equals("com.ixrerex.sdk.ACTION_SCANNING_KEY_IN_PRESSED")) {
				// Manual entry closes the scanner with image cleanup and opens the card-details
				// screen with no card and no reference.
				scanState = EntryMode.ENTER_CARD_DETAILS_MANUALLY;
				Intent scanIntent = new Intent("com.ixrerex.sdk.ACTION_SCANNING_FINISH_ACTIVITY");
				scanIntent.putExtra("cleanImages", true);
				LocalBroadcastHelper.getInstance(context).sendBroadcast(scanIntent);
				remoteManager.stop();
				removeLocationUpdates();
				openEnterCardDetails(null, null, false);

			} else if (action.equals("com.ixrerex.sdk.ACTION_INCREASE_RETRY_COUNT")) {
				
				// Increase the retry count
				scanAttempts++;
				
			} else {
				// Any other action resets the state and closes the scanner without the cleanImages
				// extra, then ends the session.
				scanState = EntryMode.NOT_STARTED;
				Intent scanIntent = new Intent("com.ixrerex.sdk.ACTION_SCANNING_FINISH_ACTIVITY");
				LocalBroadcastHelper.getInstance(context).sendBroadcast(scanIntent);
				stopScanning();
			}
		}
	};
	
	/**
	 * Set once a SecurityException shows that location access is refused; after that,
	 * startScanning no longer touches location.
	 */
	private boolean locationError = false;

	Location lastLocation;

	LocationManager locationManager;

	/**
	 * Keeps fixes until scanning starts, when lastLocation goes with the upload. A fix arriving
	 * while SCANNING unregisters the listener.
	 */
	LocationListener locationListener = new LocationListener() {

		@Override
		public void onLocationChanged(Location location) {
			// During SCANNING the upload has already taken lastLocation, so later fixes are
			// dropped and updates stop.
			if (scanState == EntryMode.SCANNING) {
				removeLocationUpdates();
			} else {
				lastLocation = location;
			}
		}

		@Override
		public void onProviderDisabled(String provider) {

		}

		@Override
		public void onProviderEnabled(String provider) {

		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
				
		}
	};
	
	/**
	 * Login starts at construction, before any scan is opened. locationManager may be null, and
	 * every use of it checks for that.
	 */
	public ScanController(Context context, String apiToken, String apiSecret) {
		
		this.context = context;
		scanState = EntryMode.NOT_STARTED;
		remoteManager = new RemoteManager(context, apiToken, apiSecret, this);
		remoteManager.startLoginTask();
		locationManager = (LocationManager) context
				.getSystemService(Context.LOCATION_SERVICE);
		
	}
	
	public void startScanning() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.ixrerex.sdk.ACTION_SCANNING_STARTED");
		filter.addAction("com.ixrerex.sdk.ACTION_SCANNING_CARD_DETECTED");
		filter.addAction("com.ixrerex.sdk.ACTION_SCANNING_SHOW_SUCCESS_FINISHED");
		filter.addAction("com.ixrerex.sdk.ACTION_ENTER_CARD_RESCAN");
		filter.addAction("com.ixrerex.sdk.ACTION_SCANNING_KEY_IN_PRESSED");
		filter.addAction("com.ixrerex.sdk.ACTION_ERROR_VIEW_DONE");
		filter.addAction("com.ixrerex.sdk.ACTION_INCREASE_RETRY_COUNT");
		
		// Generate a session ID for the entire scanning process and reset fail count
		scanAttempts = 1;
		sessionId = UUID.randomUUID().toString();
		
		LocalBroadcastHelper.getInstance(context).registerReceiver(scanReceiver, filter);
		
		if ((locationManager != null)) {
			if (!locationError) {
				try {
					if (locationManager
							.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
						// A network fix is read only when no location is stored yet; updates use 0
						// ms and 0 m thresholds, so every change is delivered.
						if (lastLocation == null) {
							lastLocation = locationManager
									.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
						}
						locationManager.requestLocationUpdates(
								LocationManager.NETWORK_PROVIDER, 0, 0,
								locationListener);
					}
					// When GPS is enabled, its last known fix replaces any stored location, even
					// if that fix is null.
					if (locationManager
							.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
						lastLocation = locationManager
								.getLastKnownLocation(LocationManager.GPS_PROVIDER);
						locationManager.requestLocationUpdates(
								LocationManager.GPS_PROVIDER, 0, 0,
								locationListener);
					}
				} catch (SecurityException e) {
					// Once this flag is set, the permission problem suppresses location for later
					// sessions too.
					locationError = true;
				}
			}
		}		
	}
	
	/**
	 * Ends the session's broadcast handling, remote work and location updates.
	 */
	public void stopScanning() {
		LocalBroadcastHelper.getInstance(context).unregisterReceiver(scanReceiver);
		remoteManager.stop();
		removeLocationUpdates();
	}
	
	final void removeLocationUpdates() {
		if (locationManager != null) {
			locationManager.removeUpdates(locationListener);
		}
	}
	
	/**
	 * Builds the scanner intent from the current settings. It must follow startScanning, or the
	 * scanner's broadcasts find no receiver.
	 */
	public void openScanner() {
		Intent intent = new Intent(context, ScanCardActivity.class);
		
		if (preViewErrorIntent != null) {
			intent.putExtra("com.ixrerex.sdk.DATA_PRE_VIEW_ERROR_INTENT", preViewErrorIntent);
			// Cleared after use so the error appears only on the next opening.
			preViewErrorIntent = null;
		}
		intent.putExtra("com.ixrerex.sdk.EXTRA_CUSTOM_TEXT_COLOR", textColor);
		intent.putExtra("com.ixrerex.sdk.EXTRA_CUSTOM_GRADIENT_COLORS", gradientColors);
		intent.putExtra("com.ixrerex.sdk.EXTRA_CUSTOM_GLOWING_FLASH_COLOR", glowingFlashColor);
		intent.putExtra("com.ixrerex.sdk.EXTRA_CUSTOM_BORDER_COLOR", borderColor);
		intent.putExtra("com.ixrerex.sdk.EXTRA_CUSTOM_OVERFLOW_COLOR", overflowColor);
		intent.putExtra("com.ixrerex.sdk.EXTRA_CUSTOM_ICON", actionBarIcon);
		intent.putExtra("com.ixrerex.sdk.EXTRA_SUPPORTED_CREDIT_CARD_TYPES", supportedCardTypes);
		intent.putExtra("com.ixrerex.sdk.EXTRA_CUSTOM_KEY_IN_ICON", keyInIcon);
		intent.putExtra("com.ixrerex.sdk.EXTRA_CUSTOM_FLASH_ON_ICON", flashOnIcon);
		intent.putExtra("com.ixrerex.sdk.EXTRA_CUSTOM_FLASH_OFF_ICON", flashOffIcon);
		intent.putExtra("com.ixrerex.sdk.EXTRA_CUSTOM_CAMERA_CHOOSER_ICON", cameraChooserIcon);
		intent.putExtra("com.ixrerex.sdk.EXTRA_CUSTOM_OVERFLOW_ICON", overflowIcon);
		intent.putExtra("com.ixrerex.sdk.EXTRA_CUSTOM_VIBRATE", vibrateEnabled);
		intent.putExtra("com.ixrerex.sdk.EXTRA_CUSTOM_PLAY_SOUND", soundEffect);
		intent.putExtra("com.ixrerex.sdk.EXTRA_KEY_IN_ENABLED", keyInEnabled);
		
		context.startActivity(intent);
	}
	
	/**
	 * Passes the scan result, the remote state and the current scanState to
	 * EnterCardDetailsActivity. For manual entry the card and reference are null.
	 */
	final void openEnterCardDetails(NetswipeCardInformation cardInformation, String scanReference, boolean expiryDateProvided) {
		Intent intent = new Intent(context, EnterCardDetailsActivity.class);
		intent.putExtra("com.ixrerex.sdk.DATA_NET_SWIPE_CARD_INFORMATION", cardInformation);
		intent.putExtra("com.ixrerex.sdk.DATA_NET_SWIPE_SCAN_REFERENCE", scanReference);	
		intent.putExtra("com.ixrerex.sdk.DATA_NET_SWIPE_EXPIRY_DATE_PROVIDED", expiryDateProvided);
		
		intent.putExtra("com.ixrerex.sdk.DATA_REMOTE_STATE", remoteManager.getCurrentState());
		intent.putExtra("com.ixrerex.sdk.DATA_SCAN_STEP", scanState);
		
		intent.putExtra("com.ixrerex.sdk.EXTRA_CUSTOM_TEXT_COLOR", textColor);
		intent.putExtra("com.ixrerex.sdk.EXTRA_CUSTOM_GRADIENT_COLORS", gradientColors);
		intent.putExtra("com.ixrerex.sdk.EXTRA_CUSTOM_BORDER_COLOR", borderColor);
		intent.putExtra("com.ixrerex.sdk.EXTRA_CUSTOM_OVERFLOW_COLOR", overflowColor);
		intent.putExtra("com.ixrerex.sdk.EXTRA_CUSTOM_ICON", actionBarIcon);
		intent.putExtra("com.ixrerex.sdk.EXTRA_KEY_IN_ENABLED", keyInEnabled);
		intent.putExtra("com.ixrerex.sdk.EXTRA_CARD_DETAILS_INPUT_ENABLED", cardDetailsInputEnabled);
		intent.putExtra("com.ixrerex.sdk.EXTRA_CARD_PREVIEW_IMAGE_DATA", cardPreviewImage);
		intent.putExtra("com.ixrerex.sdk.EXTRA_SUPPORTED_CREDIT_CARD_TYPES", supportedCardTypes);
		// Same retry rule as the error views: unlimited at -1, otherwise attempts below the
		// maximum.
		intent.putExtra("com.ixrerex.sdk.EXTRA_RETRY_POSSIBLE", (scanAttempts < maxScanAttempts || maxScanAttempts == -1));		
		
		context.startActivity(intent);
		
		// The scanner activity is closed only after the card-details activity has been started.
		LocalBroadcastHelper.getInstance(context).sendBroadcast(new Intent("com.ixrerex.sdk.ACTION_SCANNING_FINISH_ACTIVITY"));
	}
	
	/**
	 * Sends the result first, so NetswipeScanReceiver can end the session and call the host; then
	 * it closes the scanner with image cleanup.
	 */
	private void broadcastCardDetailsFinished(NetswipeCardInformation cardInfo, String scanReference) {
		// Will be received by 'NetswipeScanReceiver'
		Intent callbackIntent = new Intent("com.ixrerex.sdk.ACTION_ENTER_CARD_DETAILS_FINISHED");
		callbackIntent.putExtra("com.ixrerex.sdk.DATA_NET_SWIPE_CARD_INFORMATION", cardInfo);
		callbackIntent.putExtra("com.ixrerex.sdk.DATA_NET_SWIPE_SCAN_REFERENCE", scanReference);
		LocalBroadcastHelper.getInstance(context).sendBroadcast(callbackIntent);

		Intent scanIntent = new Intent("com.ixrerex.sdk.ACTION_SCANNING_FINISH_ACTIVITY");
		scanIntent.putExtra("cleanImages", true);
		LocalBroadcastHelper.getInstance(context).sendBroadcast(scanIntent);
	}
	
	/**
	 * Stores the result first, so later paths can report it. cardInfo must be non-null, because
	 * its type check is called directly. An unsupported type shows an error without retry.
	 */
	private void handleCardScanned(NetswipeCardInformation cardInfo, String reference, boolean expiryProvided) {
		cardInformation = cardInfo;
		scanReference = reference;
		expiryDateProvided = expiryProvided;
		
		if (cardInformation.isCardTypeUnsupported()) {
			showErrorView(StringResources.getString(context, "error_message_card_unsupported"), false);
		} else {
			Intent successIntent = new Intent("com.ixrerex.sdk.ACTION_SCANNING_SHOW_SUCCESS_START");
			successIntent.putExtra("com.ixrerex.sdk.DATA_NET_SWIPE_CARD_INFORMATION", cardInformation);
			LocalBroadcastHelper.getInstance(context).sendBroadcast(successIntent);
		}
	}
	
	private void showErrorView(String message, boolean allowRetry) {
		Intent errorIntent = new Intent("com.ixrerex.sdk.ACTION_SHOW_ERROR_VIEW");
		errorIntent.putExtra("com.ixrerex.sdk.DATA_ERROR_MESSAGE", message);
		errorIntent.putExtra("com.ixrerex.sdk.DATA_ERROR_RETRY_ALLOWED", allowRetry);
		
		// If no scan happened yet, also keep the error view for the start intent
		if (scanState == EntryMode.NOT_STARTED) {
			// Kept so that an error raised before the scanner opens, for example a login failure,
			// is shown once it does open.
			preViewErrorIntent = errorIntent;
		}
		LocalBroadcastHelper.getInstance(context).sendBroadcast(errorIntent);
	}
	
	public void setGradientColors(int[] gradientColors) {
		this.gradientColors = gradientColors;
	}
	
	public void setGlowingFlashColor(int glowingFlashColor) {
		this.glowingFlashColor = glowingFlashColor;
	}
		
	public void setBorderColor(int borderColor) {
		this.borderColor = borderColor;
	}
	
	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}
	
	public void setOverflowColor(int overflowColor) {
		this.overflowColor = overflowColor;
	}
	
	/**
	 * Null empties the current list in place. Any other list is kept by reference, so later
	 * changes by the caller are seen here.
	 */
	public void setSupportedCardTypes(ArrayList supportedCardTypes) {
		if (supportedCardTypes == null) {			
			this.supportedCardTypes.clear();
		} else {
			this.supportedCardTypes = supportedCardTypes;
		}
	}
	
	public void setActionBarIcon(Bitmap customIcon) {
		actionBarIcon = customIcon;
	}
	
	public void setKeyInIcon(Bitmap customIcon) {
		keyInIcon = customIcon;
	}
	
	public void setFlashOnIcon(Bitmap customIcon) {
		flashOnIcon = customIcon;
	}

	public void setFlashOffIcon(Bitmap customIcon) {
		flashOffIcon = customIcon;
	}
	
	public void setCameraChooserIcon(Bitmap customIcon) {
		cameraChooserIcon = customIcon;
	}
	
	public void setOverflowIcon(Bitmap customIcon) {
		overflowIcon = customIcon;
	}
				
	public void setVibrateEffect(boolean on) {
		vibrateEnabled = on;
	}
	
	public void setSoundEffect(int resId) {
		soundEffect = resId;
	}
	
	public void setTypeface(Typeface typeface) {
		// A static field of CardLayouts, so the typeface applies to all scanner UI, not only this
		// controller.
		CardLayouts.customTypeface = typeface;
	}

	public void setKeyInEnabled(boolean enableKeyIn) {
		keyInEnabled = enableKeyIn;
	}
	
	public void setCardDetailsInputEnabled(boolean enableCardDetailsInput) {
		cardDetailsInputEnabled = enableCardDetailsInput;
	}
	
	public void setMaxScanAttempts(int max) {
		// Zero and negative values are ignored, so once a limit is set it can't go back to -1
		// (unlimited).
		if (max > 0) {
			maxScanAttempts = max;
		}
	}
	
	/**
	 * NetswipeScanReceiver picks this up and calls the host's netswipeScanAttempt with the
	 * reference.
	 */
	public void onRequestReference(String reference) {
		Intent intent = new Intent("com.ixrerex.sdk.ACTION_NEW_SCAN_REFERENCE_RECEIVED");
		intent.putExtra("com.ixrerex.sdk.DATA_NET_SWIPE_SCAN_REFERENCE", reference);
		LocalBroadcastHelper.getInstance(context).sendBroadcast(intent);
	}
	
	/**
	 * Unreadable image: shows the retry message while attempts remain, otherwise the final message
	 * with retry disabled.
	 */
	public void onEmptyStatus() {
		boolean allowRetry = (scanAttempts < maxScanAttempts || maxScanAttempts == -1);
		String message = StringResources.getString(context, (allowRetry ? "error_message_retry" : "error_message_done"));
		showErrorView(message, allowRetry);	
	}
	
	public void onOcrSuccess(NetswipeCardInformation card, String scanReference, boolean expiryDateProvided) {
		handleCardScanned(card, scanReference, expiryDateProvided);
	}
	
	public void onPollProgress(int progress, BackofficeResult result, NetswipeCardInformation cardInformation, String scanReference, boolean expiryProvided) {
		// While scanning, received card information is handled as a scanned card; a poll that ends
		// without a card shows its error, with retry while attempts remain.
		if (scanState == EntryMode.SCANNING && result != BackofficeResult.OK) {
			// Any other result that is not OK is ignored in this branch.
			if (result == BackofficeResult.NOT_READABLE) {
				onEmptyStatus();
			} else if (result == BackofficeResult.TIMEOUT) {
				onTimeout();
			} else if (result == BackofficeResult.UNKNOWN) {
				onServerError();
			}
		} else if (scanState == EntryMode.SCANNING) {
			scanState = EntryMode.ENTER_CARD_DETAILS_SCANNED;
			handleCardScanned(cardInformation, scanReference, expiryProvided);
		} else {
			// Outside SCANNING, an OK result for an unsupported card shows an error without retry;
			// everything else is passed on as a back-office progress update.
			if (result == BackofficeResult.OK && cardInformation != null && cardInformation.isCardTypeUnsupported()) {
				showErrorView(StringResources.getString(context, "error_message_card_unsupported"), false);
			} else {
				Intent progressIntent = new Intent("com.ixrerex.sdk.ACTION_BACKOFFICE_UPDATE");
				progressIntent.putExtra("com.ixrerex.sdk.DATA_BACKOFFICE_PROGRESS_COUNT",	progress);
				progressIntent.putExtra("com.ixrerex.sdk.DATA_BACKOFFICE_STATE", result);
				progressIntent.putExtra("com.ixrerex.sdk.DATA_NET_SWIPE_CARD_INFORMATION", cardInformation);
				progressIntent.putExtra("com.ixrerex.sdk.DATA_NET_SWIPE_SCAN_REFERENCE", scanReference);
				LocalBroadcastHelper.getInstance(context).sendBroadcast(progressIntent, true);
			}
		}
	}
	
	/**
	 * Authentication errors never offer a retry.
	 */
	public void onBadCredentials() {
		showErrorView(StringResources.getString(context, "error_message_authentication"), false);
	}
	
	public void onOffline() {
		// Same retry rule as onEmptyStatus, with an offline message.
		boolean allowRetry = (scanAttempts < maxScanAttempts || maxScanAttempts == -1);
		String message = StringResources.getString(context, (allowRetry ? "error_message_offline" : "error_message_done"));
		showErrorView(message, allowRetry);
	}

	public void onConnectionRefused() {
		// Same retry rule, with a connection message.
		boolean allowRetry = (scanAttempts < maxScanAttempts || maxScanAttempts == -1);
		String message = StringResources.getString(context, (allowRetry ? "error_message_connect" : "error_message_done"));
		showErrorView(message, allowRetry);
	}

	public void onTimeout() {
		// Also reached from onPollProgress when a poll times out during SCANNING.
		boolean allowRetry = (scanAttempts < maxScanAttempts || maxScanAttempts == -1);
		String message = StringResources.getString(context, (allowRetry ? "error_message_timeout" : "error_message_done"));
		showErrorView(message, allowRetry);
	}
	
	public void onServerError() {
		// Also reached from onPollProgress for an UNKNOWN result during SCANNING.
		boolean allowRetry = (scanAttempts < maxScanAttempts || maxScanAttempts == -1);
		String message = StringResources.getString(context, (allowRetry ? "error_message_unknown" : "error_message_done"));
		showErrorView(message, allowRetry);
	}
}
