package com.valnetia.roamreaderunifiedapi.callback;

import com.valnetia.roamreaderunifiedapi.constants.Parameter;
import com.valnetia.roamreaderunifiedapi.constants.ProgressMessage;

import java.util.EnumMap;

/**
 * Receives the progress of a card reader command and then its one response.
 */
public interface DeviceResponseHandler {
    void onResponse(EnumMap<Parameter, Object> response);

    void onProgress(ProgressMessage message, String details);
}
