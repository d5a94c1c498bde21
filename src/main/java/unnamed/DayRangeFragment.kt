/*
 * Shows a month calendar dialog for choosing a start and end day, bounded by today and by a
 * maximum span. Each tap on a day goes to onDayClick, which changes the view model's dateRange,
 * asks the calendar to rebind every day, and refreshes the start and end labels. dayBinder reads
 * that same dateRange to pick each cell's background. Save passes the view model's validDateRange
 * to the target fragment and then closes. The status bar is styled in onStart and reset in onStop.
 */
package unnamed

import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.view.forEachIndexed
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

import com.talnorio.androidclient.R
import com.talnorio.androidclient.ui.common.BaseActivity
import org.threeten.bp.DayOfWeek
import org.threeten.bp.LocalDate

import kotlinx.android.synthetic.main.day_range_fragment.*

import kotlin.collections.first

class DayRangeFragment : BaseDialogFragment3() {

    /**
     * These lazy drawables call context!!, so they must first be read while the fragment is
     * attached; the first bind does that.
     */
    private val drawableSingleSelected: Drawable? by lazy {
        ContextCompat.getDrawable(context!!, R.drawable.calendar_single_selected_bg)
    }
    private val drawableMiddle: Drawable? by lazy {
        ContextCompat.getDrawable(context!!, R.drawable.calendar_continuous_selected_bg_middle)
    }

    private val drawableToday: Drawable? by lazy {
        ContextCompat.getDrawable(context!!, R.drawable.calendar_today_bg)
    }

    companion object {
        /**
         * Stores a copy of the given range under EXTRA_DATES, so the caller's DateRange is not
         * changed by later taps, and keeps the target so Save can reach it.
         */
        fun newInstance(dates: DateRange, target: Fragment): DayRangeFragment {
            val fragment = DayRangeFragment()
            fragment.setTargetFragment(target, 0)
            fragment.applyArgs {
                putSerializable("EXTRA_DATES", dates.copy())
            }
            return fragment
        }
    }

    /**
     * Days after today are ignored, so a selection can never start or end in the future.
     */
    private val onDayClick: (CalendarDay) -> Unit = {
                    if (!it.date.isAfter(viewModel.today)) {
                        // The branches are checked in order, so a tap on the current start clears
                        // everything even when an end is set.
                        val date = it.date
                        // Select new dates if none are selected
                        if (viewModel.dateRange.start == null) {
                            viewModel.dateRange.start = date
                        // Clear the selection if the start date is clicked again
                        } else if (date == viewModel.dateRange.start) {
                            viewModel.dateRange.start = null
                            viewModel.dateRange.end = null
                        // Clear the end date if it is clicked again
                        } else if (date == viewModel.dateRange.end) {
                            viewModel.dateRange.end = null
                        // Update start date if the new date is before the start date
                        } else if (date < viewModel.dateRange.start) {
                            viewModel.dateRange.start = date
                            viewModel.dateRange.end = null
                        // Update end date if the range check against the start date passes
                        } else if (date.minusDays(90) < viewModel.dateRange.start) {
                            viewModel.dateRange.end = date
                        // Warn the user about hitting the max range
                        } else {
                            (activity as BaseActivity).showMessage(getString(
                                    R.string.inventory_error_long_date_range,
                                    90L))
                        }
                        // Rebind all days to reflect the new selection
                        day_range_fragment_calendar_view.notifyCalendarChanged()
                        // Keeps the labels and the Save button's enabled state in step with the
                        // new selection.
                        updateDateTexts()
                    }
    }

    /**
     * The calendar calls bind for every visible cell, so all highlighting comes from the current
     * dateRange and not from stored cell state.
     */
    private val dayBinder = object : DayBinder<CalendarDayViewHolder> {
        override fun create(view: View) = CalendarDayViewHolder(view, onDayClick)

        override fun bind(container: CalendarDayViewHolder, day: CalendarDay) {
            container.day = day
            val textView = container.textView
            // Text and background are cleared first, so a holder that was used for another day
            // keeps nothing from that day.
            textView.text = null
            textView.background = null
            val view = container.backgroundView
            val owner = day.owner
            val start = viewModel.dateRange.start
            val end = viewModel.dateRange.end
            // Cells from neighbouring months get no number and can only show range-fill, via
            // bindOutDay.
            if (owner == DayOwner.THIS_MONTH) {
                bindMonthDay(start, end, day, view, textView)
            } else {
                bindOutDay(start, end, owner, day, view, textView)
            }
        }

        // The first matching case wins: future days are muted, then selection states follow, and
        // today's marker only shows on an unselected day.
        private fun bindMonthDay(
            start: LocalDate?,
            end: LocalDate?,
            day: CalendarDay,
            view: View,
            textView: TextView
        ) {
            // Set the text
            textView.text = day.day.toString()
            // Disable dates in the future
            if (day.date.isAfter(viewModel.today)) {
                textView.setTextColor(talnorioLightAccent)
                view.hide()
            // Setup for single date selection
            } else if (start == day.date && end == null) {
                textView.setTextColor(white)
                view.show()
                view.background = drawableSingleSelected
            // Setup left side of start date
            } else if (day.date == start) {
                textView.setTextColor(white)
                textView.background = startBackground
                view.hide()
            // Setup for inside of multiselect
            } else if (start != null && end != null && day.date > start && day.date < end) {
                textView.setTextColor(white)
                view.hide()
                textView.background = middleBackground
            // Setup right side of end date
            } else if (day.date == end) {
                textView.setTextColor(white)
                textView.background = endBackground
                view.hide()
            // Setup for today
            } else if (day.date == viewModel.today) {
                textView.setTextColor(talnorioGrayText)
                view.show()
                view.background = drawableToday
            // Setup default month date
            } else {
                textView.setTextColor(talnorioGrayText)
                view.hide()
            }
        }

        private fun bindOutDay(
            start: LocalDate?,
            end: LocalDate?,
            owner: DayOwner,
            day: CalendarDay,
            view: View,
            textView: TextView
        ) {
            // Out-days never show the round background view, only the middle fill.
            view.hide()
            if (start != null && end != null) {
                // With start Jan 30 and end Feb 5, February's grid shows Jan 30 as a
                // previous-month cell: its month equals start's, end's month differs and it is not
                // before start, so it is filled.
                val startIsPastMonths = owner == DayOwner.PREVIOUS_MONTH && start.monthValue == day.date.monthValue && end.monthValue != day.date.monthValue && day.date >= start
                val endIsFutureMonths = owner == DayOwner.NEXT_MONTH && start.monthValue != day.date.monthValue && end.monthValue == day.date.monthValue && day.date <= end
                // Fills days strictly inside the range that lie in neither the start's nor the
                // end's month. Only month numbers are compared, not years.
                val isMonthGap = start < day.date && end > day.date &&
                        start.monthValue != day.date.monthValue && end.monthValue != day.date.monthValue
                if (startIsPastMonths || endIsFutureMonths || isMonthGap) {
                    textView.background = drawableMiddle
                }
            }
        }
    }

    /**
     * Start, middle and end caps are loaded once and shared by every cell that needs them.
     */
    private val startBackground: GradientDrawable? by lazy {
        retrieveGradientDrawable(this, R.drawable.calendar_continuous_selected_bg_start)
    }

    private val middleBackground: GradientDrawable? by lazy {
        retrieveGradientDrawable(this, R.drawable.calendar_continuous_selected_bg_middle)
    }

    private val endBackground: GradientDrawable? by lazy {
        retrieveGradientDrawable(this, R.drawable.calendar_continuous_selected_bg_end)
    }

    /**
     * Narrows the base type so callers can use the calendar fields without casting.
     */
    override fun getViewModel(): InventoryCalendarViewModel = super.getViewModel() as InventoryCalendarViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The factory gets the fragment arguments, so the view model is built from the range
        // passed to newInstance.
        setViewModel(ViewModelProvider(this,
                InventoryViewModelFactory(arguments!!))
                .get(InventoryCalendarViewModel::class.java))
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.day_range_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val daysOfWeek = getDaysOfWeek()

        setupLegend(daysOfWeek)
        setupCalendar(daysOfWeek)

        day_range_fragment_calendar_view.monthHeaderBinder = MonthHeaderViewBinder()

        // When validDateRange is null, nothing is sent, but the dialog still closes.
        day_range_fragment_save_button.setOnClickListener { v ->
            val target = targetFragment as? DateRangeListener
            val dates = viewModel.validDateRange
            Logger.debug("Clicked Save - $dates")
            if (dates != null) {
                // A target that does not implement DateRangeListener is logged as an error instead
                // of crashing.
                target?.onRangeSelected(dates) ?: Logger.errorThrowable(IllegalStateException(
                        "Target does not implement OnRangeChangeListener"))
            }
            dismiss()
        }

        // Sets the labels and Save state for the range the dialog opened with.
        updateDateTexts()

        day_range_fragment_close_button.setOnClickListenerAfterAnimation {
            dismiss()
        }

        day_range_fragment_clear_button.setOnClickListener {
            viewModel.dateRange.clear()
            day_range_fragment_calendar_view.notifyCalendarChanged()
            updateDateTexts()
        }

    }

    override fun onStart() {
        super.onStart()
        // Paired with onStop, so the light status bar lasts only while the dialog is visible.
        requireActivity().window.applyStatusBarStyle()
    }

    private fun Window.applyStatusBarStyle() {
        // Light status bar icons need Marshmallow, so older devices get a gray bar instead, which
        // keeps light icons readable.
        if (DeviceInfo.isMarshmallowOrLater()) {
            statusBarColor = white
            decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        } else {
            statusBarColor = talnorioGrayText
        }
    }

    override fun onStop() {
        super.onStop()
        requireActivity().window.resetStatusBarStyle()
    }

    private fun Window.resetStatusBarStyle() {
        statusBarColor = black
        // Clearing all flags also removes the light status bar flag set in onStart.
        decorView.systemUiVisibility = 0
    }

    private fun setupCalendar(daysOfWeek: Array<DayOfWeek>) {
        val calendarView = day_range_fragment_calendar_view
        // The first entry of daysOfWeek sets which weekday begins each row, matching the legend
        // order.
        calendarView.setup(viewModel.startMonth, viewModel.endMonth, daysOfWeek.first())
        // Opens on the last month in range, not the first.
        calendarView.scrollToMonth(viewModel.endMonth)
        // The binder is attached after setup, so cells bind with the configured month range.
        calendarView.dayBinder = dayBinder
    }

    private fun setupLegend(daysOfWeek: Array<DayOfWeek>) {
        val legendLayout = legendLayout
        legendLayout.forEachIndexed { index, view ->
            (view as TextView).apply {
                // MONDAY becomes "Mon". The legend's child count must not exceed daysOfWeek, or
                // the index fails.
                text = daysOfWeek[index].name.take(3)
                        .toLowerCase().capitalize()
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.0f)
                setTextColor(black)
            }
        }
    }

    private fun updateDateTexts() {
        val startText = day_range_fragment_start_date_text
        val startDate = viewModel.dateRange.start
        // A missing date shows the placeholder string, so the label is never blank.
        startText.text = startDate?.let { viewModel.dateFormatter.format(it) }
                ?: getString(R.string.StartDate)
        startText.setTextColor(talnorioGrayText)
        val endText = day_range_fragment_end_date_text
        val endDate = viewModel.dateRange.end
        endText.text = endDate?.let { viewModel.dateFormatter.format(it) }
                ?: getString(R.string.EndDate)
        endText.setTextColor(talnorioGrayText)

        day_range_fragment_save_button
            .apply { isEnabled = !viewModel.dateRange.isEmpty() }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
