/*
 * Holds the fields the user enters for a payment processed outside the app. Every field defaults
 * to null, so UnintegratedPaymentData() is the empty record used for skipping.
 */
package unnamed

import com.talnorio.androidclient.model.payment.CreditCard

data class UnintegratedPaymentData(
		val firstName: String? = null,
		val lastName: String? = null,
		val auth: String? = null,
		val lastDigits: String? = null,
		val note: String? = null,
		val creditCard: String? = null,
) {

	/**
	 * Copies only the names and last digits. The auth code, note and card type are applied to the
	 * request and response by the view model.
	 */
	fun toCreditCard() : CreditCard {
		return CreditCard().also {
			it.setNameFirst(firstName)
			it.setNameLast(lastName)
			it.setCardLast4Digits(lastDigits)
		}
	}
}
