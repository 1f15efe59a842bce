/*
 * Runs when the confirmation closes after Confirm. It builds the delete call for the fund source
 * at the owner's deleteIndex and runs it through DeleteFundSourceTask, which updates the list when
 * the server answers. deleteIndex must still hold the confirmed row at this point; the cancel path
 * resets it to -1 instead.
 */
package com.elnerio.android.lib.dialog;

import android.content.DialogInterface;

import com.elnerio.android.lib.api.DeleteFundSourceCall;
import com.elnerio.android.lib.api.ServerCall;
import com.elnerio.android.lib.model.FundSource;

final class DeleteDismissListener implements android.content.DialogInterface.OnDismissListener {
	final ConfirmDeleteClickListener owner;

	DeleteDismissListener(ConfirmDeleteClickListener confirmDeleteClickListener) {
		owner = confirmDeleteClickListener;
	}

	public final void onDismiss(DialogInterface dialoginterface) {
		DeleteFundSourceCall deleteCall =
			new DeleteFundSourceCall(owner.owner.owner.getContext(), ((FundSource)owner.owner.owner.fundSources
				.get(owner.owner.owner.deleteIndex)).getId());
		(new DeleteFundSourceTask(owner.owner.owner, owner.owner.owner.getContext()))
			.execute(new ServerCall[]{deleteCall});

	}
}
