/*
 * Confirm button of the delete confirmation. The dismiss listener is set before dismiss() so that
 * the server delete starts only once the confirmation has closed.
 */
package com.elnerio.android.lib.dialog;

import android.view.View;

final class ConfirmDeleteClickListener implements android.view.View.OnClickListener {
	final DeleteClickListener owner;

	ConfirmDeleteClickListener(DeleteClickListener deleteClickListener) {
		owner = deleteClickListener;
	}

	public final void onClick(View view) {
		owner.owner.deleteDialog.setOnDismissListener(new DeleteDismissListener(this));
		owner.owner.deleteDialog.dismiss();
	}

}
