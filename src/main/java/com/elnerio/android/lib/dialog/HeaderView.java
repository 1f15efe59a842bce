/*
 * Builds the checkout header once, in the constructor, from values read out of the AppSession
 * singleton: colors, tablet flag, merchant logo and name, amount, currency, recurrence and sandbox
 * flag. A RelativeLayout holds a horizontal row of logo and text column; the column gets the
 * merchant name and, unless the session is in authorize mode, an amount row plus an end-date line
 * for recurring payments. In sandbox mode a badge is laid over the top right corner. Nothing is
 * refreshed afterwards, so session values must be in place before the view is created.
 */
package com.elnerio.android.lib.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnerio.android.lib.AppSession;
import com.elnerio.android.lib.R;
import com.elnerio.android.lib.checkout.ActivityUtils;
import com.elnerio.android.lib.checkout.CalendarUtil;
import com.elnerio.android.lib.checkout.FormatUtil;
import com.elnerio.android.lib.checkout.ResourceUtil;
import com.elnerio.android.lib.model.AmountFundSource;
import com.elnerio.android.lib.model.FundSource;
import com.elnerio.android.lib.model.Recurrence;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * The top banner: merchant logo, merchant name, the amount with its prefix
 * where applicable, and a sandbox badge in sandbox mode.
 */
public final class HeaderView extends LinearLayout {
    /**
     * Every session value is read at construction; the tablet flag picks larger padding and text
     * sizes throughout.
     */
    public HeaderView(final Context context) {
        super(context);

        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        final boolean IS_TABLET = com.elnerio.android.lib.AppSession.getInstance().getBoolean("IS_TABLET");

        // Defaults used when the session color entries are zero.
        int backgroundColor = Color.rgb(238, 238, 238);
        int fontColor = Color.rgb(34, 31, 31);

        // The session must hold an Integer under each color key, since the cast value is unboxed
        // for the comparison; a stored 0 keeps the default.
        if((Integer) com.elnerio.android.lib.AppSession.getInstance().get("HEADER_BACKGROUND_COLOR") != 0)
        	backgroundColor = (Integer) com.elnerio.android.lib.AppSession.getInstance().get("HEADER_BACKGROUND_COLOR");
        
        if((Integer) com.elnerio.android.lib.AppSession.getInstance().get("HEADER_TITLE_COLOR") != 0)
        	fontColor = (Integer) com.elnerio.android.lib.AppSession.getInstance().get("HEADER_TITLE_COLOR");
        
        // Outer container: the merchant row fills its width, and the optional sandbox badge is
        // positioned over it by RelativeLayout rules.
        final RelativeLayout header = new RelativeLayout(getContext());
        header.setBackgroundColor(backgroundColor);
        header.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        final LinearLayout merchantContainer = new LinearLayout(getContext());
        merchantContainer.setOrientation(LinearLayout.HORIZONTAL);
        merchantContainer.setGravity(Gravity.CENTER_VERTICAL);
        // Tablets get 30dp horizontal and 20dp vertical padding, phones 10dp and 5dp.
        if (IS_TABLET)
        	merchantContainer.setPadding(com.elnerio.android.lib.checkout.ActivityUtils.dpToPx(30), com.elnerio.android.lib.checkout.ActivityUtils.dpToPx(20), 
        								com.elnerio.android.lib.checkout.ActivityUtils.dpToPx(30), com.elnerio.android.lib.checkout.ActivityUtils.dpToPx(20));
        else
        	merchantContainer.setPadding(com.elnerio.android.lib.checkout.ActivityUtils.dpToPx(10), com.elnerio.android.lib.checkout.ActivityUtils.dpToPx(5), com.elnerio.android.lib.checkout.ActivityUtils.dpToPx(10), com.elnerio.android.lib.checkout.ActivityUtils.dpToPx(5));

        header.addView(merchantContainer, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        final ImageView image = new ImageView(getContext());
        // The logo is decoded by ActivityUtils.decodeBitmap and shown as a 60dp square, vertically
        // centred in the row.
        image.setImageDrawable(new BitmapDrawable(ActivityUtils.decodeBitmap(com.elnerio.android.lib.AppSession.getInstance().getMerchant().getLogo())));
        final LayoutParams params = new LayoutParams(com.elnerio.android.lib.checkout.ActivityUtils.dpToPx(60), com.elnerio.android.lib.checkout.ActivityUtils.dpToPx(60));
        params.gravity = Gravity.CENTER_VERTICAL;
        merchantContainer.addView(image, params);

        // Text column right of the logo: merchant name, then the amount row, then the optional
        // end-date line, in that order of addition.
        final LinearLayout messageContainer = new LinearLayout(getContext());
        messageContainer.setOrientation(LinearLayout.VERTICAL);
        if (IS_TABLET)
        	messageContainer.setPadding(com.elnerio.android.lib.checkout.ActivityUtils.dpToPx(20), 0, 0, 0);
        else
        	messageContainer.setPadding(com.elnerio.android.lib.checkout.ActivityUtils.dpToPx(10), 0, 0, 0);
        
        messageContainer.setGravity(Gravity.CENTER_VERTICAL);
        merchantContainer.addView(messageContainer, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        final TextView merchantMessage = new TextView(getContext());
        merchantMessage.setText(com.elnerio.android.lib.AppSession.getInstance().getMerchant().getName());
        merchantMessage.setTextColor(fontColor);
        // Merchant name is 26sp on tablets and 18sp on phones, bold in both.
        if (IS_TABLET)
        	merchantMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26);
        else
        	merchantMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        
        merchantMessage.setTypeface(Typeface.DEFAULT_BOLD);
        messageContainer.addView(merchantMessage, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        // In authorize mode the header shows only logo and name; no amount is read or displayed.
        if(!com.elnerio.android.lib.AppSession.getInstance().getBoolean("IS_AUTHORIZE")) {

            final FundSource selectedFundSource = (FundSource) com.elnerio.android.lib.AppSession.getInstance().get("SELECTED_FUND_SOURCE");

            final String dynamicCurrencyCode;
            final double dynamicCurrencyAmount;
            
            final AmountFundSource dynamicCurrencyFundSource = com.elnerio.android.lib.AppSession.getInstance().getAmountSource();
            // The session's amount source is shown only when it exists and the selected fund
            // source is an AmountFundSource; in every other case, a null selection included, the
            // PAY_AMOUNT and CURRENCY_CODE entries are used.
            if (null != dynamicCurrencyFundSource && null != selectedFundSource &&
                    selectedFundSource instanceof AmountFundSource) {
                dynamicCurrencyAmount = dynamicCurrencyFundSource.getAmount();
                dynamicCurrencyCode = dynamicCurrencyFundSource.getCurrency();
            }
            else {
                dynamicCurrencyAmount = com.elnerio.android.lib.AppSession.getInstance().getDouble("PAY_AMOUNT");
                dynamicCurrencyCode = com.elnerio.android.lib.AppSession.getInstance().getString("CURRENCY_CODE");
            }

            // Horizontal row holding the pay prefix and the amount text.
            final LinearLayout amountContainer = new LinearLayout(getContext());
            amountContainer.setOrientation(LinearLayout.HORIZONTAL);
            messageContainer.addView(amountContainer, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

            final TextView prefixAmount = new TextView(getContext());
            prefixAmount.setText(ResourceUtil.getString2(R.string.pay_prefix));
            prefixAmount.setTextColor(fontColor);
            if (IS_TABLET)
            	prefixAmount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25);
            else
            	prefixAmount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);

            prefixAmount.setTypeface(Typeface.DEFAULT_BOLD);
                        
            final Recurrence recurrence = com.elnerio.android.lib.AppSession.getInstance().getRecurrence();

            final TextView amount = new TextView(getContext());
            // Recurrence text is appended when present: interval 1 with a unit whose name() is
            // WEEK adds " per WEEK,", interval 3 adds " every 3 WEEKs,"; the trailing comma leads
            // into the end-date line added below.
            String subscriptionDescription = FormatUtil.formatWithCurrency(
                    FormatUtil.formatLocalAmount(dynamicCurrencyAmount),
                    dynamicCurrencyCode);
            if (null != recurrence) {
            	int interval = recurrence.getInterval();
            	if (interval == 1)
                	subscriptionDescription += " per " + recurrence.getUnit().name();
                else
                    subscriptionDescription += " every " + interval + " " + recurrence.getUnit().name() + "s";
                subscriptionDescription += ",";
            }
            amount.setText(subscriptionDescription);
            amount.setTextColor(fontColor);
            if (IS_TABLET)
            	amount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25);
            else
            	amount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);

            // In right-to-left sessions the amount is added first so it sits left of the prefix;
            // otherwise the prefix comes first.
            if (AppSession.getInstance().isRtl()) {
                amountContainer.addView(amount, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                amountContainer.addView(prefixAmount, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            } else {
                amountContainer.addView(prefixAmount, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                amountContainer.addView(amount, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            }

            // Recurring payments override the amount size set above, from 25sp to 22sp on tablets
            // and from 15sp to 12sp on phones.
            if (null != recurrence) {
            	if (IS_TABLET)
            		amount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
            	else
            		amount.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            		
                final TextView subscriptionDetails = new TextView(getContext());
                // The pattern uses the device's default locale for month names, so the same date
                // reads differently per device language.
                final SimpleDateFormat format = new SimpleDateFormat("MMM d, yyyy");
                // The end date comes from CalendarUtil.offsetCalendar applied to the recurrence.
                final Calendar subscriptionExpirationDate = CalendarUtil.offsetCalendar(recurrence);
                subscriptionDetails.setText("ends " + format.format(subscriptionExpirationDate.getTime()));
                subscriptionDetails.setTextColor(fontColor);
                if (IS_TABLET)
                	subscriptionDetails.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
                else
                	subscriptionDetails.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                	
                // The end-date line spans the column's width under the amount row.
                messageContainer.addView(subscriptionDetails, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            }
        }

        // Sandbox badge: a 70dp image at partial opacity pinned to the header's top right corner.
        if (com.elnerio.android.lib.AppSession.getInstance().getBoolean("IS_SANDBOX")) {
            final ImageView sandbox = new ImageView(getContext());
            sandbox.setImageBitmap(ResourceUtil.getBitmap(R.drawable.sandbox));
            // ImageView alpha runs 0 to 255, so 80 makes the badge about 31 percent opaque.
            sandbox.setAlpha(80);
            final RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
            		com.elnerio.android.lib.checkout.ActivityUtils.dpToPx(70),
            		com.elnerio.android.lib.checkout.ActivityUtils.dpToPx(70));
            params2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            params2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            sandbox.bringToFront();
            // Added after the merchant row, so RelativeLayout draws the badge on top of it.
            header.addView(sandbox, params2);
        }

        // The header is this view's only child.
        super.addView(header);
    }
}
