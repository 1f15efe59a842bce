/*
 * Wraps the title bar views found by CardLayouts' ids and exposes setters for their look. The
 * header's background is one GradientDrawable created here, so gradient and border calls change
 * the same drawable and keep each other's settings.
 */
package com.ixrerex.netswipe.sdk.ui;

import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Styles the title bar that CardLayouts.createTitleBar built, finding its views by their ids.
 */
public class TitleBar {
    private final View header;
    private final TextView title;
    private final ImageView icon;
    private final View rightContainer;
    private final float density;
    private final GradientDrawable background = new GradientDrawable();

    public TitleBar(RelativeLayout root, float density) {
        this.density = density;
        // findViewById returns null when the root lacks createTitleBar's views. In that case the
        // setBackground call below fails, and the casts fail if the views have other types.
        header = root.findViewById(CardLayouts.headerId);
        title = (TextView) root.findViewById(CardLayouts.titleId);
        icon = (ImageView) root.findViewById(CardLayouts.headerIconId);
        rightContainer = root.findViewById(CardLayouts.headerRightId);
        // Installed once; the later setters change this same drawable, which then redraws itself.
        header.setBackground(background);
    }

    public void setGradientColors(int[] colors, GradientDrawable.Orientation orientation) {
        background.setOrientation(orientation);
        background.setColors(colors);
    }

    public void setBorderColor(int color) {
        // The stroke width is the density rounded down, but at least 1 px; density 2.75 gives 2
        // px.
        background.setStroke((int) Math.max(1, density), color);
    }

    /**
     * Colours the box of the menu and close icons.
     */
    public void setOverflowColor(int color) {
        // A plain colour replaces any earlier background of that box.
        rightContainer.setBackgroundColor(color);
    }

    public void setIcon(Bitmap bitmap) {
        // Passing null clears the icon.
        icon.setImageBitmap(bitmap);
    }

    public void setTextColor(int color) {
        title.setTextColor(color);
    }

    public void setTitle(String text) {
        title.setText(text);
    }
}
