/*
 * Extends DeviceStatusHandler with the start and stop of audio jack detection.
 */
package com.valnetia.roamreaderunifiedapi.callback;

public interface DeviceStatusHandlerWithAudioJackDetection extends DeviceStatusHandler {
    void onDetectionStarted();

    void onDetectionStopped();
}
