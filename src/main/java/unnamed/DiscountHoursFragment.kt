/*
 * Lets the user pick the daily start and end hours of a Discount passed in the fragment arguments
 * under "DiscountHours", and writes the changes into that Discount. onViewCreated builds the
 * header, an all-day switch and two rows whose text updateTimeLabels fills from the discount's
 * 24-hour strings. Tapping a row opens a popup wheel picker. showTimePopup rebinds the picker
 * fields and resets calendar to the current time, and the popup's done button writes the picked
 * time to the row and to the discount. Turning the switch on sets the whole day and hides both
 * rows, and Back hands control to the parent NavDialogFragment.
 */
package unnamed

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.PopupWindow
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import com.talnorio.androidclient.R
import com.talnorio.androidclient.model.menu.Discount
import com.talnorio.androidclient.ui.common.NavHeader
import com.talnorio.androidclient.ui.widgets.wheelpicker.wheel.WheelHourFormatPicker
import com.talnorio.androidclient.ui.widgets.wheelpicker.wheel.WheelHourPicker
import com.talnorio.androidclient.ui.widgets.wheelpicker.wheel.WheelMinutePicker
import java.util.Calendar
import java.util.TimeZone
import unnamed.DateFormats as DateUtil

class DiscountHoursFragment : SizedDialogFragment() {

    /*** Members ***/
    lateinit var discount: Discount
    /**
     * Its checked state decides in updateTimeLabels whether the start and end rows are shown.
     */
    private lateinit var switchAllDay: SwitchCompat

    /**
     * These picker fields are reassigned each time showTimePopup runs, so they always refer to the
     * wheels of the most recently opened popup.
     */
    private lateinit var hourPicker: WheelHourPicker
    private lateinit var minutePicker: WheelMinutePicker
    private lateinit var hourFormatPicker: WheelHourFormatPicker
    /**
     * These are the description text views of the two rows, kept so the done button can update
     * them without looking them up again.
     */
    private lateinit var startHourText: TextView
    private lateinit var endHourText: TextView
    /**
     * This holds the time being picked. initCalendar replaces it on every popup opening, and the
     * today button replaces it too.
     */
    private var calendar: Calendar = Calendar.getInstance(TimeZone.getDefault())



    /*** Fragment Lifecycle Methods ***/
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The !! throws if the fragment has no arguments, and the cast fails unless
        // "DiscountHours" holds a Discount.
        val extras: Bundle = arguments!!
        discount = extras.getSerializable("DiscountHours") as Discount

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.edit_discount_hours_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        requireView().findViewById<NavHeader>(R.id.edit_discount_hours_header).setCenterTitleText(getString(R.string.HoursOfDay))
        requireView().findViewById<NavHeader>(R.id.edit_discount_hours_header).setColorScheme(UiEnums.ThemeMode.LightAccent)

        // The left header action is a text button labelled Back that calls backTapped.
        requireView().findViewById<NavHeader>(R.id.edit_discount_hours_header).addLeftAction(NavHeader.ActionType.Text, R.string.Back, object : View.OnClickListener {

            override fun onClick(view: View) {
                backTapped()
            }
        })

        requireView().findViewById<View>(R.id.edit_discount_hours_all_switch).setBackgroundColor(ContextCompat.getColor(view.context, R.color.talnorioLightHighlight))

        requireView().findViewById<View>(R.id.edit_discount_hours_start).setBackgroundColor(ContextCompat.getColor(view.context, R.color.talnorioLightHighlight))
        requireView().findViewById<View>(R.id.edit_discount_hours_end).setBackgroundColor(ContextCompat.getColor(view.context, R.color.talnorioLightHighlight))


        // Each row opens the picker anchored to itself, and the boolean tells the done button
        // which hour to write.
        requireView().findViewById<View>(R.id.edit_discount_hours_start).setOnClickListener(object : View.OnClickListener {

            override fun onClick(view: View) {
                val start = requireView().findViewById<View>(R.id.edit_discount_hours_start)
                showTimePopup(start,true)
            }
        })

       requireView().findViewById<View>(R.id.edit_discount_hours_end).setOnClickListener(object : View.OnClickListener {

            override fun onClick(view: View) {
                val end = requireView().findViewById<View>(R.id.edit_discount_hours_end)
                showTimePopup(end,false)
            }
        })


        // The start and end rows contain the same child ids, so each row is found first and its
        // child is searched inside it.
        requireView().findViewById<View>(R.id.edit_discount_hours_all_switch).findViewById<TextView>(R.id.switch_data_view_title_text_view).setText(getString(R.string.AllDay))

        requireView().findViewById<View>(R.id.edit_discount_hours_start).findViewById<TextView>(R.id.title_description_title_text_view).setText(getString(R.string.StartHour))
        requireView().findViewById<View>(R.id.edit_discount_hours_end).findViewById<TextView>(R.id.title_description_title_text_view).setText(getString(R.string.EndHour))

       startHourText = requireView().findViewById<View>(R.id.edit_discount_hours_start).findViewById(R.id.title_description_description_text_view)
       endHourText = requireView().findViewById<View>(R.id.edit_discount_hours_end).findViewById(R.id.title_description_description_text_view)

       // The checked state is set before the listener is attached, so the initial value does not
       // trigger the listener or overwrite the hours.
       switchAllDay = requireView().findViewById<View>(R.id.edit_discount_hours_all_switch).findViewById(R.id.switch_data_view_switch);
        switchAllDay.setChecked(discount.isAllDay);

        // This must come after switchAllDay is assigned, because updateTimeLabels reads it.
        updateTimeLabels();

       switchAllDay.setOnCheckedChangeListener( object : CompoundButton.OnCheckedChangeListener {

           override fun onCheckedChanged(compoundButton:CompoundButton, isChecked:Boolean):Unit {
            // Only turning the switch on changes the discount. Turning it off keeps whatever hours
            // are stored, such as 00:00:00 and 23:59:59 if the switch had just been on.
            if (isChecked) {
                discount.setStartHour("00:00:00");
                discount.setEndHour("23:59:59");
            }

            updateTimeLabels();
        }

       });

    }

    /*** UI ***/
    private fun updateTimeLabels():Unit {
        val start = requireView().findViewById<View>(R.id.edit_discount_hours_start);
        val end = requireView().findViewById<View>(R.id.edit_discount_hours_end);



        // Both rows are hidden together when the switch is on and shown together when it is off.
        start.setVisibility( if(switchAllDay.isChecked) View.GONE else View.VISIBLE);
        end.setVisibility(if (!switchAllDay.isChecked) View.VISIBLE else View.GONE);



        // The stored hours are parsed as 24-hour strings and then shown through formatTime. These
        // are the same kinds of strings the done button stores with formatTime24.
        var dateFormat = DateUtil.getTime24Format()
        var date1 = dateFormat.parse(discount.startHour)

        dateFormat= DateUtil.getTime24Format()
        var date2  = dateFormat.parse(discount.endHour)

       start.findViewById<TextView>(R.id.title_description_description_text_view).setText(DateUtil.formatTime(date1))

        end.findViewById<TextView>(R.id.title_description_description_text_view).setText(DateUtil.formatTime(date2));


    }

    private fun showTimePopup(view: View, isStart: Boolean) {
        val popupView = LayoutInflater.from(requireContext()).inflate(R.layout.timesheet_popup_date_wheel, null)
        val todayButton = popupView.findViewById<TextView>(R.id.popup_date_wheel_today_button)
        val doneButton = popupView.findViewById<TextView>(R.id.popup_date_wheel_done_button)

        hourPicker = popupView.findViewById(R.id.wheel_hour)
        minutePicker = popupView.findViewById(R.id.wheel_minute)
        hourFormatPicker = popupView.findViewById(R.id.wheel_hourFormat)


        // The wheels always start at the current time rather than at the discount's stored hour.
        initCalendar()

        // The width is a fixed 400 pixels and the height wraps the content.
        val popupWindow = PopupWindow(popupView, 400, ViewGroup.LayoutParams.WRAP_CONTENT, true)


        // The popup gets a background made from an empty bitmap, and with isOutsideTouchable set,
        // touches outside the popup are reported to it.
        popupWindow.setBackgroundDrawable(BitmapDrawable(context?.resources, null as Bitmap?))
        popupWindow.isFocusable = false
        popupWindow.isTouchable = true
        popupWindow.isOutsideTouchable = true

        // The popup drops down below the tapped row, aligned to its end edge.
        popupWindow.showAsDropDown(view, 0, 0, Gravity.END)

        // Set click listener for today button
        todayButton.setOnClickListener {
            // Reset the time pickers to the current time
            calendar = Calendar.getInstance(TimeZone.getDefault())
            // Today only moves the wheels, and the discount stays unchanged until done is pressed.
            readCalendarIntoPickers()

        }

        // Set click listener for done button
        doneButton.setOnClickListener {
            // Copy the selected time from the pickers into the calendar
            // the wheel shows 1 to 12; 12 is hour 0 of its half of the day
            calendar.set(Calendar.HOUR, (hourPicker.currentHour + 1) % 12)
            // Calendar.AM_PM takes 0 for AM and 1 for PM, so the format wheel's value is used
            // directly as that field.
            calendar.set(Calendar.MINUTE, minutePicker.currentMinute)
            calendar.set(Calendar.AM_PM, hourFormatPicker.currentHourFormat)

            // The row label gets the display format, while the discount stores the 24-hour form
            // that updateTimeLabels parses back.
            if (isStart) {
                startHourText.setText(DateUtil.formatTime(calendar.time))
                discount.setStartHour(DateUtil.formatTime24(calendar.time))
            } else {
                endHourText.setText(DateUtil.formatTime(calendar.time))
                discount.setEndHour(DateUtil.formatTime24(calendar.time))
            }
            // The popup closes only through done or an outside touch. Today leaves it open.
            popupWindow.dismiss()
        }

    }


    /**
     * This is called each time a popup opens, so a picker never keeps the time from an earlier
     * popup.
     */
    private fun initCalendar() {
        calendar = Calendar.getInstance(TimeZone.getDefault())
        readCalendarIntoPickers()
    }

    private fun readCalendarIntoPickers() {


        // Calendar.HOUR is the 12-hour field from 0 to 11. For example, 12:30 PM gives hour 0,
        // minute 30 and AM_PM 1.
        val hour = calendar.get(Calendar.HOUR)
        val minute = calendar.get(Calendar.MINUTE)
        val hourFormat = calendar.get(Calendar.AM_PM)

        hourPicker.setSelectedHour(hour)
        minutePicker.setSelectedMinute(minute)
        hourFormatPicker.setSelectedHourFormat(hourFormat)

    }
    /*** Actions ***/
    private fun backTapped() {
        (getParentFragment() as NavDialogFragment).back()
    }

    /*** Other Methods ***/
    override fun onDestroyView() {
        super.onDestroyView()

    }
}
