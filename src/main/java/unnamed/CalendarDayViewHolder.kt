/*
 * Caches a day cell's text and background views and passes taps on the cell, with its day, to the
 * listener.
 */
package unnamed

import android.view.View
import android.widget.TextView
import com.talnorio.androidclient.R

class CalendarDayViewHolder(view: View, listener: (CalendarDay) -> Unit) : ViewHolderBase(view) {
    val textView = view.findViewById<TextView>(R.id.calendar_round_text)
    val backgroundView = view.findViewById<View>(R.id.calendar_round_bg_view)

    init {
        // Reads day at tap time, so day must be assigned before the first tap or the lateinit
        // access throws.
        view.setOnClickListener { listener(day) }
    }

    lateinit var day: CalendarDay
}
