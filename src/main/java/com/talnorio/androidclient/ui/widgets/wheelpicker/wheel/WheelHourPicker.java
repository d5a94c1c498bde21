/*
 * Wheel of hours 1 to 12 on a twelve-hour clock, started on the current hour. Hours are kept
 * 1-based and shifted down by one to get the list position.
 */
package com.talnorio.androidclient.ui.widgets.wheelpicker.wheel;

import android.content.Context;
import android.util.AttributeSet;

import com.talnorio.androidclient.ui.widgets.wheelpicker.WheelPicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Hour wheel picker.
 */
public class WheelHourPicker extends WheelPicker {

    // The selected hour.
    private int selectedHour;

    public int getSelectedHour() {
        return selectedHour;
    }

    public void setSelectedHour(int selectedHour) {
        this.selectedHour = selectedHour;
        scrollToSelectedHour();
    }

    public WheelHourPicker(Context context) {
        this(context, null);
    }

    public WheelHourPicker(Context context, AttributeSet attrs) {
        super(context, attrs);

        List<Object> data = new ArrayList<>();
        for (int i = 1; i <= 12; i++) {
            data.add(i);
        }

        super.setData(data);

        Calendar calendar = Calendar.getInstance();
        // Calendar.HOUR runs 0 to 11, so noon and midnight read as 0. Mapping 0 to 12 gives
        // position 11, the last entry.
        selectedHour = calendar.get(Calendar.HOUR);
        if (selectedHour == 0) {
            selectedHour = 12;
        }
        scrollToSelectedHour();
    }

    private void scrollToSelectedHour() {
        int index = selectedHour - 1;
        setSelectedItemPosition(index);
    }

    @Override
    public void setData(List data) {
        super.setData(data);
    }

    /**
     * Returns the raw position, which is the shown hour minus one: a wheel showing 3 returns 2.
     */
    public int getCurrentHour() {
        return getCurrentItemPosition();
    }
}
