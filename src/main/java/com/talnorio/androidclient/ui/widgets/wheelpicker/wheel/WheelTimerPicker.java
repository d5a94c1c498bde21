/*
 * Wheel of integers built as a stepped range, by default 0 to 59 in steps of 1. The upper bound
 * can come from a layout attribute. setRange rebuilds the list and then selects its first value.
 * setSelectedValue finds a value by searching the list rather than computing its index, so it
 * works for any step.
 */
package com.talnorio.androidclient.ui.widgets.wheelpicker.wheel;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.talnorio.androidclient.ui.widgets.wheelpicker.WheelPicker;

import java.util.ArrayList;
import java.util.List;

import com.talnorio.androidclient.R;

/**
 * Timer value wheel picker.
 */
public class WheelTimerPicker extends WheelPicker {

    // The selected value.
    private int selectedValue;

    public int getSelectedValue() {
        return selectedValue;
    }

    public void setSelectedValue(int selectedValue) {

        this.selectedValue = selectedValue;

        // Linear search for the first entry equal to the value. If none matches, selectedValue
        // still changes but the wheel position stays where it was.
        for(int i = 0; i < getData().size(); i++){
            if(((Integer)getData().get(i)) == selectedValue) {
                setSelectedItemPosition(i);
                break;
            }
        }
    }

    public WheelTimerPicker(Context context) {
        this(context, null);
    }

    public WheelTimerPicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelTimerPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs);
        int minimumValue = 0;
        int maximumValue = 59;
        int increment = 1;

        if (attrs != null) {
            // Only the maximum is read from the attributes; the minimum and step stay 0 and 1. If
            // the attribute is absent, the default 59 applies.
            TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.WheelTimePicker, defStyleAttr, 0);

            maximumValue = typedArray.getInt(R.styleable.WheelTimePicker_wheelMaximum, 59);
            typedArray.recycle();
        }


        setRange(minimumValue, maximumValue, increment);
    }

    public void setRange(int minimumValue, int maximumValue, int increment) {

        List<Object> data = new ArrayList<>();
        // Values are added while they do not exceed the maximum, so the maximum is included only
        // if the step lands on it; 0 to 10 by 3 gives 0, 3, 6, 9.
        for (int i = minimumValue; i <= maximumValue; i = i + increment) {
            data.add(i);
        }

        setData(data);

        setSelectedValue(minimumValue);
    }

    @Override
    public void setData(List data) {
        super.setData(data);
    }

    /**
     * Reads the entry at the current position, so the value itself is returned, not its index.
     */
    public int getCurrentValue() {
        return (Integer)getData().get(getCurrentItemPosition());
    }
}
