/*
 * A mutable, serializable pair of optional local dates with value equality, which converts to
 * java.util.Date values at the start of each day in the system time zone. The start and end
 * properties read and write the same two constructor fields. A range with only a start counts as
 * non-empty but has no end.
 */
package unnamed

import com.talnorio.androidclient.model.table.Clonable
import org.threeten.bp.DateTimeUtils
import org.threeten.bp.LocalDate
import org.threeten.bp.ZoneId
import java.io.Serializable
import java.util.Date

class DateRange(
    var startDate: LocalDate? = null,
    var endDate: LocalDate? = null
) : Clonable, Serializable {

    /**
     * Returns a new DateRange holding the same LocalDate values; LocalDate is immutable, so
     * changing the copy's fields leaves this range alone.
     */
    override fun clone() = copy()

    var start: LocalDate?
        get() = startDate
        set(value) { startDate = value }

    var end: LocalDate?
        get() = endDate
        set(value) { endDate = value }

    fun clear() {
        startDate = null
        endDate = null
    }

    fun copy() = DateRange(startDate, endDate)

    fun isEmpty() = startDate == null && endDate == null

    fun hasEnd() = endDate != null

    // Start of the given day in the system time zone
    private fun dateOf(day: LocalDate): Date? {
        return day.atStartOfDay()?.atZone(ZoneId.systemDefault())?.toInstant()?.let { DateTimeUtils.toDate(it) }
    }

    /**
     * A range with an end but no start yields (null, null), so its end is dropped from the pair.
     */
    fun toDatePair(): Pair<Date?, Date?> {
        val startDate = startDate
        if (startDate == null) {
            return Pair(null, null)
        } else {
            return Pair(dateOf(startDate), endDate?.let { dateOf(it) })
        }
    }

    override fun toString(): String {
        // Formats through toDatePair, so an end-only range prints as "null - null".
        val (startDate, endDate) = toDatePair()
        return "${startDate?.let { DateFormats.formatDate(it) } ?: "null"} - ${endDate?.let { DateFormats.formatDate(it) } ?: "null"}"
    }

    override fun equals(other: Any?): Boolean {
        if (other === this) {
            return true
        }

        if (other !is DateRange) {
            return false
        }

        return startDate == other.startDate && endDate == other.endDate
    }

    override fun hashCode(): Int {
        var result = startDate?.hashCode() ?: 0
        result = 31 * result + (endDate?.hashCode() ?: 0)
        return result
    }
}
