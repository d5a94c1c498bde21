/*
 * Runs remote key injection as a Runnable on the adapter's current manager, then reports the
 * result byte. On a USB HID channel it closes the device and reopens it with a changed channel in
 * the connection info, leaving the report to a TlvReopenCallback. On any other channel it reports
 * directly. A result of 0 is success; any other value becomes a TriggerRkiFailed error whose data
 * is the byte in hex.
 */
package com.valnetia.roamreaderunifiedapi.landi.communicationadapter;

import com.landicorp.emv.comm.api.CommunicationManagerBase;
import com.landicorp.rkmssrc.RKMSInjection;
import com.valnetia.roamreaderunifiedapi.communicationadapter.CommandCallback;
import com.valnetia.roamreaderunifiedapi.constants.Command;
import com.valnetia.roamreaderunifiedapi.constants.ErrorCode;
import com.valnetia.roamreaderunifiedapi.data.DeviceConnectionInfo;
import com.valnetia.roamreaderunifiedapi.utils.LogUtils;

public class RkiInjectionTask implements Runnable
{
    public final LandiCommunicationAdapter adapter;
    public final CommandCallback callback;
    public final CommunicationManagerBase.DeviceCommunicationChannel channel;
    public final RKMSInjection injection;
    public final String keyName;
    public final DeviceConnectionInfo info;

    public RkiInjectionTask(LandiCommunicationAdapter adapter, RKMSInjection injection, String keyName, CommunicationManagerBase.DeviceCommunicationChannel channel, DeviceConnectionInfo info, CommandCallback callback)
    {
        this.adapter = adapter;
        this.injection = injection;
        this.keyName = keyName;
        this.channel = channel;
        this.info = info;
        this.callback = callback;
    }

    @Override
    public void run()
    {
        // InjectionJob returns its result byte synchronously, so everything below runs only after
        // the injection has ended.
        Byte rkiResult = injection.InjectionJob(LandiCommunicationAdapter.getCommunicationManager(adapter), keyName, null);

        if (channel == CommunicationManagerBase.DeviceCommunicationChannel.USB_HID)
        {
            LogUtils.write(LandiCommunicationAdapter.TAG, "Closing USB_HID connection");
            LandiCommunicationAdapter.getCommunicationManager(adapter).closeDevice();
            LogUtils.write(LandiCommunicationAdapter.TAG, "Opening USB_TLV connection");
            // The result is carried in the reopen callback and reported only after the reopen
            // finishes.
            TlvReopenCallback reopenCallback = new TlvReopenCallback(this, rkiResult);
            // This changes the shared DeviceConnectionInfo, so the caller's info object keeps the
            // new channel afterwards.
            info.setCommunicationChannel(3);
            adapter.open(info, reopenCallback);
        }
        else
        {
            if (rkiResult == 0)
                callback.onSuccess(Command.TriggerRki, null);
            else
            {
                // The byte prints as unsigned two-digit hex with a trailing space, e.g. a result
                // of -1 becomes "0xFF ", and the same string is the error data.
                LogUtils.write(LandiCommunicationAdapter.TAG, "RKI failed with error::" + String.format("0x%02X ", rkiResult));
                callback.onError(Command.TriggerRki, ErrorCode.TriggerRkiFailed, String.format("0x%02X ", rkiResult), null);
            }
        }
    }
}
