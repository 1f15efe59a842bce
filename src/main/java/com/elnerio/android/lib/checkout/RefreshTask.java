/*
 * Runs a ServerCall on AsyncTask's background thread and hands the outcome to an Owner that can be
 * swapped while the task runs. The result is stored before the owner is told, so an owner attached
 * after completion gets the same result through setOwner. A cancelled task delivers nothing.
 */
package com.elnerio.android.lib.checkout;

import android.os.AsyncTask;

import com.elnerio.android.lib.api.ServerCall;

/**
 * A server call that a screen runs in the background without locking the orientation. A screen
 * rebuilt after re-orientation takes the running call over (setOwner) and gets its result, even
 * one that arrived in between.
 */
public final class RefreshTask extends AsyncTask {
	/** Gets the outcome: the call's reply, or the CheckoutException it failed with. */
	public interface Owner {
		void onRefreshed(Object result);
	}

	private final ServerCall call;
	private Owner owner;
	private Object result;

	public RefreshTask(ServerCall call, Owner owner) {
		this.call = call;
		this.owner = owner;
	}

	public void setOwner(Owner owner) {
		this.owner = owner;
		// A task that is still running needs no replay: onPostExecute will reach the new owner.
		if (getStatus() == Status.FINISHED && !isCancelled()) {
			owner.onRefreshed(result);
		}
	}

	@Override
	protected Object doInBackground(Object... params) {
		try {
			return call.execute();
		} catch (CheckoutException e) {
			// The failure is returned rather than thrown, so the owner must check for
			// CheckoutException before using the result.
			return e;
		}
	}

	@Override
	protected void onPostExecute(Object result) {
		// Stored first, so a setOwner call after this point can replay it.
		this.result = result;
		owner.onRefreshed(result);
	}
}
