/*
 * Customer-facing tip selection before a charge: it offers no tip, three preset tips and a custom
 * amount, writes the chosen tip into the payment request, and shows the resulting charge. The
 * merchant's tip type decides how presets are read: Cash treats them as fixed amounts, and any
 * other type treats them as percentages of the payment amount minus gift card items.
 * updateTipButtons resets the selection state and recomputes giftCardTotal before selecting the
 * merchant default, and tip math relies on that order. Accepting may show a confirmation when the
 * tip exceeds 30%, and it then shows the charge total and opens order notes.
 */
package unnamed;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.cfd.CFDFactory;
import com.talnorio.androidclient.model.menu.RegisterItem;
import com.talnorio.androidclient.model.merchant.MerchantData;
import com.talnorio.androidclient.model.order.OrderItem;
import com.talnorio.androidclient.model.payment.gateway.PaymentGateway;
import com.talnorio.androidclient.talnorio;
import com.talnorio.androidclient.ui.keyboard.CurrencyEditText;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class TipOnDeviceFragment extends CheckoutFragment implements PaymentListener.PaymentHandler {

	private TextView chargeAmountTextView;
	private TextView instructionTextView;
	private LinearLayout tipButtonsLayout;
	private TextView noTipTextView;
	private LinearLayout noTipButton;
	private TextView firstTipValueTextView;
	private TextView firstTipAmountTextView;
	private LinearLayout firstTipButton;
	private TextView secondTipValueTextView;
	private TextView secondTipAmountTextView;
	private LinearLayout secondTipButton;
	private TextView thirdTipValueTextView;
	private TextView thirdTipAmountTextView;
	private LinearLayout thirdTipButton;
	private TextView customTextView;
	private CurrencyEditText customTipAmountEditText;
	private LinearLayout customTipButton;
	private TextView acceptButton;
	private TextView enterTipHereTextView;

	/**
	 * Tip currently written into the payment request.
	 */
	private BigDecimal tipAmount;
	/**
	 * Stored as a fraction, so 15% is 0.15; it is compared with 0.30 in the large-tip check.
	 */
	private BigDecimal tipPercent;
	/**
	 * Sum of price times quantity over gift card items; this is excluded from the base used for
	 * percentage tips.
	 */
	private BigDecimal giftCardTotal;
	/**
	 * None until a choice is made. It drives which button is highlighted and whether accept is
	 * enabled.
	 */
	private MerchantData.DefaultTip selectedTip;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.tip_on_device_fragment, container, false);

		chargeAmountTextView = view.findViewById(R.id.tip_on_device_charge_amount_text_view);
		instructionTextView = view.findViewById(R.id.tip_on_device_instruction_text);

		tipButtonsLayout = view.findViewById(R.id.tip_on_device_tip_buttons_layout);

		noTipTextView = view.findViewById(R.id.tip_on_device_no_tip_text_view);
		noTipButton = view.findViewById(R.id.tip_on_device_no_tip_button);
		noTipButton.setOnClickListener(v -> onNoTipClicked(v));

		firstTipValueTextView = view.findViewById(R.id.tip_on_device_first_tip_value_text_view);
		firstTipAmountTextView = view.findViewById(R.id.tip_on_device_first_tip_amount_text_view);
		firstTipButton = view.findViewById(R.id.tip_on_device_first_tip_button);
		firstTipButton.setOnClickListener(v -> onFirstTipClicked(v));

		secondTipValueTextView = view.findViewById(R.id.tip_on_device_second_tip_value_text_view);
		secondTipAmountTextView = view.findViewById(R.id.tip_on_device_second_tip_amount_text_view);
		secondTipButton = view.findViewById(R.id.tip_on_device_second_tip_button);
		secondTipButton.setOnClickListener(v -> onSecondTipClicked(v));

		thirdTipValueTextView = view.findViewById(R.id.tip_on_device_third_tip_value_text_view);
		thirdTipAmountTextView = view.findViewById(R.id.tip_on_device_third_tip_amount_text_view);
		thirdTipButton = view.findViewById(R.id.tip_on_device_third_tip_button);
		thirdTipButton.setOnClickListener(v -> onThirdTipClicked(v));

		customTextView = view.findViewById(R.id.tip_on_device_custom_tip_text_view);
		customTipAmountEditText = view.findViewById(R.id.tip_on_device_custom_tip_amount_edit_text);
		// Starts at zero, so selecting custom before typing gives a zero tip.
		customTipAmountEditText.setAmount(BigDecimal.ZERO);
		customTipAmountEditText.setOnAmountChangedListener(amount -> onCustomTipChanged(amount));
		customTipButton = view.findViewById(R.id.tip_on_device_custom_tip_button);
		customTipButton.setOnClickListener(v -> onCustomTipClicked(v));

		acceptButton = view.findViewById(R.id.tip_on_device_accept_button);
		acceptButton.setOnClickListener(v -> onAcceptClicked(v));

		enterTipHereTextView = view.findViewById(R.id.tip_on_device_enter_tip_here);
		// Hidden until processing visibility is applied.
		enterTipHereTextView.setVisibility(View.GONE);
		enterTipHereTextView.setOnClickListener(v -> onEnterTipHereClicked(v));

		return view;
	}

	private void onNoTipClicked(View v)
	{
		selectTip(MerchantData.DefaultTip.NoTip);
	}

	private void onFirstTipClicked(View v)
	{
		selectTip(MerchantData.DefaultTip.FirstTip);
	}

	private void onSecondTipClicked(View v)
	{
		selectTip(MerchantData.DefaultTip.SecondTip);
	}

	private void onThirdTipClicked(View v)
	{
		selectTip(MerchantData.DefaultTip.ThirdTip);
	}

	private void onCustomTipChanged(BigDecimal amount)
	{
		// Selecting custom first applies the edit text's current amount, then the new amount
		// passed by the listener is applied on top.
		selectTip(MerchantData.DefaultTip.CustomTip);
		setTipAmount(amount);
	}

	private void onCustomTipClicked(View v)
	{
		selectTip(MerchantData.DefaultTip.CustomTip);
	}

	private void onAcceptClicked(View v)
	{
		onAcceptTip();
	}

	private void onEnterTipHereClicked(View v)
	{
		resetProcessing();
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// The image button is shown only when the gateway pre-processes tips, and it is always
		// disabled.
		getListener().createImageButton(
			PaymentGateway.getInstance().isPreProcessTip(),
			false);
		getListener().createTextButton(false, null, null);
		getListener().setTitleText(getString(R.string.AmountDue));
		// The amount still due is shown in the header through showPaymentError.
		getListener().showPaymentError(CurrencyFormatter.format(getCheckoutData().getOrderDetails().getAmountRemainingToBePaid()));

		// Runs on every resume, so any earlier choice is replaced by the merchant default.
		updateTipButtons();

		if (talnorio.getInstance().getTerminalFeature().requiresFeature(TerminalFeature.FeatureType.CustomerFacingDisplay))
		{
			// Registers this fragment as the payment handler of the customer-facing display, but
			// only when the terminal requires that feature.
			CFDFactory.INSTANCE.CFD().registerHandler(this);
		}
	}

	public void refreshTip()
	{
		// Recomputes the options and resets the selection to the merchant default.
		updateTipButtons();
	}

	private BigDecimal getTipBaseAmount()
	{
		// Depends on giftCardTotal being current. For example, a request of 50.00 with 20.00 in
		// gift cards gives a base of 30.00.
		return getCheckoutData().getOrderPayment().getPaymentRequest().getAmount().subtract(giftCardTotal);
	}

	private void updateTipButtons()
	{
		// Clears the previous selection and totals before recomputing them.
		selectedTip = MerchantData.DefaultTip.None;
		tipAmount = BigDecimal.ZERO;
		tipPercent = BigDecimal.ZERO;
		giftCardTotal = BigDecimal.ZERO;

		for (OrderItem orderItem : getCheckoutData().getOrderDetails().getOrderItems())
		{
			if (orderItem.getProductType().equals(RegisterItem.Type.GiftCard))
			{
				// For example, two gift cards at 25.00 each add 50.00.
				giftCardTotal = giftCardTotal.add(orderItem.getPrice().multiply(orderItem.getQuantity()));
			}
		}

		BigDecimal tipBase = getTipBaseAmount();
		switch (talnorio.getInstance().getAppComponent().getMerchantData().getTipType())
		{
			default:
				{
					// The merchant's tip list must hold at least three entries, or get throws.
					BigDecimal firstTip = talnorio.getInstance().getAppComponent().getMerchantData().getTipAmounts().get(0);
					BigDecimal secondTip = talnorio.getInstance().getAppComponent().getMerchantData().getTipAmounts().get(1);
					BigDecimal thirdTip = talnorio.getInstance().getAppComponent().getMerchantData().getTipAmounts().get(2);

					firstTipValueTextView.setText(EmailValidator.formatPercent(firstTip));
					// Preset percentages show only the tip. For example, a base of 30.00 and a
					// preset of 15 gives 450.00 scaled down by 10^-2, which is 4.50.
					firstTipAmountTextView.setText(CurrencyFormatter.format(tipBase.multiply(firstTip).scaleByPowerOfTen(-2)));

					secondTipValueTextView.setText(EmailValidator.formatPercent(secondTip));
					secondTipAmountTextView.setText(CurrencyFormatter.format(tipBase.multiply(secondTip).scaleByPowerOfTen(-2)));

					thirdTipValueTextView.setText(EmailValidator.formatPercent(thirdTip));
					thirdTipAmountTextView.setText(CurrencyFormatter.format(tipBase.multiply(thirdTip).scaleByPowerOfTen(-2)));
				}
				break;

			case Cash:
				{
					BigDecimal firstTip = talnorio.getInstance().getAppComponent().getMerchantData().getTipAmounts().get(0);
					BigDecimal secondTip = talnorio.getInstance().getAppComponent().getMerchantData().getTipAmounts().get(1);
					BigDecimal thirdTip = talnorio.getInstance().getAppComponent().getMerchantData().getTipAmounts().get(2);

					firstTipValueTextView.setText("+" + CurrencyFormatter.format(firstTip));
					// Cash presets show the base plus the fixed tip. For example, 30.00 plus 5
					// shows 35.00.
					firstTipAmountTextView.setText(CurrencyFormatter.format(tipBase.add(firstTip)));

					secondTipValueTextView.setText("+" + CurrencyFormatter.format(secondTip));
					secondTipAmountTextView.setText(CurrencyFormatter.format(tipBase.add(secondTip)));

					thirdTipValueTextView.setText("+" + CurrencyFormatter.format(thirdTip));
					thirdTipAmountTextView.setText(CurrencyFormatter.format(tipBase.add(thirdTip)));
				}
				break;
		}

		// Applied last, after the labels and giftCardTotal are ready.
		selectTip(talnorio.getInstance().getAppComponent().getMerchantData().getDefaultTip());
	}

	private void selectTip(MerchantData.DefaultTip tip)
	{
		// Set before resetTipButtons, which reads it to pick the highlighted button.
		selectedTip = tip;

		resetTipButtons();

		/*
		 * If we aren't selecting the custom tip amount and the
		 * keyboard is visible then hide it.
		 */
		if (tip != MerchantData.DefaultTip.CustomTip && customTipAmountEditText.hasFocus())
		{
			hideKeyboard();
		}

		// Stays null for NoTip, CustomTip and None.
		BigDecimal tipValue = null;
		switch (tip)
		{
			case FirstTip:
			{
				tipValue = talnorio.getInstance().getAppComponent().getMerchantData().getTipAmounts().get(0);
			}
			break;

			case SecondTip:
			{
				tipValue = talnorio.getInstance().getAppComponent().getMerchantData().getTipAmounts().get(1);
			}
			break;

			case ThirdTip:
			{
				tipValue = talnorio.getInstance().getAppComponent().getMerchantData().getTipAmounts().get(2);
			}
			break;

			case CustomTip:
			{
				/*
				 * Put the cursor in the custom tip edit text.
				 */
				customTipAmountEditText.requestFocus();
			}
			break;
		}

		if (tipValue != null)
		{
			switch (talnorio.getInstance().getAppComponent().getMerchantData().getTipType())
			{
				default:
				{
					// Converts a preset such as 18 into the fraction 0.18.
					applyTipPercent(tipValue.scaleByPowerOfTen(-2));
				}
				break;

				case Cash:
				{
					// Under Cash, the preset is applied as a fixed amount.
					setTipAmount(tipValue);
				}
				break;
			}
		}
		else if (tip == MerchantData.DefaultTip.CustomTip)
		{
			// Custom uses whatever amount the edit text currently holds.
			setTipAmount(customTipAmountEditText.getAmount());
		}
		else
		{
			// NoTip and None both result in a zero tip.
			applyTipPercent(BigDecimal.ZERO);
		}

		// Accept is disabled only while nothing has been chosen.
		acceptButton.setEnabled((tip != MerchantData.DefaultTip.None));
	}

	private void resetTipButtons()
	{
		// All options are greyed first, then only the selected one is highlighted; None leaves
		// every option grey. The no-tip option has no rate view, so null is passed.
		setTipOptionSelected(noTipButton, null, noTipTextView, false);
		setTipOptionSelected(firstTipButton, firstTipValueTextView, firstTipAmountTextView, false);
		setTipOptionSelected(secondTipButton, secondTipValueTextView, secondTipAmountTextView, false);
		setTipOptionSelected(thirdTipButton, thirdTipValueTextView, thirdTipAmountTextView, false);
		setTipOptionSelected(customTipButton, customTextView, customTipAmountEditText, false);

		switch (selectedTip)
		{
			case NoTip:
			{
				setTipOptionSelected(noTipButton, null, noTipTextView, true);
			}
			break;

			case FirstTip:
			{
				setTipOptionSelected(firstTipButton, firstTipValueTextView, firstTipAmountTextView, true);
			}
			break;

			case SecondTip:
			{
				setTipOptionSelected(secondTipButton, secondTipValueTextView, secondTipAmountTextView, true);
			}
			break;

			case ThirdTip:
			{
				setTipOptionSelected(thirdTipButton, thirdTipValueTextView, thirdTipAmountTextView, true);
			}
			break;

			case CustomTip:
			{
				setTipOptionSelected(customTipButton, customTextView, customTipAmountEditText, true);
			}
			break;
		}
	}

	private void setTipOptionSelected(LinearLayout buttonLayout, TextView rateTextView, TextView amountTextView, boolean selected)
	{
		buttonLayout.setBackgroundResource(selected ? R.drawable.talnorio_blue_button_on : R.drawable.talnorio_gray_button_on);

		int textColor = getResources().getColor(selected ? R.color.white : R.color.talnorioLightText);
		// A null rate view (the no-tip option) is skipped, and only the amount text is recoloured.
		if (rateTextView != null)
		{
			rateTextView.setTextColor(textColor);
		}
		amountTextView.setTextColor(textColor);
	}

	private void applyTipPercent(BigDecimal tipPercent)
	{
		this.tipPercent = tipPercent;

		// The base excludes gift cards, and the result is rounded half up to 2 places. For
		// example, 33.33 times 0.15 is 4.9995, which becomes 5.00.
		BigDecimal tipBase = getCheckoutData().getOrderPayment().getPaymentRequest().getAmount().subtract(giftCardTotal);
		tipAmount = tipBase.multiply(tipPercent).setScale(2, BigDecimal.ROUND_HALF_UP);
		getCheckoutData().getOrderPayment().getPaymentRequest().setTipAmount(tipAmount);

		updateChargeAmountText();
	}

	private void setTipAmount(BigDecimal tip)
	{
		// This base is the full request amount with gift cards included. For example, a 5.00 tip
		// on 40.00 gives 0.125, which rounds to 0.13.
		BigDecimal tipBase = getCheckoutData().getOrderPayment().getPaymentRequest().getAmount();
		tipAmount = tip;
		// A zero or negative amount gives a percentage of zero instead of dividing, since
		// BigDecimal division by zero throws.
		tipPercent = BigDecimalKt.isPositive(tipBase) ? tipAmount.divide(tipBase, 2, RoundingMode.HALF_UP) : BigDecimal.ZERO;
		getCheckoutData().getOrderPayment().getPaymentRequest().setTipAmount(tipAmount);

		updateChargeAmountText();
	}

	private void updateChargeAmountText()
	{
		PaymentRequest paymentRequest = getCheckoutData().getOrderPayment().getPaymentRequest();
		// The charge shown is the request amount plus the tip.
		BigDecimal total = paymentRequest.getAmount().add(paymentRequest.getTipAmount());
		chargeAmountTextView.setText(getString(R.string.ChargeAmountValue, CurrencyFormatter.format(total)));
	}

	private void onAcceptTip()
	{
		if (customTipAmountEditText.hasFocus())
		{
			hideKeyboard();
		}

		// Disabled before the warning or the charge. Choosing No leaves it disabled until
		// selectTip runs again and re-enables it.
		acceptButton.setEnabled(false);

		if (shouldWarnLargeTip())
		{
			// Yes continues to the charge; No only closes the dialog.
			showDialogWithTwoButtons(
				getString(R.string.TipWarning),
				getString(R.string.TipWarningText, CurrencyFormatter.format(tipAmount)),
				new DialogButton(getString(R.string.Yes), (dialog, which) -> onTipWarningConfirmed(dialog, which)),
				new DialogButton(getString(R.string.No)));
		}
		else
		{
			proceedToCharge();
		}
	}

	private void onTipWarningConfirmed(DialogInterface dialog, int whichButton)
	{
		proceedToCharge();
	}

	private void proceedToCharge()
	{
		getListener().setTitleText(getString(R.string.ChargeAmount));

		PaymentRequest paymentRequest = getCheckoutData().getOrderPayment().getPaymentRequest();
		BigDecimal total = paymentRequest.getAmount().add(paymentRequest.getTipAmount());
		// The header now shows the total including the tip, followed by order notes.
		getListener().showPaymentError(CurrencyFormatter.format(total));

		getListener().openOrderNotes();
	}

	// Warns when a tip other than "no tip" is above 30% of the amount.
	private boolean shouldWarnLargeTip()
	{
		if (selectedTip == MerchantData.DefaultTip.NoTip)
		{
			return false;
		}

		// The check is strict, so a 30% preset (0.30) does not warn. A custom 10.00 on 30.00 gives
		// 0.33, which does warn. The percentage must be positive after excluding gift cards.
		return BigDecimalKt.isPositive(getTipBaseAmount()) && tipPercent.compareTo(new BigDecimal("0.30")) > 0;
	}

	private void setProcessing(boolean processing)
	{
		// The visibility change is handed to ThreadUtil.runInBackground rather than applied
		// inline.
		ThreadUtil.runInBackground(() -> applyProcessingVisibility(processing));
	}

	private void applyProcessingVisibility(boolean processing)
	{
		// While processing, the instructions, tip buttons and accept button are hidden and the
		// enter-tip-here text is shown; otherwise the reverse.
		instructionTextView.setVisibility(processing ? View.INVISIBLE : View.VISIBLE);
		tipButtonsLayout.setVisibility(processing ? View.INVISIBLE : View.VISIBLE);
		acceptButton.setVisibility(processing ? View.INVISIBLE : View.VISIBLE);
		enterTipHereTextView.setVisibility(processing ? View.VISIBLE : View.INVISIBLE);
	}

	private void resetProcessing()
	{
		// Restores the tip controls and hides the enter-tip-here text.
		setProcessing(false);
	}
}
