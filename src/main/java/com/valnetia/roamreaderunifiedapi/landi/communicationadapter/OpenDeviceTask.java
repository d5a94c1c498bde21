/*
 * Opens a device connection as a Runnable. It maps the requested channel to a library channel,
 * creates a communication manager for it and stores it on the adapter, replacing the previous
 * reference. It then calls openDevice in duplex mode. The status code that openDevice returns is
 * turned into a LandiDeviceStatus and reported once: OPEN_DEVICE_SUCCESS gives onOpenSuccess and
 * any other status gives onOpenError. Later connection events go through a ConnectionListener that
 * wraps the same callback.
 */
package com.valnetia.roamreaderunifiedapi.landi.communicationadapter;

import com.landicorp.emv.comm.api.CommunicationManagerBase;
import com.valnetia.roamreaderunifiedapi.communicationadapter.ConnectionCallback;
import com.valnetia.roamreaderunifiedapi.data.CalibrationParameters;
import com.valnetia.roamreaderunifiedapi.data.Device;
import com.valnetia.roamreaderunifiedapi.data.DeviceConnectionInfo;
import com.valnetia.roamreaderunifiedapi.utils.LogUtils;

public class OpenDeviceTask implements Runnable
{
	public final LandiCommunicationAdapter adapter;
	public final ConnectionCallback callback;
	public final DeviceConnectionInfo info;

	public OpenDeviceTask(LandiCommunicationAdapter adapter, DeviceConnectionInfo info, ConnectionCallback callback)
	{
		this.adapter = adapter;
		this.info = info;
		this.callback = callback;
	}

	@Override
	public void run()
	{
		CommunicationManagerBase.DeviceCommunicationChannel channel = LandiHelper.getDeviceCommunicationChannel(info.getCommunicationChannel());
		// Later tasks for sending, closing, downloading and key injection all read this manager
		// through getCommunicationManager.
		LandiCommunicationAdapter.setCommunicationManager(adapter, CommunicationManagerBase.getInstance(channel, LandiCommunicationAdapter.getContext(adapter)));

		Device device = info.getDevice();
		CalibrationParameters calibrationParameters = info.getCalibrationParameters();

		// When calibration parameters are present, their getParams go to the calibrated openDevice
		// overload; otherwise the plain overload is used. A null device passes a null identifier
		// in both cases.
		LandiDeviceStatus deviceStatus = LandiDeviceStatus.getEnum((calibrationParameters == null) ? LandiCommunicationAdapter.getCommunicationManager(adapter).openDevice(device != null ? device.getIdentifier() : null, adapter.new ConnectionListener(callback), CommunicationManagerBase.CommunicationMode.MODE_DUPLEX) : LandiCommunicationAdapter.getCommunicationManager(adapter).openDevice(device != null ? device.getIdentifier() : null, calibrationParameters.getParams(), adapter.new ConnectionListener(callback), CommunicationManagerBase.CommunicationMode.MODE_DUPLEX));
		LogUtils.write(LandiCommunicationAdapter.TAG, "openDevice::deviceStatus::" + deviceStatus.toString());
		switch (deviceStatus)
		{
			case OPEN_DEVICE_SUCCESS:
				if (callback != null)
					callback.onOpenSuccess();
				break;

			// The callback is optional in both branches, so an open can run with nobody listening.
			default:
				if (callback != null)
				{
					callback.onOpenError(deviceStatus);
				}
				break;
		}
	}
}
