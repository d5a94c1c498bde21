/*
 * Connection callback for the release path: the open callbacks do nothing, and onClose passes its
 * manager and release handler to USBAutoDetectDeviceManager.releaseBase, so release finishes only
 * after the connection reports it has closed.
 */
package com.valnetia.roamreaderunifiedapi.landi.emvreaders;

import com.valnetia.roamreaderunifiedapi.callback.ReleaseHandler;
import com.valnetia.roamreaderunifiedapi.communicationadapter.ConnectionCallback;
import com.valnetia.roamreaderunifiedapi.landi.communicationadapter.LandiDeviceStatus;
import com.valnetia.roamreaderunifiedapi.utils.LogUtils;

public class ReleaseConnectionCallback implements ConnectionCallback {
  public final USBAutoDetectDeviceManager manager;
  public final ReleaseHandler releaseHandler;

  public ReleaseConnectionCallback(USBAutoDetectDeviceManager manager, ReleaseHandler releaseHandler) {
    this.manager = manager;
    this.releaseHandler = releaseHandler;
  }

  @Override
  public void onOpenError(LandiDeviceStatus deviceStatus) {

  }

  @Override
  public void onOpenSuccess() {

  }

  @Override
  public void onClose(String deviceName) {
    LogUtils.write(USBAutoDetectDeviceManager.tag, "release::onClose");
    // The closed device's name is not used; the same base release runs whichever device closed.
    USBAutoDetectDeviceManager.releaseBase(manager, releaseHandler);
  }
}
