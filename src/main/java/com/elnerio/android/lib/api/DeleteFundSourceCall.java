/*
 * A secured deleteFundSource command that carries the source's id as decimal text.
 */
package com.elnerio.android.lib.api;

import android.content.Context;

/**
 * Deletes one of the user's saved fund sources.
 */
public final class DeleteFundSourceCall extends ServerCall {
	public DeleteFundSourceCall(Context context, long fundSourceId) {
		super(context, "deleteFundSource", true);
		add("fundSourceId", fundSourceId);
	}
}
