package com.talnorio.androidclient.ui.widgets.wheelpicker.wheel;

import android.content.Context;
import android.util.AttributeSet;

import com.talnorio.androidclient.ui.widgets.wheelpicker.WheelPicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Day number wheel picker.
 */
public class WheelDayPicker extends WheelPicker {

    // The calendar represents the selected date.
    private final Calendar calendar = Calendar.getInstance();

    // The selected year.
    private int year = calendar.get(Calendar.YEAR);
    // The selected month, starting from 0.
    private int month = calendar.get(Calendar.MONTH);
    // The selected day number.
    private int selectedDay;

    /**
     * Returns the day last set, or today's day from construction. It is not the day the wheel
     * currently shows; getCurrentDay reads that.
     */
    public int getSelectedDay() {
        return selectedDay;
    }

    public void setSelectedDay(int selectedDay) {
        this.selectedDay = selectedDay;
        scrollToSelectedDay();
    }

    public WheelDayPicker(Context context) {
        this(context, null);
    }

    public WheelDayPicker(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Today's day is read before populateDays moves the calendar to the 1st.
        this.selectedDay = calendar.get(Calendar.DAY_OF_MONTH);
        // Fills the day list before the scroll below, so the position has entries to point at.
        populateDays();
        scrollToSelectedDay();
    }

    /**
     * Rebuilds the list as 1 to the last day of the stored year and month, so a leap-year February
     * gives 29 entries. The selection is not moved.
     */
    private void populateDays() {
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);

        int actualMax = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        List<Object> days = new ArrayList<>();
        for (int i = 1; i <= actualMax; i++) {
            days.add(i);
        }

        super.setData(days);
    }

    private void scrollToSelectedDay() {
        // Day 1 is at position 0, so day 15 maps to position 14.
        int index = selectedDay - 1;
        setSelectedItemPosition(index);
    }

    @Override
    public void setData(List data) {
        super.setData(data);
    }

    public int getCurrentDay() {
        // Reads the number shown at the current position through its string form.
        return Integer.valueOf(String.valueOf(getData().get(getCurrentItemPosition())));
    }

    /**
     * Set the data by the year and month.
     *
     * @param year  the year
     * @param month the month, start from 1
     */
    public void setYearAndMonth(int year, int month) {
        this.year = year;
        // Callers pass 1-12, but the field and Calendar use 0-11.
        this.month = month - 1;
        populateDays();
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
        populateDays();
    }

    /**
     * Returns the 0-based month, unlike setMonth, which takes 1-12.
     */
    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month - 1;
        populateDays();
    }
}
