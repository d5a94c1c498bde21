/*
 * Outcome of turning a reader on: success, failure with a message, or unsupported.
 */
package com.valnetia.roamreaderunifiedapi.callback;

public interface TurnOnDeviceCallback {
    void success();

    void failed(String message);

    void notSupported();
}
