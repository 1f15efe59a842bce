/*
 * Checks the checkout's static helpers on their own. It covers CardValidator's brand detection,
 * number check and code length, FormatUtil's amount and currency strings, and CalendarUtil's
 * offset for a recurrence. It also covers ResourceUtil's lookups once it has a context, and
 * ExtrasHolder's mapping of launch extras to buyer-detail keys. The only state the tests share is
 * the default locale, which one test changes and then sets back.
 */
package com.elnerio.android.lib.checkout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.elnerio.android.lib.CheckoutActivity;
import com.elnerio.android.lib.R;
import com.elnerio.android.lib.model.CardType;
import com.elnerio.android.lib.model.ExtrasHolder;
import com.elnerio.android.lib.model.Recurrence;

import java.util.Calendar;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CheckoutCoreTest {
	@Test
	public void cardRulesTellBrandsAndCheckNumbersAndCodes() {
		// Each row holds a number, the CardType name detectCardType must give, and a code of the
		// right length for that brand: four digits for AmericanExpress, three for the others.
		String[][] cards = { { "5105105105105100", "MasterCard", "123" }, { "378282246310005", "AmericanExpress", "1234" },
				{ "30569309025904", "Diners", "123" }, { "6011111111111117", "Discover", "123" },
				{ "4111111111111111", "VISA", "123" }, { "3530111333300000", "JCB", "123" } };
		for (String[] card : cards) {
			CardType type = CardValidator.detectCardType(card[0]);
			assertEquals(card[1], type.name());
			assertTrue(card[1], CardValidator.isValidNumber(card[0], type));
			// None of these numbers ends in 9, so swapping the last digit for 9 always breaks the
			// check digit, and isValidNumber must reject it; 4111111111111111 becomes
			// 4111111111111119.
			assertFalse(card[1], CardValidator.isValidNumber(card[0].substring(0, card[0].length() - 1) + "9", type));
			assertTrue(card[1], CardValidator.isValidSecurityCode(card[2], type));
			// One digit more than the brand allows must be refused; for example, 1235 for the VISA
			// row.
			assertFalse(card[1], CardValidator.isValidSecurityCode(card[2] + "5", type));
		}
		// A 15-digit number fails for VISA even though it keeps the VISA prefix.
		assertFalse(CardValidator.isValidNumber("411111111111111", CardType.VISA));
		// A number that matches no brand gives Other rather than null.
		assertEquals(CardType.Other, CardValidator.detectCardType("9999"));
	}

	@Test
	public void amountsAreFormattedWithTheCurrencyPrefix() {
		// Only USD gets the $ sign in front; CHF shows just the amount and the code.
		assertEquals("$9.99 USD", FormatUtil.formatWithCurrency("9.99", "USD"));
		assertEquals("5.00 CHF", FormatUtil.formatWithCurrency("5.00", "CHF"));
		// formatUsAmount writes two decimals after a point, so 1234.5 becomes 1234.50.
		assertEquals("1234.50", FormatUtil.formatUsAmount(1234.5));
		// formatLocalAmount follows the default locale, so under Germany the separator is a comma;
		// the finally sets the default back so later tests see US formatting.
		Locale.setDefault(Locale.GERMANY);
		try {
			assertEquals("1234,50", FormatUtil.formatLocalAmount(1234.5));
		} finally {
			Locale.setDefault(Locale.US);
		}
	}

	@Test
	public void subscriptionEndsAfterItsInterval() {
		// now is taken before the call, so a 30-second recurrence must land between 29 and 31
		// seconds later; the one-second margin on each side covers the time the call itself takes.
		long now = System.currentTimeMillis();
		long seconds = CalendarUtil.offsetCalendar(new Recurrence(Recurrence.Unit.second, 30)).getTimeInMillis() - now;
		assertTrue(String.valueOf(seconds), seconds >= 29000 && seconds < 31000);
		Calendar inTwoMonths = Calendar.getInstance();
		// Only the month field is compared, because the two calendars are taken at slightly
		// different moments; adding 2 to a current calendar gives the month the recurrence must
		// reach, even across a year end.
		inTwoMonths.add(Calendar.MONTH, 2);
		assertEquals(inTwoMonths.get(Calendar.MONTH),
				CalendarUtil.offsetCalendar(new Recurrence(Recurrence.Unit.month, 2)).get(Calendar.MONTH));
	}

	@Test
	public void stringsAndImagesComeFromResByTheirIds() {
		// ResourceUtil must be given a context before its getters are used.
		ResourceUtil.init(Robolectric.buildActivity(Activity.class).setup().get());
		assertEquals("Error", ResourceUtil.getString(R.string.error));
		assertNotNull(ResourceUtil.getBitmap(R.drawable.checkmark));
	}

	@Test
	public void launchExtrasFillTheBuyerDetails() {
		// The extras use the CheckoutActivity key constants, and ExtrasHolder files them under
		// keys such as billing.zip and shipping.city; an extra that was never put, like the email,
		// leaves no key at all.
		Intent intent = new Intent().putExtra(CheckoutActivity.ZOOZ_USER_FIRST_NAME, "Anna")
				.putExtra(CheckoutActivity.LAST_NAME, "Berg")
				.putExtra(CheckoutActivity.ZOOZ_ADDRESS_BILLING_ZIP_CODE, "10115")
				.putExtra(CheckoutActivity.SHIPPING_ADDRESS_CITY_ATTRIBUTE, "Berlin");
		ExtrasHolder holder = new ExtrasHolder(intent.getExtras(), null);
		assertEquals("Anna", holder.getValues().get("firstName"));
		assertEquals("Berg", holder.getValues().get("lastName"));
		assertEquals("10115", holder.getValues().get("billing.zip"));
		assertEquals("Berlin", holder.getValues().get("shipping.city"));
		assertFalse(holder.getValues().containsKey("email"));
	}
}
