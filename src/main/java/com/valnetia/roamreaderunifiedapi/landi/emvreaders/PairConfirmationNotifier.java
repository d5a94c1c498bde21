/*
 * Delivers a pairing confirmation to the device manager's pendingListener when run. The listener
 * is read at run time, and the with-device type is tested first, so such a listener gets the call
 * that also carries createDevice(confirmCode, confirmData), while a plain listener gets only name
 * and address. If the listener is of neither type nothing is called, and in every case the
 * listener is left in place.
 */
package com.valnetia.roamreaderunifiedapi.landi.emvreaders;

import com.valnetia.roamreaderunifiedapi.callback.AudioJackPairingListener;
import com.valnetia.roamreaderunifiedapi.callback.AudioJackPairingListenerWithDevice;
import com.valnetia.roamreaderunifiedapi.utils.LogUtils;

public class PairConfirmationNotifier implements Runnable {
  public final RP450cDeviceManager deviceManager;
  public final String confirmCode;
  public final String confirmData;

  public PairConfirmationNotifier(RP450cDeviceManager deviceManager, String deviceName, String deviceAddress, String confirmCode, String confirmData) {
    this.deviceManager = deviceManager;
    this.deviceName = deviceName;
    this.deviceAddress = deviceAddress;
    this.confirmCode = confirmCode;
    this.confirmData = confirmData;
  }

  public final String deviceName;
  public final String deviceAddress;

  @Override
  public void run() {
    LogUtils.write(RP450cDeviceManager.logTag, "notifyPairConfirmation");
    if (deviceManager.pendingListener instanceof AudioJackPairingListenerWithDevice) {
      ((AudioJackPairingListenerWithDevice) deviceManager.pendingListener).onPairConfirmation(deviceName, deviceAddress, deviceManager.createDevice(confirmCode, confirmData));
    } else if (deviceManager.pendingListener instanceof AudioJackPairingListener) {
      ((AudioJackPairingListener) deviceManager.pendingListener).onPairConfirmation(deviceName, deviceAddress);
    }
  }
}
