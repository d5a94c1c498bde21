/*
 * Caches the header text view of a calendar header row for binding.
 */
package unnamed

import android.view.View
import android.widget.TextView
import com.talnorio.androidclient.R

class CalendarHeaderViewHolder(view: View) : ViewHolderBase(view) {
    val textView = view.findViewById<TextView>(R.id.calendar_header)
}
