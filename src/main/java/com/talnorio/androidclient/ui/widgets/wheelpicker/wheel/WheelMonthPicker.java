/*
 * Wheel of months 1 to 12, started on the current month. The selection is kept 1-based while list
 * positions are 0-based, so scrolling subtracts one.
 */
package com.talnorio.androidclient.ui.widgets.wheelpicker.wheel;

import android.content.Context;
import android.util.AttributeSet;

import com.talnorio.androidclient.ui.widgets.wheelpicker.WheelPicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Month wheel picker.
 */
public class WheelMonthPicker extends WheelPicker {

    // The selected month, starting from 1.
    private int selectedMonth;

    public int getSelectedMonth() {
        return selectedMonth;
    }

    public void setSelectedMonth(int selectedMonth) {
        this.selectedMonth = selectedMonth;
        scrollToSelectedMonth();
    }

    public WheelMonthPicker(Context context) {
        this(context, null);
    }

    public WheelMonthPicker(Context context, AttributeSet attrs) {
        super(context, attrs);

        List<Object> data = new ArrayList<>();
        for (int i = 1; i <= 12; i++) {
            data.add(i);
        }

        super.setData(data);

        Calendar calendar = Calendar.getInstance();
        // Calendar.MONTH counts from 0, so adding one gives the 1-based value kept here; March
        // reads as 2 and is stored as 3.
        selectedMonth = calendar.get(Calendar.MONTH) + 1;
        scrollToSelectedMonth();
    }

    private void scrollToSelectedMonth() {
        int index = selectedMonth - 1;
        setSelectedItemPosition(index);
    }

    @Override
    public void setData(List data) {
        super.setData(data);
    }

    /**
     * Returns the 0-based position, not the 1-based month: a wheel showing 3 returns 2.
     */
    public int getCurrentMonth() {
        return getCurrentItemPosition();
    }
}
