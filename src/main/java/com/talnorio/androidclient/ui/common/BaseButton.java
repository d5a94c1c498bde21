/*
 * A button that dims its text while disabled and gives press feedback by slightly fading and
 * shrinking while a touch is held down. The touch listener is installed by every constructor and
 * never consumes the event, so normal click handling still runs.
 */
package com.talnorio.androidclient.ui.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;

public class BaseButton extends AppCompatButton {
	public BaseButton(final Context context) {
		super(context);
		setup();
	}

	public BaseButton(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		setup();
	}

	public BaseButton(final Context context, final AttributeSet attrs, final int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		setup();
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// withAlpha sets an absolute alpha on the current text colours, so enabling again restores
		// full opacity (255), while disabled text sits at 136 of 255.
		setTextColor(getTextColors().withAlpha(enabled ? 255 : 136));
	}

	private void setup() {
		setOnTouchListener((v, event) -> onTouchFeedback(v, event));
	}

	private boolean onTouchFeedback(final View view, final MotionEvent event) {
		// Only an ACTION_DOWN on an enabled button applies the pressed look (alpha 0.8, scale
		// 0.98); any later event, including move, up or cancel, resets alpha and scale to 1.
		final boolean isActivated = isEnabled() && event.getAction() == MotionEvent.ACTION_DOWN;
		view.setAlpha(isActivated ? 0.8f : 1f);
		view.setScaleX(isActivated ? 0.98f : 1f);
		view.setScaleY(isActivated ? 0.98f : 1f);
		// Returning false leaves the event unconsumed, so the button's own press state and click
		// listeners still get it.
		return false;
	}
}
