/*
 * Display commands of a reader; none returns a value, and each reports its outcome to the
 * DeviceResponseHandler it is given.
 */
package com.valnetia.roamreaderunifiedapi;

import com.valnetia.roamreaderunifiedapi.callback.DeviceResponseHandler;
import com.valnetia.roamreaderunifiedapi.constants.DisplayTextCharset;

/**
 * The display of a reader that has one.
 */
public interface DisplayControl {
    void clearDisplay(DeviceResponseHandler handler);

    void enableBackLight(boolean enabled, DeviceResponseHandler handler);

    void returnToHomeScreen(DeviceResponseHandler handler);

    /**
     * Row and column are boxed, so null can be passed.
     */
    void writeText(Integer row, Integer column, DisplayTextCharset charset, String text, DeviceResponseHandler handler);
}
