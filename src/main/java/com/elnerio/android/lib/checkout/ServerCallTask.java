package com.elnerio.android.lib.checkout;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;

import com.elnerio.android.lib.AppSession;
import com.elnerio.android.lib.R;

/**
 * ServerCallTask class.
 * Just hosts a progress dialog while server 
 * calls are in progress. 
 * Also some additional fields.
 */
public abstract class ServerCallTask extends AsyncTask {
	
	/**
	 * The context from which the dialog was invoked
	 */
	protected Context context;

	
	/**
	 * The local progress dialog
	 */
	protected ProgressDialog progressDialog;

	/**
	 * The task errors
	 */
	protected CheckoutException taskError;
	

	/**
	 * Main constructor. Creates the progress dialog.
	 */
	protected ServerCallTask(Context context) {
		// The default message is the processing string resource.
		this(context, ResourceUtil.getString2(R.string.processing));
	}

	
	/**
	 * Main constructor. Creates the progress dialog.
	 * @param message The dialog message
	 */
	protected ServerCallTask(Context context, String message) {	
		// store the context
		this.context = context;

		// Create
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage(message);
		// The dialog cannot be cancelled, so Back does not hide the progress while the call runs.
		progressDialog.setCancelable(false);
	}

	/**
	 * Activates the local progress dialog
	 */
	protected void onPreExecute() {
		// store server call status in session
		AppSession.getInstance().put("IS_SERVER_CALL", true);
		
		// orientation
		if (!AppSession.getInstance().getBoolean("IS_FORCE_PORTRAIT")) {
			// Orientation is locked to the current one for the duration of the call, so the
			// activity is not rotated mid-call. This relies on IS_PORTRAIT matching the actual
			// orientation. Forced portrait keeps its own setting.
			if (AppSession.getInstance().getBoolean("IS_PORTRAIT")) {
				CheckoutScreenManager.getInstance().getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
			else {
				CheckoutScreenManager.getInstance().getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
		}
		
		// show
		progressDialog.show();
	}

	/**
	 * Performs the call to the actual server method
	 *
	 * @param params one ServerCall parameter
	 */
	protected Object doInBackground(Object... params) {
		// runInBackground runs on the worker thread and must not touch views. Only
		// CheckoutException is caught. It yields null, and onPostExecute picks onError by
		// taskError, not by the null result, so a null success result still goes to onTaskResult.
		try {
			// run 
			return runInBackground(params);
		}
	    catch (CheckoutException e) {
	    	// store the error
	    	taskError = e;
	    	
	    	// done
	    	return null;
	    }
	}

	/**
	 * Dismisses the local progress dialog
	 */
	@Override
	protected void onPostExecute(Object result) {
		// kill the dialog
		if (progressDialog.isShowing()) {
			// Dismiss can throw once the window is gone, for example after the activity is
			// re-created. The exception is dropped so the session flag and orientation are still
			// reset.
			try { progressDialog.dismiss(); } catch (Exception e) {}
		}
		
		// reset server call status in session
		AppSession.getInstance().put("IS_SERVER_CALL", false);
		
		// orientation
		if (!AppSession.getInstance().getBoolean("IS_FORCE_PORTRAIT")) {
			// The sensor orientation is restored only in the case where onPreExecute locked it.
			CheckoutScreenManager.getInstance().getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}

		// is there an error
		if (taskError == null) {
			// send the result
			onTaskResult(result);
		}
		else {
			// error
			onError();
		}
	}
	
	/**
	 * Performs the server call in the background.
	 * @param params the call parameters
	 */
	protected abstract Object runInBackground(Object... params) throws CheckoutException;
	
	/**
	 * Put the front-end actions after successful server call.
	 * @param result
	 */
	protected abstract void onTaskResult(Object result);
	
	/**
	 * Put the front-end actions after unsuccessful server call.
	 */
	protected abstract void onError();
}
