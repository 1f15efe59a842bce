/*
 * Builds and runs the screen shown after payment: a status message, a title with a checkmark, an
 * optional remember-details checkbox, the Finish button and a footer. BaseDialog's constructor
 * calls createContentView before this class's constructor body runs, and that body then wires the
 * button and checkbox the layout created. Outside kiosk mode, RememberCheckListener2 copies the
 * checkbox into REMEMBER_USER_DETAILS, and Finish either ends the flow or first runs a card-save
 * call with that flag. In kiosk mode there is no checkbox, and both Finish and back run a
 * card-save call with false.
 */
package com.elnerio.android.lib.dialog;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnerio.android.lib.AppSession;
import com.elnerio.android.lib.R;
import com.elnerio.android.lib.api.CardSaveCall;
import com.elnerio.android.lib.api.ServerCall;
import com.elnerio.android.lib.checkout.ActivityUtils;
import com.elnerio.android.lib.checkout.AnalyticsTracker;
import com.elnerio.android.lib.checkout.CheckoutScreenManager;
import com.elnerio.android.lib.checkout.DialogDismissTask;
import com.elnerio.android.lib.checkout.FlurryTracker;
import com.elnerio.android.lib.checkout.ResourceUtil;
import com.elnerio.android.lib.model.payment.PaymentStatus;
import com.elnerio.android.lib.ui.DividerView;
import com.elnerio.android.lib.ui.NextButton;

/** 
 * Thank you dialog shown after the payment.
 */
public final class ThankYouDialog2 extends BaseDialog implements View.OnClickListener {

    /**
     * Assigned inside createContentView while the super constructor runs. Giving these fields an
     * initializer, even = null, would reset them after super() returns. rememberCheckBox stays
     * null in kiosk mode, which is why every use of it checks KIOSK_MODE.
     */
    private NextButton finishButton;
    private CheckBox rememberCheckBox;
    
    /**
     * Static, so a state stored by saveState survives into the next instance; starts true,
     * matching the box's checked default.
     */
    private static boolean rememberDetails = true;
    
    public ThankYouDialog2() {
	super(CheckoutScreenManager.getInstance().getActivity());
	finishButton.setOnClickListener(this);
	
	if (!AppSession.getInstance().getBoolean("KIOSK_MODE")) {
	    RememberCheckListener2 listener = new RememberCheckListener2(this);
	    rememberCheckBox.setOnCheckedChangeListener(listener);
	    
	    // The saved state is restored only when the coming show is marked untracked; otherwise the
	    // box keeps the checked default from createContentView.
	    if (BaseDialog.isSkipNextShow()) {
		rememberCheckBox.setChecked(rememberDetails);
	    }
	    // An unchanged box notifies no listener, so REMEMBER_USER_DETAILS is set from it here.
	    listener.onCheckedChanged(rememberCheckBox, rememberCheckBox.isChecked());
	}
    }
    
    @Override
    protected final String getDialogName() {
        return "ThankYouPatternDialog";
    }
    
    /**
     * Only the Finish button, id 51 set in createContentView, registers this listener, so no other
     * id reaches the switch.
     */
    public final void onClick(View v) {
        switch (v.getId()) {
        
        case 51:
            FlurryTracker.putParam("Button", "Exit");
            if (!AppSession.getInstance().getBoolean("KIOSK_MODE")) {
        	FlurryTracker.putParam("Remember my details", rememberCheckBox.isChecked() ? "true" : "false");
            }
            FlurryTracker.logEvent("Press button in ThankYouPatternDialog");
            AnalyticsTracker.trackClick("ThankYouPatternDialog", "btn_Exit");
            
            // In kiosk mode the card-save call always gets false.
            if (AppSession.getInstance().getBoolean("KIOSK_MODE")) {
		new DialogDismissTask(getContext(), this)
			.execute(new ServerCall[] { new CardSaveCall(getContext(), false) });
	    } else {
		// An unchecked box runs a card-save call with the session flag, which
		// RememberCheckListener2 keeps equal to the box. A checked box skips the call and ends the
		// flow through finishFlow.
		if (!rememberCheckBox.isChecked()) {
		    new DialogDismissTask(getContext(), this)
			    .execute(new ServerCall[] { new CardSaveCall(getContext(), 
				    AppSession.getInstance().getBoolean("REMEMBER_USER_DETAILS")) });
		} else {
		    finishFlow();
		}
	    }
            
            break;
        }
    }
    
    @Override
    public final void onBackPressed() {
        // In kiosk mode, back does the same save as Finish and never steps through the screen
        // stack. Outside kiosk mode, BaseDialog chooses between going back and ending the flow.
        if (AppSession.getInstance().getBoolean("KIOSK_MODE")) {
            new DialogDismissTask(getContext(), this)
		    .execute(new ServerCall[] { new CardSaveCall(getContext(), false) });
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Stacks the views in a RelativeLayout by id rules. The pre-text (60) comes first and the
     * divider (61) sits below it. The title block fills the space between the divider and the
     * Finish button (51), the button sits above the footer (63), and the footer is pinned to the
     * bottom.
     */
    @Override
    protected final View createContentView() {
        boolean isTablet = AppSession.getInstance().getBoolean("IS_TABLET"); 
        RelativeLayout rootLayout = new RelativeLayout(getContext());
        LinearLayout.LayoutParams rootParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        rootParams.gravity = Gravity.CENTER_HORIZONTAL;
        rootLayout.setLayoutParams(rootParams);
        rootLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        rootLayout.setBackgroundColor(0xffeeeeee);
        
        int px10 = ActivityUtils.dpToPx(10);
        
        boolean isAuthorize = AppSession.getInstance().getBoolean("IS_AUTHORIZE");
        
        // Pre text
        TextView preTextView = new TextView(getContext());
        preTextView.setId(60);
        // Null when no status is stored; the null check keeps that case on the plain thank-you
        // text.
        String paymentStatus = AppSession.getInstance().getString("PAYMENT_STATUS");
        // Authorize wins over a pending status: with IS_AUTHORIZE set, a Pending payment still
        // shows the authorize text.
        if (isAuthorize) {
            preTextView.setText(ResourceUtil.getString(R.string.thank_you_text_authorize));
            preTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        } else if (paymentStatus != null && (paymentStatus.equals(PaymentStatus.Pending.name()) || paymentStatus.equals(PaymentStatus.TPCPending.name()))) {
            preTextView.setText(ResourceUtil.getString(R.string.thank_you_pending));
        } else {
            preTextView.setText(ResourceUtil.getString(R.string.thank_you_text));
            preTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        }
        
        // This sets the final text size and overrides the sizes chosen above: 24sp with 30dp side
        // padding on tablets, and 18sp with 10dp padding on phones.
        if (isTablet) {
            preTextView.setPadding(ActivityUtils.dpToPx(30), px10, ActivityUtils.dpToPx(30), px10);
            preTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        } else {
            preTextView.setPadding(px10, px10, px10, px10);
            preTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        }
        preTextView.setTextColor(0xff221f1f);
        
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        if (AppSession.isRightToLeft()) {
            preTextView.setGravity(Gravity.RIGHT);
        }
        rootLayout.addView(preTextView, params);
        
        // line
        DividerView lineView = new DividerView(getContext(), true);
        lineView.setId(61);
        // The divider's height is 1 raw pixel, not 1dp; it has 10dp side margins and sits under
        // the pre-text by its id.
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, 1);
        params2.setMargins(px10, 0, px10, 0);
        params2.addRule(RelativeLayout.BELOW, preTextView.getId());
        rootLayout.addView(lineView, params2);

        // save
        finishButton = new NextButton(getContext());
        // Id 51 is the value onClick switches on and the target of the title block's ABOVE rule.
        // RelativeLayout resolves rules by id at layout time, so the block can point at the button
        // before the button is added.
        finishButton.setId(51);
        
        // Title
            RelativeLayout thankyouTextLayout;
            thankyouTextLayout = new RelativeLayout(getContext());
            thankyouTextLayout.setGravity(Gravity.CENTER);
            RelativeLayout.LayoutParams textLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            textLayoutParams.addRule(RelativeLayout.BELOW, lineView.getId());
            textLayoutParams.topMargin = ActivityUtils.dpToPx(5);
            textLayoutParams.addRule(RelativeLayout.ABOVE, 51);
            rootLayout.addView(thankyouTextLayout, textLayoutParams);
            
            TextView titleTextView = new TextView(getContext());
            titleTextView.setId(62);
            titleTextView.setText(ResourceUtil.getString(R.string.thank_you_title));
            titleTextView.setTextColor(0xff221f1f);
            RelativeLayout.LayoutParams relParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // Portrait tablets get a 40sp title with no top margin; every other layout gets 28sp
            // plus a 20dp top margin.
            if (isTablet && AppSession.getInstance().getBoolean("IS_PORTRAIT")) {
        	titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 40);
            } else {
        	titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
        	relParams.topMargin = ActivityUtils.dpToPx(20);
            }
            titleTextView.setTypeface(Typeface.DEFAULT_BOLD);
            
            BitmapDrawable checkmarkDrawable = new BitmapDrawable(Bitmap.createScaledBitmap(ResourceUtil.getBitmap(R.drawable.checkmark), ActivityUtils.dpToPx(28), ActivityUtils.dpToPx(25), true));
            
            // In right-to-left layouts the checkmark goes left of the title with a right margin;
            // otherwise it goes right with a left margin, so it follows the text in reading order.
            if (AppSession.isRightToLeft()) {
        	titleTextView.setCompoundDrawablesWithIntrinsicBounds(checkmarkDrawable, null, null, null);
        	relParams.rightMargin = ActivityUtils.dpToPx(10);
            } else {
        	titleTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, checkmarkDrawable, null);
        	relParams.leftMargin = ActivityUtils.dpToPx(10);
            }
            titleTextView.setCompoundDrawablePadding(ActivityUtils.dpToPx(5));
            relParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            thankyouTextLayout.addView(titleTextView, relParams);
            
        // Remember this card
            if (!AppSession.getInstance().getBoolean("KIOSK_MODE")) {
        	LinearLayout rememberCardLayout;
                rememberCardLayout = new LinearLayout(getContext());
                rememberCardLayout.setOrientation(LinearLayout.HORIZONTAL);
                rememberCardLayout.setGravity(Gravity.CENTER);
        
        	relParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        	// Side margins are 35dp on tablets and 23dp on portrait phones; landscape phones get
        	// 90dp and no vertical margin.
        	if (isTablet) {
        	    relParams.setMargins(ActivityUtils.dpToPx(35), px10, ActivityUtils.dpToPx(35), ActivityUtils.dpToPx(20));
        	} else if (AppSession.getInstance().getBoolean("IS_PORTRAIT")) {
        	    relParams.setMargins(ActivityUtils.dpToPx(23), px10, ActivityUtils.dpToPx(23), px10);
        	} else {
        	    relParams.setMargins(ActivityUtils.dpToPx(90), 0, ActivityUtils.dpToPx(90), 0);
        	}
        	relParams.addRule(RelativeLayout.BELOW, titleTextView.getId());
        	relParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            
        	thankyouTextLayout.addView(rememberCardLayout, relParams);
        
        	TextView rememberTextView;
                rememberTextView = new TextView(getContext());
                if (isTablet) {
                    rememberTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
                } else {
                    rememberTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                }
                rememberTextView.setTextColor(0xff221f1f);
                // Width 0 with weight 1 lets the text take whatever width the checkbox leaves.
                params = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0f);
                params.gravity = Gravity.CENTER_VERTICAL;
        
                if (isAuthorize) {
                    rememberTextView.setText(ResourceUtil.getString(R.string.remember_me_authorize));
                } else {
                    rememberTextView.setText(ResourceUtil.getString(R.string.remember_me));
                }
                
                rememberCheckBox = new CheckBox(getContext());
                // Checked by default; the constructor may replace this with the saved
                // rememberDetails and then seeds REMEMBER_USER_DETAILS from the box.
                rememberCheckBox.setChecked(true);
                LinearLayout.LayoutParams cbParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                cbParams.gravity = Gravity.CENTER_VERTICAL;
                
                // Right-to-left puts the text first and the box last with a 10dp gap on its left;
                // left-to-right reverses both.
                if (AppSession.isRightToLeft()) {
                    cbParams.leftMargin = px10;
                    rememberTextView.setGravity(Gravity.RIGHT);
                    rememberCardLayout.addView(rememberTextView, params);
                    rememberCardLayout.addView(rememberCheckBox, cbParams);
                } else {
                    cbParams.rightMargin = px10;
                    rememberCardLayout.addView(rememberCheckBox, cbParams);
                    rememberCardLayout.addView(rememberTextView, params);
                }
            }
        
        FooterView footer;
        footer = new FooterView(getContext());
        footer.setId(63);
        
        params2 = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        if (isTablet) {
            params2.setMargins(ActivityUtils.dpToPx(30), px10, ActivityUtils.dpToPx(30), ActivityUtils.dpToPx(5));
        } else {
            params2.setMargins(px10, px10, px10, ActivityUtils.dpToPx(5));
        }
        // The button sits above the footer, with 30dp side margins on tablets and 10dp on phones.
        params2.addRule(RelativeLayout.ABOVE, footer.getId());
        
        finishButton.setText(ResourceUtil.getString(R.string.finish));
        rootLayout.addView(finishButton, params2);
        
        params2 = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        
        params2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rootLayout.addView(footer, params2);
        
        return rootLayout;
    }

    /** Keeps the checkbox state for the next time the dialog is built. */
    public final void saveState() {
	// Kiosk mode has no checkbox, so nothing is stored and rememberDetails keeps its last value.
	if (!AppSession.getInstance().getBoolean("KIOSK_MODE")) {
	    rememberDetails = rememberCheckBox.isChecked();
	}
    }
}
