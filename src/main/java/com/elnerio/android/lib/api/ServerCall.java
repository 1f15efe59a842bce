/*
 * Collects a command's form fields, with cmd always first, and posts them through ServerClient
 * when execute() runs. A secured call also passes the session's APP_KEY and the device's user id.
 * Subclasses add fields in their constructors and may override execute() to turn the
 * ServerResponse into their own result. The field list is never cleared, so a second execute()
 * sends the same fields again.
 */
package com.elnerio.android.lib.api;

import android.content.Context;

import com.elnerio.android.lib.AppSession;
import com.elnerio.android.lib.checkout.CheckoutException;
import com.elnerio.android.lib.checkout.ServerClient;
import com.elnerio.android.lib.model.ServerResponse;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * One command to the payment server: its form fields, sent when execute() runs. Secured commands
 * go to the secured servlet with the device's user id; they are the ones that touch the user's
 * saved fund sources. execute() makes the network call, so it runs off the UI thread.
 */
public class ServerCall {
	protected final Context context;
	private final boolean secured;
	private final List<NameValuePair> params = new ArrayList<NameValuePair>();

	public ServerCall(Context context, String command, boolean secured) {
		this.context = context;
		this.secured = secured;
		add("cmd", command);
	}

	/** Adds a form field; a null value is left out. */
	public final ServerCall add(String name, Object value) {
		if (value != null) {
			// String.valueOf gives the field's text: true becomes "true", a long 12 becomes "12",
			// and any other object gives its toString.
			params.add(new BasicNameValuePair(name, String.valueOf(value)));
		}
		// Returns this so that calls can be chained.
		return this;
	}

	/** Sends the command; the reply of a successful one. */
	public Object execute() throws CheckoutException {
		return send();
	}

	protected final ServerResponse send() throws CheckoutException {
		AppSession session = AppSession.getInstance();
		// A failed post surfaces as the CheckoutException of ServerClient or ServerResponse, so
		// subclasses get back only replies that succeeded.
		return new ServerResponse(secured
				? ServerClient.getInstance().postSecured(params, session.getString("APP_KEY"), session.getUserId(context))
				: ServerClient.getInstance().post(params));
	}
}
