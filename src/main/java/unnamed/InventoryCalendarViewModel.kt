/*
 * Holds date-range picking state over twelve months, from eleven months back through the current
 * one. The range comes from the DateRange in the argument bundle.
 */
package unnamed

import android.app.Application
import android.os.Bundle
import org.threeten.bp.LocalDate
import org.threeten.bp.YearMonth
import org.threeten.bp.format.DateTimeFormatter

class InventoryCalendarViewModel(args: Bundle, app: Application): BundleViewModel(args, app) {
    val currentMonth = YearMonth.now()!!
    val startMonth = currentMonth.minusMonths(11)!!

    val today = LocalDate.now()!!
    val dateFormatter = DateTimeFormatter.ofPattern("EEE'\n'd MMM")!!
    val selectedRange: DateRange
    val dateRange get() = selectedRange
    val endMonth get() = currentMonth
    val validDateRange get() = getNormalizedRange()

    init {
        // Throws if the extra is missing or is not a DateRange; a start equal to the end is then
        // stored as a start with no end.
        selectedRange = args.getSerializable("EXTRA_DATES") as DateRange
        if (selectedRange.startDate == selectedRange.endDate) {
            selectedRange.endDate = null
        }
    }

    /**
     * Restores a one-day range from the start-only form; for example, start 3 May with no end
     * gives 3 May to 3 May. An empty range gives null.
     */
    fun getNormalizedRange(): DateRange? {
        return when {
            selectedRange.isEmpty() -> null
            !selectedRange.hasEnd() -> DateRange(selectedRange.startDate, selectedRange.startDate)
            else -> selectedRange
        }
    }
}
