/*
 * Wraps a caller's ConnectionCallback for the close path. On onClose it records a device status on
 * the manager and passes the path to the wrapped callback, which may be null. Open events are only
 * logged and are never forwarded.
 */
package com.valnetia.roamreaderunifiedapi.landi.communicationadapter;

import com.valnetia.roamreaderunifiedapi.communicationadapter.ConnectionCallback;
import com.valnetia.roamreaderunifiedapi.utils.LogUtils;

public class CloseStatusCallback implements ConnectionCallback
{
	public final LandiCommunicationManager manager;
	public final ConnectionCallback callback;

	public CloseStatusCallback(LandiCommunicationManager manager, ConnectionCallback callback)
	{
		this.manager = manager;
		this.callback = callback;
	}

	@Override
	public void onClose(String path)
	{
		LogUtils.write(LandiCommunicationManager.TAG, "close()::onClose");
		// After a close the manager's status is set to OPEN_DEVICE_FAILED, so the device reads as
		// not open.
		LandiCommunicationManager.setDeviceStatus(manager, LandiDeviceStatus.OPEN_DEVICE_FAILED);
		if (callback != null)
			callback.onClose(path);
	}

	@Override
	public void onOpenError(LandiDeviceStatus deviceStatus)
	{
		LogUtils.write(LandiCommunicationManager.TAG, "close()::onOpenError");
	}

	@Override
	public void onOpenSuccess()
	{
		LogUtils.write(LandiCommunicationManager.TAG, "close()::onOpenSuccess");
	}
}
