/*
 * Finishes a manually entered card for checkout by filling in its entry metadata, attaching it to
 * the order's payment, and then asking paymentDelegate to open the payment check.
 */
package unnamed

import android.app.Application
import com.talnorio.androidclient.model.common.CardData
import com.talnorio.androidclient.model.payment.CreditCard

class ManualCardEntryViewModel(app: Application) : BasePaymentViewModel(app) {

    fun proceedPaymentWith(card: CreditCard) {
        Logger.debug("proceedPaymentWith $card")
        card.apply {
            entryType = CardData.EntryType.Manual
            cardValidation = CardData.CardValidation.Sign
            // The card number must have at least six characters; for example, "4111111111111111"
            // gives last four "1111" and IIN "411111".
            cardLast4Digits = cardNumber.substring(cardNumber.length - 4)
            cardIIN = cardNumber.substring(0, 6)
        }
        val payment = paymentDelegate.checkoutData.orderPayment

        attachCardToPayment(payment, card)
        paymentDelegate.openCheckPayment()
    }

    private fun attachCardToPayment(payment: Payment, card: CreditCard) {
        payment.apply {
            paymentMode = "cardskeyin"
            creditCard = card
        }
    }
}
