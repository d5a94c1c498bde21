/*
 * Wheel of the 60 minutes shown as two-digit text, started on the current minute. Entries run 00
 * to 59 in order, so minute and list position are the same number throughout.
 */
package com.talnorio.androidclient.ui.widgets.wheelpicker.wheel;

import android.content.Context;
import android.util.AttributeSet;

import com.talnorio.androidclient.ui.widgets.wheelpicker.WheelPicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Minute wheel picker.
 */
public class WheelMinutePicker extends WheelPicker {

    // The selected minute.
    private int selectedMinute;

    public int getSelectedMinute() {
        return selectedMinute;
    }

    public void setSelectedMinute(int selectedMinute) {
        this.selectedMinute = selectedMinute;
        scrollToSelectedMinute();
    }

    public WheelMinutePicker(Context context) {
        this(context, null);
    }

    public WheelMinutePicker(Context context, AttributeSet attrs) {
        super(context, attrs);

        List<Object> data = new ArrayList<>();
        // Single-digit minutes get a leading zero so every entry has two characters; minute 5
        // shows as 05.
        for (int i = 0; i < 10; i++) {
            data.add("0" + i);
        }
        for (int i = 10; i < 60; i++) {
            data.add(String.valueOf(i));
        }

        super.setData(data);

        Calendar calendar = Calendar.getInstance();
        selectedMinute = calendar.get(Calendar.MINUTE);
        scrollToSelectedMinute();
    }

    private void scrollToSelectedMinute() {
        // The list starts at minute 00, so the position equals the minute.
        int index = selectedMinute;
        setSelectedItemPosition(index);
    }

    @Override
    public void setData(List data) {
        super.setData(data);
    }

    /**
     * Returns the position, which equals the minute shown. The text entry itself is not parsed.
     */
    public int getCurrentMinute() {
        return getCurrentItemPosition();
    }
}
