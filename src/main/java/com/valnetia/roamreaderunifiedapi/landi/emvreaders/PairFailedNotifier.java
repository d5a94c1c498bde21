/*
 * Reports a failed pairing to the device manager's pendingListener when run, testing the
 * with-device listener type before the plain one, and only logging when neither matches, including
 * when no listener is set.
 */
package com.valnetia.roamreaderunifiedapi.landi.emvreaders;

import com.valnetia.roamreaderunifiedapi.callback.AudioJackPairingListener;
import com.valnetia.roamreaderunifiedapi.callback.AudioJackPairingListenerWithDevice;
import com.valnetia.roamreaderunifiedapi.utils.LogUtils;

public class PairFailedNotifier implements Runnable {
  public final RP450cDeviceManager deviceManager;

  public PairFailedNotifier(RP450cDeviceManager deviceManager) {
    this.deviceManager = deviceManager;
  }

  @Override
  public void run() {
    if (deviceManager.pendingListener instanceof AudioJackPairingListenerWithDevice) {
      LogUtils.write(RP450cDeviceManager.logTag, "notifyPairConfirmation with AudioJackPairingListenerWithDevice");
      ((AudioJackPairingListenerWithDevice) deviceManager.pendingListener).onPairFailed();
      // Cleared after the call so the failure is reported once; a second run finds no listener and
      // only logs.
      deviceManager.pendingListener = null;
    } else if (deviceManager.pendingListener instanceof AudioJackPairingListener) {
      LogUtils.write(RP450cDeviceManager.logTag, "notifyPairConfirmation with AudioJackPairingListener");
      ((AudioJackPairingListener) deviceManager.pendingListener).onPairFailed();
      deviceManager.pendingListener = null;
    } else {
      LogUtils.write(RP450cDeviceManager.logTag, "No pairingListener to call for onPairFailed");
    }
  }
}
