/*
 * Callback for a card that was read; it extends Serializable, so implementations can be
 * serialized.
 */
package unnamed

import com.talnorio.androidclient.model.payment.CreditCard
import java.io.Serializable

interface CardDataListener : Serializable {
    fun onCardRead(creditCard : CreditCard)
}
