/*
 * Turns a time-picker confirmation into a total number of minutes and passes it to the given
 * callback.
 */
package unnamed

import android.app.TimePickerDialog
import android.widget.TimePicker
import java.util.concurrent.TimeUnit

internal class TimeSetCallbackListener(val callback: (Int) -> Unit) : TimePickerDialog.OnTimeSetListener {

    override fun onTimeSet(picker: TimePicker?, hourOfDay: Int, minute: Int) {
        // Hours become minutes plus the minute field; 2:15 gives 120 + 15 = 135.
        val totalMinutes = TimeUnit.HOURS.toMinutes(hourOfDay.toLong()).toInt() + minute
        callback.invoke(totalMinutes)
    }
}
