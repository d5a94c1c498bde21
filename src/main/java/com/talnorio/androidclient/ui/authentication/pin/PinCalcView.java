/*
 * A PIN keypad view that builds up a PIN of at most six digits from digit-button taps and shows it
 * masked with asterisks. Clear and delete edit the PIN. Sign-in, clock-in and clock-out pass the
 * current PIN to a ClickHandler the owner must set beforehand. Child views and click handlers are
 * bound by ButterKnife in onFinishInflate, so nothing that touches the buttons or output text
 * works before inflation finishes.
 */
package com.talnorio.androidclient.ui.authentication.pin;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.talnorio.androidclient.R;

import unnamed.DeviceInfo;

public class PinCalcView extends ConstraintLayout {
	/**
	 * Callback the owner sets through setClickHandler; clock receives true for clock-in and false
	 * for clock-out.
	 */
	public interface ClickHandler {
		void clock(String pin, boolean clockIn);

		void signIn(String pin);
	}

	private ClickHandler clickHandler;
	/**
	 * Plain digits entered so far, never longer than six characters; the display shows only a mask
	 * of it.
	 */
	private String pin = "";

	@BindView(R.id.calc_clock_in)
	Button buttonClockIn;

	@BindView(R.id.calc_clock_out)
	Button buttonClockOut;

	@BindView(R.id.calc_output)
	TextView textViewResult;

	public PinCalcView(Context context) {
		super(context);
	}

	public PinCalcView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PinCalcView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setClockButtonsVisible(boolean clockButtonsVisible) {
		int visibility = clockButtonsVisible ? VISIBLE : GONE;
		buttonClockIn.setVisibility(visibility);
		buttonClockOut.setVisibility(visibility);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Binding here rather than in a constructor means the child views from the inflated layout
		// already exist; setClockButtonsVisible and the click methods rely on this having run.
		ButterKnife.bind(this);
	}

	public void setClickHandler(ClickHandler clickHandler) {
		this.clickHandler = clickHandler;
	}

	@OnClick({R.id.calc_number_zero, R.id.calc_number_one, R.id.calc_number_two, R.id.calc_number_three, R.id.calc_number_four, R.id.calc_number_five, R.id.calc_number_six, R.id.calc_number_seven, R.id.calc_number_eight, R.id.calc_number_nine})
	void onClickNumber(View view) {
		// Taps after the sixth digit are ignored, so the PIN length stays within 0 to 6.
		if (pin.length() >= 6)
			return;

		Button numberButton = (Button) view;
		// The digit is taken from the button's label text, so each digit button's text must be
		// exactly the digit it adds.
		String digit = (String) numberButton.getText();
		pin += digit;
		updatePinDisplay();
	}

	@OnClick(R.id.calc_number_clear)
	void onClickClear() {
		pin = "";
		updatePinDisplay();
	}

	@OnClick(R.id.calc_number_delete)
	void onClickDelete() {
		// Deleting on an empty PIN is a no-op; without this check substring(0, -1) would throw.
		if (pin.isEmpty())
			return;

		pin = pin.substring(0, pin.length() - 1);
		updatePinDisplay();
	}

	@OnClick(R.id.calc_signin)
	void onClickSignIn() {
		// clickHandler must have been set by now; the PIN is passed as is and may be empty or
		// shorter than six digits.
		clickHandler.signIn(pin);
	}

	@OnClick(R.id.calc_clock_in)
	public void onClickClockIn() {
		clickHandler.clock(pin, true);
	}

	@OnClick(R.id.calc_clock_out)
	public void onClickClockOut() {
		clickHandler.clock(pin, false);
	}

	/**
	 * Rebuilds the mask from scratch on every change: for PIN "123" it shows "***", or "* * * "
	 * with a trailing space when DeviceInfo.isLollipopOrLater() returns false.
	 */
	private void updatePinDisplay() {
		int textLength = pin.length();
		StringBuilder sb = new StringBuilder(textLength);

		for (int j = 0; j < textLength; ++j) {
			sb.append("*");
			appendMaskSpacing(sb);
		}

		textViewResult.setText(sb.toString());
	}

	private void appendMaskSpacing(StringBuilder sb) {
		if (!DeviceInfo.isLollipopOrLater()) {
			sb.append(" ");
		}
	}
}
