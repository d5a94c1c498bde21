/*
 * Bridges the audio link's callbacks into a shared exchange state: received chunks are appended to
 * receivedBytes under the state's lock, and the data, error and timeout callbacks each open
 * exchangeCondition to wake a waiting caller. Errors leave resultCode 1 and timeouts leave 2,
 * while the send-complete and progress callbacks only log.
 */
package com.valnetia.roamreaderunifiedapi.landi.emvreaders;

import com.landicorp.emv.comm.api.CommunicationCallBack;
import com.valnetia.roamreaderunifiedapi.utils.ByteUtils;
import com.valnetia.roamreaderunifiedapi.utils.LogUtils;

public class AudioCommunicationCallback implements CommunicationCallBack {

  public final RP450cDeviceManager.AudioExchange state;
  public final String logTag = "audioCommunicationCallback";

  public AudioCommunicationCallback(RP450cDeviceManager.AudioExchange state) {
    this.state = state;
  }

  @Override
  public void onReceive(byte[] data) {
    LogUtils.write(logTag, "audioUtil::onReceive--rcv data len=" + data.length);
    LogUtils.write(logTag, "audioUtil::onReceive--rcv data=" + ByteUtils.byteArray2HexString(data));
    // The condition is opened only after the unlock, so the whole chunk is already appended before
    // any waiter is released.
    state.lock.lock();
    for (byte b :
        data) {
      state.receivedBytes.add(b);
    }
    state.lock.unlock();
    state.exchangeCondition.open();
  }

  @Override
  public void onSendOK() {
    LogUtils.write(logTag, "onSendOK");
  }

  @Override
  public void onError(int code, String description) {
    LogUtils.write(logTag, "onError--code=" + code + ", description:" + description);
    // these error codes close the device
    if (17 == code
        || 16 == code
        || 15 == code
        || 14 == code) {
      state.deviceManager.closeDevice(description);

    }
    // Set for every error code, after any device close, so the woken waiter sees a failure either
    // way.
    state.resultCode = 1;
    state.exchangeCondition.open();
  }

  @Override
  public void onProgress(byte[] data) {
    LogUtils.write(logTag, "onProgress--data len=" + data.length);
    LogUtils.write(logTag, "onProgress--data=" + ByteUtils.byteArray2HexString(data));
  }

  @Override
  public void onTimeout() {
    LogUtils.write(logTag, "onTimeout");
    state.resultCode = 2;
    state.exchangeCondition.open();
  }
}
