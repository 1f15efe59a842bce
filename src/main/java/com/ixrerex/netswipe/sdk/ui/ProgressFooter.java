/*
 * A bold white-on-black TextView laid out along the bottom of a RelativeLayout parent. Its message
 * depends on whether other input stays enabled while the card is read.
 */
package com.ixrerex.netswipe.sdk.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * A strip over the bottom of the scan screen that tells that the card is being read. It stays
 * hidden until the scan screen shows it.
 */
public class ProgressFooter extends TextView {

    public ProgressFooter(Context context, boolean inputEnabled, Typeface typeface) {
        super(context);
        // These params only take effect inside a RelativeLayout parent, where ALIGN_PARENT_BOTTOM
        // pins the strip to the bottom edge.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        setLayoutParams(params);
        // Chooses between two StringResources keys; a missing key would show the key text itself.
        setText(StringResources.getString(context, inputEnabled ? "credit_card_progress_text" : "credit_card_progress_text_no_input"));
        // If typeface is null, the bold style is applied to the default family.
        setTypeface(typeface, Typeface.BOLD);
        setTextColor(Color.WHITE);
        setBackgroundColor(Color.BLACK);
        setGravity(Gravity.CENTER);
        // 12 dp rounded to px, for example 36 px at density 3, on all four sides.
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density + 0.5f);
        setPadding(padding, padding, padding, padding);
        // GONE takes no space, so the screen's layout is unchanged until the strip is shown.
        setVisibility(View.GONE);
    }
}
