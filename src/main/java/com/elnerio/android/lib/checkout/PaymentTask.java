/*
 * Runs one payment through ServerCallTask's hooks. runInBackground calls createPayment, which
 * picks a request class from the fund source's type, the secure flag and the source's id or
 * subclass, then returns that request's PaymentResult. On success the result is stored in the
 * session and the caller's dialog closes with a code. On failure the error message is trimmed and
 * passed to CheckoutScreenManager for display.
 */
package com.elnerio.android.lib.checkout;

import android.content.Context;
import android.telephony.SmsManager;
import android.util.Log;

import com.elnerio.android.lib.AppSession;
import com.elnerio.android.lib.R;
import com.elnerio.android.lib.model.AmountFundSource;
import com.elnerio.android.lib.model.FundSource;
import com.elnerio.android.lib.model.NewCreditCardFundSource;
import com.elnerio.android.lib.model.PaymentResult;
import com.elnerio.android.lib.model.types.FundSourceType;
import com.elnerio.android.lib.payments.CarrierBillingPaymentRequest;
import com.elnerio.android.lib.payments.CarrierBillingSecuredPaymentRequest;
import com.elnerio.android.lib.payments.KlarnaPaymentRequest;
import com.elnerio.android.lib.payments.KlarnaSecuredPaymentRequest;
import com.elnerio.android.lib.payments.PaymentRequest;
import com.elnerio.android.lib.payments.SavedFundSourcePaymentRequest;
import com.elnerio.android.lib.payments.SecuredPaymentRequest;
import com.elnerio.android.lib.dialog.BaseDialog;

public final class PaymentTask extends ServerCallTask {
	/**
	 * Passed only to SavedFundSourcePaymentRequest, when a stored fund source is charged by id.
	 */
	private String token;
	private FundSource fundSource;
	private String reference;
	private double amount;
	private String memo;
	private boolean secure;
	/**
	 * The dialog closed with a result code once the payment succeeds.
	 */
	private BaseDialog callback;

	public PaymentTask(Context context, FundSource fundSource, String reference,
			double amount, String memo, boolean secure, BaseDialog callback,
			String token) {
		super(context);

		this.fundSource = fundSource;
		this.reference = reference;
		this.amount = amount;
		this.memo = memo;
		this.secure = secure;
		this.callback = callback;
		this.token = token;
	}

	/**
	 * A carrier-billing failure, the SMS's included, comes as a CheckoutException with its message.
	 */
	private PaymentResult createPayment() throws CheckoutException {
		switch (fundSource.getType()) {
			case CreditCard: {
				// A credit card that is not a NewCreditCardFundSource is charged by its saved id
				// whatever the secure flag. A new card goes to the secured or plain request
				// according to secure.
				if (!(fundSource instanceof NewCreditCardFundSource)) {
					return new SavedFundSourcePaymentRequest(context, token, amount, memo, fundSource.getId(), reference, FundSourceType.CreditCard).execute();
				}

				if (secure) {
					return new SecuredPaymentRequest(context, fundSource, amount, memo, reference).execute();
				}

				return new PaymentRequest(context, fundSource, amount, memo, reference).execute();
			}

			case Klarna: {
				if (secure) {
					// With id 0 the Klarna request is built from KlarnaInfo; any other id is
					// charged as a saved source. Without secure, the Klarna request is used
					// whatever the id.
					if (fundSource.getId() == 0) {
						return new KlarnaSecuredPaymentRequest(context, KlarnaInfo.getInstance(), amount, memo, reference).execute();
					}
					return new SavedFundSourcePaymentRequest(context, token, amount, memo, fundSource.getId(), reference, FundSourceType.Klarna).execute();
				}
				return new KlarnaPaymentRequest(context, KlarnaInfo.getInstance(), amount, memo, reference).execute();
			}

			case ELV: {
				if (secure) {
					// Same split as Klarna, except that id 0 sends the fund source itself in a
					// secured request.
					if (fundSource.getId() == 0) {
						return new SecuredPaymentRequest(context, fundSource, amount, memo, reference).execute();
					}
					return new SavedFundSourcePaymentRequest(context, token, amount, memo, fundSource.getId(), reference, FundSourceType.ELV).execute();
				}
				return new PaymentRequest(context, fundSource, amount, memo, reference).execute();
			}
			case PayPal: {
				// PayPal is always charged by saved id, and secure is ignored.
				return new SavedFundSourcePaymentRequest(context, token, amount, memo, fundSource.getId(), reference, FundSourceType.PayPal).execute();
			}

			case CarrierBilling: {
				try {
					// The casts require an AmountFundSource. A failed cast is caught below and
					// becomes a CheckoutException like any other failure.
					String phoneNumber = ((AmountFundSource)fundSource).getPhoneNumber();
					String textMessage = ((AmountFundSource)fundSource).getTextMessage();
					String userId = AppSession.getInstance().getUserId(context);

					// No SMS is sent in sandbox mode
					if (!AppSession.getInstance().getBoolean("IS_SANDBOX")) {
						try {
							// The body is the source's text, a space, then user id, app key and
							// reference joined by "||". For example, text "PAY", user "u1", key
							// "k" and reference "r9" give "PAY u1||k||r9".
							SmsManager.getDefault().sendTextMessage(phoneNumber, null, textMessage + " " + userId + "||" + AppSession.getInstance().getAppInfo().getAppKey() + "||" + reference, null, null);
						} catch (SecurityException e) {
							// A missing permission becomes a message naming SEND_SMS, and other
							// send errors get the SMS error prefix. Both are rewrapped at the
							// outer catch.
							throw new Exception(ResourceUtil.getString2(R.string.missing_permission) + "SEND_SMS" + ResourceUtil.getString2(R.string.missing_premission_instructions));
						} catch (Exception ex) {
							throw new Exception (ResourceUtil.getString2(R.string.error_sms) + ex.getMessage());
						}
					}

					// The server request carries only the reference; the payment details went out
					// in the SMS.
					if (secure) {
						return new CarrierBillingSecuredPaymentRequest(context, reference).execute();
					}

					return new CarrierBillingPaymentRequest(context, reference).execute();
				} catch(Exception ex) {
					// Errors thrown by the requests' execute in this branch are rewrapped here
					// too, keeping only their message.
					throw new CheckoutException(ex.getMessage());
				}
			}

			default:
				Log.e("GeneralAsyncTask", "Fund Source not supported.");
				throw new CheckoutException(ResourceUtil.getString2(R.string.fs_not_supported_error));
		}
	}

	@Override
	protected void onError() {
		// Falls back to the general server error when the task's error has no message.
		String errMessage = taskError.getMessage() != null ? taskError.getMessage() : ResourceUtil.getString2(R.string.server_general_error);
		// A message that starts with that class name and is longer than 51 characters loses its
		// first 51 characters. A message of 51 or fewer characters keeps its prefix.
		if (errMessage.startsWith("com.klarna.api.KlarnaException") && errMessage.length() > 51) {
			errMessage = errMessage.substring(51);
		}
			
		Log.d("GeneralAsyncTask", errMessage);
		CheckoutScreenManager.getInstance().showPaymentError(errMessage, fundSource, context);
	}

	@Override
	protected void onTaskResult(Object result) {
		PaymentResult paymentResult = (PaymentResult) result;
		AppSession.getInstance().setPaymentResult(paymentResult);
		// The result is stored before the dialog closes. The close code is 4 when IS_PIN_REQUIRED
		// is false and 5 when it is true.
		if (!AppSession.getInstance().getBoolean("IS_PIN_REQUIRED")) {
			callback.dismissWithCode(4);
		} else {
			callback.dismissWithCode(5);
		}
	}

	@Override
	protected Object runInBackground(Object[] arg0) throws CheckoutException {
		// The arguments are ignored; everything createPayment needs comes from the constructor.
		return createPayment();
	}

}
