package com.valnetia.roamreaderunifiedapi.callback;

/**
 * Told when the card reader connects, disconnects or fails.
 */
public interface DeviceStatusHandler {
    void onConnected();

    void onDisconnected();

    void onError(String message);
}
