/*
 * Wheel that offers two entries, AM and PM, and starts on the half of the day the device clock is
 * in. The selected format doubles as the list position: 0 is AM and 1 is PM, the same values
 * Calendar.AM_PM returns, so scrolling to it needs no conversion.
 */
package com.talnorio.androidclient.ui.widgets.wheelpicker.wheel;

import android.content.Context;
import android.util.AttributeSet;

import com.talnorio.androidclient.ui.widgets.wheelpicker.WheelPicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Hour format wheel picker.
 */
public class WheelHourFormatPicker extends WheelPicker {

    // The selected hour format.
    private int selectedHourFormat;

    public int getSelectedHourFormat() {
        return selectedHourFormat;
    }

    public void setSelectedHourFormat(int selectedHourFormat) {
        this.selectedHourFormat = selectedHourFormat;
        scrollToSelectedFormat();
    }

    public WheelHourFormatPicker(Context context) {
        this(context, null);
    }

    public WheelHourFormatPicker(Context context, AttributeSet attrs) {
        super(context, attrs);

        List<Object> data = new ArrayList<>();
        data.add("AM");
        data.add("PM");

        super.setData(data);

        Calendar calendar = Calendar.getInstance();
        selectedHourFormat = calendar.get(Calendar.AM_PM);
        scrollToSelectedFormat();
    }

    private void scrollToSelectedFormat() {
        setSelectedItemPosition(selectedHourFormat);
    }

    @Override
    public void setData(List data) {
        super.setData(data);
    }

    /**
     * Returns the wheel's current position rather than selectedHourFormat, so it reflects any
     * scrolling the user did after the last set call.
     */
    public int getCurrentHourFormat() {
        return getCurrentItemPosition();
    }
}
