/*
 * Wraps the ResponseObject part of a server reply.
 */
package com.elnerio.android.lib.model;

import org.json.JSONObject;

/**
 * A successful reply of the payment server: the ResponseObject of its JSON.
 */
public final class ServerResponse {
	private final JSONObject responseObject;

	public ServerResponse(JSONObject reply) {
		JSONObject object = reply.optJSONObject("ResponseObject");
		// A reply without a ResponseObject object gets an empty JSONObject, so getResponseObject
		// never returns null.
		responseObject = object != null ? object : new JSONObject();
	}

	public JSONObject getResponseObject() {
		return responseObject;
	}
}
