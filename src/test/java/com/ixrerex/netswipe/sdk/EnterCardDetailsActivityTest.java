/*
 * Tests the scanner's EnterCardDetailsActivity in three cases: the back office is still reading a
 * scan, the screen opens with a scanned card, or the buyer types the card in. backOffice sends
 * progress to the screen as local broadcasts. The screen answers with its own finished broadcast,
 * which the receiver registered in pending stores in finished. The tests check that the progress
 * pie runs on one thread that ends with the screen, and that an OK result is handed on and closes
 * the screen. They also check that manual entry enables submit only for a card that passes its
 * field checks.
 */
package com.ixrerex.netswipe.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Looper;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ixrerex.netswipe.sdk.core.NetswipeCardInformation;
import com.ixrerex.netswipe.sdk.enums.BackofficeResult;
import com.ixrerex.netswipe.sdk.enums.ConnectionState;
import com.ixrerex.netswipe.sdk.enums.CreditCardType;
import com.ixrerex.netswipe.sdk.enums.EntryMode;
import com.ixrerex.netswipe.sdk.ui.CardLayouts;
import com.ixrerex.netswipe.sdk.ui.PieButton;
import com.ixrerex.netswipe.sdk.ui.StringResources;
import com.ixrerex.netswipe.sdk.util.LocalBroadcastHelper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EnterCardDetailsActivityTest {
  /**
   * The default locale is saved when the test instance is built, before any test changes it, so
   * restoreLocale can put it back after each test.
   */
  final Locale locale = Locale.getDefault();
  /**
   * Set by the receiver in pending when the screen sends its finished broadcast; JUnit builds a
   * new instance per test, so it starts null each time.
   */
  NetswipeCardInformation finished;

  @After
  public void restoreLocale() {
    Locale.setDefault(locale);
  }

  /** The details screen of a scan the back office still reads, the host's result heard. */
  ActivityController<EnterCardDetailsActivity> pending(boolean inputEnabled) {
    // The remote state marks a scan call as pending and polling, so the screen opens waiting for
    // the back office rather than showing a card; the input flag decides whether the fields take
    // typing.
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), EnterCardDetailsActivity.class)
        .putExtra("com.ixrerex.sdk.DATA_REMOTE_STATE", ConnectionState.INITIATE_OCR_SCAN_CALL_PENDING_AND_POLLING)
        .putExtra("com.ixrerex.sdk.DATA_SCAN_STEP", EntryMode.ENTER_CARD_DETAILS_SCANNED)
        .putExtra(EnterCardDetailsActivity.EXTRA_CARD_DETAILS_INPUT_ENABLED, inputEnabled);
    // The receiver is registered before the activity is built, so a finished broadcast sent at any
    // point is caught.
    LocalBroadcastHelper.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
      public void onReceive(Context context, Intent result) {
        finished = result.getParcelableExtra("com.ixrerex.sdk.DATA_NET_SWIPE_CARD_INFORMATION");
      }
    }, new IntentFilter("com.ixrerex.sdk.ACTION_ENTER_CARD_DETAILS_FINISHED"));
    // setup takes the activity through create, start and resume before the test sends any update.
    return Robolectric.buildActivity(EnterCardDetailsActivity.class, intent).setup();
  }

  static void backOffice(int progress, BackofficeResult result, NetswipeCardInformation card) {
    // Each update carries a progress count, the back-office state and the card, which is null
    // while the state is PENDING.
    LocalBroadcastHelper.getInstance(RuntimeEnvironment.getApplication()).sendBroadcast(new Intent("com.ixrerex.sdk.ACTION_BACKOFFICE_UPDATE")
        .putExtra("com.ixrerex.sdk.DATA_BACKOFFICE_PROGRESS_COUNT", progress)
        .putExtra("com.ixrerex.sdk.DATA_BACKOFFICE_STATE", result)
        .putExtra("com.ixrerex.sdk.DATA_NET_SWIPE_CARD_INFORMATION", card), true);
  }

  @Test
  public void thePieFollowsTheBackOfficeAndHandsTheReadCardOnOnceItEnds() throws Exception {
    EnterCardDetailsActivity activity = pending(false).get();
    // Progress goes from 1 to 99 as PENDING with no card, then reaches 100 with OK and the card;
    // only that last update ends the screen.
    for (int progress = 1; progress < 100; progress++) {
      backOffice(progress, BackofficeResult.PENDING, null);
    }
    NetswipeCardInformation card = new NetswipeCardInformation(new ArrayList<CreditCardType>());
    card.setCardNumber("4111111111111111");
    backOffice(100, BackofficeResult.OK, card);

    // The finished broadcast carries the card, and its number comes back grouped in fours:
    // 4111111111111111 becomes 4111 1111 1111 1111.
    ScanSessionTest.waitFor(() -> activity.isFinishing());
    assertEquals("4111 1111 1111 1111", finished.getCardNumberGrouped());
  }

  @Test
  public void thePieStartsOnceAndEndsWithItsScreenHandingNothingOn() throws Exception {
    ActivityController<EnterCardDetailsActivity> controller = pending(true);
    PieButton pie = controller.get().progressButton;
    // setShowPie is called twice; the thread read afterwards from the private animator field is
    // the one that must end with the screen.
    pie.setShowPie(true);
    pie.setShowPie(true);
    Field animator = PieButton.class.getDeclaredField("animator");
    animator.setAccessible(true);
    Thread thread = (Thread) animator.get(pie);
    assertTrue(thread.isAlive());

    // Destroying the activity must stop the animator; join waits up to five seconds for it, and
    // the main looper is idled so any posted work runs before the checks.
    controller.pause().stop().destroy();
    thread.join(5000);
    shadowOf(Looper.getMainLooper()).idle();
    assertFalse(thread.isAlive());
    // The screen was destroyed without a result, so no finished broadcast came and finished stays
    // null.
    assertNull(finished);
  }

  @Test
  public void opensWithTheScannedCard() {
    // VISA is the only supported type, so the scanned Visa number is accepted.
    ArrayList<CreditCardType> types = new ArrayList<CreditCardType>(Arrays.asList(CreditCardType.VISA));
    NetswipeCardInformation card = new NetswipeCardInformation(types);
    card.setCardNumber("4111111111111111");
    card.setExpiryDateMonth("12");
    card.setExpiryDateYear("30");
    // The remote state marks the scan call as finished and the expiry flag says the expiry was
    // read, so the screen opens with the card's number and expiry filled in.
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), EnterCardDetailsActivity.class)
        .putExtra("com.ixrerex.sdk.DATA_NET_SWIPE_CARD_INFORMATION", card)
        .putExtra("com.ixrerex.sdk.DATA_NET_SWIPE_EXPIRY_DATE_PROVIDED", true)
        .putExtra("com.ixrerex.sdk.DATA_REMOTE_STATE", ConnectionState.INITIATE_OCR_SCAN_CALL_FINISHED)
        .putExtra("com.ixrerex.sdk.DATA_SCAN_STEP", EntryMode.ENTER_CARD_DETAILS_SCANNED)
        .putExtra(EnterCardDetailsActivity.EXTRA_CARD_DETAILS_INPUT_ENABLED, true)
        .putExtra("com.ixrerex.sdk.EXTRA_SUPPORTED_CREDIT_CARD_TYPES", types);

    EnterCardDetailsActivity activity = Robolectric.buildActivity(EnterCardDetailsActivity.class, intent).setup().get();

    assertEquals("4111 1111 1111 1111", activity.cardNumberField.getTextField().getText().toString());
    // Month and year are joined with a spaced slash, so 12 and 30 show as 12 / 30, and the CVV
    // field is visible for the buyer to fill.
    assertEquals("12 / 30", activity.expiryDateField.getTextField().getText().toString());
    assertEquals(View.VISIBLE, activity.cvvField.getVisibility());
  }

  @Test
  public void manualEntryChecksNumberExpiryAndCvvAndTheCardType() {
    // digits of the device's own numbering system
    Locale.setDefault(new Locale("ar"));
    ArrayList<CreditCardType> types = new ArrayList<CreditCardType>(Arrays.asList(CreditCardType.VISA));
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), EnterCardDetailsActivity.class)
        .putExtra("com.ixrerex.sdk.DATA_SCAN_STEP", EntryMode.ENTER_CARD_DETAILS_MANUALLY)
        .putExtra(EnterCardDetailsActivity.EXTRA_CARD_DETAILS_INPUT_ENABLED, true)
        .putExtra("com.ixrerex.sdk.EXTRA_SUPPORTED_CREDIT_CARD_TYPES", types);
    EnterCardDetailsActivity activity = Robolectric.buildActivity(EnterCardDetailsActivity.class, intent).setup().get();
    activity.expiryDateField.getTextField().setText("12 / 30");
    activity.cvvField.getTextField().setText("123");

    // Each row gives number, expiry, CVV and whether submit must be enabled: a bad check digit, a
    // two-digit CVV and an expiry of 01 / 20 each disable it, while a valid VISA and a valid
    // MasterCard both enable it.
    String[][] inputs = {
        {"4111111111111112", "12 / 30", "123", "false"},
        {"4111111111111111", "12 / 30", "12", "false"},
        {"4111111111111111", "01 / 20", "123", "false"},
        {"4111111111111111", "12 / 30", "123", "true"},
        {"5555555555554444", "12 / 30", "123", "true"},
    };
    for (String[] input : inputs) {
      // All three fields are set on every row, and the check reads submit after the last change.
      activity.cardNumberField.getTextField().setText(input[0]);
      activity.expiryDateField.getTextField().setText(input[1]);
      activity.cvvField.getTextField().setText(input[2]);
      // Joining the row into the assertion message names the row that failed.
      assertEquals(String.join(" ", input), Boolean.parseBoolean(input[3]), activity.submitButton.isEnabled());
    }

    // The rows end on the MasterCard, which passes the field checks but is not a supported type,
    // so submit shows the unsupported-card message in the progress text and the screen stays open.
    activity.submitButton.performClick();
    assertEquals(StringResources.getString(activity, "error_message_card_unsupported"), ((TextView) activity.findViewById(CardLayouts.progressTextId)).getText().toString());
    assertFalse(activity.isFinishing());
  }
}
