/*
 * Loads the Dwolla checkout request through a RefreshTask that reports back to onRefreshed.
 * onRefreshed then either shows the payment error for the selected source, or stores the request
 * and dismisses the dialog with code 14. On re-orientation, the old screen's saveState parks the
 * task in a static field. The new screen's resumeRefresh then adopts that task and becomes its
 * owner, so prepare does not start a second load.
 */
package com.elnerio.android.lib.ui.dialog;

import android.os.AsyncTask;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnerio.android.lib.AppSession;
import com.elnerio.android.lib.R;
import com.elnerio.android.lib.api.CheckoutRequest;
import com.elnerio.android.lib.api.PaymentPageCall;
import com.elnerio.android.lib.checkout.CheckoutException;
import com.elnerio.android.lib.checkout.CheckoutScreenManager;
import com.elnerio.android.lib.checkout.RefreshTask;
import com.elnerio.android.lib.checkout.ResourceUtil;
import com.elnerio.android.lib.dialog.BaseDialog;
import com.elnerio.android.lib.dialog.FooterView;
import com.elnerio.android.lib.dialog.HeaderView;
import com.elnerio.android.lib.model.FundSource;

/**
 * Paying with a Dwolla account (screen 7): the screen gets the checkout token for Dwolla's hosted
 * checkout from the payment server, then leads to that page (14). A failure offers another fund
 * source. The token is loaded in the background; a screen rebuilt after re-orientation takes the
 * load over.
 */
public final class FundingDialog extends BaseDialog implements RefreshTask.Owner {
	/**
	 * Static so that it outlives the dialog instance rebuilt after re-orientation. It holds the
	 * last saved task until saveState runs again.
	 */
	private static RefreshTask savedTask;
	private RefreshTask task;
	private TextView text;

	public FundingDialog() {
		super(CheckoutScreenManager.getInstance().getActivity());
	}

	@Override
	protected final String getDialogName() {
		return "FundingDialog";
	}

	@Override
	protected final View createContentView() {
		LinearLayout layout = new LinearLayout(getContext());
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setBackgroundColor(0xFFEEEEEE);
		layout.addView(new HeaderView(getContext()));
		text = new TextView(getContext());
		text.setTextColor(0xFF221F1F);
		text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		text.setGravity(Gravity.CENTER);
		layout.addView(text, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
		layout.addView(new FooterView(getContext()));
		return layout;
	}

	/** Starts loading the token, unless this screen takes over a load from before re-orientation. */
	public final void prepare() {
		FundSource fundSource = (FundSource) AppSession.getInstance().get("SELECTED_FUND_SOURCE");
		text.setText(ResourceUtil.getString2(R.string.pay_with_intro) + " " + fundSource.getName() + "\n"
				+ ResourceUtil.getString2(R.string.connecting));
		// Without this check, a rebuilt screen would start a second PaymentPageCall next to the
		// one it takes over.
		if (!isSkipNextShow()) {
			task = new RefreshTask(new PaymentPageCall(getContext(), fundSource), this);
			task.execute();
		}
	}

	/** Hands the running load to the screen built after re-orientation. */
	public final void saveState() {
		savedTask = task;
	}

	public final boolean isRefreshInProgress() {
		// Null means no load was started. Any status except FINISHED, including PENDING before the
		// task runs, counts as in progress.
		return task != null && task.getStatus() != AsyncTask.Status.FINISHED;
	}

	public final void cancelRefresh() {
		// Interrupts the task's thread if it is running. This is valid only after a load has been
		// started or resumed, because task is read without a null check.
		task.cancel(true);
	}

	public final void resumeRefresh() {
		// saveState must have run on the old screen first. setOwner makes the task report to this
		// screen instead of the dismissed one.
		task = savedTask;
		task.setOwner(this);
	}

	@Override
	public final void onRefreshed(Object result) {
		// The result is either the CheckoutException of a failed call or the CheckoutRequest for
		// the Dwolla page; anything else fails the cast.
		if (result instanceof CheckoutException) {
			CheckoutScreenManager.getInstance().showPaymentError(((CheckoutException) result).getMessage(),
					(FundSource) AppSession.getInstance().get("SELECTED_FUND_SOURCE"), getContext());
		} else {
			// The request is stored with the screen manager before dismissing, so the page screen
			// can read it.
			CheckoutScreenManager.getInstance().setDwollaRequest((CheckoutRequest) result);
			dismissWithCode(14);
		}
	}
}
