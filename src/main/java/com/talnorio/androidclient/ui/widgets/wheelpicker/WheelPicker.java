package com.talnorio.androidclient.ui.widgets.wheelpicker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.List;

/**
 * Scroll wheel that shows a list of items (their toString) and reports the item the user turns it
 * to. Base of the day, month, year, hour, minute and timer wheels.
 */
public class WheelPicker extends NumberPicker {

    public interface OnItemSelectedListener {
        void onItemSelected(WheelPicker picker, Object data, int position);
    }

    private List data = new ArrayList();
    private OnItemSelectedListener onItemSelectedListener;

    public WheelPicker(Context context) {
        this(context, null);
    }

    public WheelPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        setOnValueChangedListener((picker, oldValue, newValue) -> {
            if (onItemSelectedListener != null && newValue < data.size()) {
                onItemSelectedListener.onItemSelected(this, data.get(newValue), newValue);
            }
        });
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        onItemSelectedListener = listener;
    }

    public List getData() {
        return data;
    }

    /** Shows the items; the selection keeps its position, or moves to the last item if that is gone. */
    public void setData(List data) {
        this.data = data == null ? new ArrayList() : data;
        int position = Math.min(getValue(), Math.max(0, this.data.size() - 1));
        setDisplayedValues(null);
        setMinValue(0);
        setMaxValue(Math.max(0, this.data.size() - 1));
        if (!this.data.isEmpty()) {
            String[] labels = new String[this.data.size()];
            for (int i = 0; i < labels.length; i++) {
                labels[i] = String.valueOf(this.data.get(i));
            }
            setDisplayedValues(labels);
        }
        setValue(position);
    }

    public void setSelectedItemPosition(int position) {
        setValue(position);
    }

    public int getCurrentItemPosition() {
        return getValue();
    }
}
