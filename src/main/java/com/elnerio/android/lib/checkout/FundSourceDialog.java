/*
 * Builds a fund-source confirmation dialog in one of two layouts. The error layout has a title
 * row, the caller's message, a hint to use a different fund source, and no/yes buttons wired to
 * NoClickListener and YesClickListener. The delete layout shows the source's icon and label, with
 * no/yes buttons running listeners the caller supplies. Each constructor overwrites the static
 * dialog and fundSource fields, so the static show, dismiss, isShowing and setOnDismissListener
 * methods act only on the most recently built dialog. DismissListener reads fundSource from here
 * after a yes tap.
 */
package com.elnerio.android.lib.checkout;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnerio.android.lib.AppSession;
import com.elnerio.android.lib.R;
import com.elnerio.android.lib.model.CardFundSource;
import com.elnerio.android.lib.model.CreditCardFundSource;
import com.elnerio.android.lib.model.ElectronicCheckFundSource;
import com.elnerio.android.lib.model.FundSource;
import com.elnerio.android.lib.model.LabeledFundSource;
import com.elnerio.android.lib.ui.GradientButtonDrawable;
import com.elnerio.android.lib.ui.NextButton;

/**
 * Dialog used for deleting or confirm existence of
 * a fund source.
 *
 */
public final class FundSourceDialog {
	/**
	 * Shared by every instance and by the listener classes. It is null until the first constructor
	 * runs, a case only isShowing allows for.
	 */
	static Dialog dialog;
	private LinearLayout container;
	private LinearLayout.LayoutParams containerParams;
	/**
	 * Written by both constructors. DismissListener compares its id with the session's fund
	 * sources.
	 */
	static FundSource fundSource;
	private static String message;
	/*
	 * We created FundSourceDialog with the message we defined the title
	 * should be "Error".
	 */
	public FundSourceDialog(String message,FundSource fundSource, Context context) {
		// Though assigned through this, the field is static, so it replaces the fund source of any
		// earlier dialog.
		this.fundSource = fundSource;
		this.message = message;
		dialog = new Dialog(context);
        // Must be called before content is added to the dialog. It removes the platform title bar,
        // since the layout below draws its own title row.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
		// Ten dp converted to pixels, used as the container padding and as the gap to the left of
		// the yes button.
		int padding = ActivityUtils.dpToPx(10);
		container.setBackgroundColor(0xffeeeeee);
		container.setPadding(padding,padding,padding,padding);
		container.setGravity(Gravity.CENTER_HORIZONTAL);

		containerParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		LinearLayout titleLayout = new LinearLayout(context);
		titleLayout.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams titleLayoutLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		titleLayoutLayoutParams.bottomMargin = ActivityUtils.dpToPx(5);

		// The params object is attached here, but its gravity is set further down. The child keeps
		// this same object, so the later gravity still applies.
		container.addView(titleLayout,titleLayoutLayoutParams);

		TextView text = new TextView(context);
		text.setTextColor(0xff221f1f);
		text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0F);
		text.setText(ResourceUtil.getString2(R.string.error));
		LinearLayout.LayoutParams titleTextParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		titleTextParams.leftMargin = ActivityUtils.dpToPx(10);
		titleTextParams.rightMargin = ActivityUtils.dpToPx(10);

		ImageView image = new ImageView(context);
		image.setImageBitmap(ResourceUtil.getBitmap(R.drawable.error_gray));
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ActivityUtils.dpToPx(30), ActivityUtils.dpToPx(30));

		// In right-to-left sessions the text comes before the icon and the row aligns right.
		// Otherwise the icon comes first and the row aligns left.
		if (AppSession.getInstance().isRightToLeft()) {
			titleLayoutLayoutParams.gravity = Gravity.RIGHT;
			titleLayout.addView(text,titleTextParams);
			titleLayout.addView(image, lp);
        } else {
        	titleLayoutLayoutParams.gravity = Gravity.LEFT;
        	titleLayout.addView(image, lp);
			titleLayout.addView(text,titleTextParams);
		}

		LinearLayout separator = new LinearLayout(context);
		separator.setBackgroundColor(0xff221f1f);

		// A full-width bar 2 raw pixels high (not dp) that separates the title row from the
		// message.
		LinearLayout.LayoutParams horizontalBarLayoutParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 2);
		container.addView(separator, horizontalBarLayoutParams);

		TextView title = new TextView(context);
		title.setTextColor(0xff221f1f);
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0F);
		// This view shows the caller's message; the fixed error title is the text in the row
		// above.
		title.setText(message);

		LinearLayout.LayoutParams messageLayoutLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		messageLayoutLayoutParams.bottomMargin = ActivityUtils.dpToPx(10);
		messageLayoutLayoutParams.topMargin = ActivityUtils.dpToPx(5);
		container.addView(title, messageLayoutLayoutParams);

		TextView subtitle = new TextView(context);
		subtitle.setTextColor(0xff221f1f);
		subtitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0F);
		subtitle.setText(ResourceUtil.getString2(R.string.use_different_fs));

		LinearLayout.LayoutParams messageHintLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		messageHintLayoutParams.bottomMargin = ActivityUtils.dpToPx(10);

		container.addView(subtitle, messageHintLayoutParams);

		LinearLayout buttonsLayout = new LinearLayout(context);
		LinearLayout.LayoutParams buttonsLayoutParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);

		buttonsLayout.setOrientation(LinearLayout.HORIZONTAL);
		buttonsLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		container.addView(buttonsLayout, buttonsLayoutParams);

		NextButton yesView = new NextButton(context);
		// Weight 1 on both buttons splits the row's spare width evenly between them.
		LinearLayout.LayoutParams yesLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1);
		yesLayoutParams.leftMargin = padding;
		yesView.setText(ResourceUtil.getString2(R.string.yes));
		yesView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0F);
		yesView.setTextColor(Color.WHITE);
		yesView.setTypeface(Typeface.DEFAULT_BOLD);
		yesView.setGravity(Gravity.CENTER);
		// Yes goes through YesClickListener, which closes the dialog via a DismissListener that
		// picks the next checkout step. No only closes the dialog.
		yesView.setOnClickListener(new YesClickListener(this));

		Button noView = new Button(context);
		LinearLayout.LayoutParams noLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1);
		noView.setText(ResourceUtil.getString2(R.string.no));
		noView.setBackgroundDrawable(new GradientButtonDrawable());
		noView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0F);
		noView.setTextColor(Color.WHITE);
		noView.setTypeface(Typeface.DEFAULT_BOLD);
		noView.setGravity(Gravity.CENTER);
		noView.setOnClickListener(new NoClickListener(this));

		// No is added first, so it sits left of yes, with the ten-dp margin on yes's left between
		// them.
		buttonsLayout.addView(noView, noLayoutParams);
		buttonsLayout.addView(yesView, yesLayoutParams);
		// The container is added with wrap-content size; the fixed title was removed earlier, so
		// this is the whole visible dialog.
		dialog.addContentView(container, containerParams);
	}

	/**
	 * Builds the delete confirmation for fs. Here yes and no run the caller's listeners, so what a
	 * tap does is decided outside this class. fs must not be null, because its icon and type are
	 * read. The static message field is left unchanged.
	 */
	public FundSourceDialog(Context context, FundSource fs, OnClickListener listener, OnClickListener listener2) {
		fundSource = fs;
		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		int padding = ActivityUtils.dpToPx(10);
		layout.setBackgroundColor(0xffeeeeee);
		layout.setPadding(padding, padding, padding, padding);
		layout.setGravity(Gravity.CENTER_HORIZONTAL);
		LinearLayout.LayoutParams layoutLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		TextView textView = new TextView(context);
		textView.setTextColor(0xff221f1f);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0F);
		textView.setText(ResourceUtil.getString2(R.string.delete));
		LinearLayout.LayoutParams textViewLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layout.addView(textView, textViewLayoutParams);

		LinearLayout layout2 = new LinearLayout(context);
		LinearLayout.LayoutParams layout2LayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layout2.setOrientation(LinearLayout.HORIZONTAL);
		layout2.setPadding(0, ActivityUtils.dpToPx(15), 0, ActivityUtils.dpToPx(15));
		layout2.setGravity(Gravity.CENTER_HORIZONTAL);
		layout.addView(layout2, layout2LayoutParams);

		ImageView iconImageView = new ImageView(context);
		// The icon is 55 by 30 dp, with the ten-dp padding as a gap before the label.
		LinearLayout.LayoutParams iconImageViewLayoutParams = new LinearLayout.LayoutParams(ActivityUtils.dpToPx(55), ActivityUtils.dpToPx(30));
		iconImageViewLayoutParams.rightMargin = padding;
		iconImageView.setImageBitmap(ResourceUtil.getBitmap(fs.getIconResource()));
		layout2.addView(iconImageView, iconImageViewLayoutParams);

		TextView subTitleTextView = new TextView(context);
		// The label depends on the subclass, tested in this order, so a source matched by an
		// earlier branch never reaches a later one. A CreditCardFundSource shows "**** " plus its
		// last four digits (for example, 1234 gives "**** 1234"). A CardFundSource shows its
		// email, or an add-PayPal prompt if the email is null or empty. A labeled source shows its
		// label, an electronic check shows "**** " plus its account number, and anything else
		// shows its name.
		if (fs instanceof CreditCardFundSource) {
			String lastFourDigits = ((CreditCardFundSource)fs).getLastFourDigits();
			subTitleTextView.setText("**** " + lastFourDigits);
		} else if (fs instanceof CardFundSource) {
			CardFundSource ccFS = (CardFundSource)fs;
			String lastFourDigits = ccFS.getEmail();
			if (lastFourDigits == null || lastFourDigits.length() == 0) {
				subTitleTextView.setText(ResourceUtil.getString2(R.string.add_paypal));
			} else {
				subTitleTextView.setText(lastFourDigits);
				// Keeps a long email on a single line.
				subTitleTextView.setSingleLine();
			}
		} else if (fs instanceof LabeledFundSource){
			LabeledFundSource carrierFundSrc = (LabeledFundSource) fs;
			subTitleTextView.setText(carrierFundSrc.getLabel());
		} else if (fs instanceof ElectronicCheckFundSource){
			ElectronicCheckFundSource echecFS = (ElectronicCheckFundSource) fs;
			String accNum = echecFS.getAccountNumber();
			subTitleTextView.setText("**** " + accNum);
		}else {
			subTitleTextView.setText(fs.getName());
		}
		LinearLayout.LayoutParams subTitleTextViewLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		subTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0F);
		subTitleTextView.setGravity(Gravity.CENTER_VERTICAL);
		subTitleTextView.setTextColor(0xff221f1f);
		layout2.addView(subTitleTextView, subTitleTextViewLayoutParams);

		LinearLayout layout3 = new LinearLayout(context);
		LinearLayout.LayoutParams layout3LayoutParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);

		layout3.setOrientation(LinearLayout.HORIZONTAL);
		layout3.setGravity(Gravity.CENTER_HORIZONTAL);
		layout.addView(layout3, layout3LayoutParams);

		NextButton yesButton = new NextButton(context);
		LinearLayout.LayoutParams yesButtonLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1);
		yesButtonLayoutParams.leftMargin = padding;
		yesButton.setText(ResourceUtil.getString2(R.string.yes));
		yesButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0F);
		yesButton.setTextColor(Color.WHITE);
		yesButton.setTypeface(Typeface.DEFAULT_BOLD);
		yesButton.setGravity(Gravity.CENTER);
		yesButton.setOnClickListener(listener);

		Button noButton = new Button(context);
		LinearLayout.LayoutParams noButtonLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1);
		noButton.setText(ResourceUtil.getString2(R.string.no));
		noButton.setBackgroundDrawable(new GradientButtonDrawable());
		noButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0F);
		noButton.setTextColor(Color.WHITE);
		noButton.setTypeface(Typeface.DEFAULT_BOLD);
		noButton.setGravity(Gravity.CENTER);
		noButton.setOnClickListener(listener2);

		// As in the error layout, no is placed left of yes.
		layout3.addView(noButton, noButtonLayoutParams);
		layout3.addView(yesButton, yesButtonLayoutParams);
		dialog.addContentView(layout, layoutLayoutParams);
	}

    /**
     * show, dismiss and setOnDismissListener use the last dialog built and need one to exist; if
     * none has been built, dialog is null and they throw. isShowing returns false in that case
     * instead.
     */
    public static void show() {
    	dialog.show();
    }

    public static void dismiss() {
    	dialog.dismiss();
    }

    public static boolean isShowing() {
    	if (dialog != null) {
    		return dialog.isShowing();
    	} else {
    		return false;
    	}
    }

    public static void setOnDismissListener(DialogInterface.OnDismissListener listener) {
    	dialog.setOnDismissListener(listener);
    }
}
