/*
 * Receives the card number submitted from GiftCardManualEntryFragment, and is also marked
 * Serializable.
 */
package unnamed

import java.io.Serializable

interface GiftCardManualEntryListener : Serializable
{
    fun onCardNumberSubmitted(cardNumber: String)
}
