/*
 * Finishes a key injection that ran over USB HID once the device has been reopened. It holds the
 * injection task and its result byte and reports to that task's command callback only after the
 * reopen. If the reopen fails, the caller gets CardReaderNotConnected even when the injection
 * returned 0, so the injection result is not reported in that case. Close events are only logged.
 */
package com.valnetia.roamreaderunifiedapi.landi.communicationadapter;

import com.valnetia.roamreaderunifiedapi.communicationadapter.ConnectionCallback;
import com.valnetia.roamreaderunifiedapi.constants.Command;
import com.valnetia.roamreaderunifiedapi.constants.ErrorCode;
import com.valnetia.roamreaderunifiedapi.utils.LogUtils;

public class TlvReopenCallback implements ConnectionCallback
{
    public final RkiInjectionTask injectionTask;
    public final Byte rkiResult;

    public TlvReopenCallback(RkiInjectionTask injectionTask, Byte rkiResult)
    {
        this.injectionTask = injectionTask;
        this.rkiResult = rkiResult;
    }

    @Override
    public void onClose(String path)
    {
        LogUtils.write(LandiCommunicationAdapter.TAG, "triggerRki()::onClose");
    }

    @Override
    public void onOpenError(LandiDeviceStatus deviceStatus)
    {
        LogUtils.write(LandiCommunicationAdapter.TAG, "triggerRki()::onOpenError::Finished RKI, reopen in TLV error");
        injectionTask.callback.onError(Command.TriggerRki, ErrorCode.CardReaderNotConnected, null, null);
    }

    @Override
    public void onOpenSuccess()
    {
        LogUtils.write(LandiCommunicationAdapter.TAG, "triggerRki()::onOpenSuccess::Finished RKI, reopen in TLV success");
        // Same mapping as the direct path: 0 is success, and any other byte becomes
        // TriggerRkiFailed with its hex form, e.g. 5 gives "0x05 ".
        if (rkiResult == 0)
            injectionTask.callback.onSuccess(Command.TriggerRki, null);
        else
        {
            LogUtils.write(LandiCommunicationAdapter.TAG, "RKI failed with error::" + String.format("0x%02X ", rkiResult));
            injectionTask.callback.onError(Command.TriggerRki, ErrorCode.TriggerRkiFailed, String.format("0x%02X ", rkiResult), null);
        }
    }
}
