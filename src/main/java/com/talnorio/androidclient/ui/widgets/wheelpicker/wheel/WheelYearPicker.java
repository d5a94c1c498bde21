/*
 * Wheel of years over an inclusive range, by default 2000 to 2500, started on the current year. A
 * year's list position is its offset from yearStart, so any change to yearStart shifts what each
 * position means. setYearFrame and setYearStart read the shown year into selectedYear before
 * rebuilding the list. Of the setters that change the range, only setYearStart scrolls back to
 * that year afterwards.
 */
package com.talnorio.androidclient.ui.widgets.wheelpicker.wheel;

import android.content.Context;
import android.util.AttributeSet;

import com.talnorio.androidclient.ui.widgets.wheelpicker.WheelPicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Year wheel picker.
 */
public class WheelYearPicker extends WheelPicker {

    // The inclusive range of years shown, and the selected year.
    private int yearStart = 2000;
    private int yearEnd = 2500;
    private int selectedYear;

    public WheelYearPicker(Context context, AttributeSet attrs) {
        super(context, attrs);

        populateYears();

        Calendar calendar = Calendar.getInstance();

        selectedYear = calendar.get(Calendar.YEAR);

        scrollToSelectedYear();
    }

    public WheelYearPicker(Context context) {
        this(context, null);
    }

    private void populateYears() {
        List<Object> data = new ArrayList<>();
        for (int i = yearStart; i <= yearEnd; i++) {
            data.add(i);
        }

        super.setData(data);
    }

    private void scrollToSelectedYear() {
        // Position is the offset from the first year: with yearStart 2000, year 2024 is position
        // 24.
        setSelectedItemPosition(selectedYear - yearStart);
    }

    @Override
    public void setData(List data) {
        super.setData(data);
    }


    public void setYearFrame(int start, int end) {
        this.yearStart = start;
        this.yearEnd = end;

        // The shown year is read before the list is rebuilt, since afterwards the same position
        // may hold a different year.
        this.selectedYear = getCurrentYear();

        populateYears();
    }

    public int getYearStart() {
        return yearStart;
    }

    public void setYearStart(int yearStart) {
        this.yearStart = yearStart;
        this.selectedYear = getCurrentYear();
        populateYears();
        // Scrolling is needed because a year moves to a new position when the start changes: 2024
        // is position 24 from 2000 but 4 from 2020.
        scrollToSelectedYear();
    }

    public int getYearEnd() {
        return yearEnd;
    }

    public void setYearEnd(int yearEnd) {
        this.yearEnd = yearEnd;
        populateYears();
    }

    public int getSelectedYear() {
        return selectedYear;
    }

    public void setSelectedYear(int selectedYear) {
        this.selectedYear = selectedYear;
        scrollToSelectedYear();
    }

    /**
     * Reads the entry at the current position and converts it to an int through its string form.
     */
    public int getCurrentYear() {
        return Integer.valueOf(String.valueOf(getData().get(getCurrentItemPosition())));
    }
}
