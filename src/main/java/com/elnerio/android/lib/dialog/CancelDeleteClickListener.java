/*
 * Cancel button of the delete confirmation: clears the pending delete index on the list dialog,
 * then closes the confirmation without any server call.
 */
package com.elnerio.android.lib.dialog;

import android.view.View;

final class CancelDeleteClickListener implements android.view.View.OnClickListener {
	final DeleteClickListener owner;

	CancelDeleteClickListener(DeleteClickListener deleteClickListener) {
		owner = deleteClickListener;
	}

	public final void onClick(View view) {
		owner.owner.deleteIndex = -1;
		owner.owner.deleteDialog.dismiss();

	}

}
