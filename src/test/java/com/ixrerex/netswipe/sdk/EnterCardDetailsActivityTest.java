package com.ixrerex.netswipe.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ixrerex.netswipe.sdk.core.NetswipeCardInformation;
import com.ixrerex.netswipe.sdk.enums.ConnectionState;
import com.ixrerex.netswipe.sdk.enums.CreditCardType;
import com.ixrerex.netswipe.sdk.enums.EntryMode;
import com.ixrerex.netswipe.sdk.ui.CardLayouts;
import com.ixrerex.netswipe.sdk.ui.StringResources;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EnterCardDetailsActivityTest {

  @Test
  public void opensWithTheScannedCard() {
    ArrayList<CreditCardType> types = new ArrayList<CreditCardType>(Arrays.asList(CreditCardType.VISA));
    NetswipeCardInformation card = new NetswipeCardInformation(types);
    card.setCardNumber("4111111111111111");
    card.setExpiryDateMonth("12");
    card.setExpiryDateYear("30");
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), EnterCardDetailsActivity.class)
        .putExtra("com.ixrerex.sdk.DATA_NET_SWIPE_CARD_INFORMATION", card)
        .putExtra("com.ixrerex.sdk.DATA_NET_SWIPE_EXPIRY_DATE_PROVIDED", true)
        .putExtra("com.ixrerex.sdk.DATA_REMOTE_STATE", ConnectionState.INITIATE_OCR_SCAN_CALL_FINISHED)
        .putExtra("com.ixrerex.sdk.DATA_SCAN_STEP", EntryMode.ENTER_CARD_DETAILS_SCANNED)
        .putExtra(EnterCardDetailsActivity.EXTRA_CARD_DETAILS_INPUT_ENABLED, true)
        .putExtra("com.ixrerex.sdk.EXTRA_SUPPORTED_CREDIT_CARD_TYPES", types);

    EnterCardDetailsActivity activity = Robolectric.buildActivity(EnterCardDetailsActivity.class, intent).setup().get();

    assertEquals("4111 1111 1111 1111", activity.cardNumberField.getTextField().getText().toString());
    assertEquals("12 / 30", activity.expiryDateField.getTextField().getText().toString());
    assertEquals(View.VISIBLE, activity.cvvField.getVisibility());
  }

  @Test
  public void manualEntryChecksNumberExpiryAndCvvAndTheCardType() {
    ArrayList<CreditCardType> types = new ArrayList<CreditCardType>(Arrays.asList(CreditCardType.VISA));
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), EnterCardDetailsActivity.class)
        .putExtra("com.ixrerex.sdk.DATA_SCAN_STEP", EntryMode.ENTER_CARD_DETAILS_MANUALLY)
        .putExtra(EnterCardDetailsActivity.EXTRA_CARD_DETAILS_INPUT_ENABLED, true)
        .putExtra("com.ixrerex.sdk.EXTRA_SUPPORTED_CREDIT_CARD_TYPES", types);
    EnterCardDetailsActivity activity = Robolectric.buildActivity(EnterCardDetailsActivity.class, intent).setup().get();
    activity.expiryDateField.getTextField().setText("12 / 30");
    activity.cvvField.getTextField().setText("123");

    String[][] inputs = {
        {"4111111111111112", "12 / 30", "123", "false"},
        {"4111111111111111", "12 / 30", "12", "false"},
        {"4111111111111111", "01 / 20", "123", "false"},
        {"4111111111111111", "12 / 30", "123", "true"},
        {"5555555555554444", "12 / 30", "123", "true"},
    };
    for (String[] input : inputs) {
      activity.cardNumberField.getTextField().setText(input[0]);
      activity.expiryDateField.getTextField().setText(input[1]);
      activity.cvvField.getTextField().setText(input[2]);
      assertEquals(String.join(" ", input), Boolean.parseBoolean(input[3]), activity.submitButton.isEnabled());
    }

    activity.submitButton.performClick();
    assertEquals(StringResources.getString(activity, "error_message_card_unsupported"), ((TextView) activity.findViewById(CardLayouts.progressTextId)).getText().toString());
    assertFalse(activity.isFinishing());
  }
}
