/*
 * Records an externally processed card payment by filling in the checkout's order payment, then
 * moving on to the check-payment step.
 */
package unnamed

import android.app.Application

class UnintegratedPaymentDialogFragmentViewModel(app: Application): BasePaymentViewModel(app) {

	/**
	 * The payment is changed in place before openCheckPayment, so the next step sees the filled
	 * fields.
	 */
	fun recordPayment(recordData: UnintegratedPaymentData) {
		val delegate = paymentDelegate
		val payment = delegate.checkoutData.orderPayment

		applyPaymentData(payment, recordData)

		delegate.openCheckPayment()
	}

	/**
	 * Sets the mode, card, request fields and processor. It then attaches a SUCCESS response
	 * carrying the auth code and stamps the current date and time. Null inputs are stored as null.
	 */
	private fun applyPaymentData(payment: Payment, data: UnintegratedPaymentData) {
		payment.paymentMode = "CLIENT_EXTERN"
		payment.creditCard = data.toCreditCard()

		val request = payment.paymentRequest
		request.paymentType = "CCRD"
		request.paymentNotes = data.note
		request.cardType = data.creditCard
		request.setProcessor("Z")

		val response = PaymentResponse2()
		response.authCode = data.auth
		response.status = "SUCCESS"
		payment.paymentResponse = response
		payment.paymentDate = DateFormats.formatNowDateTime()
	}
}
