/*
 * A right-aligned text view that, once setup is called, shows three lines: the platform name, the
 * region name, and the app version. The constructors do not fill it, so the text stays empty until
 * setup runs.
 */
package com.talnorio.androidclient.ui.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

import unnamed.AppData;
import unnamed.DeviceInfo;

public class AppVersionView extends AppCompatTextView {

	public AppVersionView(final Context context) {
		super(context);
	}

	public AppVersionView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	public AppVersionView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * Must be called by the owner after construction; calling it again rebuilds the text from
	 * current values rather than appending.
	 */
	public void setup() {
		setGravity(Gravity.END);
		setTextAlignment(TEXT_ALIGNMENT_TEXT_END);
		String info = DeviceInfo.getPlatformName(getContext());
		info += "\n" + AppData.getRegionName();
		info += "\n" + DeviceInfo.getAppVersion();
		setText(info);
	}
}
