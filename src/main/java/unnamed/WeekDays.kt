package unnamed

import org.threeten.bp.DayOfWeek
import org.threeten.bp.temporal.WeekFields
import java.util.Locale

/** The seven days of the week, starting on the first day of the week of the default locale. */
fun getDaysOfWeek(): Array<DayOfWeek> {
    val first = WeekFields.of(Locale.getDefault()).firstDayOfWeek
    return Array(7) { first.plus(it.toLong()) }
}
