/*
 * Lists the session's fund sources for the user to choose or delete, with an add-new row at the
 * end of the list. The constructor either restores the adapter, pending delete index and
 * confirmation dialog that saveState kept in a static map, or starts fresh. It then puts the
 * selected card, or a pending account, first in the list. Row taps, delete taps and the add-new
 * row are handled by package listeners, which read and write deleteIndex, deleteDialog, adapter
 * and paymentMethodList directly. isCallInProgress, cancelCall and resumeCall let a caller pause
 * and restore an open delete confirmation.
 */
package com.elnerio.android.lib.dialog;

import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnerio.android.lib.AppSession;
import com.elnerio.android.lib.model.AccountFundSource;
import com.elnerio.android.lib.model.CardFundSource;
import com.elnerio.android.lib.model.FundSource;
import com.elnerio.android.lib.model.FundSourceStatus;
import com.elnerio.android.lib.ui.adapter.FundSourceAdapter;
import com.elnerio.android.lib.ui.DividerView;
import com.elnerio.android.lib.checkout.ActivityUtils;
import com.elnerio.android.lib.checkout.FundSourceDialog;
import com.elnerio.android.lib.checkout.ResourceUtil;
import com.elnerio.android.lib.checkout.CheckoutScreenManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class SelectPaymentMethodDialog extends BaseDialog {
	/**
	 * Static so that it outlives one instance for the next; written by saveState and cleared by
	 * the constructor after a restore.
	 */
	private static Map savedState;
	/**
	 * Index into the fund source list of the row awaiting delete confirmation, or -1 when there is
	 * none; shared with the delete listeners and DeleteFundSourceTask.
	 */
	int deleteIndex;
	/**
	 * Confirmation for the current delete; replaced on each delete tap.
	 */
	FundSourceDialog deleteDialog;
	ListView paymentMethodList;
	FundSourceAdapter adapter;
	private View.OnClickListener dltListener;
	private ImageView addNewIcon;
	private TextView addNewText;
	/**
	 * The list object returned by the session; the constructor edits it in place.
	 */
	List fundSources;
	private View.OnClickListener selectListener;
	private CardFundSource selectedCard;
	private AccountFundSource selectedAccount;

	public SelectPaymentMethodDialog() {
		super(CheckoutScreenManager.getInstance().getActivity());

		// Restore the state kept by saveState()
		if (skipNextShow) {
			deleteIndex = (Integer)savedState.get("fundSourceToDelete");
			adapter = (FundSourceAdapter)savedState.get("adapter");
			paymentMethodList.setAdapter(adapter);
			paymentMethodList.invalidate();
			adapter.notifyDataSetChanged();
			deleteDialog = (FundSourceDialog)savedState.get("deleteDialog");
			savedState.clear();
		}
		else {
			deleteIndex = -1;
		}

		View.OnClickListener addNewClickListener = new AddNewClickListener(this);
		addNewText.setOnClickListener(addNewClickListener);
		addNewIcon.setOnClickListener(addNewClickListener);

		fundSources = AppSession.getInstance().getFundSources();

		final FundSource selectedFS = (FundSource)AppSession.getInstance().get("SELECTED_FUND_SOURCE");
		if (selectedFS instanceof CardFundSource) {
			selectedCard = ((CardFundSource)selectedFS);
		}
		else if (selectedFS instanceof AccountFundSource) {
			selectedAccount = ((AccountFundSource)selectedFS);
		}
		// Because && binds tighter than ||, this holds when a card is selected, or when an account
		// is selected and its status is PENDING. For example, a selected APPROVED account takes
		// the else branch and keeps add-new enabled.
		if (selectedCard != null
				|| selectedAccount != null
				&& selectedAccount.getStatus() == FundSourceStatus.PENDING) {

			addNewText.setEnabled(false);

			// Only a PENDING head entry is removed before the insert at position 0. An empty list
			// is left alone, and a non-pending head stays, shifting to index 1.
			if (fundSources.isEmpty() == false
					&& ((FundSource)fundSources.get(0)).getStatus() == FundSourceStatus.PENDING) {
				fundSources.remove(0);
			}

			// The selected card goes first whatever its status; an account goes first only when
			// PENDING, matching the condition above.
			if (selectedCard != null) {
				fundSources.add(0, selectedCard);
			}
			else if (selectedAccount != null
					&& selectedAccount.getStatus() == FundSourceStatus.PENDING) {
				fundSources.add(0, selectedAccount);
			}
		}
		else {
			addNewText.setEnabled(true);
		}

		dltListener = new DeleteClickListener(this);
		selectListener = new FundSourceClickListener(this);

		// A fresh show builds a new adapter around the list and both listeners. A restore keeps
		// the saved adapter and only replaces its select listener with one owned by this instance.
		if (skipNextShow == false) {
			adapter = new FundSourceAdapter(getContext(), fundSources, dltListener,
					selectListener);
			paymentMethodList.setAdapter(adapter);
		}
		else {
			adapter.setSelectListener(selectListener);
		}

	}

	@Override
	protected final String getDialogName() {
		return "SelectPaymentMethodDialog";
	}

	@Override
	protected final View createContentView() {
		AppSession appSession = AppSession.getInstance();
		// The tablet flag sets the paddings, text sizes and add-new row height below.
		boolean isTabletScreen = appSession.getBoolean("IS_TABLET");

		RelativeLayout container = new RelativeLayout(getContext());
		android.widget.LinearLayout.LayoutParams layoutParams =
			new android.widget.LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
		container.setLayoutParams(layoutParams);
		container.setGravity(Gravity.CENTER_HORIZONTAL);
		container.setBackgroundColor(-1118482);
		container.setScrollbarFadingEnabled(true);
		container.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

		HeaderView headerView = new HeaderView(getContext());
		headerView.setId(60);

		android.widget.LinearLayout.LayoutParams layoutParams1 =
			new android.widget.LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		container.addView(headerView, layoutParams1);

		// Side padding of 10 dp, or 30 dp on tablets, shared by the divider, the title and the
		// list.
		int padding = ActivityUtils.dpToPx(10);

		if (isTabletScreen == true) {
			padding = ActivityUtils.dpToPx(30);
		}

		DividerView dividerView = new DividerView(getContext(), true);
		dividerView.setId(61);
		RelativeLayout.LayoutParams dividerParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
		dividerParams.setMargins(padding, 0, padding, 0);
		dividerParams.addRule(RelativeLayout.BELOW, headerView.getId());
		container.addView(dividerView, dividerParams);

		// Authorize mode only changes the title text here; FundSourceClickListener ignores row
		// taps in that mode.
		boolean isAuthorize = AppSession.getInstance().getBoolean("IS_AUTHORIZE");
		TextView chooseMethodText = new TextView(getContext());
		if (isAuthorize == true) {
			chooseMethodText
				.setText(ResourceUtil
					.getString2(com.elnerio.android.lib.R.string.select_payment_method_title_authorize));
		}
		else {
			chooseMethodText
				.setText(ResourceUtil
					.getString2(com.elnerio.android.lib.R.string.select_payment_method_title));
		}

		if (isTabletScreen == true) {
			chooseMethodText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
			chooseMethodText.setPadding(padding, ActivityUtils.dpToPx(10), padding,
				ActivityUtils.dpToPx(10));
		}
		else {
			chooseMethodText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			// Phone padding: 20 dp on the sides, 7 dp on top and the shared 10 dp below.
			chooseMethodText.setPadding(ActivityUtils.dpToPx(20), ActivityUtils.dpToPx(7),
				ActivityUtils.dpToPx(20), padding);
		}
		chooseMethodText.setTypeface(Typeface.DEFAULT_BOLD);
		chooseMethodText.setSingleLine();
		chooseMethodText.setId(62);
		chooseMethodText.setTextColor(-14541025);

		RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		layoutParams2.addRule(RelativeLayout.BELOW, dividerView.getId());

		if (AppSession.getInstance().isRightToLeft()) {
			chooseMethodText.setGravity(Gravity.RIGHT);
		}
		container.addView(chooseMethodText, layoutParams2);

		LinearLayout addNewLayout = new LinearLayout(getContext());
		addNewLayout.setOrientation(LinearLayout.HORIZONTAL);
		// AbsListView params are used because addNewLayout becomes a ListView footer, and ListView
		// expects its child views to carry that params type.
		AbsListView.LayoutParams layoutParams3 = null;
		if (isTabletScreen == true) {
			layoutParams3 = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, ActivityUtils.dpToPx(60));
		}
		else {
			layoutParams3 = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, ActivityUtils.dpToPx(50));
		}
		addNewLayout
			.setPadding(ActivityUtils.dpToPx(10), 0, ActivityUtils.dpToPx(10), 0);
		addNewLayout.setGravity(Gravity.CENTER_VERTICAL);
		addNewLayout.setLayoutParams(layoutParams3);
		addNewIcon = new ImageView(getContext());
		addNewIcon.setImageBitmap(ResourceUtil
			.getBitmap(com.elnerio.android.lib.R.drawable.ic_input_add));
		addNewIcon.setEnabled(true);

		LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams(
			ActivityUtils.dpToPx(32), ActivityUtils.dpToPx(32));
		layoutParams4.gravity = Gravity.CENTER_VERTICAL;

		addNewText = new TextView(getContext());
		addNewText.setGravity(Gravity.CENTER_VERTICAL);

		LinearLayout.LayoutParams layoutParams5 = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1f);
		addNewText.setText(ResourceUtil
			.getString2(com.elnerio.android.lib.R.string.add_new_payment_method));
		addNewText.setEnabled(true);
		layoutParams5.gravity = Gravity.CENTER_VERTICAL;
		addNewText.setTextColor(-14541025);

		if (isTabletScreen == true) {
			addNewText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		}
		else {
			addNewText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		}

		// Right-to-left sessions add the icon first and put the margin on the text's right,
		// mirroring the left-to-right order of text then icon.
		if (AppSession.getInstance().isRightToLeft()) {
			layoutParams5.rightMargin = ActivityUtils.dpToPx(10);
			addNewText.setGravity(Gravity.RIGHT);
			addNewLayout.addView(addNewIcon, layoutParams4);
			addNewLayout.addView(addNewText, layoutParams5);
		}
		else {
			layoutParams5.leftMargin = ActivityUtils.dpToPx(10);
			addNewLayout.addView(addNewText, layoutParams5);
			addNewLayout.addView(addNewIcon, layoutParams4);
		}

		FooterView footerView = new FooterView(getContext());
		footerView.setId(64);

		paymentMethodList = new ListView(getContext());
		paymentMethodList.setId(66);
		paymentMethodList.setVerticalScrollBarEnabled(true);

		RelativeLayout.LayoutParams layoutParams6 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		paymentMethodList.setPadding(padding, 0, padding, 0);
		// The list fills the area between the title and the footer.
		layoutParams6.addRule(RelativeLayout.BELOW, chooseMethodText.getId());
		layoutParams6.addRule(RelativeLayout.ABOVE, footerView.getId());
		// As a footer, the add-new row scrolls as the last list entry but is not one of the
		// adapter's items.
		paymentMethodList.addFooterView(addNewLayout);
		container.addView(paymentMethodList, layoutParams6);
		RelativeLayout.LayoutParams layoutParams7 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		layoutParams7.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		layoutParams7.addRule(RelativeLayout.CENTER_HORIZONTAL);
		container.addView(footerView, layoutParams7);
		return container;
	}

	/**
	 * Stores this instance's objects by reference in the static map for the next instance's
	 * constructor; only the delete index, adapter and delete dialog are read back there.
	 */
	public final void saveState() {
		savedState = new HashMap();
		savedState.put("fundSourceToDelete", deleteIndex);
		savedState.put("paymentMethods", paymentMethodList);
		savedState.put("adapter", adapter);
		savedState.put("dltListener", dltListener);
		savedState.put("selectListener", selectListener);
		savedState.put("fundSources", fundSources);
		savedState.put("deleteDialog", deleteDialog);
	}

	public final boolean isCallInProgress() {
		// True only while a delete confirmation is on screen; false when none has been created.
		if (deleteDialog != null && deleteDialog.isShowing() == true) {
			return true;
		}
		return false;
	}

	/**
	 * cancelCall and resumeCall need a deleteDialog; call them only after isCallInProgress has
	 * returned true.
	 */
	public final void cancelCall() {
		deleteDialog.dismiss();
	}

	public final void resumeCall() {
		deleteDialog.show();
	}

	/** Back leaves this list unless the checkout started on it. */
	public final boolean canGoBack() {
		// The stack must not be empty here, because firstElement throws on an empty stack.
		return CheckoutScreenManager.getInstance().getScreenStack().firstElement() != 6;
	}

}
