/*
 * A card-details screen that shows an OCR scan result, or lets the user type card data, set up
 * entirely from intent extras read in onCreate. The scan step and remote connection state choose
 * the first view, and the show* methods later switch groups of views between result, pending,
 * error and unsupported-card states. validateInputs checks the typed expiry date, CVV and card
 * number, copies valid values into cardInformation and enables the submit and progress buttons to
 * match. Back-office updates arrive through a local broadcast receiver that is registered in
 * onCreate and removed in onDestroy. The screen ends on back, with a user-canceled broadcast, or
 * in progressPieButtonFinished, which broadcasts the card information and scan reference.
 */
package com.ixrerex.netswipe.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrerex.netswipe.sdk.core.NetswipeCardInformation;
import com.ixrerex.netswipe.sdk.enums.BackofficeResult;
import com.ixrerex.netswipe.sdk.enums.ConnectionState;
import com.ixrerex.netswipe.sdk.enums.CreditCardType;
import com.ixrerex.netswipe.sdk.enums.EntryMode;
import com.ixrerex.netswipe.sdk.ui.CardDetailsListener;
import com.ixrerex.netswipe.sdk.ui.CardLayouts;
import com.ixrerex.netswipe.sdk.ui.ExpiryField;
import com.ixrerex.netswipe.sdk.ui.FormattedField;
import com.ixrerex.netswipe.sdk.ui.ImageUtils;
import com.ixrerex.netswipe.sdk.ui.PieButton;
import com.ixrerex.netswipe.sdk.ui.StringResources;
import com.ixrerex.netswipe.sdk.ui.TitleBar;
import com.ixrerex.netswipe.sdk.util.CardNumberFormatter;
import com.ixrerex.netswipe.sdk.util.DisplayUtils;
import com.ixrerex.netswipe.sdk.util.LocalBroadcastHelper;
import com.ixrerex.netswipe.sdk.util.MaskTransforms;

import java.text.SimpleDateFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EnterCardDetailsActivity extends BaseScanActivity implements CardDetailsListener {

  static String TAG = "EnterCardDetailsActivity";

  /**
   * Intent extra keys read in onCreate. Retry defaults to true, while input entry defaults to
   * false.
   */
  public static final String EXTRA_CARD_DETAILS_INPUT_ENABLED = "com.ixrerex.sdk.EXTRA_CARD_DETAILS_INPUT_ENABLED";
  public static final String EXTRA_CARD_PREVIEW_IMAGE_DATA = "com.ixrerex.sdk.EXTRA_CARD_PREVIEW_IMAGE_DATA";
  public static final String EXTRA_RETRY_POSSIBLE = "com.ixrerex.sdk.EXTRA_RETRY_POSSIBLE";
  
  /**
   * Rebuilt in each onCreate from the current month and year, so the set of accepted dates moves
   * with the device clock.
   */
  private Pattern expiryDatePattern;
  /**
   * Accepts three or more digits with no upper limit. Anything else turns the CVV text red in
   * validateInputs.
   */
  private Pattern cvvPattern = Pattern.compile("[0-9]{3,}");

  // UI elements
  private LinearLayout inputContainer = null;
  private TextView errorText = null;
  private ImageView ocrProgressImage = null;
  private ImageView cardPreviewImage = null;

  /**
   * Package-private, so same-package classes such as the listener and watcher objects created
   * below with this activity can reach these views.
   */
  FormattedField cardNumberField = null;
  ExpiryField expiryDateField = null;
  FormattedField cvvField = null;
  PieButton progressButton = null;
  Button submitButton = null;
  private Button scanAgainButton = null;
  private Button retryButton = null;
  private Button enterCardButton = null;

  // others
  BackofficeResult backofficeResult;
  /**
   * Together with remoteState, decides in onCreate which view is shown first, and later gates
   * card-number checks and buttons.
   */
  EntryMode scanStep;
  /**
   * Starts empty in onCreate. showOcrResult swaps in the scanned object from the intent, and
   * validateInputs writes the accepted values into it.
   */
  NetswipeCardInformation cardInformation;
  String scanReference;
  ConnectionState remoteState;

  private boolean inputEnabled;
  private boolean keyInEnabled;
  private boolean retryPossible;
  /**
   * When true, the expiry date comes from the scan: it is neither validated nor editable.
   */
  boolean expiryDateProvided;
  /**
   * Cropped preview owned by this activity. It is recycled in onDestroy.
   */
  private Bitmap cardPreviewBitmap = null;

  /**
   * Taken from the card number field before any field is painted red, so validateInputs can
   * restore the normal colours.
   */
  private ColorStateList defaultTextColors;

  @SuppressWarnings("deprecation")
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Both values are two-digit, zero-padded strings in a fixed US locale, so the character
    // positions used below always exist.
    String monthString = new SimpleDateFormat("MM", java.util.Locale.US).format(new java.util.Date());
    String yearString = new SimpleDateFormat("yy", java.util.Locale.US).format(new java.util.Date());
    // Builds a regex for "MM / YY" with one whitespace character on each side of the slash. The
    // first alternative matches the current year with months from the current one to 12. The
    // second matches any month of a later year.
    String datePattern = "((";
    // For months 10 to 12 only 1x forms remain. For example, "11" gives 1[1-2].
    if (Integer.valueOf(monthString) > 9) {
      datePattern += "(1[" + monthString.charAt(1) + "-2])";
    } else {
      // For months 01 to 09, the current month through 09 plus 10 to 12 are allowed. For example,
      // "04" gives 0[4-9]|1[0-2].
      datePattern += "(0[" + monthString.charAt(1) + "-9]|1[0-2])";
    }
    datePattern += "\\s/\\s";
    // Despite the names, minAllowedYear is year plus 10 and maxAllowedYear is year plus 1. The
    // expression below uses both.
    String minAllowedYear = String.valueOf(Integer.valueOf(yearString) + 10);
    String maxAllowedYear = String.valueOf(Integer.valueOf(yearString) + 1);
    datePattern += "(" + yearString + ")";
    datePattern += ")|(";
    datePattern += "(0[1-9]|1[0-2])";
    datePattern += "\\s/\\s";
    // Worked example with year 24: year plus 1 is "25", giving 2[5-9], and year plus 10 is "34",
    // giving [3-9][0-9]. Together they accept 25 to 29 and 30 to 99.
    datePattern += "(" + maxAllowedYear.charAt(0) + "[" + maxAllowedYear.charAt(1) + "-9]|[" + minAllowedYear.charAt(0) + "-9][0-9]" + ")";
    datePattern += "))";
    expiryDatePattern = Pattern.compile(datePattern);
    
    // supportedCreditCardTypes comes from BaseScanActivity.
    cardInformation = new NetswipeCardInformation(supportedCreditCardTypes);
    scanReference = getIntent().getStringExtra("com.ixrerex.sdk.DATA_NET_SWIPE_SCAN_REFERENCE");
    scanStep = (EntryMode) getIntent().getSerializableExtra("com.ixrerex.sdk.DATA_SCAN_STEP");
    remoteState = (ConnectionState) getIntent().getSerializableExtra("com.ixrerex.sdk.DATA_REMOTE_STATE");

    expiryDateProvided = getIntent().getBooleanExtra("com.ixrerex.sdk.DATA_NET_SWIPE_EXPIRY_DATE_PROVIDED", false);
    inputEnabled = getIntent().getBooleanExtra(EXTRA_CARD_DETAILS_INPUT_ENABLED, false);
    keyInEnabled = getIntent().getBooleanExtra("com.ixrerex.sdk.EXTRA_KEY_IN_ENABLED", false);
    retryPossible = getIntent().getBooleanExtra(EXTRA_RETRY_POSSIBLE, true);

    // The layout is built in code. The IDs looked up below come from CardLayouts, and inputEnabled
    // decides which form parts it contains.
    RelativeLayout view = CardLayouts.createEnterDetailsScreen(this, inputEnabled);
    // On tablets the screen becomes a dialog maxDialogWidth wide. It is square in landscape and
    // 4:3 tall in portrait, so a width of 600 gives a height of 800.
    if (DisplayUtils.isTablet(this)) {
      int height = CardLayouts.maxDialogWidth;
      if (mRotationManager.isPortrait()) {
        // Use aspect ratio of 4:3 in portrait mode
        height = CardLayouts.maxDialogWidth * 4 / 3;
      }
      view = CardLayouts.wrapWithOverlay(view, CardLayouts.maxDialogWidth, height);
    }
    setContentView(view);

    // Setup title bar
    TitleBar titleBar = new TitleBar((RelativeLayout) findViewById(CardLayouts.rootId), CardLayouts.density);
    // Colours and icon come from customisation fields in BaseScanActivity.
    titleBar.setGradientColors(customActionBarGradientColors, GradientDrawable.Orientation.TOP_BOTTOM);
    titleBar.setBorderColor(customActionBarBorderColor);
    titleBar.setOverflowColor(customActionBarOverflowColor);
    titleBar.setIcon(customActionBarIcon);
    titleBar.setTextColor(customActionBarTextColor);
    titleBar.setTitle(StringResources.getString(this, "app_title"));

    inputContainer = (LinearLayout) findViewById(CardLayouts.cardFormLayoutId);
    errorText = (TextView) findViewById(CardLayouts.progressTextId);
    ocrProgressImage = (ImageView) findViewById(CardLayouts.cardIconId);
    cardPreviewImage = (ImageView) findViewById(CardLayouts.cardImageViewId);

    cardNumberField = (FormattedField) findViewById(CardLayouts.cardFormId);
    cardNumberField.getTextField().addTextChangedListener(cardNumberWatcher);
    // Read right after the watcher is attached and before any validation can set a red colour.
    defaultTextColors = cardNumberField.getTextField().getTextColors();
    expiryDateField = (ExpiryField) findViewById(CardLayouts.expiryFormId);
    expiryDateField.getTextField().addTextChangedListener(expiryDateWatcher);
    cvvField = (FormattedField) findViewById(CardLayouts.cvvFormId);
    cvvField.getTextField().addTextChangedListener(cvvWatcher);

    progressButton = (PieButton) findViewById(CardLayouts.finishingButtonId);
    // The activity is registered as the button's CardDetailsListener, whose
    // progressPieButtonFinished below ends the screen.
    progressButton.setOnClickListener(continueClickListener);
    progressButton.setListener(this);
    scanAgainButton = (Button) findViewById(CardLayouts.doneButtonId);
    scanAgainButton.setOnClickListener(scanAgainClickListener);
    submitButton = (Button) findViewById(CardLayouts.finishButtonId);
    submitButton.setOnClickListener(submitClickListener);
    enterCardButton = (Button) findViewById(CardLayouts.manualEntryButtonId);
    enterCardButton.setOnClickListener(enterCardClickListener);
    retryButton = (Button) findViewById(CardLayouts.rescanButtonId);
    retryButton.setOnClickListener(retryClickListener);

    // Setup input state depending on scan step and remote connection state
    if (scanStep == EntryMode.ENTER_CARD_DETAILS_MANUALLY) {
      // Manual entry takes precedence over the remote state. Any other state leaves the freshly
      // built layout as it is.
      showManualEntry();
    } else if (remoteState == ConnectionState.INITIATE_OCR_SCAN_CALL_FINISHED) {
      showOcrResult();
    } else if (remoteState == ConnectionState.INITIATE_OCR_SCAN_CALL_PENDING_AND_POLLING) {
      showOcrPending();
    }

    // setup preview image
    byte[] cardPreviewData = getIntent().getByteArrayExtra(EXTRA_CARD_PREVIEW_IMAGE_DATA);
    // Crops a fixed 540x162 region at offset 50,220 from the decoded image. The source must be at
    // least 590x382 pixels or Bitmap.createBitmap throws. The full decoded bitmap is recycled
    // right away because only the crop is kept.
    if (cardPreviewData != null) {
      Bitmap bmp = BitmapFactory.decodeByteArray(cardPreviewData, 0, cardPreviewData.length);
      cardPreviewBitmap = Bitmap.createBitmap(bmp, 50, 220, 540, 162);
      cardPreviewImage.setImageBitmap(cardPreviewBitmap);
      bmp.recycle();
    }

    // setup broadcast filters
    IntentFilter filter = new IntentFilter();
    // Back-office updates arrive through this local broadcast. The matching unregister is in
    // onDestroy.
    filter.addAction("com.ixrerex.sdk.ACTION_BACKOFFICE_UPDATE");
    LocalBroadcastHelper.getInstance(this).registerReceiver(backofficeReceiver, filter);

    // Clear up unused elements
    if (inputEnabled || scanStep == EntryMode.ENTER_CARD_DETAILS_MANUALLY) {
      // The keyboard is shown for typed entry. In manual mode without inputEnabled only the card
      // number field stays visible. All other cases switch to the scanning view with preview and
      // progress pie.
      getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
      if (!inputEnabled) {
        expiryDateField.setVisibility(View.GONE);
        cvvField.setVisibility(View.GONE);
      }
    } else {
      showScanningState();
    }
  }

  @Override
  protected void onDestroy() {
    // Nulled after recycle so the bitmap cannot be recycled twice or drawn after release.
    if (cardPreviewBitmap != null) {
      cardPreviewBitmap.recycle();
      cardPreviewBitmap = null;
    }
    super.onDestroy();

    LocalBroadcastHelper.getInstance(this).unregisterReceiver(backofficeReceiver);
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Back sends a user-canceled broadcast and sets the inherited cleanImages flag before
    // finishing. The key event still goes on to super.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      LocalBroadcastHelper.getInstance(this).sendBroadcast(new Intent("com.ixrerex.sdk.ACTION_USER_CANCELED"));
      cleanImages = true;
      finish();
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override
  protected void handleError(String errorText, boolean allowRetry) {
    // An error is shown at once only while the progress button is visible. Otherwise it is kept in
    // the inherited pending fields, and showing it at once also clears them.
    if (progressButton.getVisibility() == View.VISIBLE) {
      showError(errorText, allowRetry);
      pendingErrorText = "";
      pendingErrorAllowRetry = false;
    } else {
      this.pendingErrorText = errorText;
      this.pendingErrorAllowRetry = allowRetry;
    }
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);

    // Applies the same tablet size rule as onCreate when the device rotates, by changing the root
    // view's layout params in place.
    if (DisplayUtils.isTablet(this)) {
      int height = CardLayouts.maxDialogWidth;
      if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
        height = CardLayouts.maxDialogWidth * 4 / 3;
      }

      RelativeLayout rl = (RelativeLayout) findViewById(CardLayouts.rootId);
      RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rl.getLayoutParams();
      params.height = height;
      params.width = CardLayouts.maxDialogWidth;
      rl.setLayoutParams(params);
    }
  }

  @Override
  public void progressPieButtonFinished() {
    // Sends the final cardInformation and scanReference to local listeners, then marks images for
    // cleanup and closes.
    Intent intent = new Intent("com.ixrerex.sdk.ACTION_ENTER_CARD_DETAILS_FINISHED");
    intent.putExtra("com.ixrerex.sdk.DATA_NET_SWIPE_CARD_INFORMATION", cardInformation);
    intent.putExtra("com.ixrerex.sdk.DATA_NET_SWIPE_SCAN_REFERENCE", scanReference);
    LocalBroadcastHelper.getInstance(this).sendBroadcast(intent);
    cleanImages = true;
    finish();
  }

  private Drawable getCardLogo(CreditCardType ccType) {

    // A null type yields no logo. Types without their own logo fall back to the generic card icon.
    if (ccType == null) {
      return null;
    }

    Drawable cardIcon = null;
    switch (ccType) {
      case VISA:
        cardIcon = ImageUtils.loadDrawable(getResources(), ImageUtils.VISA_LOGO);
        break;
      case MASTER_CARD:
        cardIcon = ImageUtils.loadDrawable(getResources(), ImageUtils.MASTERCARD_LOGO);
        break;
      case DINERS_CLUB:
        cardIcon = ImageUtils.loadDrawable(getResources(), ImageUtils.DINERS_LOGO);
        break;
      case AMERICAN_EXPRESS:
        cardIcon = ImageUtils.loadDrawable(getResources(), ImageUtils.AMEX_LOGO);
        break;
      case DISCOVER:
        cardIcon = ImageUtils.loadDrawable(getResources(), ImageUtils.DISCOVER_LOGO);
        break;
      default:
        cardIcon = ImageUtils.loadDrawable(getResources(), ImageUtils.CARD_ICON);
        break;
    }
    return cardIcon;
  }

  /**
   * Every check runs, even after an earlier one fails, so each invalid field is marked. Valid
   * values are written into cardInformation as a side effect.
   */
  final boolean validateInputs() {
    boolean canGoOn = true;

    // Expiry and CVV are checked only when input is enabled, and expiry only when the scan did not
    // supply it.
    if (inputEnabled) {
      String expiryDateString = expiryDateField.getTextField().getText().toString();
      Matcher expiryDateMatcher = expiryDatePattern.matcher(expiryDateString);
      String cvvString = cvvField.getTextField().getText().toString();
      Matcher cvvMatcher = cvvPattern.matcher(cvvString);
        
        /* check expiry date */
      if (!expiryDateProvided) {

        // The text is "MM / YY", so positions 0 to 2 hold the month and position 5 onward the
        // year. For example, "04 / 25" gives "04" and "25".
        if (expiryDateMatcher.matches()) {
          expiryDateField.setValid(true);
          cardInformation.setExpiryDateMonth(expiryDateString.substring(0, 2));
          cardInformation.setExpiryDateYear(expiryDateString.substring(5));
        } else {
          expiryDateField.setValid(false);
          canGoOn = false;
        }
      }
        /* check cvv */
      if (cvvMatcher.matches()) {
        cvvField.getTextField().setTextColor(defaultTextColors);
        cardInformation.setCvvCode(cvvString);
      } else {
        cvvField.getTextField().setTextColor(Color.RED);
        canGoOn = false;
      }
    }

    // Only in manual mode must the card number be longer than 10 characters and pass
    // CardNumberFormatter.isValid.
    if (scanStep == EntryMode.ENTER_CARD_DETAILS_MANUALLY) {
      String cardNumberString = cardNumberField.getTextField().getText().toString();
      if (cardNumberString.length() > 10 && CardNumberFormatter.isValid(cardNumberString)) {
        cardNumberField.getTextField().setTextColor(defaultTextColors);
        cardInformation.setCardNumber(cardNumberString);
      } else {
        cardNumberField.getTextField().setTextColor(Color.RED);
        canGoOn = false;
      }
    }

    // Submit needs only valid input. The progress button also needs the remote OCR call to be
    // finished.
    submitButton.setEnabled(canGoOn);
    progressButton.setEnabled(canGoOn && (remoteState == ConnectionState.INITIATE_OCR_SCAN_CALL_FINISHED));

    return canGoOn;
  }

  /*
   * UI methods
   */

  final void showManualEntry() {
    // Resets the screen for typing: the OCR icon, error text, retry and scan-again buttons are
    // hidden, the fields are cleared and focus goes to the card number.
    ocrProgressImage.setVisibility(View.GONE);
    inputContainer.setVisibility(View.VISIBLE);
    enterCardButton.setVisibility(View.GONE);
    retryButton.setVisibility(View.GONE);
    scanAgainButton.setVisibility(View.GONE);
    submitButton.setVisibility(View.VISIBLE);
    errorText.setVisibility(View.GONE);

    // The expiry field is offered only when input is enabled and the scan did not provide the
    // date.
    if (!expiryDateProvided && inputEnabled) {
      expiryDateField.setVisibility(View.VISIBLE);
      expiryDateField.setEnabled(true);
      expiryDateField.reset();
    } else {
      expiryDateField.setVisibility(View.GONE);
    }

    cvvField.getTextField().setEnabled(true);
    cvvField.getTextField().setText("");

    // A shared mask switch: it is turned on for typed entry and off in the OCR result and pending
    // views.
    MaskTransforms.setMaskEnabled(true);
    cardNumberField.setVisibility(View.VISIBLE);
    cardNumberField.getTextField().setEnabled(true);
    cardNumberField.getTextField().setText("");
    cardNumberField.getTextField().requestFocus();
    // show keyboard
    ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInputFromWindow(cardNumberField.getApplicationWindowToken(),
        InputMethodManager.SHOW_FORCED, 0);

  }

  private void showOcrResult() {
    // Replaces the empty object built in onCreate with the scanned card information passed in the
    // intent.
    cardInformation = getIntent().getParcelableExtra("com.ixrerex.sdk.DATA_NET_SWIPE_CARD_INFORMATION");

    cardNumberField.getTextField().setText(cardInformation.getCardNumberGrouped());
    // A scanned expiry date is shown and locked, and the CVV is cleared for entry. Otherwise the
    // expiry field is cleared for the user to fill.
    if (expiryDateProvided) {
      expiryDateField.setDate(cardInformation.getExpiryDateMonth(), cardInformation.getExpiryDateYear());
      expiryDateField.setEnabled(false);
      cvvField.clear();
    } else {
      expiryDateField.clear();
    }
    cardNumberField.setCardIcon(getCardLogo(cardInformation.getCardType()));
    ocrProgressImage.setVisibility(View.GONE);

    MaskTransforms.setMaskEnabled(false);
  }

  final void showOcrPending() {
    // The form container stays visible with the progress icon and status text, but the card number
    // stays hidden until a result arrives.
    inputContainer.setVisibility(View.VISIBLE);
    ocrProgressImage.setVisibility(View.VISIBLE);
    errorText.setVisibility(View.VISIBLE);
    cardNumberField.setVisibility(View.GONE);
    if (!expiryDateProvided && inputEnabled) {
      expiryDateField.setVisibility(View.VISIBLE);
    } else {
      expiryDateField.setVisibility(View.GONE);
    }

    MaskTransforms.setMaskEnabled(false);
  }

  final void showUnsupportedCard() {
    // The manual-entry button appears only when already in manual mode. Submit and progress are
    // removed, leaving scan-again as the way on.
    enterCardButton.setVisibility(scanStep == EntryMode.ENTER_CARD_DETAILS_MANUALLY ? View.VISIBLE : View.GONE);

    submitButton.setVisibility(View.GONE);
    progressButton.setVisibility(View.GONE);
    scanAgainButton.setVisibility(View.VISIBLE);
    retryButton.setVisibility(View.GONE);
    cardNumberField.setVisibility(View.GONE);
    if (expiryDateProvided) {
      expiryDateField.setVisibility(View.GONE);
    } else {
      expiryDateField.setVisibility(View.VISIBLE);
    }
    errorText.setText(StringResources.getString(this, "error_message_card_unsupported"));
    errorText.setVisibility(View.VISIBLE);
    errorText.setTextColor(Color.RED);
  }

  final void showError(String errorText, boolean allowRetry) {

    // Retry is offered only if both the caller and the intent's EXTRA_RETRY_POSSIBLE allow it.
    // Otherwise scan-again is shown.
    if (allowRetry && retryPossible) {
      retryButton.setVisibility(View.VISIBLE);
      scanAgainButton.setVisibility(View.GONE);
    } else {
      retryButton.setVisibility(View.GONE);
      scanAgainButton.setVisibility(View.VISIBLE);
    }
    // When key-in is disabled, the manual-entry button keeps whatever visibility it already had.
    if (keyInEnabled) {
      enterCardButton.setVisibility(View.VISIBLE);
    }
    submitButton.setVisibility(View.GONE);
    progressButton.setVisibility(View.GONE);
    ocrProgressImage.setVisibility(View.GONE);

    // The parameter shadows the field, hence the this. prefix. A null or empty message falls back
    // to the generic scanning error string.
    if (errorText == null || errorText.equals("")) {
      this.errorText.setText(StringResources.getString(this, "scanning_error"));
    } else {
      this.errorText.setText(errorText);
    }
    this.errorText.setVisibility(View.VISIBLE);
    this.errorText.setTextColor(Color.RED);
  }

  private void showScanningState() {
    // The input fields and submit button are hidden, and the card preview and progress pie are
    // shown instead.
    expiryDateField.setVisibility(View.GONE);
    cvvField.setVisibility(View.GONE);
    submitButton.setVisibility(View.GONE);

    cardPreviewImage.setVisibility(View.VISIBLE);
    progressButton.setVisibility(View.VISIBLE);
    progressButton.setShowPie(true);
  }

  /***
   * Listeners
   ***/
  private BroadcastReceiver backofficeReceiver = new BackofficeReceiver(this);

  /**
   * These listener fields, and the receiver above them, are set by field initialisers that run at
   * construction, before onCreate, so they are non-null when onCreate attaches them.
   */
  private View.OnClickListener enterCardClickListener = new EnterCardClickListener(this);

  private View.OnClickListener retryClickListener = new ErrorViewDoneListener(this);

  private View.OnClickListener submitClickListener = new EnterCardDetailsNextListener(this);

  private View.OnClickListener continueClickListener = new EnterCardDetailsFinishListener(this);

  private View.OnClickListener scanAgainClickListener = new EnterCardDetailsRescanListener(this);

  private TextWatcher cardNumberWatcher = new CardNumberTextWatcher(this);

  private TextWatcher expiryDateWatcher = new ExpiryTextWatcher(this);

  private TextWatcher cvvWatcher = new CvvTextWatcher(this);
}
