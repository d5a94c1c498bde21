/*
 * Holds one per-user flag, serialized by Gson as skipEmployeeTransferPrompt; setting it also
 * queues a save of the app's current employees on a background thread.
 */
package com.talnorio.androidclient.model.employee;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.talnorio.androidclient.talnorio;

import java.io.Serializable;

import unnamed.ThreadUtil;

public class UserPreferences implements Serializable
{
	@SerializedName("skipEmployeeTransferPrompt")
	@Expose
	private boolean skipEmployeeTransferPrompt;

	public boolean isSkipEmployeeTransferPrompt()
	{
		return skipEmployeeTransferPrompt;
	}

	public void setSkipEmployeeTransferPrompt(boolean skipEmployeeTransferPrompt)
	{
		this.skipEmployeeTransferPrompt = skipEmployeeTransferPrompt;

		// The field is assigned before the save is queued, so a save that reads this object sees
		// the new value.
		ThreadUtil.runOnSingleThread(new Runnable() {
			@Override
			public void run()
			{
				talnorio.getInstance().getAppComponent().saveCurrentEmployees();
			}
		});
	}
}
