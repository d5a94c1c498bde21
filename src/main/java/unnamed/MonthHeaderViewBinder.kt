/*
 * Fills each month header of the calendar with the month's name and year, formatted using the
 * device locale.
 */
package unnamed

import android.view.View

import java.util.Locale

/**
 * Binds month header container views.
 */
internal class MonthHeaderViewBinder : MonthHeaderFooterBinder<CalendarHeaderViewHolder> {
    override fun create(view: View): CalendarHeaderViewHolder {
        return CalendarHeaderViewHolder(view)
    }

    override fun bind(container: CalendarHeaderViewHolder, month: CalendarMonth) {
        // A header for May 2024 reads "May 2024": the enum name is lowercased, then capitalized.
        container.textView.text = "${month.yearMonth.month.name.toLowerCase(
                Locale.getDefault()).capitalize()} ${month.year}"
    }
}
