/*
 * Builds the SDK's card-scanning and card-entry screens in code, as static builders that return
 * RelativeLayout trees. Every view gets one of the fixed integer ids declared here, so callers
 * find and drive the views by those ids. Each builder first calls initScale, which reads the
 * display metrics into the shared static density, grid unit and dialog width that the later sizes
 * depend on. customTypeface is also static, so it must be set before a builder runs to reach the
 * views that builder makes. Both screens add the header from createTitleBar; wrapWithOverlay
 * centres an existing view over a dimming backdrop.
 */
package com.ixrerex.netswipe.sdk.ui;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrerex.netswipe.sdk.enums.CreditCardType;
import com.ixrerex.netswipe.sdk.util.DisplayUtils;
import com.ixrerex.netswipe.sdk.util.MaskTransforms;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * All state is static, so values left by one builder call, such as density, persist into the next
 * call and are shared by every caller.
 */
public class CardLayouts {

    /**
     * Width of the display in pixels as of the last initScale call; used only to derive gridUnit.
     */
    private static int screenWidth;

    /**
     * One thirty-sixth of the screen width in pixels, truncated; for example 1080 px gives 30.
     * Used as the margin around the frame images of the scanning screen.
     */
    private static int gridUnit;

    /**
     * Holds -1 until initScale first runs, then the display's dp-to-pixel factor, which is also
     * handed to ImageUtils.
     */
    public static float density = -1f;

    /**
     * id sequence
     */
    private static int idSequence = 1;

    /**
     * Returns the counter's current value and then advances it. Static initializers run top to
     * bottom and idSequence is declared above the id fields, so the first id is 1 and each
     * following field gets one more: rootId 1, previewId 2, frameContainerId 3, up to frameViewId
     * 10. Moving a field renumbers it and every id after it.
     */
    private static int getUniqueId() {
        return idSequence++;
    }

    /**
     * These constants are given to views with setId below and are the only handle callers have to
     * find those views again. Both screens give their root rootId.
     */
    public static final int rootId = getUniqueId();
    public static final int previewId = getUniqueId();
    public static final int frameContainerId = getUniqueId();
    public static final int frameOverlayId = getUniqueId();
    public static final int cornerImageId = getUniqueId();
    public static final int cornerOverlayId = getUniqueId();
    public static final int hintBoxId = getUniqueId();
    public static final int hintIconId = getUniqueId();
    public static final int hintTextId = getUniqueId();
    public static final int frameViewId = getUniqueId();

    /**
     * The spareId fields take slots in the sequence like the rest, so removing one would shift
     * bottomBarId and every later id down by one.
     */
    public static final int spareIdK = getUniqueId();
    public static final int bottomBarId = getUniqueId();
    /**
     * Icon ids belong to a card type, not to one view: createCardTypeScreen gives this id to every
     * icon it makes for that type.
     */
    public static final int mastercardIconId = getUniqueId();
    public static final int visaIconId = getUniqueId();
    public static final int amexIconId = getUniqueId();
    public static final int dinersIconId = getUniqueId();
    public static final int discoverIconId = getUniqueId();
    public static final int spareIdR = getUniqueId();
    public static final int spareIdS = getUniqueId();
    public static final int footerViewId = getUniqueId();
    public static final int cardFormLayoutId = getUniqueId();
    public static final int cardIconId = getUniqueId();
    public static final int cardLabelId = getUniqueId();
    public static final int progressTextId = getUniqueId();
    public static final int cardNumberFieldId = getUniqueId();
    public static final int cardImageViewId = getUniqueId();
    public static final int expiryLabelId = getUniqueId();
    public static final int expiryFieldId = getUniqueId();
    public static final int spareIdC = getUniqueId();
    public static final int spareIdD = getUniqueId();
    public static final int cvvLabelId = getUniqueId();
    public static final int cvvFieldId = getUniqueId();
    public static final int finishButtonId = getUniqueId();
    public static final int doneButtonId = getUniqueId();
    public static final int finishingButtonId = getUniqueId();
    public static final int rescanButtonId = getUniqueId();
    public static final int manualEntryButtonId = getUniqueId();
    public static final int headerId = getUniqueId();
    public static final int spareIdM = getUniqueId();
    public static final int backButtonId = getUniqueId();
    public static final int headerRightId = getUniqueId();
    public static final int closeIconId = getUniqueId();
    public static final int menuIconId = getUniqueId();
    public static final int headerIconContainerId = getUniqueId();
    public static final int headerIconId = getUniqueId();
    public static final int titleId = getUniqueId();
    public static final int cardRowId = getUniqueId();
    public static final int spareIdV = getUniqueId();
    public static final int spareIdW = getUniqueId();
    public static final int spareIdX = getUniqueId();
    public static final int spareIdY = getUniqueId();
    public static final int cardFormId = getUniqueId();
    public static final int expiryFormId = getUniqueId();
    public static final int cvvFormId = getUniqueId();
    public static final int spareIdAc = getUniqueId();
    public static final int spareIdAd = getUniqueId();
    public static final int spareIdAe = getUniqueId();

    /**
     * Stays 0 until initScale sets it to 450 dp in pixels, for example 900 at density 2.
     */
    public static int maxDialogWidth = 0;

    /**
     * When non-null, applied to the labels, fields and buttons built after it is set; when null
     * the platform default is kept, and labels still get bold style through setTypeface(null,
     * BOLD).
     */
    public static Typeface customTypeface = null;

    /**
     * Re-reads the activity's current display metrics, so sizes follow the screen width at the
     * time of each build. The density is passed to ImageUtils before any builder fetches a bitmap.
     */
    private static void initScale(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        density = metrics.density;
        ImageUtils.setDensity(density);
        screenWidth = metrics.widthPixels;
        // Float division, then truncation: 1080 / 36 gives 30, and 1000 / 36 gives 27.
        gridUnit = (int) (screenWidth / 36f);
        // The 450 dp limit is converted to pixels by DisplayUtils.dpToPx.
        maxDialogWidth = (int) DisplayUtils.dpToPx(activity, 450);
    }


    /**
     * Resizes the given view to width by height (pixels, MATCH_PARENT or WRAP_CONTENT) and centres
     * it. It then makes the view the only child of a new full-size RelativeLayout and returns that
     * layout. The view must already carry RelativeLayout.LayoutParams or the cast fails, and it
     * must have no parent yet, because addView rejects a child that already has one.
     */
    public static RelativeLayout wrapWithOverlay(RelativeLayout view, int width, int height) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)view.getLayoutParams();
        params.width = width;
        params.height = height;
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        // The same params object was changed in place; setting it again makes the view request a
        // new layout with the new size and rule.
        view.setLayoutParams(params);
        RelativeLayout overlay = new RelativeLayout(view.getContext());
        overlay.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        overlay.addView(view);
        // Semi-transparent black, so the screen behind the centred view shows through dimmed.
        overlay.setBackgroundColor(Color.parseColor("#80000000"));
        return overlay;
    }

    /**
     * Builds the camera screen on black. RelativeLayout draws its children in the order they are
     * added, so the frame view is at the bottom, then the preview, frame container, frame image,
     * hint box, brand bar and header, with the footer on top. supportedCreditCardTypes is a raw
     * list expected to hold CreditCardType values; inputEnabled is passed only to the footer.
     */
    public static RelativeLayout createCardTypeScreen(Activity activity, ArrayList supportedCreditCardTypes, boolean inputEnabled) {
        initScale(activity);

        RelativeLayout root = new RelativeLayout(activity);
        root.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        root.setBackgroundColor(Color.BLACK);
        root.setId(rootId);

        CardFrameView cardFrame;
        // Layout params set after addView replace the defaults the parent gave, and setting them
        // requests a new layout.
        root.addView(cardFrame = new CardFrameView(activity));
        cardFrame.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        ((RelativeLayout.LayoutParams)cardFrame.getLayoutParams()).addRule(RelativeLayout.CENTER_IN_PARENT);
        cardFrame.setId(frameViewId);

        ScanPreviewView previewView;
        // Full-screen preview added after cardFrame, so it draws above it.
        root.addView(previewView = new ScanPreviewView(activity));
        previewView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        previewView.setId(previewId);

        FrameContainer frameContainer;
        root.addView(frameContainer = new FrameContainer(activity));
        frameContainer.setId(frameContainerId);

        ImageView cardFrameImage;
        // Full-width image centred with gridUnit margins. adjustViewBounds lets its height follow
        // the image's aspect ratio. It starts INVISIBLE with no bitmap, so it keeps its place in
        // the layout but shows nothing.
        root.addView(cardFrameImage = new ImageView(activity));
        cardFrameImage.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        RelativeLayout.LayoutParams fmParams = (RelativeLayout.LayoutParams)cardFrameImage.getLayoutParams();
        fmParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        fmParams.setMargins(gridUnit, gridUnit, gridUnit, gridUnit);
        cardFrameImage.setAdjustViewBounds(true);
        cardFrameImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        cardFrameImage.setVisibility(View.INVISIBLE);
        cardFrameImage.setId(frameOverlayId);

        ImageView cornerImage;
        // The corner images are children of frameContainer, not root, so their parent-relative
        // rules refer to the container's bounds.
        frameContainer.addView(cornerImage = new ImageView(activity));
        // Spans the container's height at its left edge. FIT_XY stretches the bitmap to fill the
        // view in both directions, and adjustViewBounds derives the width from the bitmap.
        cornerImage.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        RelativeLayout.LayoutParams cornerImageLayout = (RelativeLayout.LayoutParams)cornerImage.getLayoutParams();
        cornerImageLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        cornerImageLayout.addRule(RelativeLayout.CENTER_VERTICAL);
        cornerImageLayout.setMargins(gridUnit, gridUnit, gridUnit, gridUnit);
        cornerImage.setAdjustViewBounds(true);
        cornerImage.setScaleType(ImageView.ScaleType.FIT_XY);
        cornerImage.setVisibility(View.INVISIBLE);
        cornerImage.setImageBitmap(ImageUtils.getBitmap(ImageUtils.CORNER_FRAME));
        cornerImage.setId(cornerImageId);

        ImageView cornerOverlay;
        frameContainer.addView(cornerOverlay = new ImageView(activity));
        // Spans the full width along the container's top. Together with cornerImage, one
        // corner-frame source covers both a vertical and a horizontal edge. Both images start
        // INVISIBLE.
        cornerOverlay.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        RelativeLayout.LayoutParams cornerOverlayLayout = (RelativeLayout.LayoutParams)cornerOverlay.getLayoutParams();
        cornerOverlayLayout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        cornerOverlayLayout.addRule(RelativeLayout.CENTER_HORIZONTAL);
        cornerOverlayLayout.setMargins(gridUnit, gridUnit, gridUnit, gridUnit);
        cornerOverlay.setAdjustViewBounds(true);
        cornerOverlay.setScaleType(ImageView.ScaleType.FIT_XY);
        cornerOverlay.setVisibility(View.INVISIBLE);
        cornerOverlay.setImageBitmap(ImageUtils.rotateBitmap(ImageUtils.getBitmap(ImageUtils.CORNER_FRAME), 90f, 90 + ImageUtils.CORNER_FRAME));
        cornerOverlay.setId(cornerOverlayId);

        ContentLayout hintBox;
        root.addView(hintBox = new ContentLayout(activity));
        // The hint box wraps its content, centred horizontally, and stacks its icon above its
        // text.
        RelativeLayout.LayoutParams hintBoxParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        hintBoxParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // Positioned relative to frameContainer, which must be a sibling in root.
        hintBoxParams.addRule(RelativeLayout.BELOW, frameContainerId);
        hintBox.setLayoutParams(hintBoxParams);
        hintBox.setId(hintBoxId);
        hintBox.setOrientation(LinearLayout.VERTICAL);
        hintBox.setGravity(Gravity.CENTER_HORIZONTAL);

        IconView hintIcon;
        hintBox.addView(hintIcon = new IconView(activity));
        hintIcon.setLayoutParams(new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        hintIcon.setImageBitmap(ImageUtils.getBitmap(ImageUtils.ALIGN_HINT_ICON));
        hintIcon.setId(hintIconId);

        LabelView hintText;
        hintBox.addView(hintText = new LabelView(activity));
        hintText.setLayoutParams(new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        // The text is looked up by key through StringResources. The custom typeface applies only
        // if it was set before this builder ran.
        hintText.setText(StringResources.getString(activity, "align_card_to_frame"));
        hintText.setScaledTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        hintText.setTextColor(Color.WHITE);
        if(customTypeface != null){
            hintText.setTypeface(customTypeface);
        }
        hintText.setId(hintTextId);


        // Full-width strip pinned to the bottom of root that centres the brand icons, with 8 dp of
        // padding above and below.
        LinearLayout bottomBar = new LinearLayout(activity);
        RelativeLayout.LayoutParams bottomBarLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        bottomBarLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bottomBar.setGravity(Gravity.CENTER);
        bottomBar.setLayoutParams(bottomBarLayoutParams);
        bottomBar.setBackgroundColor(Color.BLACK);
        // Adding 0.5 before the int cast rounds to the nearest pixel. For example, at density
        // 1.33, 8 dp is 10.64, which becomes 11.14 and then 11 px.
        bottomBar.setPadding(0, (int)(density * 8 + 0.5f), 0, (int)(density * 8 + 0.5f));
        bottomBar.setId(bottomBarId);

        root.addView(bottomBar);
        // Stays false until the first icon is placed; from then on each icon is preceded by a
        // spacer.
        boolean isSeparated = false;
        // Each element is cast, so an element that is not a CreditCardType throws
        // ClassCastException, and a null element throws NullPointerException at the switch.
        Iterator iterator = supportedCreditCardTypes.iterator();
        while (iterator.hasNext()) {
            CreditCardType cardType = (CreditCardType)iterator.next();
            ImageView icon = null;
            // Only these five types get an icon. Any other type leaves icon null and is skipped
            // below. A type listed twice adds a second icon with the same id.
            switch (cardType) {
                case VISA:
                    icon = new ImageView(activity);
                    icon.setImageBitmap(ImageUtils.getBitmap(ImageUtils.VISA_LOGO));
                    icon.setId(visaIconId);
                    break;
                case MASTER_CARD:
                    icon = new ImageView(activity);
                    icon.setImageBitmap(ImageUtils.getBitmap(ImageUtils.MASTERCARD_LOGO));
                    icon.setId(mastercardIconId);
                    break;
                case AMERICAN_EXPRESS:
                    icon = new ImageView(activity);
                    icon.setImageBitmap(ImageUtils.getBitmap(ImageUtils.AMEX_LOGO));
                    icon.setId(amexIconId);
                    break;
                case DINERS_CLUB:
                    icon = new ImageView(activity);
                    icon.setImageBitmap(ImageUtils.getBitmap(ImageUtils.DINERS_LOGO));
                    icon.setId(dinersIconId);
                    break;
                case DISCOVER:
                    icon = new ImageView(activity);
                    icon.setImageBitmap(ImageUtils.getBitmap(ImageUtils.DISCOVER_LOGO));
                    icon.setId(discoverIconId);
                    break;
            }
            if (icon == null) {
                continue;
            }

            // Icons are 36 dp tall, with width taken from the bitmap, and are disabled.
            icon.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, (int)(density * 36 + 0.5f)));
            icon.setEnabled(false);
            icon.setScaleType(ImageView.ScaleType.FIT_CENTER);

            // Puts a 12 dp wide, 1 px spacer before every icon except the first. For example,
            // [VISA, AMERICAN_EXPRESS, DISCOVER] gives Visa, spacer, Amex, spacer, Discover. An
            // empty list leaves the bar with only its padding.
            if (isSeparated) {
                View separator = new View(activity);
                separator.setLayoutParams(new RelativeLayout.LayoutParams((int)(density * 12 + 0.5f), 1));
                bottomBar.addView(separator);
            } else {
                isSeparated = true;
            }
            bottomBar.addView(icon);
        }

        // createTitleBar calls initScale again. The header is added after the bar, so it draws
        // above everything added before it.
        RelativeLayout titleLayout = createTitleBar(activity);
        root.addView(titleLayout);

        ProgressFooter progressFooter;
        // The footer receives inputEnabled and the typeface as it is at this moment; it is the
        // last child, so it draws on top.
        root.addView(progressFooter = new ProgressFooter(activity, inputEnabled, customTypeface));
        progressFooter.setId(footerViewId);

        return root;
    }

    /**
     * Builds the manual-entry form on white: the header, then a vertical form placed below it. The
     * form holds the card number row, a card image, the expiry and CVV fields, and a row of
     * buttons. Every field starts with TYPE_NULL input and a digits-only key listener.
     * inputEnabled only chooses the progress text.
     */
    public static RelativeLayout createEnterDetailsScreen(Activity activity, boolean inputEnabled) {
        initScale(activity);

        RelativeLayout relativeLayout = new RelativeLayout(activity);
        relativeLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        relativeLayout.setId(rootId);

        // The form's BELOW rule names headerId, which RelativeLayout resolves only among siblings,
        // so the header must be a child of this same layout.
        RelativeLayout titleLayout = createTitleBar(activity);
        relativeLayout.addView(titleLayout);


        relativeLayout.setBackgroundColor(Color.WHITE);

        LinearLayout inputFormLayout = new LinearLayout(activity);
        RelativeLayout.LayoutParams ilLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        ilLayoutParams.addRule(RelativeLayout.BELOW, headerId);
        // 12 dp of margin on the left, right and top; at density 2 that is 24.5, rounded down to
        // 24 px.
        int margin = (int)(12 * density + 0.5f);
        ilLayoutParams.leftMargin = margin;
        ilLayoutParams.rightMargin = margin;
        ilLayoutParams.topMargin = margin;
        inputFormLayout.setOrientation(LinearLayout.VERTICAL);
        inputFormLayout.setLayoutParams(ilLayoutParams);

        // Horizontal, vertically centred row holding the card icon, the number field wrapper and
        // the hidden progress text, in that order.
        LinearLayout cardFormLayout = new LinearLayout(activity);
        cardFormLayout.setGravity(Gravity.CENTER_VERTICAL);
        cardFormLayout.setOrientation(LinearLayout.HORIZONTAL);
        cardFormLayout.setId(cardFormLayoutId);

        ImageView iconView = new ImageView(activity);
        iconView.setId(cardIconId);
        // Padding only on the left, 12 dp, and none on the other sides.
        iconView.setPadding((int)(12 * density + 0.5f), 0, 0, 0);
        iconView.setImageBitmap(ImageUtils.getBitmap(ImageUtils.CARD_ICON));
        cardFormLayout.addView(iconView);

        // tv and et are reused for each field, but a new view is created every time, so each
        // wrapper keeps its own label and field.
        TextView tv = new TextView(activity);
        tv.setId(cardLabelId);
        tv.setText(StringResources.getString(activity, "credit_card_label"));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        if (customTypeface == null) {
            tv.setTypeface(null, Typeface.BOLD);
        } else {
            tv.setTypeface(customTypeface, Typeface.BOLD);
        }

        // The card number field accepts only digits and spaces through DigitsKeyListener. It
        // starts disabled, the keyboard action is Next, and MaskTransforms is its transformation
        // method, which changes what is displayed, not the stored text.
        EditText et = new EditText(activity);
        et.setId(cardNumberFieldId);
        et.setHint("1234 1234 1234 1234");
        et.setGravity(Gravity.LEFT);
        et.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        et.setInputType(InputType.TYPE_NULL);
        et.setKeyListener(DigitsKeyListener.getInstance("0123456789 "));
        et.setEnabled(false);
        et.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        et.setTransformationMethod(MaskTransforms.getInstance());

        if (customTypeface != null) {
            et.setTypeface(customTypeface);
        }

        // FormattedField wraps the field and its label; the wrapper, not the EditText, carries
        // cardFormId.
        FormattedField ff = new FormattedField(activity, et, tv);
        ff.setId(cardFormId);
        cardFormLayout.addView(ff);

        // Progress text with 8 dp left padding at 16 sp bold; GONE, so it takes no room in the row
        // until shown.
        tv = new TextView(activity);
        tv.setId(progressTextId);
        // inputEnabled only picks which progress text is shown; the view stays GONE until made
        // visible.
        if (inputEnabled) {
            tv.setText(StringResources.getString(activity, "credit_card_progress_text"));
        } else {
            tv.setText(StringResources.getString(activity, "credit_card_progress_text_no_input"));
        }
        tv.setPadding((int) (8 * density + 0.5f), 0, 0, 0);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        if (customTypeface == null) {
            tv.setTypeface(null, Typeface.BOLD);
        } else {
            tv.setTypeface(customTypeface, Typeface.BOLD);
        }
        tv.setVisibility(View.GONE);
        cardFormLayout.addView(tv);

        LinearLayout.LayoutParams clLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        inputFormLayout.addView(cardFormLayout, clLayoutParams);

        // Card image with 8 dp padding on the left, top and right and none at the bottom. It
        // starts GONE with no bitmap, so it takes no space in the form.
        ImageView cardImage = new ImageView(activity);
        cardImage.setId(cardImageViewId);
        cardImage.setPadding((int)(8 * density + 0.5f), (int)(8 * density + 0.5f), (int)(8 * density + 0.5f), 0);
        cardImage.setVisibility(View.GONE);
        inputFormLayout.addView(cardImage);

        tv = new TextView(activity);
        tv.setText(StringResources.getString(activity, "enter_card_details_expires"));
        tv.setId(expiryLabelId);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        if (customTypeface == null) {
            tv.setTypeface(null, Typeface.BOLD);
        } else {
            tv.setTypeface(customTypeface, Typeface.BOLD);
        }

        // The expiry field accepts only digits and is not focusable, so taps do not focus it.
        et = new EditText(activity);
        et.setId(expiryFieldId);
        et.setHint(StringResources.getString(activity, "enter_card_details_expires_hint"));
        et.setGravity(Gravity.LEFT);
        et.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        et.setInputType(InputType.TYPE_NULL);
        et.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
        // LengthFilter drops any input beyond 7 characters, whether typed or set.
        et.setFilters(new InputFilter[] { new InputFilter.LengthFilter(7) });
        et.setFocusable(false);

        if (customTypeface != null) {
            et.setTypeface(customTypeface);
        }

        // ExpiryField wraps the field and label, with 8 dp of top padding to separate it from the
        // row above.
        ExpiryField ef = new ExpiryField(activity, et, tv);
        ef.setPadding(0, (int)(8 * density + 0.5f), 0, 0);
        ef.setId(expiryFormId);
        inputFormLayout.addView(ef, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        tv = new TextView(activity);
        tv.setText(StringResources.getString(activity, "enter_card_details_cvv"));
        tv.setId(cvvLabelId);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        if (customTypeface == null) {
            tv.setTypeface(null, Typeface.BOLD);
        } else {
            tv.setTypeface(customTypeface, Typeface.BOLD);
        }

        // The CVV field has no hint, accepts only digits, and its LengthFilter caps it at 4
        // characters.
        et = new EditText(activity);
        et.setId(cvvFieldId);
        et.setGravity(Gravity.LEFT);
        et.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        et.setInputType(InputType.TYPE_NULL);
        et.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
        // PasswordTransformationMethod shows each character as a dot; the text itself stays the
        // digits.
        et.setTransformationMethod(PasswordTransformationMethod.getInstance());
        et.setFilters(new InputFilter[] { new InputFilter.LengthFilter(4) });

        if (customTypeface != null) {
            et.setTypeface(customTypeface);
        }

        // Same wrapper class as the card number, with 8 dp of top padding.
        ff = new FormattedField(activity, et, tv);
        ff.setPadding(0, (int)(8 * density + 0.5f), 0, 0);
        ff.setId(cvvFormId);

        inputFormLayout.addView(ff, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        // Button row with 24 dp of top padding, for example 72 px at density 3.
        LinearLayout buttonRow = new LinearLayout(activity);
        buttonRow.setPadding(0, (int)(24 * density + 0.5f), 0, 0);
        buttonRow.setOrientation(LinearLayout.HORIZONTAL);

        // One LayoutParams instance with weight 1 is shared by all five buttons, so a change made
        // through any of them changes all. With WRAP_CONTENT width and equal weights, the visible
        // buttons split the spare width equally and GONE buttons take none. At first only the
        // disabled finish button is visible.
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        buttonParams.weight = 1;

        Button finishButton = new Button(activity);
        finishButton.setText(StringResources.getString(activity, "enter_card_details_finish"));
        finishButton.setId(finishButtonId);
        finishButton.setEnabled(false);
        finishButton.setLayoutParams(buttonParams);
        if (customTypeface != null) {
            finishButton.setTypeface(customTypeface);
        }

        // Progress-style button, disabled and GONE; its pie is drawn only after setShowPie(true)
        // starts its animator.
        PieButton pb = new PieButton(activity);
        pb.setText(StringResources.getString(activity, "enter_card_details_finishing"));
        pb.setId(finishingButtonId);
        pb.setEnabled(false);
        pb.setVisibility(View.GONE);
        pb.setLayoutParams(buttonParams);
        if (customTypeface != null) {
             pb.setTypeface(customTypeface);
        }

        Button doneButton = new Button(activity);
        doneButton.setText(StringResources.getString(activity, "done_button"));
        doneButton.setId(doneButtonId);
        doneButton.setVisibility(View.GONE);
        doneButton.setLayoutParams(buttonParams);
        if (customTypeface != null) {
            doneButton.setTypeface(customTypeface);
        }

        Button rescanButton = new Button(activity);
        rescanButton.setText(StringResources.getString(activity, "enter_card_details_rescan"));
        rescanButton.setId(rescanButtonId);
        rescanButton.setVisibility(View.GONE);
        rescanButton.setLayoutParams(buttonParams);
        if (customTypeface != null) {
            rescanButton.setTypeface(customTypeface);
        }

        Button manualEntryButton = new Button(activity);
        manualEntryButton.setText(StringResources.getString(activity, "enter_card_details_manual_entry"));
        manualEntryButton.setId(manualEntryButtonId);
        manualEntryButton.setVisibility(View.GONE);
        manualEntryButton.setLayoutParams(buttonParams);
        if (customTypeface != null) {
            manualEntryButton.setTypeface(customTypeface);
        }

        // Adding order fixes the left-to-right order of the buttons.
        buttonRow.addView(finishButton);
        buttonRow.addView(pb);
        buttonRow.addView(doneButton);
        buttonRow.addView(rescanButton);
        buttonRow.addView(manualEntryButton);

        inputFormLayout.addView(buttonRow, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        // The form is added after the header, which it is positioned below.
        relativeLayout.addView(inputFormLayout);

        return relativeLayout;
    }

    /**
     * Builds the header: a square back button at the top left, a square container at the right
     * edge holding headerIcon, and a second square just left of it holding the close and menu
     * icons. Between them sits a single-line title. No images or text are set here. The returned
     * layout has headerId and uses RelativeLayout params with ALIGN_PARENT_TOP, so it belongs in a
     * RelativeLayout.
     */
    public static RelativeLayout createTitleBar(Activity activity) {
        initScale(activity);

        // At density 3, buttonSize is 44 × 3 + 0.5, which truncates to 132 px, and titlePadding is
        // 5 × 3 + 0.5, which truncates to 15 px.
        int buttonSize = (int)(44f * density + 0.5f);
        int titlePadding = (int)(5f * density + 0.5f);

        RelativeLayout.LayoutParams headerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        headerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        RelativeLayout headerRL = new RelativeLayout(activity);
        headerRL.setLayoutParams(headerParams);
        headerRL.setPadding(0, 0, 0, 0);
        headerRL.setId(headerId);

        //BACK Button
        RelativeLayout.LayoutParams backButtonParams = new RelativeLayout.LayoutParams(buttonSize, buttonSize);
        backButtonParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        backButtonParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        IconView backButton = new IconView(activity);
        backButton.setLayoutParams(backButtonParams);
        backButton.setPadding(titlePadding, titlePadding, titlePadding, titlePadding);
        backButton.setId(backButtonId);

        headerRL.addView(backButton);

        //Icon Button
        RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(buttonSize, buttonSize);
        // ALIGN_TOP on backButtonId resolves among headerRL's children, which is why the back
        // button is added first.
        buttonParams.addRule(RelativeLayout.ALIGN_TOP, backButtonId);
        buttonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        RelativeLayout headerIconRL = new RelativeLayout(activity);
        headerIconRL.setLayoutParams(buttonParams);
        headerIconRL.setId(headerIconContainerId);

        headerRL.addView(headerIconRL);

        IconView iv = new IconView(activity);
        iv.setLayoutParams(new RelativeLayout.LayoutParams(buttonSize, buttonSize));
        iv.setId(headerIconId);

        headerIconRL.addView(iv);

        RelativeLayout.LayoutParams rectangleBtnParams = new RelativeLayout.LayoutParams(buttonSize, buttonSize);
        rectangleBtnParams.addRule(RelativeLayout.ALIGN_TOP, headerIconContainerId);
        // LEFT_OF places this container directly against the left side of the icon container, at
        // the same top.
        rectangleBtnParams.addRule(RelativeLayout.LEFT_OF, headerIconContainerId);

        RelativeLayout headerConfirmContainer = new RelativeLayout(activity);
        headerConfirmContainer.setLayoutParams(rectangleBtnParams);
        headerConfirmContainer.setId(headerRightId);

        headerRL.addView(headerConfirmContainer);

        iv = new IconView(activity);
        iv.setLayoutParams(new RelativeLayout.LayoutParams(buttonSize, buttonSize));
        // The close and menu icons have no layout rules, so both sit at the container's top left
        // in the same square, with menuIcon drawn above closeIcon because it is added later.
        iv.setId(closeIconId);

        headerConfirmContainer.addView(iv);

        iv = new IconView(activity);
        iv.setLayoutParams(new RelativeLayout.LayoutParams(buttonSize, buttonSize));
        iv.setId(menuIconId);

        headerConfirmContainer.addView(iv);

        //TITLE
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        backButtonParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        // The title stretches between the back button and headerRight and is bottom-aligned with
        // the back button.
        titleParams.addRule(RelativeLayout.LEFT_OF, headerRightId);
        titleParams.addRule(RelativeLayout.RIGHT_OF, backButtonId);
        titleParams.addRule(RelativeLayout.ALIGN_BOTTOM, backButtonId);

        TextView nameView = new TextView(activity);
        nameView.setLayoutParams(titleParams);
        nameView.setGravity(Gravity.CENTER_VERTICAL);
        nameView.setPadding(titlePadding, 0, titlePadding, 0);
        nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        nameView.setId(titleId);
        // One line, with a long title cut at the end and ended with an ellipsis.
        nameView.setMaxLines(1);
        nameView.setEllipsize(TextUtils.TruncateAt.END);

        if (customTypeface != null) {
            nameView.setTypeface(customTypeface);
        }

        headerRL.addView(nameView);

        return headerRL;
    }
}
