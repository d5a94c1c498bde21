/*
 * Runs a firmware download on the adapter's current communication manager, choosing the download
 * routine by channel. Progress and completion go to the FirmwareDownloadListener, since run
 * returns nothing.
 */
package com.valnetia.roamreaderunifiedapi.landi.communicationadapter;

import com.landicorp.download.download;
import com.landicorp.emv.comm.api.CommunicationManagerBase;

public class FirmwareDownloadTask implements Runnable
{
	public final LandiCommunicationAdapter adapter;
	public final CommunicationManagerBase.DeviceCommunicationChannel channel;
	public final String filePath;
	public final LandiCommunicationAdapter.FirmwareDownloadListener callback;

	public FirmwareDownloadTask(LandiCommunicationAdapter adapter, CommunicationManagerBase.DeviceCommunicationChannel channel, String filePath, LandiCommunicationAdapter.FirmwareDownloadListener callback)
	{
		this.adapter = adapter;
		this.channel = channel;
		this.filePath = filePath;
		this.callback = callback;
	}

	@Override
	public void run()
	{
		// USB HID uses a separate download helper that takes the manager and a true flag; every
		// other channel calls the manager's own downLoad.
		if (channel == CommunicationManagerBase.DeviceCommunicationChannel.USB_HID)
		{
			new download().downLoad(LandiCommunicationAdapter.getCommunicationManager(adapter), filePath, callback, true);
		}
		else
		{
			LandiCommunicationAdapter.getCommunicationManager(adapter).downLoad(filePath, callback);
		}
	}
}
