package com.elnerio.android.lib;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CheckoutLaunchTest extends CheckoutTestBase {
	@Test
	public void firstStartShowsThePaymentTypes() {
		launch(intent());
		assertEquals(9, manager().getScreenId());
	}
}
