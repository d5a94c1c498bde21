/*
 * Sends one command to the reader as a Runnable. It checks that the adapter's manager exists and
 * is connected. It then converts the hex data, with spaces removed, to a byte list and hands it to
 * exchangeData with an ExchangeDataListener that delivers the response later. The int that
 * exchangeData returns only says whether the send was accepted. A 0 leaves all reporting to the
 * listener, and any other value is reported here at once as an error.
 */
package com.valnetia.roamreaderunifiedapi.landi.communicationadapter;

import com.valnetia.roamreaderunifiedapi.communicationadapter.CommandCallback;
import com.valnetia.roamreaderunifiedapi.constants.Command;
import com.valnetia.roamreaderunifiedapi.constants.ErrorCode;
import com.valnetia.roamreaderunifiedapi.constants.ProgressMessage;
import com.valnetia.roamreaderunifiedapi.utils.ByteUtils;
import com.valnetia.roamreaderunifiedapi.utils.LogUtils;

import java.util.List;

public class SendCommandTask implements Runnable
{
	public final LandiCommunicationAdapter adapter;
	public final CommandCallback callback;
	public final Command command;
	public final String data;
	public final int timeout;

	public SendCommandTask(LandiCommunicationAdapter adapter, CommandCallback callback, Command command, String data, int timeout)
	{
		this.adapter = adapter;
		this.callback = callback;
		this.command = command;
		this.data = data;
		this.timeout = timeout;
	}

	@Override
	public void run()
	{
		// With no manager, or one that is not connected, it fails with CardReaderNotConnected
		// before touching the data.
		if (LandiCommunicationAdapter.getCommunicationManager(adapter) == null || !LandiCommunicationAdapter.getCommunicationManager(adapter).isConnected())
		{
			callback.onError(command, ErrorCode.CardReaderNotConnected, "", null);
		}
		else
		{
			// Spaces are stripped, so "00 A4" and "00A4" give the same bytes; data must be
			// non-null, and a null or empty list is rejected as InvalidParameters.
			List<Byte> byteArrayList = ByteUtils.hexString2ByteArrayList(data.replaceAll(" ", ""));
			if (byteArrayList == null || byteArrayList.size() <= 0)
			{
				callback.onError(command, ErrorCode.InvalidParameters, "", null);
			}
			else
			{
				LogUtils.write(LandiCommunicationAdapter.TAG, "Sent command");
				int resultFlag = LandiCommunicationAdapter.getCommunicationManager(adapter).exchangeData(byteArrayList, timeout, adapter.new ExchangeDataListener(command, data, callback));
				// A 0 means accepted and -2 means not connected. Values -1, -3, -4 and any other
				// value count as busy: a DeviceBusy progress event is sent before the
				// CardReaderBusy error.
				switch (resultFlag)
				{
					case -4:
					case -3:
						callback.onProgress(command, ProgressMessage.DeviceBusy, null);
						callback.onError(command, ErrorCode.CardReaderBusy, "", null);
						break;
					case -2:
						callback.onError(command, ErrorCode.CardReaderNotConnected, "", null);
						break;
					case -1:
						callback.onProgress(command, ProgressMessage.DeviceBusy, null);
						callback.onError(command, ErrorCode.CardReaderBusy, "", null);
						break;
					case 0:
						break;
					default:
						callback.onProgress(command, ProgressMessage.DeviceBusy, null);
						callback.onError(command, ErrorCode.CardReaderBusy, "", null);
						break;
				}
			}
		}
	}

}
