/*
 * Adopts an existing EditText and label into a vertical layout and adds a brand icon to the right
 * of the field. Callers reach the field through getTextField, while subclasses such as ExpiryField
 * override requestFieldFocus and reuse clear.
 */
package com.ixrerex.netswipe.sdk.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A labelled input of the card details screen: the label above, the text field with the card
 * brand's icon beside it below.
 */
public class FormattedField extends LinearLayout {
    private final EditText field;
    private final ImageView icon;

    public FormattedField(Context context, EditText field, TextView label) {
        super(context);
        // The field is adopted, not copied. It must not already have a parent, or the addView
        // below throws.
        this.field = field;
        setOrientation(VERTICAL);
        addView(label);
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(HORIZONTAL);
        // A width of 0 with weight 1 lets the field take all the width the icon leaves.
        row.addView(field, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        icon = new ImageView(context);
        // The icon keeps its default wrap-content size and stays empty until setCardIcon is
        // called.
        row.addView(icon);
        addView(row, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public EditText getTextField() {
        return field;
    }

    public void setCardIcon(Drawable drawable) {
        // Passing null clears the icon.
        icon.setImageDrawable(drawable);
    }

    public void clear() {
        field.setText("");
    }

    public void requestFieldFocus() {
        // Only moves the focus; ExpiryField overrides this to open its picker instead.
        field.requestFocus();
    }

    /**
     * Enables or locks the text field with the field.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        field.setEnabled(enabled);
    }
}
