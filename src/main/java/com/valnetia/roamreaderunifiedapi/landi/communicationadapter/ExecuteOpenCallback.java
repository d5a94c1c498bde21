/*
 * Holds back a command until the device is open. It stores the command, its hex data and the
 * timeout, and is passed as the connection callback of an open. On onOpenSuccess it hands those
 * stored values to the manager's communication adapter execute. On an open error the caller gets
 * CardReaderNotConnected for the same command. A close is only logged.
 */
package com.valnetia.roamreaderunifiedapi.landi.communicationadapter;

import com.valnetia.roamreaderunifiedapi.communicationadapter.CommandCallback;
import com.valnetia.roamreaderunifiedapi.communicationadapter.ConnectionCallback;
import com.valnetia.roamreaderunifiedapi.constants.Command;
import com.valnetia.roamreaderunifiedapi.constants.ErrorCode;
import com.valnetia.roamreaderunifiedapi.utils.LogUtils;

public class ExecuteOpenCallback implements ConnectionCallback
{
    public final LandiCommunicationManager manager;
    public final CommandCallback callback;
    public final Command command;
    public final String data;
    public final int timeout;

    public ExecuteOpenCallback(LandiCommunicationManager manager, CommandCallback callback, Command command, String data, int timeout)
    {
        this.manager = manager;
        this.callback = callback;
        this.command = command;
        this.data = data;
        this.timeout = timeout;
    }

    @Override
    public void onClose(String path)
    {
        LogUtils.write(LandiCommunicationManager.TAG, "execute()::onOpenClose");
    }

    @Override
    public void onOpenError(LandiDeviceStatus deviceStatus)
    {
        LogUtils.write(LandiCommunicationManager.TAG, "execute()::onOpenError");
        // The callback must be non-null here; the error goes out with empty data and no raw bytes.
        callback.onError(command, ErrorCode.CardReaderNotConnected, "", null);
    }

    @Override
    public void onOpenSuccess()
    {
        LogUtils.write(LandiCommunicationManager.TAG, "execute()::onOpenSuccess");
        // manager.new binds the ExecuteCommandCallback to this manager, and it wraps the caller's
        // CommandCallback so the command's result reaches the caller.
        LandiCommunicationManager.getCommunicationAdapter(manager).execute(this.command, this.data, this.timeout, manager.new ExecuteCommandCallback(this.command, this.callback));
    }
}
