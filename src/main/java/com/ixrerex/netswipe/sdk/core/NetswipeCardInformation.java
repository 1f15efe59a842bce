/*
 * Holds one card's number, expiry and CVV together with the card types the host accepts, and
 * carries them between screens as a Parcelable. The number is kept as digits only. Its grouped
 * form and brand are derived from it through CardNumberFormatter. writeToParcel and CREATOR must
 * write and read the fields in the same order.
 */
package com.ixrerex.netswipe.sdk.core;

import android.os.Parcel;
import android.os.Parcelable;

import com.ixrerex.netswipe.sdk.enums.CreditCardType;
import com.ixrerex.netswipe.sdk.util.CardNumberFormatter;

import java.util.ArrayList;

/**
 * A card read by the scanner or keyed in: number, expiry and CVV. The brand follows from the
 * number; the card types the host supports travel with it.
 */
public class NetswipeCardInformation implements Parcelable {
	/**
	 * Never null: the constructor turns a missing list into an empty one.
	 */
	private ArrayList supportedCardTypes;
	private String cardNumber;
	private String expiryDateMonth;
	private String expiryDateYear;
	private String cvvCode;
	
	/**
	 * An empty or null list of supported types accepts every known brand.
	 */
	public NetswipeCardInformation(ArrayList supportedCardTypes) {
		this.supportedCardTypes = supportedCardTypes != null ? supportedCardTypes : new ArrayList();
	}
	
	/**
	 * Keeps the digits only, so a grouped number is stored without its spaces.
	 */
	public void setCardNumber(String cardNumber) {
		this.cardNumber = cardNumber == null ? null : CardNumberFormatter.digitsOf(cardNumber);
	}
	
	public void setExpiryDateMonth(String expiryDateMonth) {
		this.expiryDateMonth = expiryDateMonth;
	}
	
	public void setExpiryDateYear(String expiryDateYear) {
		this.expiryDateYear = expiryDateYear;
	}
	
	public void setCvvCode(String cvvCode) {
		this.cvvCode = cvvCode;
	}
	
	public String getCardNumberGrouped() {
		// The stored digits are grouped only when read, so the stored number never contains
		// spaces.
		return CardNumberFormatter.format(cardNumber);
	}
	
	public String getExpiryDateMonth() {
		return expiryDateMonth;
	}
	
	public String getExpiryDateYear() {
		return expiryDateYear;
	}
	
	/**
	 * The brand of the number, or null for an unknown one.
	 */
	public CreditCardType getCardType() {
		return CardNumberFormatter.getCardType(cardNumber);
	}
	
	/**
	 * True when the brand is unknown or the host does not accept it.
	 */
	public boolean isCardTypeUnsupported() {
		CreditCardType type = getCardType();
		// An empty list accepts any known brand. When the list holds one brand only, a card of any
		// other brand is unsupported.
		return type == null || (!supportedCardTypes.isEmpty() && !supportedCardTypes.contains(type));
	}
	
	public int describeContents() {
		return 0;
	}
	
	public void writeToParcel(Parcel out, int flags) {
		// The order here, list, number, month, year, CVV, must match createFromParcel exactly, or
		// the fields are read into the wrong places.
		out.writeSerializable(supportedCardTypes);
		out.writeString(cardNumber);
		out.writeString(expiryDateMonth);
		out.writeString(expiryDateYear);
		out.writeString(cvvCode);
	}
	
	public static final Parcelable.Creator<NetswipeCardInformation> CREATOR = new Parcelable.Creator<NetswipeCardInformation>() {
		public NetswipeCardInformation createFromParcel(Parcel in) {
			// A null list read back becomes an empty one through the constructor.
			NetswipeCardInformation card = new NetswipeCardInformation((ArrayList) in.readSerializable());
			// Assigned directly instead of through setCardNumber, since the number was already
			// stored as digits.
			card.cardNumber = in.readString();
			card.expiryDateMonth = in.readString();
			card.expiryDateYear = in.readString();
			card.cvvCode = in.readString();
			return card;
		}
		
		public NetswipeCardInformation[] newArray(int size) {
			return new NetswipeCardInformation[size];
		}
	};
}
