/*
 * Starts remote key injection once the device is open. On onOpenSuccess it calls the adapter's
 * injectRki with the stored key name, the connection info and the command callback. An open
 * failure goes to the command callback as a TriggerRki CardReaderNotConnected error with no data.
 * A close is only logged.
 */
package com.valnetia.roamreaderunifiedapi.landi.communicationadapter;

import com.valnetia.roamreaderunifiedapi.communicationadapter.CommandCallback;
import com.valnetia.roamreaderunifiedapi.communicationadapter.ConnectionCallback;
import com.valnetia.roamreaderunifiedapi.constants.Command;
import com.valnetia.roamreaderunifiedapi.constants.ErrorCode;
import com.valnetia.roamreaderunifiedapi.data.DeviceConnectionInfo;
import com.valnetia.roamreaderunifiedapi.utils.LogUtils;

public class TriggerRkiOpenCallback implements ConnectionCallback
{
    public final LandiCommunicationAdapter adapter;
    public final CommandCallback callback;
    public final DeviceConnectionInfo info;
    public final String rkiKey;

    public TriggerRkiOpenCallback(LandiCommunicationAdapter adapter, String rkiKey, DeviceConnectionInfo info, CommandCallback callback)
    {
        this.adapter = adapter;
        this.rkiKey = rkiKey;
        this.info = info;
        this.callback = callback;
    }

    @Override
    public void onClose(String path)
    {
        LogUtils.write(LandiCommunicationAdapter.TAG, "triggerRki()::onClose");
    }

    @Override
    public void onOpenError(LandiDeviceStatus deviceStatus)
    {
        LogUtils.write(LandiCommunicationAdapter.TAG, "triggerRki()::onOpenError");
        callback.onError(Command.TriggerRki, ErrorCode.CardReaderNotConnected, null, null);
    }

    @Override
    public void onOpenSuccess()
    {
        LogUtils.write(LandiCommunicationAdapter.TAG, "triggerRki()::onOpenSuccess::Starting RKI");
        // The channel is read from the adapter at open-success time, not taken from info, and the
        // same info object is handed on.
        LandiCommunicationAdapter.injectRki(adapter, rkiKey, LandiCommunicationAdapter.getChannel(adapter), info, callback);
    }
}
