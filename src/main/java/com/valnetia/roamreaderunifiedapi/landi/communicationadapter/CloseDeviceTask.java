/*
 * Runs as a Runnable to close the adapter's communication manager and then tell the caller. It
 * calls closeDevice first. On a channel other than the audio jack it clears the manager reference
 * right away. On the audio jack it keeps the manager long enough to release the audio resource,
 * then clears it. The callback is optional.
 */
package com.valnetia.roamreaderunifiedapi.landi.communicationadapter;

import com.landicorp.emv.comm.api.AudioJackManager;
import com.landicorp.emv.comm.api.CommunicationManagerBase;
import com.valnetia.roamreaderunifiedapi.communicationadapter.ConnectionCallback;
import com.valnetia.roamreaderunifiedapi.utils.LogUtils;

public class CloseDeviceTask implements Runnable
{
	public final LandiCommunicationAdapter adapter;
	public final ConnectionCallback callback;
	public final String path;

	public CloseDeviceTask(LandiCommunicationAdapter adapter, ConnectionCallback callback, String path)
	{
		this.adapter = adapter;
		this.callback = callback;
		this.path = path;
	}

	@Override
	public void run()
	{
		if (LandiCommunicationAdapter.getCommunicationManager(adapter) != null)
		{
			LandiCommunicationAdapter.getCommunicationManager(adapter).closeDevice();
			// The audio-jack manager is not cleared here, so the cast and closeAudioResource below
			// still have an instance to work on.
			if (LandiCommunicationAdapter.getChannel(adapter) != CommunicationManagerBase.DeviceCommunicationChannel.AUDIOJACK)
				LandiCommunicationAdapter.setCommunicationManager(adapter, null);
		}

		if (LandiCommunicationAdapter.getChannel(adapter) == CommunicationManagerBase.DeviceCommunicationChannel.AUDIOJACK)
		{
			if (LandiCommunicationAdapter.getCommunicationManager(adapter) != null)
			{
				// A failure while releasing audio is only logged; the manager is still cleared and
				// onClose still fires.
				try
				{
					((AudioJackManager) LandiCommunicationAdapter.getCommunicationManager(adapter)).closeAudioResource();
				}
				catch (Exception e)
				{
					LogUtils.write(LandiCommunicationAdapter.TAG, e);
				}
				LandiCommunicationAdapter.setCommunicationManager(adapter, null);
			}
		}
		// onClose is reported even when there was no manager to close, so each run of this task
		// gives the caller one close notice.
		if (callback != null)
			callback.onClose(path);
	}
}
