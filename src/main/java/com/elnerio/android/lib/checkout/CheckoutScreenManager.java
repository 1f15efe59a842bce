package com.elnerio.android.lib.checkout;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface.OnDismissListener;
import android.graphics.drawable.PaintDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.elnerio.android.lib.AppSession;
import com.elnerio.android.lib.CheckoutActivity;
import com.elnerio.android.lib.R;
import com.elnerio.android.lib.api.CardSaveCall;
import com.elnerio.android.lib.api.CheckoutRequest;
import com.elnerio.android.lib.api.WebPayment;
import com.elnerio.android.lib.dialog.BankAccountDialog;
import com.elnerio.android.lib.dialog.BaseDialog;
import com.elnerio.android.lib.dialog.DwollaCheckoutDialog;
import com.elnerio.android.lib.dialog.FundDialog;
import com.elnerio.android.lib.ui.dialog.FundSourceListDialog;
import com.elnerio.android.lib.ui.dialog.FundingDialog;
import com.elnerio.android.lib.dialog.KlarnaDialog;
import com.elnerio.android.lib.dialog.MessageDialog;
import com.elnerio.android.lib.dialog.PopupDialog;
import com.elnerio.android.lib.dialog.QiwiWebPayDialog;
import com.elnerio.android.lib.dialog.SelectPaymentMethodDialog;
import com.elnerio.android.lib.dialog.SelectPaymentTypeDialog;
import com.elnerio.android.lib.dialog.ThankYouDialog;
import com.elnerio.android.lib.dialog.ThankYouDialog2;
import com.elnerio.android.lib.ui.dialog.WalletDialog;
import com.elnerio.android.lib.dialog.WebViewDialog;
import com.elnerio.android.lib.model.FundSource;
import com.elnerio.android.lib.model.FundSourceStatus;

import java.util.Iterator;
import java.util.List;
import java.util.Stack;

/**
 * The class is responsible for the 
 * complete management of the checkout
 * process. It maintains references for 
 * the content screens, server calls and
 * errors, and takes care of the sequence
 * between them during re-orientation.
 *
 */
public final class CheckoutScreenManager {
	
	
	
	/**
	 * The hosting activity.
	 */
	private CheckoutActivity activity;
	
	/**
	 * This is where the screens are 
	 * shown. This is a statically
	 * defined layout, and all screens appear
	 * over it in the center of the screen.
	 */
	private LinearLayout contentLayout;
	
	/**
	 * The root layout that contains the
	 * content layout.
	 */
	private RelativeLayout rootLayout;
	
	/**
	 * The stack of screens. We need to 
	 * store this in order to know the
	 * sequence of screens after activity
	 * re-orientation.
	 */
	private Stack<Integer> screenStack = new Stack<Integer>();

	/**
	 * A reference to the payment error prompt.
	 */
	FundSourceDialog errorPrompt;
	
	/**
	 * The current screen id
	 */
	private int screenId = -1;
	
	/**
	 * The current dialog
	 */
	BaseDialog currentDialog;
	
	
	/**
	 * The instance
	 */
	private static CheckoutScreenManager instance;
	
	/**
	 * Whether a resume is needed after re-orientation
	 */
	boolean resumeNeeded;

	/**
	 * Whether a refresh is needed after re-orientation
	 */
	boolean refreshNeeded;

	/**
	 * Whether an error exists
	 */
	boolean errorNeeded;
	
	/**
	 * The error message
	 */
	String errorMessage;
	
	/**
	 * Whether an overlay exists.
	 */
	boolean overlayNeeded;

	/**
	 * A reference to the card screen.
	 */
	FundDialog cardScreen;

	/**
	 * A reference to the pattern screen.
	 */
	PopupDialog patternScreen;

	/**
	 * A reference to the funding screen.
	 */
	FundingDialog fundingScreen;

	/**
	 * A reference to the bank account screen.
	 */
	private BankAccountDialog bankAccountScreen;
	
	/**
	 * A reference to the thank-you screen.
	 */
	private ThankYouDialog thankYouScreen;
	
	/**
	 * A reference to the confirmation screen.
	 */
	private ThankYouDialog2 confirmScreen;

	/**
	 * A reference to the saved sources screen.
	 */
	SelectPaymentMethodDialog savedSourcesScreen;
	
	/**
	 * A reference to the payment types screen.
	 */
	private SelectPaymentTypeDialog paymentTypesScreen;

	/**
	 * A reference to the Klarna screen.
	 */
	private KlarnaDialog klarnaScreen;

	/**
	 * A reference to the wallet screen.
	 */
	private WalletDialog walletScreen;
	
	/**
	 * A reference to the Qiwi payment screen.
	 */
	private QiwiWebPayDialog qiwiScreen;

	/**
	 * A reference to the Dwolla checkout screen.
	 */
	private DwollaCheckoutDialog dwollaScreen;

	/**
	 * A reference to the select funding source screen.
	 */
	FundSourceListDialog fundSourceScreen;
	
	/**
	 * A reference to the web overlay screen.
	 */
	private WebViewDialog overlayDialog;
	
	/**
	 * A reference to the error dialog.
	 */
	private Dialog errorDialog;
	
	
	
	
	/**
	 * Private constructor.
	 */
	private CheckoutScreenManager() {}
	
	/**
	 * Returns or instantiates the instance.
	 */
	public static CheckoutScreenManager getInstance() {
		// Created on the first call and then kept in a static field. The same instance outlives a
		// re-created activity, which is why it holds the screen stack and the screen references.
		if (instance == null) {
			instance = new CheckoutScreenManager();
		}
		
		return instance;
	}
	
	
	/**
	 * Attaches the given act to the
	 * manger. This method sets the content
	 * view for the activity.
	 * The activity is then used for showing dialogs.
	 * @param act
	 */
	public void attach(CheckoutActivity act) {
		// Must run before showInitialScreen and restoreScreens. Both use this activity, and both
		// use the root layout created here.
		activity = act;
		
		// set the content view
		View rootLayout = createRootLayout();
		// The root fills the whole activity. Screens are placed inside a smaller content layout
		// centred within it.
		act.setContentView(rootLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
	}

	/**
	 * Creates the root layout
	 * @return the new root layout
	 */
	private View createRootLayout() {
		// create the root layout
		rootLayout = new RelativeLayout(activity);
		rootLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		// Centring the root is what puts the fixed-size content layout in the middle of the
		// screen.
		rootLayout.setGravity(Gravity.CENTER);
		
		return rootLayout;
	}
	
	/**
	 * Returns the hosting activity.
	 */
	public CheckoutActivity getActivity() {
		return activity;
	}
	
	
	/**
	 * Sets up and shows the initial screen.
	 */
	public void showInitialScreen() {
		// create a paint drawable for the content layout
		PaintDrawable paintDrawable = new PaintDrawable();
		// A corner radius of 5 dip, converted to pixels for the device density. The fill colour is
		// opaque (alpha 0xff).
		paintDrawable.setCornerRadius(ActivityUtils.dpToPx(5));
		paintDrawable.getPaint().setColor(0xffeeeeee);
		
        // create a linear layout for the dialogs		
		contentLayout = new LinearLayout(activity);
		// The box size depends on orientation and device class, and the landscape sizes are the
		// portrait ones turned. For example, a phone gets 300x420 dip in portrait and 420x300 in
		// landscape; a tablet gets 420x700 and 700x420. Forced portrait always uses the portrait
		// sizes.
		if (AppSession.getInstance().getBoolean("IS_PORTRAIT") || AppSession.getInstance().getBoolean("IS_FORCE_PORTRAIT")) {
			if (AppSession.getInstance().getBoolean("IS_TABLET")) {
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ActivityUtils.dpToPx(420), ActivityUtils.dpToPx(700));
				contentLayout.setLayoutParams(lp);
			}
			else {
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ActivityUtils.dpToPx(300), ActivityUtils.dpToPx(420));
				contentLayout.setLayoutParams(lp);
			}
		}
		else {
			if (AppSession.getInstance().getBoolean("IS_TABLET")) {
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ActivityUtils.dpToPx(700), ActivityUtils.dpToPx(420));
				contentLayout.setLayoutParams(lp);
			}
			else {
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ActivityUtils.dpToPx(420), ActivityUtils.dpToPx(300));
				contentLayout.setLayoutParams(lp);
			}
		}
		contentLayout.setBackgroundDrawable(paintDrawable);

		// add the content layout to the root layout
		rootLayout.addView(contentLayout);

		// create the initial screen: the saved sources screen when there are
		// fund sources, the payment types screen otherwise
		int screen;
		List fundSources = AppSession.getInstance().getFundSources();
		// The fund source list must not be null here. An empty list starts on the payment types screen
		// (9); any entries start on the saved sources screen (6).
		if (!fundSources.isEmpty()) {
			screen = 6;
		}
		else {
			screen = 9;
		}
		// fillFromSelected is read only by the card (2) and bank account (16) screens, so false has
		// no effect here.
		showScreen(screen, false);
	}
	
	/**
	 * Retrieves the payment types screen
	 * @return the payment types dialog
	 */
	public SelectPaymentTypeDialog getPaymentTypesScreen() {
		return paymentTypesScreen;
	}

	/**
	 * Retrieves the card screen
	 * @return the card screen
	 */
	public FundDialog getCardScreen() {
		return cardScreen;
	}

	/**
	 * Retrieves the thank-you screen
	 * @return the thank-you screen
	 */
	public ThankYouDialog getThankYouScreen() {
		return thankYouScreen;
	}

	/**
	 * Retrieves the pattern screen
	 * @return the pattern screen
	 */
	public PopupDialog getPatternScreen() {
		return patternScreen;
	}
	
	/**
	 * Defines the Dwolla checkout dialog
	 * @param request The initial request
	 */
	public void setDwollaRequest(CheckoutRequest request) {
		// This only builds the dialog. Showing screen 14 later rebuilds it from the stored
		// request, so this dialog mainly carries the request.
		dwollaScreen = new DwollaCheckoutDialog(request);
	}
	
	/**
	 * Defines the Qiwi payment dialog
	 * @param payment The Qiwi payment
	 */
	public void setQiwiPayment(WebPayment payment) {
		// This only builds the dialog. Showing screen 13 later rebuilds it from the stored Qiwi
		// payment.
		qiwiScreen = new QiwiWebPayDialog(payment);
	}
	
	/**
	 * Shows the given web overlay
	 * @param onDismissListener The listener to be added
	 */
	public void showOverlay(OnDismissListener onDismissListener) {
		// Each call builds a new overlay and replaces the stored reference. The listener is
		// optional, and the restore paths pass null.
		overlayDialog = new WebViewDialog(ServerClient.getInstance().getAboutUrl());
		if (onDismissListener != null) {
			overlayDialog.setOnDismissListener(onDismissListener);
		}
		overlayDialog.show();
	}
	
	
	/**
	 * Shows the payment error prompt, keeping
	 * a reference to the instance.
	 * @param message
	 * @param source
	 * @param context
	 */
	public void showPaymentError(String message, FundSource source, Context context) {
		// create
		errorPrompt = new FundSourceDialog(message, source, context);
		
		// show
		FundSourceDialog.show();
	}

	/**
	 * Used to show a screen with the 
	 * input id.
	 * @param screenId the screen id
	 * @param fillFromSelected passed to the card and bank account screens
	 */
	public void showScreen(int screenId, Boolean fillFromSelected) {
		// exit?
		if (AppSession.getInstance().getBoolean("FORCE_EXIT")) {
			// Once an exit is forced, no screen is shown, and neither screenId nor the stack
			// changes.
			return;
		}
		
		// zero
		contentLayout.removeAllViews();
		
		// store
		this.screenId = screenId;

		// switch
		switch (screenId) {
			// Each case builds a fresh dialog and makes it currentDialog. The id is pushed after
			// the switch, so the stack top is always the last shown id.
			case 1: { // fund source list
				// check whether the currently selected fund source is still valid
				FundSource validSource = null;
				List fundSources = AppSession.getInstance().getFundSources();
				FundSource fs = (FundSource) AppSession.getInstance().get("SELECTED_FUND_SOURCE");
				// When no source is selected at all, that counts as no valid source and leads to
				// the card screen. The list is searched only when the selected source has become
				// INACTIVE.
				if (fs == null || fs.getStatus() != FundSourceStatus.INACTIVE) {
					validSource = fs;
				}
				else {
					// the currently selected one is no longer valid
					
					// try to find another one which is valid
					AppSession.getInstance().removeValue("SELECTED_FUND_SOURCE");
					// The first non-INACTIVE source in list order becomes the new selection. If
					// every source is INACTIVE, the selection stays removed.
					if (!fundSources.isEmpty()) {
						Iterator iter = fundSources.iterator();
						while (iter.hasNext()) {
							FundSource current = (FundSource)iter.next();
							if (current.getStatus() != FundSourceStatus.INACTIVE) {
								// mark 
								validSource = current;
								
								// update to the session
								AppSession.getInstance().put("SELECTED_FUND_SOURCE", current);
								
								break;
							}
						}
					}
				}
				
				// do we have a valid source? if not, show the card screen
				if (validSource == null) {
					// The recursive call stores and pushes id 2 itself. Returning here keeps id 1
					// off the stack, so the stack records the card screen instead.
					showScreen(2, false);
					return;
				}
				
				// create the dialog
				fundSourceScreen = new FundSourceListDialog();
				// prepare() runs before show() for the fund source, card, Klarna, pattern and
				// funding screens.
				fundSourceScreen.prepare();
				
				// store
				currentDialog = fundSourceScreen;
				
				// show
				fundSourceScreen.show();
				
				// stop
				break;

			}
			case 6: { // saved sources
				// create the dialog
				savedSourcesScreen = new SelectPaymentMethodDialog();
				
				// store
				currentDialog = savedSourcesScreen;
				
				// show
				savedSourcesScreen.show();
				
				// stop
				break;
			}
			// If setQiwiPayment was never called, nothing is shown, yet 13 is still stored as
			// screenId and pushed.
			case 13: { // Qiwi
				// create the dialog
				if (qiwiScreen != null) {
					WebPayment payment = qiwiScreen.getPayment();
					// A new dialog is built from the previous one's data on every show. The old
					// instance is not dismissed here.
					qiwiScreen = new QiwiWebPayDialog(payment);
				
					// store
					currentDialog = qiwiScreen;
					
					// show
					qiwiScreen.show();
				}
				break;
			}
			// If setDwollaRequest was never called, nothing is shown, yet 14 is still stored and
			// pushed.
			case 14: { // Dwolla
				// create the dialog
				if (dwollaScreen != null) {
					CheckoutRequest request = dwollaScreen.getRequest();
					dwollaScreen = new DwollaCheckoutDialog(request);
			
					// store
					currentDialog = dwollaScreen;
					
					// show
					dwollaScreen.show();
				}
				break;
			}
			case 2: { // card
				// create the dialog
				cardScreen = new FundDialog(fillFromSelected);
				cardScreen.prepare();
				
				// store
				currentDialog = cardScreen;
				
				// show
				cardScreen.show();
				
				// stop
				break;
			}
			case 10: { // Klarna
				// create the dialog
				klarnaScreen = new KlarnaDialog();
				klarnaScreen.prepare();
				
				// store
				currentDialog = klarnaScreen;
				
				// show
				klarnaScreen.show();
				
				// stop
				break;
			}
			case 3: { // pattern
				// create the dialog
				patternScreen = new PopupDialog();
				patternScreen.prepare();
				
				// store
				currentDialog = patternScreen;
				
				// show
				patternScreen.show();
				
				// stop
				break;
			}
			case 4: { // thank you
				// create the dialog
				thankYouScreen = new ThankYouDialog();
				
				// store
				currentDialog = thankYouScreen;
				
				// show
				thankYouScreen.show();
				
				// stop
				break;
			}
			case 5: { // confirmation
				// create the dialog
				confirmScreen = new ThankYouDialog2();
				
				// store
				currentDialog = confirmScreen;
				
				// show
				confirmScreen.show();
				
				// stop
				break;
			}
			case 16: { // bank account
				// create the dialog
				bankAccountScreen = new BankAccountDialog(fillFromSelected);
				
				// store
				currentDialog = bankAccountScreen;
				
				// show
				bankAccountScreen.show();
				
				// stop
				break;
			}
			case 9: { // payment types
				// create the dialog
				paymentTypesScreen = new SelectPaymentTypeDialog();
				
				// store
				currentDialog = paymentTypesScreen;
				
				// show
				paymentTypesScreen.show();
				
				// stop
				break;
			}
			case 7: { // funding
				// create the dialog
				fundingScreen = new FundingDialog();
				fundingScreen.prepare();
				
				// store
				currentDialog = fundingScreen;
				
				// show
				fundingScreen.show();
				
				// stop
				break;
			}
			case 12: { // wallet
				// create the dialog
				walletScreen = new WalletDialog();
				
				// store
				currentDialog = walletScreen;
				
				// show
				walletScreen.show();
				
				// stop
				break;
			}
			// An unknown id shows nothing, but it is still stored as screenId and pushed.
			// closeCheckout and restoreScreens then find no dialog for it.
			default: {
				break;
			}
		}
		
		// add to stack
		screenStack.push(screenId);
	}


	/**
	 * Retrieves the current screen
	 * ID.
	 */
	public int getScreenId() {
		return screenId;
	}
	
	/**
	 * Retrieves the current dialog
	 * @return the dialog
	 */
	public BaseDialog getCurrentDialog() {
		return currentDialog;
	}
	
	
	/**
	 * Retrieves the list of screens.
	 */
	public Stack<Integer> getScreenStack() {
		// This returns the live stack, not a copy, so changes made by callers affect both closing
		// and restoring.
		return screenStack;
	}
	
	/**
	 * Shows and displays the given error message
	 * below the current screen.
	 * @param errMsg the error message
	 */
	public void showError(String errMsg) {
		// create 
		errorDialog = new MessageDialog
		(activity, ResourceUtil.getString2(R.string.error), errMsg, false, null, false);
		
		// store
		errorMessage = errMsg;
		
		// show
		errorDialog.show();
	}
	
	/**
	 * Closes the checkout UI. used when either
	 * an external exit is forced or when
	 * the process completes normally. It
	 * dismisses the screens and finishes
	 * the hosting activity.
	 */
	public void closeCheckout() {
		// mandatory pattern not yet set on the thank-you screen?
		if (screenId == 4 &&
			AppSession.getInstance().getBoolean("REMEMBER_USER_DETAILS") && AppSession.getInstance().getBoolean("MANDATORY_PATTERN") &&
			!AppSession.getInstance().getBoolean("IS_PIN_SET")) {
			// call
			try {
				// This runs only on the thank-you screen (4) with all three session conditions met.
				// It runs before the session is cleared. A CheckoutException from it is dropped so
				// that closing always goes on.
				CardSaveCall call = new CardSaveCall(activity, false);
				call.execute();
			} catch (CheckoutException e) {
			}
		}
		
		// clear session fields
		AppSession.getInstance().clear();
		
		// Check for special non screen-related cases
		if (savedSourcesScreen != null && savedSourcesScreen.isCallInProgress()) {
			// stop the running call
			savedSourcesScreen.cancelCall();
		} else if (errorPrompt != null && FundSourceDialog.isShowing()) {
			// close the prompt
			FundSourceDialog.dismiss();
		} else if (errorDialog != null && errorDialog.isShowing()) {
			// cancel the error
			errorDialog.dismiss();
		} else if (cardScreen != null && cardScreen.isCallInProgress()) {
			// cancel the running call
			cardScreen.cancelCall();
		} else if (cardScreen != null && cardScreen.isRefreshInProgress()) {
			// cancel the running refresh
			cardScreen.cancelRefresh();
		} else if (fundingScreen != null && fundingScreen.isRefreshInProgress()) {
			// cancel the running refresh
			fundingScreen.cancelRefresh();
		} else if (patternScreen != null && patternScreen.isRefreshInProgress()) {
			// cancel the running refresh
			patternScreen.cancelRefresh();
		}
		
		// clear the screen stack
		while (!screenStack.isEmpty()) {
			// pop
			Integer id = screenStack.pop();
			
			// exit this dialog
			BaseDialog screen;
			// Popping dismisses dialogs in the reverse of the order they were shown. An id with no
			// dialog, or a dialog that is not showing, is skipped by dismissQuietly.
			switch (id) {
				case 2: {
					screen = cardScreen;
					break;
				}
				case 3: {
					screen = patternScreen;
					break;
				}
				case 9: {
					// the payment types screen is closed together with the Klarna screen
					dismissQuietly(paymentTypesScreen);
					// Closing id 9 dismisses both the payment types and Klarna dialogs.
					screen = klarnaScreen;
					break;
				}
				case 16: {
					screen = bankAccountScreen;
					break;
				}
				case 10: {
					screen = klarnaScreen;
					break;
				}
				case 4: {
					screen = thankYouScreen;
					break;
				}
				case 5: {
					screen = confirmScreen;
					break;
				}
				case 12: {
					screen = walletScreen;
					break;
				}
				case 7: {
					screen = fundingScreen;
					break;
				}
				case 6: {
					screen = savedSourcesScreen;
					break;
				}
				case 1: {
					screen = fundSourceScreen;
					break;
				}
				case 13: {
					screen = qiwiScreen;
					break;
				}
				case 14: {
					screen = dwollaScreen;
					break;
				}
				default: {
					screen = null;
					break;
				}
			}
			
			// dismiss
			dismissQuietly(screen);
		}
		

		// id is gone
		screenId = -1;
		
		// dialog is gone
		currentDialog = null;

		// root layout
		if (rootLayout != null) {
			// The content layout and everything inside it are detached. The next attach or
			// restoreScreens builds new ones.
			rootLayout.removeAllViews();
		}

		// finish the host
		if (activity != null) {
			// activity is null only if attach never ran. The session, stack and screen id are
			// reset in either case.
			activity.finish();
		}
	}
	

	/**
	 * Dismisses the given dialog if it
	 * is not null and showing.
	 * @param dlg the dialog
	 */
	private static void dismissQuietly(BaseDialog dlg) {
		// valid & showing?
		if (dlg != null && dlg.isShowing()) {
			// kill
			dlg.dismiss(); 
		}
	}
	
	/**
	 * Retrieves the saved sources screen
	 * @return the saved sources screen
	 */
	public SelectPaymentMethodDialog getSavedSourcesScreen() {
		return savedSourcesScreen;
	}
	
	
	/**
	 * This method is called after re-orientation.
	 * It is IMPORTANT to note that the task of
	 * this method is to bring the current status
	 * of the screen-stack back in sync with the
	 * intent.
	 * 
	 */
	public void restoreScreens() {
		// reset the restore flags
		resumeNeeded = false;
		// All flags start false. The else-if chain below sets at most one of them, taking the
		// first matching case in order: saved sources call, error prompt, card call, any refresh, error,
		// overlay.
		refreshNeeded = false;
		errorNeeded = false;
		overlayNeeded = false;

		// zero the layout
		if (contentLayout != null)
			contentLayout.removeAllViews();
		
		// Check for special non screen-related cases
		if (savedSourcesScreen != null && savedSourcesScreen.isCallInProgress()) {
			// mark
			resumeNeeded = true;
		
			// stop the running call
			savedSourcesScreen.cancelCall();
		} else if (errorPrompt != null && FundSourceDialog.isShowing()) {
			// mark
			resumeNeeded = true;
			
			// close the prompt
			FundSourceDialog.dismiss();
		} else if (cardScreen != null && cardScreen.isCallInProgress()) {
			// mark
			resumeNeeded = true;
		} else if (
			(cardScreen != null && cardScreen.isRefreshInProgress()) ||
			(fundingScreen != null && fundingScreen.isRefreshInProgress()) || 
			(patternScreen != null && patternScreen.isRefreshInProgress())) {
			// mark
			refreshNeeded = true;
		} else if (errorDialog != null && errorDialog.isShowing()) {
			// mark
			errorNeeded = true;
			
			// cancel the error
			errorDialog.dismiss();
		} else if (overlayDialog != null && overlayDialog.isShowing()) {
			// mark
			overlayNeeded = true;
			
			// close
			overlayDialog.dismiss();
			
			// drop the reference
			overlayDialog = null;
		}
		
		// create the root layout
		createRootLayout();
		// This installs a new root on the stored activity, so attach must already have stored the
		// re-created activity.
		activity.setContentView(createRootLayout(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

		// create a paint drawable for the content layout
		PaintDrawable paintDrawable = new PaintDrawable();
		paintDrawable.setCornerRadius(ActivityUtils.dpToPx(5));
		paintDrawable.getPaint().setColor(0xffeeeeee);
		
        // create a linear layout for the dialogs		
		contentLayout = new LinearLayout(activity);
		// These sizes must stay the same as in showInitialScreen, or a restored box would differ
		// from the first one.
		if (AppSession.getInstance().getBoolean("IS_PORTRAIT") || AppSession.getInstance().getBoolean("IS_FORCE_PORTRAIT")) {
			if (AppSession.getInstance().getBoolean("IS_TABLET")) {
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ActivityUtils.dpToPx(420), ActivityUtils.dpToPx(700));
				contentLayout.setLayoutParams(lp);
			}
			else {
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ActivityUtils.dpToPx(300), ActivityUtils.dpToPx(420));
				contentLayout.setLayoutParams(lp);
			}
		}
		else {
			if (AppSession.getInstance().getBoolean("IS_TABLET")) {
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ActivityUtils.dpToPx(700), ActivityUtils.dpToPx(420));
				contentLayout.setLayoutParams(lp);
			}
			else {
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ActivityUtils.dpToPx(420), ActivityUtils.dpToPx(300));
				contentLayout.setLayoutParams(lp);
			}
		}
		contentLayout.setBackgroundDrawable(paintDrawable);

		// add the content layout to the root layout
		rootLayout.addView(contentLayout);
			
		// nothing to restore?
		if (screenStack.isEmpty()) {
			// With an empty stack, only the empty layout is rebuilt. Any flag set above is left
			// unused.
			return;
		}
		
		// remove the current screen; it is pushed again below
		screenStack.pop();
		
		// The switch restores by screenId, not by the popped value. screenId is pushed back at the
		// end, so the stack depth is unchanged.
		BaseDialog.markSkipNextShow();
		
		// restore the current screen
		switch (screenId) {
			// Card, pattern, funding, saved sources and fund source list are reopened from their dismiss
			// listeners, so each new dialog appears only after the old one has closed. The other
			// screens are recreated directly in their case.
			case 2: { // card
				// save the card screen state
				cardScreen.saveState();
				
				// reappend the dismiss handler to the card dialog
				cardScreen.setOnDismissListener(new ReopenCardScreenListener(this));
				
				// close the dialog
				cardScreen.dismiss();
				
				// stop
				break;
			}
			// The Klarna screen uses no listener. It is saved, dismissed and rebuilt here, then
			// any pending error or overlay is shown over it.
			case 10: { // Klarna
				// save the Klarna screen state
				klarnaScreen.saveState();
				
				// close the dialog
				klarnaScreen.dismiss();

				// recreate
				klarnaScreen = new KlarnaDialog();
				klarnaScreen.prepare();
				
				// store
				currentDialog = klarnaScreen;
				
				// show
				klarnaScreen.show();
				
				// error?
				if (errorNeeded) {
					showError(errorMessage);
				} else if (overlayNeeded) {
					showOverlay(null);
				}
					
				// stop
				break;
			}
			case 3: { // pattern
				// save the pattern screen state
				patternScreen.saveState();
				
				// reappend the dismiss handler to the pattern dialog
				patternScreen.setOnDismissListener(new ReopenPatternScreenListener(this));
				
				// close the dialog
				patternScreen.dismiss();
				
				// stop
				break;
			}
			// With no Qiwi payment set, nothing is reopened, although 13 is still pushed back.
			case 13: { // Qiwi
				// keep the Qiwi payment
				if (qiwiScreen != null) {
					WebPayment payment = qiwiScreen.getPayment();

					// close the dialog
					qiwiScreen.dismiss();

					// recreate
					qiwiScreen = new QiwiWebPayDialog(payment);
					
					// store
					currentDialog = qiwiScreen;
					
					// show
					qiwiScreen.show();

					// error?
					if (errorNeeded) {
						showError(errorMessage);
					} else if (overlayNeeded) {
						showOverlay(null);
					}
					
				}
				
				// stop
				break;
			}
			case 14: { // Dwolla
				// keep the request
				if (dwollaScreen != null) {
					CheckoutRequest request = dwollaScreen.getRequest();

					// close the dialog
					dwollaScreen.dismiss();

					// recreate
					dwollaScreen = new DwollaCheckoutDialog(request);
					
					// store
					currentDialog = dwollaScreen;
					
					// show
					dwollaScreen.show();

					// overlay?
					if (overlayNeeded) {
						showOverlay(null);
					}
					
				}
				
				// stop
				break;
			}
			// The rebuilt dialog always gets fillFromSelected false, whatever value it was first shown
			// with.
			case 16: { // bank account
				// save the bank account screen state
				bankAccountScreen.saveState();
				
				// close the dialog
				bankAccountScreen.dismiss();

				// recreate
				bankAccountScreen = new BankAccountDialog(false);
				
				// store
				currentDialog = bankAccountScreen;
				
				// show
				bankAccountScreen.show();

				// error?
				if (errorNeeded) {
					showError(errorMessage);
				} else if (overlayNeeded) {
					showOverlay(null);
				}
					
				// stop
				break;
			}
			// The payment types screen saves no state; it is simply rebuilt.
			case 9: { // payment types
				// close the dialog
				paymentTypesScreen.dismiss();

				// recreate
				paymentTypesScreen = new SelectPaymentTypeDialog();
				
				// store
				currentDialog = paymentTypesScreen;
				
				// show
				paymentTypesScreen.show();

				// error?
				if (errorNeeded) {
					showError(errorMessage);
				} else if (overlayNeeded) {
					showOverlay(null);
				}
					
				// stop
				break;
			}
			// Thank-you and confirmation restore only an overlay. A pending error flag is not acted
			// on for them.
			case 4: { // thank you
				// save the thank-you screen state
				thankYouScreen.saveState();
				
				// close the dialog
				thankYouScreen.dismiss();

				// recreate
				thankYouScreen = new ThankYouDialog();
				
				// store
				currentDialog = thankYouScreen;
				
				// show
				thankYouScreen.show();

				// overlay?
				if (overlayNeeded) {
					showOverlay(null);
				}
					
				// stop
				break;
			}
			case 5: { // confirmation
				// save the confirmation screen state
				confirmScreen.saveState();
				
				// close the dialog
				confirmScreen.dismiss();

				// recreate
				confirmScreen = new ThankYouDialog2();
				
				// store
				currentDialog = confirmScreen;
				
				// show
				confirmScreen.show();

				// overlay?
				if (overlayNeeded) {
					showOverlay(null);
				}
					
				// stop
				break;
			}
			case 7: { // funding
				// save the funding screen state
				fundingScreen.saveState();
				
				// reappend the dismiss handler to the dialog
				fundingScreen.setOnDismissListener(new ReopenFundingScreenListener(this));
					
				// close the dialog
				fundingScreen.dismiss();
					
				// stop
				break;
			}
			case 12: { // wallet
				// save the wallet screen state
				walletScreen.saveState();
				
				// close the dialog
				walletScreen.dismiss();

				// recreate
				walletScreen = new WalletDialog();
				
				// store
				currentDialog = walletScreen;
				
				// show
				walletScreen.show();
				
				// error?
				if (errorNeeded) {
					showError(errorMessage);
				} else if (overlayNeeded) {
					showOverlay(null);
				}
				
				// stop
				break;
			}
			case 6: { // saved sources
				// save the saved sources screen state
				savedSourcesScreen.saveState();
				
				// reappend the dismiss handler to the dialog
				savedSourcesScreen.setOnDismissListener(new ReopenSavedSourcesScreenListener(this));
					
				// close the dialog
				savedSourcesScreen.dismiss();
					
				// stop
				break;
			}
			// Unlike the other listener-based screens, no state is saved before the fund source
			// list is reopened.
			case 1: { // fund source list
				// reopen on dismiss
				fundSourceScreen.setOnDismissListener(new ReopenFundSourceScreenListener(this));
				
				// hide
				fundSourceScreen.dismiss();
			
				// stop
				break;
			}
			// An unknown id reopens nothing, but it is still pushed back below.
			default: {
				break;
			}
		}

		// put back on the stack
		screenStack.push(screenId);
	}
}
