/*
 * Form that captures a payment processed outside the app. Its values are passed to
 * UnintegratedPaymentDialogFragmentViewModel.recordPayment. Card-brand image buttons act as a
 * single choice: a click selects one button and deselects the rest. The record button builds
 * UnintegratedPaymentData from the text fields and the selected brand. The skip button records an
 * empty one.
 */
package unnamed

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageButton
import androidx.lifecycle.AndroidViewModel
import com.talnorio.androidclient.R
import kotlinx.android.synthetic.main.unintegrated_payment_fragment.*
import kotlin.reflect.KClass

class UnintegratedPaymentFragment : BasePaymentDialogFragment(), View.OnClickListener {

	override fun getViewModelClass(): KClass<out AndroidViewModel> = UnintegratedPaymentDialogFragmentViewModel::class

	/**
	 * The cast holds only because getViewModelClass names this view model type.
	 */
	override fun getViewModel() = super.getViewModel() as UnintegratedPaymentDialogFragmentViewModel

	override fun onCreateView(
			inflater: LayoutInflater,
			container: ViewGroup?,
			savedInstanceState: Bundle?
	): View? {
		return inflater.inflate(R.layout.unintegrated_payment_fragment, container, false)
	}

	override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
		super.onViewCreated(view, savedInstanceState)

		// Listeners must be set after the view exists, because getCardButton looks them up through
		// view!!.
		setCardButtonListeners()

		unintegrated_fragment_button_skip.setOnClickListener { recordEmpty() }
		unintegrated_fragment_button_record.setOnClickListener {
			val recordData = readRecordData()
			viewModel.recordPayment(recordData)
		}
	}

	private fun recordEmpty() {
		val recordData = UnintegratedPaymentData()
		viewModel.recordPayment(recordData)
	}

	private fun readRecordData(): UnintegratedPaymentData {
		val firstName = unintegrated_fragment_edit_first.textS()
		val lastName = unintegrated_fragment_edit_last.textS()
		val authCode = unintegrated_fragment_edit_auth.textS()
		val lastDigits = unintegrated_fragment_edit_digits.textS()
		val note = unintegrated_fragment_edit_notes.textS()
		val cardType = getSelectedCardType()
		return UnintegratedPaymentData(
				firstName = firstName,
				lastName = lastName,
				auth = authCode,
				lastDigits = lastDigits,
				note = note,
				creditCard = cardType,
		)
	}

	/**
	 * Returns the first selected button's type in cardButtons order, or null when no brand is
	 * chosen.
	 */
	private fun getSelectedCardType(): String? {
		cardButtons.forEach { pair ->
			val button = getCardButton(pair)
			if (button.isSelected) {
				return pair.second
			}
		}
		return null
	}

	/**
	 * Maps each button id to the card type string stored on the payment request.
	 */
	private val cardButtons = arrayOf(
		Pair(R.id.unintegrated_cards_visa, "VISA"),
		Pair(R.id.unintegrated_cards_amex, "AMEX"),
		Pair(R.id.unintegrated_cards_master, "MasterCard"),
		Pair(R.id.unintegrated_cards_other, "OTHER"),
		Pair(R.id.unintegrated_cards_jcb, "JCB"),
		Pair(R.id.unintegrated_cards_diners, "DC"),
		Pair(R.id.unintegrated_cards_discover, "DISCOVER")
	)

	private fun setCardButtonListeners() {
		cardButtons.forEach { (getCardButton(it)).setOnClickListener(this) }
	}

	/**
	 * Selects only the button whose id matches the clicked view. v!! throws if the view is null.
	 */
	override fun onClick(v: View?) {
		cardButtons.forEach { getCardButton(it).isSelected = (it.first == v!!.id) }
	}

	/**
	 * Valid only while the fragment's view exists.
	 */
	private fun getCardButton(pair: Pair<Int, String>): AppCompatImageButton {
		return view!!.findViewById(pair.first)
	}

	override fun onDestroyView() {
		super.onDestroyView()
	}
}
