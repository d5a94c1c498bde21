/*
 * Passes the final result of a key-injection run back to the caller. onSuccess and onError clear
 * the manager's RKI-in-progress flag before forwarding, and both forward as Command.TriggerRki
 * whatever command they received. Sent, timeout, progress and suspended events are only logged and
 * never reach the wrapped callback.
 */
package com.valnetia.roamreaderunifiedapi.landi.communicationadapter;

import com.valnetia.roamreaderunifiedapi.communicationadapter.CommandCallback;
import com.valnetia.roamreaderunifiedapi.constants.Command;
import com.valnetia.roamreaderunifiedapi.constants.ErrorCode;
import com.valnetia.roamreaderunifiedapi.constants.ProgressMessage;
import com.valnetia.roamreaderunifiedapi.utils.LogUtils;

public class RkiCommandCallback implements CommandCallback
{
    public final LandiCommunicationManager manager;
    public final CommandCallback callback;

    public RkiCommandCallback(LandiCommunicationManager manager, CommandCallback callback)
    {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public void onCommandSent(Command command, String data)
    {
        LogUtils.write(LandiCommunicationManager.TAG, "triggerRki()::onCommandSent");
    }

    @Override
    public void onCommandTimeout(Command command, String data)
    {
        LogUtils.write(LandiCommunicationManager.TAG, "triggerRki()::onCommandTimeout");
    }

    @Override
    public void onError(Command command, ErrorCode errorCode, String data, byte[] rawData)
    {
        LogUtils.write(LandiCommunicationManager.TAG, "triggerRki()::onError");
        // The flag is cleared before forwarding, so it already reads false when the caller's
        // handler runs.
        LandiCommunicationManager.setRkiInProgress(manager, false);
        // The incoming command is replaced with TriggerRki; errorCode, data and rawData pass
        // through unchanged.
        callback.onError(Command.TriggerRki, errorCode, data, rawData);
    }

    @Override
    public void onProgress(Command command, ProgressMessage progressMessage, String data)
    {
        LogUtils.write(LandiCommunicationManager.TAG, "triggerRki()::onProgress");
    }

    @Override
    public void onSuccess(Command command, byte[] data)
    {
        LogUtils.write(LandiCommunicationManager.TAG, "triggerRki()::onSuccess");
        LandiCommunicationManager.setRkiInProgress(manager, false);
        callback.onSuccess(Command.TriggerRki, data);
    }

    @Override
    public void onSuspended(Command command)
    {
        LogUtils.write(LandiCommunicationManager.TAG, "triggerRki()::onSuspended");
    }
}
