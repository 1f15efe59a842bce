/*
 * Runs the checkout once so a person can see a screen. It registers a merchant with every payment
 * method on the server, launches with extras read from system properties (with defaults), prints
 * the shown dialog's contents through print and renders the dialog to a PNG. Native graphics mode
 * is what lets draw produce real pixels. The dialog is measured and laid out at up to 720 by 1000
 * before drawing, because launch never lays it out.
 */
package com.elnerio.android.lib;


import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elnerio.android.lib.model.FundSource;
import com.elnerio.android.lib.model.PaymentMethod;
import com.elnerio.android.lib.ui.adapter.FundSourceAdapter;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the checkout as a host app does, under Robolectric, against the payment server stand-in
 * (which knows the app key demo-app-key), then prints what the shown screen says and saves a
 * picture of it to target/checkout-screen.png. Run it with the README's start command; the
 * extras come from -DappKey, -Dcurrency, -Damount and -Dsandbox.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartCheckout extends CheckoutTestBase {
	@Test
	public void start() throws Exception {
		// The merchant is registered before launch so the default key is one the server knows.
		server.addMerchant("demo-app-key", "Demo Shop", "Payoneer", "CreditCard", "PayPal", "Klarna", "ELV", "Qiwi", "Dwolla",
				"CarrierBilling");
		// Each property is parsed before launch; an amount that is not a number throws
		// NumberFormatException there.
		launch(new android.content.Intent()
				.putExtra(CheckoutActivity.ZOOZ_APP_KEY, System.getProperty("appKey", "demo-app-key"))
				.putExtra(CheckoutActivity.ZOOZ_CURRENCY_CODE, System.getProperty("currency", "USD"))
				.putExtra(CheckoutActivity.ZOOZ_AMOUNT, Double.parseDouble(System.getProperty("amount", "9.99")))
				.putExtra(CheckoutActivity.ZOOZ_IS_SANDBOX, Boolean.parseBoolean(System.getProperty("sandbox", "false"))));
		// launch returns on the first screen or on an error box, so this is whichever of the two
		// came up.
		Dialog shown = ShadowDialog.getLatestDialog();
		System.out.println("Screen " + manager().getScreenId() + ":");
		View root = shown.getWindow().getDecorView();
		print(root);
		root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST));
		root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
		// The bitmap takes the measured size; a zero width or height would make createBitmap
		// throw.
		Bitmap picture = Bitmap.createBitmap(root.getMeasuredWidth(), root.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(picture));
		// FileOutputStream throws if the target directory is missing.
		try (FileOutputStream out = new FileOutputStream("target/checkout-screen.png")) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Picture: target/checkout-screen.png");
	}

	/** Prints the texts, fields, buttons and list rows of the view and its children. */
	static void print(View view) {
		// A hidden view is skipped together with everything under it.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// EditText and Button are both TextViews, so they must be tested before the plain TextView
		// case.
		if (view instanceof EditText) {
			System.out.println("  field: " + ((EditText) view).getHint() + " = " + ((EditText) view).getText());
		} else if (view instanceof Button) {
			System.out.println("  button: " + ((Button) view).getText());
		} else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  text: " + ((TextView) view).getText());
		} else if (view instanceof ListView) {
			ListView list = (ListView) view;
			// Rows are read from the adapter, not from child views, so every row prints whether or
			// not it was laid out. An item that is neither a PaymentMethod nor a FundSource prints
			// as "(add new)".
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				Object row = list.getAdapter().getItem(i);
				System.out.println("  row: " + (row instanceof PaymentMethod ? ((PaymentMethod) row).getName()
						: row instanceof FundSource ? FundSourceAdapter.describe((FundSource) row) : "(add new)"));
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
