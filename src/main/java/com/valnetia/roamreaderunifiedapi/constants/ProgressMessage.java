/*
 * Steps of a card reader command, reported through DeviceResponseHandler.onProgress before its one
 * response arrives.
 */
package com.valnetia.roamreaderunifiedapi.constants;

public enum ProgressMessage {
    PleaseInsertCard,
    PleaseRemoveCard,
    CardInserted,
    SwipeDetected,
    TapDetected,
    CommandSent,
    DeviceBusy,
    WaitingforCardSwipe,
    ApplicationSelectionStarted,
    ApplicationSelectionCompleted
}
