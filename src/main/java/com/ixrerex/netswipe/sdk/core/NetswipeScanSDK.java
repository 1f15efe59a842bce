package com.ixrerex.netswipe.sdk.core;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Typeface;

import com.ixrerex.netswipe.sdk.ocr.BuildInfo;
import com.ixrerex.netswipe.sdk.ocr.LibLoader;
import com.ixrerex.netswipe.sdk.util.LocalBroadcastHelper;
import com.ixrerex.netswipe.sdk.util.log.AppLogger;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * Entry point for the host app. There is at most one instance per process. It owns the
 * ScanController and the receiver that turns local broadcasts into INetswipeScannerCallback calls.
 */
public class NetswipeScanSDK {
	private static NetswipeScanSDK instance;
	
	Activity activity;
	INetswipeScannerCallback callback;
	ScanController scanController;
	
	/**
	 * Enables the debug log output if set to 'true'.
	 */
	public void setDebugLog(boolean enabled) {
		// The flag is static, so this switches logging for the whole process, not just for this
		// instance.
		AppLogger.ENABLED = enabled;
	}
	
	/**
	 * Created once with the instance and reused. openNetswipeScanner registers it, and
	 * NetswipeScanReceiver unregisters it when a session ends.
	 */
	BroadcastReceiver scanReceiver = new NetswipeScanReceiver(this);
	
	/**
	 * Returns the shared instance. If the platform is unsupported and no instance exists yet,
	 * platformNotSupported is called and null is returned. Once an instance exists, the token and
	 * secret are ignored; only the activity, callback and card types are replaced.
	 */
	public static NetswipeScanSDK createNetswipeScanner(Activity rootActivity, String merchantApiToken, 
			String merchantApiSecret, INetswipeScannerCallback callback, ArrayList supportedCardTypes) {
		
		if (instance == null) {
			// Check if platform is supported
			AppLogger.debug("NetswipeScanSDK", "SDK Build Version: " + BuildInfo.SDK_BUILD_VERSION + ", OCR Build Version: " + BuildInfo.OCR_BUILD_VERSION);
			if(LibLoader.isSupportedPlatform(rootActivity)) {
				instance = new NetswipeScanSDK(rootActivity, merchantApiToken, 
						merchantApiSecret, callback, supportedCardTypes);
			} else 
				callback.platformNotSupported();						
		} else {			
			instance.setRootActivity(rootActivity);
			instance.setCallback(callback);
			instance.setSupportedCardTypes(supportedCardTypes);
		}
		return instance;
	}
	
	private NetswipeScanSDK(Activity rootActivity, String merchantApiToken, 
			String merchantApiSecret, INetswipeScannerCallback callback, ArrayList supportedCardTypes) {
		
		this.callback = callback;
		activity = rootActivity;
		
		// The controller is built only here, so the token and secret given first stay in use for
		// the life of the instance.
		scanController = new ScanController(rootActivity, merchantApiToken, merchantApiSecret);
		scanController.setSupportedCardTypes(supportedCardTypes);
	}

	public void setActionBarIcon(Bitmap customIcon) {
		scanController.setActionBarIcon(customIcon);
	}
	
	public void setKeyInIcon(Bitmap customIcon) {
		scanController.setKeyInIcon(customIcon);
	}
	
	public void setFlashOnIcon(Bitmap customIcon) {
		scanController.setFlashOnIcon(customIcon);
	}
	
	public void setFlashOffIcon(Bitmap customIcon) {
		scanController.setFlashOffIcon(customIcon);
	}
	
	/**
	 * Allows to set a custom icon for the chooser for different cameras
	 *
	 * @param customIcon		The icon to use for the chooser as a Bitmap object.
	 */
	public void setCameraChooserIcon(Bitmap customIcon) {
		scanController.setCameraChooserIcon(customIcon);
	}
	
	/**
	 * Allows to set a custom icon used for the overflow in the action bar
	 *
	 * @param customIcon		The icon to use for the overflow as a Bitmap object.
	 */
	public void setOverflowIcon(Bitmap customIcon) {
		scanController.setOverflowIcon(customIcon);
	}
	
	/**
	 * Allows to set custom colors for the action bar
	 *
	 * @param gradientColors		Array of two Integers for the start and end of the gradient.
	 */
	public void setActionBarGradientColors(int[] gradientColors) {
		scanController.setGradientColors(gradientColors);
	}
	public void setActionBarGlowingFlashColor(int glowingFlashColor) {
		scanController.setGlowingFlashColor(glowingFlashColor);
	}			
	public void setActionBarBorderColor(int borderColor) {
		scanController.setBorderColor(borderColor);
	}
	public void setActionBarOverflowColor(int overflowColor) {
		scanController.setOverflowColor(overflowColor);
	}
	public void setActionBarTextColor(int textColor) {
		scanController.setTextColor(textColor);
	}

	/**
	 * Private; card types change only through createNetswipeScanner.
	 */
	private void setSupportedCardTypes(ArrayList supportedCardTypes) {
		scanController.setSupportedCardTypes(supportedCardTypes);
	}

	/**
	 * Set a custom Typeface for the scanner UI
	 *
	 */
	public void setTypeface(Typeface typeface) {
		scanController.setTypeface(typeface);
	}

	/**
	 * Enables or disables vibrate effect of the Scanner UI.
	 *
	 * @param on Enable/Disable vibrate effect.
	 * @return void
	 */
	public void setVibrateEffect(boolean on) {
		scanController.setVibrateEffect(on);
	}
	
	/**
	 * Sets the sound effect of the Scanner UI.
	 * 
	 * @param resId
	 *            preset sound reference ID.
	 * @return void
	 */
	public void setSoundEffect(int resId) {
		scanController.setSoundEffect(resId);
	}

	/**
	 * Enables or disables key-in of credit card details.
	 *
	 * @return void
	 */
	public void allowManualCardInformationInput(boolean on) {
		scanController.setKeyInEnabled(on);
	}
	
	/**
	 * Enables or disables key-in of additional credit card information for Snap & Pay and Netswipe. This does not affect
	 * the manual card detail input, which can be disabled through allowManualCardInformationInput(boolean on)
	 *
	 * @return void
	 */
	public void allowManualCardDetailInput(boolean on) {
		scanController.setCardDetailsInputEnabled(on);
	}
	
	public void setRootActivity(Activity rootActivity) {
		activity = rootActivity;
	}
	
	public void setCallback(INetswipeScannerCallback callback) {
		this.callback = callback;
	}
	
	public void setMaxScanAttempts(int maxAttempts) {
		scanController.setMaxScanAttempts(maxAttempts);
	}
	
	public void openNetswipeScanner() {
		// The receiver is registered before the controller starts and the scanner opens, so early
		// results such as a new scan reference are not lost.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.ixrerex.sdk.ACTION_USER_CANCELED");
		filter.addAction("com.ixrerex.sdk.ACTION_ENTER_CARD_DETAILS_FINISHED");
		filter.addAction("com.ixrerex.sdk.ACTION_NEW_SCAN_REFERENCE_RECEIVED");
		
		LocalBroadcastHelper.getInstance(activity).registerReceiver(scanReceiver, filter);		
		scanController.startScanning();
		scanController.openScanner();
	}
	
	public void closeNetswipeScanner() {
		// This only broadcasts; activities listening for this action close themselves.
		Intent finishIntent = new Intent("com.ixrerex.sdk.ACTION_FINISH_ALL_ACTIVITIES");
		LocalBroadcastHelper.getInstance(activity).sendBroadcast(finishIntent);
	}

	/**
	 * Checks each PATH directory for an "su" file with the set-user-ID bit. The first match
	 * returns true; no match gives false.
	 */
	public boolean isRooted() {
		String[] places = System.getenv("PATH").split(":");

		for (String where : places) {
    		File file = new File(where + "/su");
    		if (file.exists() && isSetUserIdBinary(file.getAbsolutePath())) {
    			AppLogger.debug("NetswipeScanSDK", "Found adequate su binary at " + file.getAbsolutePath());
    			return true;
    		}
    	}
		return false;
	}

	/* Call external command and check if the listed file has the set-user-ID bit set */
	private boolean isSetUserIdBinary(String filepath) {
    	
    	BufferedReader reader = null;
    	Process process = null;
    	
    	try {
    		    		
    		process = Runtime.getRuntime().exec("ls -la " + filepath);
    		process.waitFor();

    		reader = new BufferedReader(new InputStreamReader(process.getInputStream()));

    		// Matches a regular file ("-" first) whose owner execute slot is "s", e.g.
    		// "-rwsr-xr-x".
    		String rootPatternStr = "-[r|-][w|-]s[r|-][w|-][x|s|-].*";
    		String result = reader.readLine();
    		
    		AppLogger.debug(NetswipeScanSDK.class.getSimpleName(), result);

    		// If ls prints nothing, readLine returns null, the exception falls into the catch, and
    		// the result is false.
    		if (result.matches(rootPatternStr)) {
    			return true;
    		}
    		
    	} catch (Exception e) {
            e.printStackTrace();
    	} finally {
    		// also closes the process's streams, and so the reader
    		if (process != null) {
    			process.destroy();
    		}
    	}
    	
    	AppLogger.debug(NetswipeScanSDK.class.getSimpleName(), filepath + " is not set-user-ID");
    	return false;
    }
}
