/*
 * Connection callback for a firmware update that must open the device first. On a successful open
 * it starts the download through the adapter's downloadFirmware, using the stored file path. It
 * wraps both the command callback and the connection callback in a FirmwareDownloadListener, so
 * the listener can report to both. On an open failure the command callback gets an UpdateFirmware
 * error, and a close is only logged.
 */
package com.valnetia.roamreaderunifiedapi.landi.communicationadapter;

import com.valnetia.roamreaderunifiedapi.communicationadapter.CommandCallback;
import com.valnetia.roamreaderunifiedapi.communicationadapter.ConnectionCallback;
import com.valnetia.roamreaderunifiedapi.constants.Command;
import com.valnetia.roamreaderunifiedapi.constants.ErrorCode;
import com.valnetia.roamreaderunifiedapi.utils.LogUtils;

public class FirmwareUpdateOpenCallback implements ConnectionCallback
{
    public final LandiCommunicationAdapter adapter;
    public final CommandCallback callback;
    public final ConnectionCallback connectionCallback;
    public final String filePath;

    public FirmwareUpdateOpenCallback(LandiCommunicationAdapter adapter, String filePath, CommandCallback callback, ConnectionCallback connectionCallback)
    {
        this.adapter = adapter;
        this.filePath = filePath;
        this.callback = callback;
        this.connectionCallback = connectionCallback;
    }

    @Override
    public void onClose(String path)
    {
        LogUtils.write(LandiCommunicationAdapter.TAG, "updateFirmware()::onClose");
    }

    @Override
    public void onOpenError(LandiDeviceStatus deviceStatus)
    {
        LogUtils.write(LandiCommunicationAdapter.TAG, "updateFirmware()::onOpenError");
        // Reported with null data and null raw bytes; callback must be non-null.
        callback.onError(Command.UpdateFirmware, ErrorCode.CardReaderNotConnected, null, null);
    }

    @Override
    public void onOpenSuccess()
    {
        LogUtils.write(LandiCommunicationAdapter.TAG, "updateFirmware()::onOpenSuccess::Starting firmware update");
        // The channel is read from the adapter at this moment rather than stored in this callback.
        LandiCommunicationAdapter.downloadFirmware(adapter, LandiCommunicationAdapter.getChannel(adapter), filePath, adapter.new FirmwareDownloadListener(callback, connectionCallback));
    }
}
