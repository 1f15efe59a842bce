/*
 * Builds the bottom strip shown under dialogs such as BankAccountDialog. On a phone in landscape
 * it is only an empty 10dp-high strip. Otherwise it holds a divider with a clickable image below
 * it, chosen by the session's payment provider name. Tapping the image runs FooterClickListener,
 * which reads footerImage back from this view, so footerImage stays null in the thin layout.
 */
package com.elnerio.android.lib.dialog;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.elnerio.android.lib.AppSession;
import com.elnerio.android.lib.R;
import com.elnerio.android.lib.checkout.ActivityUtils;
import com.elnerio.android.lib.checkout.ResourceUtil;
import com.elnerio.android.lib.model.PaymentProvider;
import com.elnerio.android.lib.ui.DividerView;

public final class FooterView extends LinearLayout {
	/**
	 * Package-private so FooterClickListener and FooterDismissListener can reach it. It is null
	 * when the thin landscape layout is used.
	 */
	ImageView footerImage;
	
	/**
	 * Creates a footer view.
	 * 
	 * @param context Context.
	 */
	public FooterView(Context context) {
		super(context);

		RelativeLayout footerLayout;
		Context footerContext = this.getContext();
		boolean isTablet = AppSession.getInstance().getBoolean("IS_TABLET");

		footerLayout = new RelativeLayout(footerContext);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		footerLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		footerLayout.setLayoutParams(lp);

		if (isTablet) {
			footerLayout.setPadding(ActivityUtils.dpToPx(20), ActivityUtils.dpToPx(8), ActivityUtils.dpToPx(20), ActivityUtils.dpToPx(4));
		} else {
			footerLayout.setPadding(0, ActivityUtils.dpToPx(8), 0, ActivityUtils.dpToPx(4));
		}

		// The thin strip is used only when portrait, forced portrait and tablet are all unset,
		// i.e. a phone in landscape. Its 10dp-high params replace the ones set above.
		if (! (AppSession.getInstance().getBoolean("IS_PORTRAIT") || AppSession.getInstance().getBoolean("IS_FORCE_PORTRAIT") || AppSession.getInstance().getBoolean("IS_TABLET"))) {
			LinearLayout.LayoutParams thinLp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, ActivityUtils.dpToPx(10));
			footerLayout.setLayoutParams(thinLp);
		} else {
			DividerView div = new DividerView(footerContext, true);
			lp = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, 1);
			lp.setMargins(ActivityUtils.dpToPx(10), 0, ActivityUtils.dpToPx(10), 0);
			// Id 1 lets the image layout below be placed under the divider with a BELOW rule.
			div.setId(1);
			footerLayout.addView(div, lp);

			// Create a layout for the main image and the securities place.
			LinearLayout mainImageLayout = new LinearLayout(getContext());
			lp = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
			lp.addRule(RelativeLayout.BELOW, 1);
			mainImageLayout.setGravity(Gravity.CENTER_HORIZONTAL);
			footerLayout.addView(mainImageLayout, lp);

			// Create the footer image.
			footerImage = new ImageView(getContext());

			AppSession appSession = AppSession.getInstance();
			PaymentProvider provider = appSession.getPaymentProvider();

			// Provider names must match exactly: "AndroidTapp" and "Payoneer" pick their own
			// images. A missing provider, a null name or any other name falls back to the default
			// footer image.
			if ((provider != null) && (provider.getName() != null)
					&& provider.getName().equals("AndroidTapp")) {
				footerImage.setImageBitmap(ResourceUtil.getBitmap(R.drawable.footer_tapp));
			} else if ((provider != null) && (provider.getName() != null)
					&& provider.getName().equals("Payoneer")) {
				footerImage.setImageBitmap(ResourceUtil.getBitmap(R.drawable.footer_payoneer));
			} else {
				footerImage.setImageBitmap(ResourceUtil.getBitmap(R.drawable.footer));
			}

			footerImage.setOnClickListener(new FooterClickListener(this));

			LinearLayout.LayoutParams imageLp;
			// The image size is fixed: 400 by 50dp on tablets, 280 by 39dp on phones.
			if (isTablet) {
				imageLp = new LinearLayout.LayoutParams(ActivityUtils.dpToPx(400), ActivityUtils.dpToPx(50));
			} else {
				imageLp = new LinearLayout.LayoutParams(ActivityUtils.dpToPx(280), ActivityUtils.dpToPx(39));
			}

			mainImageLayout.addView(footerImage, imageLp);
		}

		super.addView(footerLayout);

		this.setGravity(Gravity.CENTER_HORIZONTAL);
	}
}
