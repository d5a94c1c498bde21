package com.valnetia.roamreaderunifiedapi.callback;

import com.valnetia.roamreaderunifiedapi.data.CalibrationParameters;

/**
 * Told the outcome of an audio jack calibration; the parameters are null when it failed.
 */
public interface CalibrationListener {
    void onCalibrationResult(CalibrationParameters parameters);
}
