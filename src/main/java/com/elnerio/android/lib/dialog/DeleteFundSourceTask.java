/*
 * Runs one server call in the background and, on success, removes the deleted row from the list
 * dialog. The call executes in runInBackground; onTaskResult then updates the adapter, the list
 * view and the session, and onError shows the failure message.
 */
package com.elnerio.android.lib.dialog;

import android.content.Context;

import com.elnerio.android.lib.AppSession;
import com.elnerio.android.lib.R;
import com.elnerio.android.lib.api.ServerCall;
import com.elnerio.android.lib.checkout.CheckoutException;
import com.elnerio.android.lib.checkout.CheckoutScreenManager;
import com.elnerio.android.lib.checkout.ResourceUtil;
import com.elnerio.android.lib.checkout.ServerCallTask;

final class DeleteFundSourceTask extends ServerCallTask {
	final SelectPaymentMethodDialog owner;

	protected DeleteFundSourceTask(SelectPaymentMethodDialog selectPaymentMethodDialog,
			Context context) {
		super(context, ResourceUtil.getString2(R.string.connecting));
		owner = selectPaymentMethodDialog;
	}

	@Override
	protected final void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected final void onError() {
		CheckoutScreenManager.getInstance().showError(taskError.getMessage());
	}

	@Override
	protected final void onTaskResult(Object result) {
		// Removes by deleteIndex, so the index must still match the row chosen in the
		// confirmation; it is reset to -1 only after the session list has been replaced.
		owner.adapter.removeItem(owner.deleteIndex);
		owner.paymentMethodList.setAdapter(owner.adapter);
		owner.paymentMethodList.invalidate();
		owner.adapter.notifyDataSetChanged();
		// Copies the adapter's remaining items back to the session so that later screens see the
		// deletion.
		AppSession.getInstance().setFundSources(owner.adapter.getItems());
		owner.deleteIndex = -1;
	}

	@Override
	protected final Object runInBackground(Object params[]) throws CheckoutException {
		// Only the first element of params is run; the caller passes exactly one call.
		ServerCall deleteCall = ((ServerCall[])params)[0];
		return deleteCall.execute();
	}
}
