/*
 * General helpers: null-guarded calls, tearing down a CompositeDisposable, swapping a Pair,
 * ordering weekdays by locale, checking expiry and logging through Logger.
 */
package unnamed

import android.util.Log
import java.util.Locale
import org.threeten.bp.DayOfWeek as Weekday
import org.threeten.bp.temporal.WeekFields as WeekRules
import io.reactivex.disposables.CompositeDisposable

inline fun <T, R> ifNotNull(value: T?, thenDo: (T) -> R): R? {
    return if (value == null) null else thenDo(value)
}

/**
 * clear disposes the held disposables, and dispose then makes the container dispose anything added
 * later.
 */
fun CompositeDisposable.clearAndDispose() {
    this.clear()
    this.dispose()
}

fun <A, B> Pair<A, B>.reverse(): Pair<B, A> {
    return Pair(second, first)
}

/**
 * Rotates the Monday-first enum so the locale's first day leads: with Sunday (ordinal 6) the
 * result runs from Sunday through Saturday.
 */
fun getWeekDays(): Array<Weekday> {
    val weekFields = WeekRules.of(Locale.getDefault())

    val firstDay = weekFields.firstDayOfWeek
    var days = Weekday.values()

    if (firstDay != Weekday.MONDAY) {
        val splitPosition = firstDay.ordinal
        days = days.sliceArray(splitPosition..days.lastIndex) +
                days.sliceArray(0 until splitPosition)
    }

    return days
}

/**
 * True when timestamp is more than timeout milliseconds in the past.
 */
fun isExpired(timestamp: Long, timeout: Long): Boolean {
    return timestamp < System.currentTimeMillis() - timeout
}

fun <T> T.logError(logLevel: Int = Log.DEBUG) {
    this.log(Log.WARN)
}

fun <T> T.log(logLevel: Int = Log.DEBUG) {
    // Null receivers log nothing, and so do levels other than DEBUG and WARN.
    if (this == null) return

    when (logLevel) {
        Log.DEBUG -> Logger.debug(this.toString())
        Log.WARN -> Logger.warn(this.toString())
    }
}

fun <T> T.debugValue(str: String): T {
    Logger.noOp("$str " + this.toString())

    return this
}
