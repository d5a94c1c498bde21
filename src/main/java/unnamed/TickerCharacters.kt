package unnamed

import com.robinhood.ticker.TickerUtils

/** Characters the fingerprint progress ticker scrolls through when its text changes. */
object TickerCharacters {
    fun characterList(): String = TickerUtils.provideNumberList()
}
