/*
 * Reports LED pairing; the ready call passes a sequence along with a callback to confirm or cancel
 * it.
 */
package com.valnetia.roamreaderunifiedapi.callback;

public interface LedPairingCallback {
    void ledPairingStatusReady(byte[] ledSequence, LedPairingConfirmationCallback confirmationCallback);

    void success();

    void fail();

    void canceled();

    void notSupported();
}
