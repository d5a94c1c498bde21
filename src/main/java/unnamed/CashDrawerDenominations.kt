/*
 * Supplies the fixed list of twelve cash drawer denominations, from 0.01 up to 100.0, that a
 * drawer count starts from.
 */
package unnamed

import com.talnorio.androidclient.model.cashdrawer.CashDrawerDenomination
import java.util.Locale

class CashDrawerDenominations {
    companion object {
        /**
         * Builds a fresh list on each call, so counts written into the items of one list do not
         * show up in a later one. Values below 1.0 have shouldRound false, and 1.0 and above have
         * it true.
         */
        private fun createDenominations(): ArrayList<CashDrawerDenomination> = arrayListOf(
            CashDrawerDenomination(.01, shouldRound = false),
            CashDrawerDenomination(.05, shouldRound = false),
            CashDrawerDenomination(.10, shouldRound = false),
            CashDrawerDenomination(.25, shouldRound = false),
            CashDrawerDenomination(.5, shouldRound = false),
            CashDrawerDenomination(1.0, shouldRound = true),
            CashDrawerDenomination(2.0, shouldRound = true),
            CashDrawerDenomination(5.0, shouldRound = true),
            CashDrawerDenomination(10.0, shouldRound = true),
            CashDrawerDenomination(20.0, shouldRound = true),
            CashDrawerDenomination(50.0, shouldRound = true),
            CashDrawerDenomination(100.0, shouldRound = true)
        )

        // Every locale currently gets the same denominations
        fun getDenominationsForLocale(locale: Locale): ArrayList<CashDrawerDenomination> = when (locale) {
            Locale.US, Locale.CANADA -> createDenominations()
            else -> createDenominations()
        }
    }
}
