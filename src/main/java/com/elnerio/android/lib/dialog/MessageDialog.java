/*
 * Builds a titled message dialog in its constructor: a scrollable column with a thin separator,
 * the message text, an optional caller-supplied view and an optional close button, framed by a
 * white rounded background with a grey border. The title icon shows info or error artwork, on the
 * left, or on the right in right-to-left sessions. With a close button the user cannot cancel it
 * by back key or outside touch and must use the button; without one an outside touch closes it.
 */
package com.elnerio.android.lib.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elnerio.android.lib.AppSession;
import com.elnerio.android.lib.R;
import com.elnerio.android.lib.checkout.ResourceUtil;
import com.elnerio.android.lib.ui.GradientButtonDrawable;

public final class MessageDialog extends Dialog {
    /**
     * Picks the info icon when true and the error icon when false.
     */
    boolean isInfo;
    private Button closeButton;
    /**
     * Mirrors the constructor flag that adds the close button and blocks cancelling.
     */
    boolean showCloseButton;

    /**
     * extra may be null; when given it is placed under the message and above the close button.
     */
    public MessageDialog(final Context context, final String title, final String message, final boolean isInfo,
            final ImageView extra, final boolean showCloseButton) {
        super(context);
        this.isInfo = isInfo;
        this.showCloseButton = showCloseButton;

    	// The icon feature must be requested before setContentView below, and setFeatureDrawable
    	// later must name this same feature.
    	final int feature = AppSession.isRtl() ? Window.FEATURE_RIGHT_ICON : Window.FEATURE_LEFT_ICON;
        requestWindowFeature(feature);

        final LinearLayout dialogView;
        // The scroller becomes the content view, so a long message scrolls instead of overflowing
        // the window.
        final ScrollView scroller = new ScrollView(getContext());
        scroller.setScrollBarStyle(ScrollView.SCROLLBARS_INSIDE_OVERLAY);
        scroller.setLayoutParams(new LayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)));

        dialogView = new LinearLayout(getContext());
        dialogView.setOrientation(LinearLayout.VERTICAL);
        final int padding = com.elnerio.android.lib.checkout.ActivityUtils.dpToPx(10);
        // No top padding, so the separator sits right under the title bar.
        dialogView.setPadding(padding, 0, padding, padding);
        dialogView.setGravity(Gravity.CENTER_HORIZONTAL);
        final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        dialogView.setLayoutParams(layoutParams);

        scroller.addView(dialogView);

        final LinearLayout separator = new LinearLayout(getContext());
        separator.setBackgroundColor(Color.rgb(34, 31, 31));
        // Height 2 is in raw pixels, unlike the dp-converted sizes elsewhere.
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 2);
        dialogView.addView(separator, params);

        final TextView dialogMessage = new TextView(getContext());
        dialogMessage.setText(message);
        dialogMessage.setTextColor(Color.rgb(34, 31, 31));
        // Message width is capped at 250dp; longer text wraps.
        dialogMessage.setMaxWidth(com.elnerio.android.lib.checkout.ActivityUtils.dpToPx(250));
        final LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params2.topMargin = com.elnerio.android.lib.checkout.ActivityUtils.dpToPx(5);
        dialogView.addView(dialogMessage, params2);

        if (extra != null) {
            dialogView.addView(extra);
        }

        if (showCloseButton) {
            closeButton = new Button(getContext());
            final LayoutParams closeButtonParams = new LayoutParams(LayoutParams.WRAP_CONTENT, com.elnerio.android.lib.checkout.ActivityUtils.dpToPx(48));
            closeButtonParams.topMargin = com.elnerio.android.lib.checkout.ActivityUtils.dpToPx(10);
            closeButton.setText(ResourceUtil.getString2(R.string.close));
            closeButton.setBackgroundDrawable(new GradientButtonDrawable());
            closeButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            closeButton.setTextColor(Color.WHITE);
            closeButton.setTypeface(Typeface.DEFAULT_BOLD);
            closeButton.setPadding(com.elnerio.android.lib.checkout.ActivityUtils.dpToPx(20), 0, com.elnerio.android.lib.checkout.ActivityUtils.dpToPx(20), 0);
            closeButton.setGravity(Gravity.CENTER);
            closeButton.setClickable(true);
            closeButton.setEnabled(true);
            // A click dismisses this dialog through DismissClickListener.
            closeButton.setOnClickListener(new DismissClickListener(this));
            dialogView.addView(closeButton, closeButtonParams);
        }

        setContentView(scroller);

        setTitle(title);

        final BitmapDrawable drawable;
        if (isInfo) {
            drawable = new BitmapDrawable(ResourceUtil.getBitmap(R.drawable.info));
        } else {
            drawable = new BitmapDrawable(ResourceUtil.getBitmap(R.drawable.error_gray));
        }
        setFeatureDrawable(feature, drawable);

        final GradientDrawable background = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[] {Color.WHITE, Color.WHITE});
        background.setShape(GradientDrawable.RECTANGLE);
        // The shifted values build an opaque ARGB color, alpha 255 with red, green and blue each
        // 101, a mid grey, drawn as a 2dp border.
        background.setStroke(com.elnerio.android.lib.checkout.ActivityUtils.dpToPx(2), (255 << 24) | (101 << 16) | (101 << 8)
                | 101);
        background.setCornerRadius(com.elnerio.android.lib.checkout.ActivityUtils.dpToPx(5));

        getWindow().setTitleColor(Color.rgb(34, 31, 31));
        getWindow().setBackgroundDrawable(background);
        // With a close button neither the back key nor an outside touch cancels the dialog;
        // without one, outside touches cancel it and the back key keeps Dialog's default
        // cancelable behaviour.
        if (showCloseButton) {
            setCancelable(false);
            setCanceledOnTouchOutside(false);
        } else {
            setCanceledOnTouchOutside(true);
        }
    }
}
