/*
 * Audio jack pairing outcomes: passkeys to confirm, failure, or no support.
 */
package com.valnetia.roamreaderunifiedapi.callback;

public interface AudioJackPairingListener {
    void onPairConfirmation(String readerPasskey, String mobilePasskey);

    void onPairFailed();

    void onPairNotSupported();
}
