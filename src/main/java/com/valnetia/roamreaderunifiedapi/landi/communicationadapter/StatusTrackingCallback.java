/*
 * Passes connection events to the wrapped callback after recording the outcome on the manager. An
 * open error stores the reported status. An open success stores OPEN_DEVICE_SUCCESS and stamps the
 * last successful interaction time. A close passes through unchanged. The wrapped callback must be
 * non-null, because every method calls it without a check.
 */
package com.valnetia.roamreaderunifiedapi.landi.communicationadapter;

import com.valnetia.roamreaderunifiedapi.communicationadapter.ConnectionCallback;

public class StatusTrackingCallback implements ConnectionCallback
{
	public final LandiCommunicationManager manager;
	public final ConnectionCallback callback;

	public StatusTrackingCallback(LandiCommunicationManager manager, ConnectionCallback callback)
	{
		this.manager = manager;
		this.callback = callback;
	}

	@Override
	public void onClose(String path)
	{
		callback.onClose(path);
	}

	@Override
	public void onOpenError(LandiDeviceStatus deviceStatus)
	{
		LandiCommunicationManager.setDeviceStatus(manager, deviceStatus);
		callback.onOpenError(deviceStatus);
	}

	@Override
	public void onOpenSuccess()
	{
		LandiCommunicationManager.setDeviceStatus(manager, LandiDeviceStatus.OPEN_DEVICE_SUCCESS);
		manager.setLastSuccessfulInteractionTimestamp();
		callback.onOpenSuccess();
	}
}
