/*
 * Builds a dialog with nine numbered point buttons in a three-column grid, a line of dots that
 * echoes the pattern, and a save button. Each tap appends that point's digit to the pattern and
 * disables the point. Save is enabled once four points are chosen and no save is running. Save
 * starts a RefreshTask that calls setPin; onRefreshed either shows the error or sets IS_PIN_SET
 * and dismisses with code 5. saveState copies the pattern and task into static fields, and prepare
 * and resumeRefresh on the rebuilt dialog read them back.
 */
package com.elnerio.android.lib.dialog;

import android.os.AsyncTask;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnerio.android.lib.AppSession;
import com.elnerio.android.lib.R;
import com.elnerio.android.lib.api.ServerCall;
import com.elnerio.android.lib.checkout.ActivityUtils;
import com.elnerio.android.lib.checkout.CheckoutException;
import com.elnerio.android.lib.checkout.CheckoutScreenManager;
import com.elnerio.android.lib.checkout.RefreshTask;
import com.elnerio.android.lib.checkout.ResourceUtil;
import com.elnerio.android.lib.ui.NextButton;

/**
 * Creating the security pattern (screen 3), reached from the thank-you screen: the buyer taps at
 * least four of the nine points in an order, and Save stores the pattern with the payment server
 * (in the background, so that a screen rebuilt after re-orientation takes the save over). Then the
 * pattern is set and the checkout ends on the thank-you screen 5.
 */
public final class PopupDialog extends BaseDialog implements View.OnClickListener, RefreshTask.Owner {
	/**
	 * Static so a dialog built later can read what saveState left; only saveState writes these two
	 * fields.
	 */
	private static String savedPattern = "";
	private static RefreshTask savedTask;
	private RefreshTask task;
	private String pattern = "";
	private LinearLayout grid;
	private TextView patternText;
	private NextButton saveButton;

	public PopupDialog() {
		super(CheckoutScreenManager.getInstance().getActivity());
	}

	@Override
	protected final String getDialogName() {
		return "PopupDialog";
	}

	@Override
	protected final View createContentView() {
		LinearLayout layout = new LinearLayout(getContext());
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER_HORIZONTAL);
		layout.setBackgroundColor(0xFFEEEEEE);
		TextView title = new TextView(getContext());
		title.setText(ResourceUtil.getString2(R.string.enhance_security_btn));
		title.setTextColor(0xFF221F1F);
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		layout.addView(title);
		patternText = new TextView(getContext());
		patternText.setTextColor(0xFF221F1F);
		layout.addView(patternText);
		GridLayout points = new GridLayout(getContext());
		points.setColumnCount(3);
		for (int i = 1; i <= 9; i++) {
			Button point = new Button(getContext());
			point.setId(i);
			point.setText(String.valueOf(i));
			point.setOnClickListener(this);
			points.addView(point, ActivityUtils.dpToPx(60), ActivityUtils.dpToPx(60));
		}
		grid = new LinearLayout(getContext());
		grid.addView(points);
		layout.addView(grid, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 0, 1));
		saveButton = new NextButton(getContext());
		saveButton.setText(ResourceUtil.getString2(R.string.next_button));
		saveButton.setOnClickListener(this);
		layout.addView(saveButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		layout.addView(new FooterView(getContext()));
		return layout;
	}

	/** Starts a new pattern, or goes on with the one from before re-orientation. */
	public final void prepare() {
		// When isSkipNextShow() holds, the saved pattern is restored; otherwise the pattern starts
		// empty.
		pattern = isSkipNextShow() ? savedPattern : "";
		showPattern();
	}

	private void showPattern() {
		View points = grid.getChildAt(0);
		for (int i = 1; i <= 9; i++) {
			// Button ids are 1 to 9 and the pattern holds their digits, so a point already used is
			// disabled; e.g. pattern "352" disables points 3, 5 and 2. No digit can repeat, and
			// the pattern never exceeds nine characters.
			points.findViewById(i).setEnabled(pattern.indexOf((char) ('0' + i)) < 0);
		}
		// Every character becomes a dot and a space, so "352" shows three dots and the digits stay
		// hidden.
		patternText.setText(pattern.replaceAll(".", "\u25CF "));
		// Requiring no running save also keeps a second setPin from starting while one is under
		// way.
		saveButton.setEnabled(pattern.length() >= 4 && !isRefreshInProgress());
	}

	@Override
	public final void onClick(View view) {
		if (view != saveButton) {
			// The tapped view is a point button, and its id is one digit from 1 to 9.
			pattern += view.getId();
			showPattern();
			return;
		}
		// The task is kept in a field so isRefreshInProgress and saveState can see it; the
		// showPattern call after execute disables Save while the call runs.
		task = new RefreshTask(new ServerCall(getContext(), "setPin", true).add("pattern", pattern), this);
		task.execute();
		showPattern();
	}

	@Override
	public final void onRefreshed(Object result) {
		// A failed call arrives as a CheckoutException result rather than being thrown. Redrawing
		// first re-enables Save so the buyer can try again.
		if (result instanceof CheckoutException) {
			showPattern();
			CheckoutScreenManager.getInstance().showError(((CheckoutException) result).getMessage());
			return;
		}
		AppSession.getInstance().put("IS_PIN_SET", true);
		dismissWithCode(5);
	}

	/** Keeps the pattern, and a save under way, for the screen built after re-orientation. */
	public final void saveState() {
		savedPattern = pattern;
		savedTask = task;
	}

	public final boolean isRefreshInProgress() {
		// Null until the first save is started, which counts as not in progress.
		return task != null && task.getStatus() != AsyncTask.Status.FINISHED;
	}

	public final void cancelRefresh() {
		// Passing true allows the running call to be interrupted.
		task.cancel(true);
	}

	public final void resumeRefresh() {
		// Takes over the task that saveState kept and makes this dialog its owner, so the result
		// reaches the new screen. The redraw then sets Save to match.
		task = savedTask;
		task.setOwner(this);
		showPattern();
	}
}
