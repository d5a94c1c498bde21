/*
 * Shows a refund confirmation screen for a card payment that is refunded outside the integrated
 * flow. onCreate builds the view model from the fragment arguments through RefundViewModelFactory
 * and hands it the hosting ClosedOrderDelegate. onViewCreated fills the amount and card fields,
 * and sends Authorize and Cancel taps to the view model, which forwards them to that delegate.
 * newInstance stores the payment details and amount under the keys the view model reads back, so
 * the fragment should be created through it.
 */
package unnamed

import com.talnorio.androidclient.R.id as ViewIds
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import com.talnorio.androidclient.R
import com.talnorio.androidclient.model.payment.PaymentDetails
import java.math.BigDecimal

class RefundUnintegratedFragment: ClosedOrderPageFragment()
{

    /**
     * Narrows the stored view model to its real type; this cast throws if any other view model
     * type was set.
     */
    override fun getViewModel(): RefundUnintegratedViewModel = super.getViewModel() as RefundUnintegratedViewModel


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // arguments!! throws if the fragment was not created through newInstance, because the
        // factory needs the bundle to build the view model.
        setViewModel(ViewModelProviders.of(this, RefundViewModelFactory(arguments!!)).get(RefundUnintegratedViewModel::class.java))

        // The host context must implement ClosedOrderDelegate, or this cast throws
        // ClassCastException.
        setDelegate(context as ClosedOrderDelegate)

        // Fills the view model's lateinit handler before any view exists, so button taps in
        // onViewCreated always find it set.
        getViewModel().actionsHandler = closedOrderDelegate!!

    }




    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.unintegrated_refund_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        closedOrderDelegate!!.setTitleText(getString(R.string.IssueRefund))

        view.findViewById<TextView>(ViewIds.unintegrated_refund_amount).text = CurrencyFormatter.formatCurrency(getViewModel().refundAmount)

        run {

            val messageString = getString(R.string.UnintegratedRefundMessage, getViewModel().paymentDetails.cardLast4Digit)

            // The span always covers the last four characters, so the message format must end with
            // the card digits; for example, a 40-character message gets characters 36 to 39
            // coloured.
            val spManager =  SpannableString(messageString)

            // Colour the trailing four card digits of the message
            spManager.setSpan(
                ForegroundColorSpan(talnorioBlue),
                (messageString.length-4),
                messageString.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )

            view.findViewById<TextView>(ViewIds.unintegrated_refund_message).text = spManager

        }

        view.findViewById<TextView>(ViewIds.unintegrated_refund_holder).text  = getString(R.string.CardHolderWithName, getViewModel().paymentDetails.cardHolderName)

        view.findViewById<TextView>(ViewIds.unintegrated_refund_card).text  = getString(R.string.CardNumberValueLast4Secure, getViewModel().paymentDetails.cardLast4Digit)

        view.findViewById<TextView>(ViewIds.unintegrated_refund_auth).text  = getString(R.string.AuthNumberValue, getViewModel().paymentDetails.authCode)

        view.findViewById<TextView>(ViewIds.unintegrated_refund_date).text  = getString(R.string.DateValue, getViewModel().paymentDetails.paymentDate)




        view.findViewById<Button>(ViewIds.unintegrated_refund_auth_button).setOnClickListener { getViewModel().onAuthorizeClick() }

        view.findViewById<Button>(ViewIds.unintegrated_refund_cancel_button).setOnClickListener { getViewModel().onCancelClick() }


    }



    override fun onDestroyView() {
        super.onDestroyView()
    }



    companion object
    {


        // The two keys written here must match the ones RefundUnintegratedViewModel reads with
        // getSerializable.
        @JvmStatic
        fun newInstance(details: PaymentDetails, refundAmount: BigDecimal)
        = RefundUnintegratedFragment().apply {
            addArgsOnCreate()
            {
                putSerializable("KEY_DETAILS", details)

                putSerializable("KEY_AMOUNT", refundAmount)

            }
        }

    }




}
