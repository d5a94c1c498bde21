/*
 * A time picker panel that inflates the popup_timer_picker layout with three wheel pickers and
 * their labels, for hours, minutes and seconds. Callers set each wheel's range with the setup
 * methods. They then call setCurrentTime, where -1 hides a column. Tapping the done button reads
 * the current value of all three wheels and passes them to the TimePickedListener, if one is set.
 */
package com.talnorio.androidclient.ui.common;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.ui.widgets.wheelpicker.wheel.WheelTimerPicker;

public class TimePickerLayout extends LinearLayout {

    /**
     * Package-private, so classes in this package can reach the views directly.
     */
    TextView hoursLabel;
    TextView minutesLabel;
    TextView secondsLabel;

    WheelTimerPicker hoursPicker;
    WheelTimerPicker minutesPicker;
    WheelTimerPicker secondsPicker;

    public TimePickerLayout(Context context) {
        super(context);
        View v = inflate(context, R.layout.popup_timer_picker, this);
        hoursLabel = v.findViewById(R.id.wheel_label_hours);
        minutesLabel = v.findViewById(R.id.wheel_label_minutes);
        secondsLabel = v.findViewById(R.id.wheel_label_seconds);
        hoursPicker = v.findViewById(R.id.wheel_timer_hours);
        minutesPicker = v.findViewById(R.id.wheel_timer_minutes);
        secondsPicker = v.findViewById(R.id.wheel_timer_seconds);
        // The done button is the only control that reports a result; wheel movement alone notifies
        // nobody.
        v.findViewById(R.id.popup_timer_picker_done).setOnClickListener(v1 -> onDoneClicked(v1));
    }

    /**
     * With no listener set, the tap does nothing. Hidden columns are still read and reported with
     * their current value.
     */
    private void onDoneClicked(View v) {
        if (doneListener != null) {
            doneListener.timePicked(hoursPicker.getCurrentValue(),
                    minutesPicker.getCurrentValue(),
                    secondsPicker.getCurrentValue());
        }
    }

    /**
     * Each setup method hands min, max and step straight to the matching wheel.
     */
    public void setupSeconds(int min, int max, int step) {
        secondsPicker.setRange(min, max, step);
    }

    public void setupMinutes(int min, int max, int step) {
        minutesPicker.setRange(min, max, step);
    }

    public void setupHours(int min, int max, int step) {
        hoursPicker.setRange(min, max, step);
    }

    /**
     * A value of -1 hides both the label and the wheel of that column and selects 0 in it. For
     * example, setCurrentTime(-1, 5, 30) shows only minutes and seconds, and an untouched done tap
     * reports (0, 5, 30).
     */
    public void setCurrentTime(int hours, int minutes, int seconds) {
        hoursLabel.setVisibility(hours == -1 ? GONE : VISIBLE);
        hoursPicker.setVisibility(hours == -1 ? GONE : VISIBLE);

        minutesLabel.setVisibility(minutes == -1 ? GONE : VISIBLE);
        minutesPicker.setVisibility(minutes == -1 ? GONE : VISIBLE);

        secondsLabel.setVisibility(seconds == -1 ? GONE : VISIBLE);
        secondsPicker.setVisibility(seconds == -1 ? GONE : VISIBLE);

        hoursPicker.setSelectedValue(hours == -1 ? 0 : hours);
        minutesPicker.setSelectedValue(minutes == -1 ? 0 : minutes);
        secondsPicker.setSelectedValue(seconds == -1 ? 0 : seconds);
    }

    public interface TimePickedListener {
        void timePicked(int hour, int minutes, int seconds);
    }

    /**
     * Null until setDoneListener is called; passing null clears it again.
     */
    private TimePickedListener doneListener;

    public void setDoneListener(TimePickedListener listener) {
        doneListener = listener;
    }
}
