/*
 * The answer to an LED pairing sequence: confirm or cancel.
 */
package com.valnetia.roamreaderunifiedapi.callback;

public interface LedPairingConfirmationCallback {
    void confirm();

    void cancel();
}
