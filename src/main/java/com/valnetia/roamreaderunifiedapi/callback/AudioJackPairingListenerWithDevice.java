/*
 * The same pairing outcomes as AudioJackPairingListener, but confirmation also names the Device
 * being paired.
 */
package com.valnetia.roamreaderunifiedapi.callback;

import com.valnetia.roamreaderunifiedapi.data.Device;

public interface AudioJackPairingListenerWithDevice {
    void onPairConfirmation(String readerPasskey, String mobilePasskey, Device device);

    void onPairFailed();

    void onPairNotSupported();
}
