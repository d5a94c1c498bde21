/*
 * Shows a refund summary for a closed order and reveals the refund actions that the order mode,
 * the employee's tier and the payment gateway allow. When the view is created, it reads the refund
 * state from the closed-order delegate and labels the credit button as house account or store
 * credit. It then fills a one-section summary list and shows the allowed buttons. Building the
 * summary writes the total into the refund session, and a single-payment refund later selects
 * exactly that amount. The refund, store credit, exchange and cash back handlers set the shared
 * refund request's mode before handing control to the delegate.
 */
package unnamed

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.talnorio.androidclient.R
import com.talnorio.androidclient.model.merchant.MerchantData
import com.talnorio.androidclient.model.order.OrderDetails
import com.talnorio.androidclient.model.order.OrderMeta
import com.talnorio.androidclient.model.payment.PaymentDetails
import com.talnorio.androidclient.model.payment.gateway.PaymentGateway
import com.talnorio.androidclient.talnorio
import com.talnorio.androidclient.ui.common.TextViewButton
import com.talnorio.androidclient.ui.stickyheaders.StickyHeaderLayoutManager
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * Every delegate access goes through requireDelegate, so this fragment works only when its host
 * supplies a ClosedOrderDelegate.
 */
class ReturnItemsFragment : ClosedOrderPageFragment()
{
    /**
     * Listens for any dismiss click and dismisses the dialog, no action.
     */
    object DismissClickListener : DialogInterface.OnClickListener
    {
        override fun onClick(di: DialogInterface, i: Int) {
            di.dismiss()
        }
    }

    /**
     * Decided once in onViewCreated and passed on with a store credit click, so the button label
     * and the credit kind sent to the delegate agree.
     */
    private var houseAccountEnabled : Boolean = false

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.refund_items_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The refund state holds the order details and the refund session that the summary and the
        // click handlers share.
        val refundState = requireDelegate().getRefundState()
        val details = refundState.orderDetails
        // House account replaces store credit only when the feature is enabled, customer house
        // accounts are enabled and the order has a customer; if any of these fails, the button
        // reads Store Credit.
        this.houseAccountEnabled = talnorio.getInstance().appComponent.merchantData.isFeatureEnabled("HOUSE_ACCOUNTS")
                && talnorio.getInstance().appComponent.merchantData.isCustomerHouseAccountEnabled()
                && details.customer != null

        requireView().findViewById<TextViewButton>(R.id.refund_items_store_credit_button).text = getString(if (houseAccountEnabled) R.string.HouseAccount else R.string.StoreCredit)

        // Set the click listeners.
        setupClickListeners()
        // Inflate the item recycler.
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.refund_items_recycler_view)
        // Building the recycler also stores the refund total in the session, and onClickRefund
        // reads that total later.
        setupRecycler(recyclerView, details, refundState)

        // The Standard tier check gates the store credit button in both modes and the exchange
        // button outside return mode.
        val userSecurityLevelAtLeastThird = talnorio.getInstance().appComponent.merchantData.minimumTierLevel(MerchantData.TierType.Standard)

        // If this is a return order mode.
        if(details.orderMode == OrderDetails.OrderMode.Return)
        {
            // Return orders get store credit by tier, cash back always, and refund credit only
            // when the gateway supports unlinked refunds.
            configureReturnButtons(userSecurityLevelAtLeastThird)
        }
        else
        {
            hideUnavailableButtons(details, userSecurityLevelAtLeastThird)
        }
    }

    /**
     * Only calls visible(); a button whose condition fails keeps the visibility the layout gave
     * it.
     */
    private fun hideUnavailableButtons(details: OrderDetails, userSecurityLevelAtLeastThird: Boolean) {
        // Check if the order has any refundable payments.
        val refundablePayments = details.getRefundablePaymentDetailsOfType(null)

        // If the order does not have any store credit payment and order is not a return mode.
        if(!hasStoreCreditPayment(refundablePayments))
        {
            // An order with no refundable payments still shows this button, because no store
            // credit payment is found; onClickRefund then reports the error.
            val refundButton = requireView().findViewById<TextViewButton>(R.id.refund_items_refund_button)
            refundButton.visible()
        }
        if(userSecurityLevelAtLeastThird)
        {
            val storeCreditRefundBtn = requireView().findViewById<TextViewButton>(R.id.refund_items_store_credit_button)
            storeCreditRefundBtn.visible()

            val exchange = requireView().findViewById<TextViewButton>(R.id.refund_items_exchange_button)
            exchange.visible()
        }
    }

    private fun configureReturnButtons(userSecurityLevelAtLeastThird: Boolean) {
        // If the employee can process refunds.
        if(userSecurityLevelAtLeastThird)
        {
            val refundButton = requireView().findViewById<TextViewButton>(R.id.refund_items_store_credit_button)
            refundButton.visible()
        }

        // Set the cash back button visible.
        val cashBackButton = requireView().findViewById<TextViewButton>(R.id.refund_items_cash_back_button)
        // Cash back is shown for every return order, whatever the tier.
        cashBackButton.visible()

        // If the gateway supports unlinked refunds.
        if(PaymentGateway.getInstance().supports(PaymentGateway.GatewayFeature.UnlinkedRefunds))
        {
            // Make the refund credit button visible.
            val refundCreditButton = requireView().findViewById<TextViewButton>(R.id.refund_items_refund_credit_button)
            refundCreditButton.visible()
        }
    }

    private fun setupRecycler(recyclerView: RecyclerView, details: OrderDetails, refundState : RefundState) {
        // The session must be present here because buildSummaryItems writes the total into it.
        val refundRecord = refundState.getRefundSession()
        val adapter = createAdapter(refundRecord, details)

        val layoutManager = StickyHeaderLayoutManager()
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = adapter
    }

    /**
     * Returns on the first store credit payment found; an empty list gives false.
     */
    private fun hasStoreCreditPayment(payments : ArrayList<PaymentDetails>) : Boolean
    {
        payments.forEach {
            if(it.isStoreCreditPayment()) return true
        }

        return false
    }

    /**
     * Puts all summary rows in a single SettingsSection, so the list has exactly one section.
     */
    private fun createAdapter(refundRecord: RefundTransaction, details: OrderDetails): SettingsAdapter {
        val adapter = SettingsAdapter(null)
        val section = SettingsSection()
        val items = buildSummaryItems(refundRecord, details)
        section.setItems(items)
        val sections = ArrayList<SettingsSection>()
        sections.add(section)
        adapter.setData(sections)
        return adapter
    }

    private fun buildSummaryItems(refundRecord: RefundTransaction, details: OrderDetails): ArrayList<DataItem>
    {
        // Subtotal, discounts and total prefer the order meta value and fall back when it is null;
        // the other figures come straight from the refund request.
        val total : BigDecimal?
        val subtotal : BigDecimal?
        val discounts : BigDecimal?
        val serviceCharge : BigDecimal?
        val taxes : BigDecimal
        val tip : BigDecimal
        val showServiceCharge : Boolean

        val refundRequest = refundRecord.getRefundRequest()
        val meta : OrderMeta = refundRequest.meta
        subtotal = meta.subtotal ?: refundRecord.getRefundRequest().subtotal

        discounts = meta.discountAmountInclusive ?: details.totalDiscountAmount

        serviceCharge = refundRecord.getRefundRequest().gratuity
        // Only taxes are rounded here, to cents with HALF_UP, so 1.235 becomes 1.24 and 1.234
        // becomes 1.23.
        taxes = refundRecord.getRefundRequest().tax.setScale(2, RoundingMode.HALF_UP)

        total = meta.total ?: refundRecord.getRefundRequest().getAmountToBeRefunded()
        // A missing tip shows as zero rather than being passed to the formatter as null.
        tip = refundRecord.getRefundRequest().tipAmount ?: BigDecimal.ZERO

        val merchant = talnorio.getInstance().appComponent.merchantData.merchantDetails()
        // Retail merchants hide both the service charge row and the tip row.
        showServiceCharge = !merchant.isRetail()

        val items = ArrayList<DataItem>()

        // Stored before the rows are built, so a single-payment refund in onClickRefund uses this
        // exact figure as its selected amount.
        refundRecord.setRefundTotal(total)

        addSummaryItem(items, R.string.Order, details.transactionCode)
        addSummaryItem(items, R.string.Subtotal, CurrencyFormatter.formatCurrency(subtotal))
        if(showServiceCharge) addSummaryItem(items, R.string.ServiceCharge, CurrencyFormatter.formatCurrency(serviceCharge))
        addSummaryItem(items, R.string.Discount, CurrencyFormatter.formatCurrency(discounts))
        addSummaryItem(items, R.string.Taxes, CurrencyFormatter.formatCurrency(taxes))
        if(showServiceCharge) addSummaryItem(items, R.string.Tip, CurrencyFormatter.formatCurrency(tip))
        addSummaryItem(items, R.string.Total, CurrencyFormatter.formatCurrency(total))

        return items
    }

    private fun addSummaryItem(items : ArrayList<DataItem>, stringRes : Int, detail : String) {
        // items.size is read before the add, so ids follow display order: Order is 0, Subtotal is
        // 1, and with service charge hidden Discount is 2.
        items.add(TitleDescriptionData(items.size, getString(stringRes), detail, UiEnums.ThemeMode.DarkHighlight))
    }

    /**
     * Listeners go on all five buttons, whichever of them are later made visible.
     */
    private fun setupClickListeners() {
        val refund = requireView().findViewById<TextViewButton>(R.id.refund_items_refund_button)
        refund.setOnClickListener { onClickRefund() }

        val storeCredit = requireView().findViewById<TextViewButton>(R.id.refund_items_store_credit_button)
        storeCredit.setOnClickListener { onClickStoreCredit() }

        val exchange = requireView().findViewById<TextViewButton>(R.id.refund_items_exchange_button)
        exchange.setOnClickListener { onClickExchange() }

        val cashBack = requireView().findViewById<TextViewButton>(R.id.refund_items_cash_back_button)
        cashBack.setOnClickListener { onClickCashBack() }

        val refundCash = requireView().findViewById<TextViewButton>(R.id.refund_items_refund_credit_button)
        refundCash.setOnClickListener { onClickRefundCredit() }
    }

    override fun onResume() {
        super.onResume()
        val delegate = requireDelegate()
        // Runs on every resume, so returning to this page sets the title and header buttons again.
        delegate.createImageButton(true, true)
        delegate.setTitleText(getString(R.string.RefundItems))
        delegate.createTextButton(false, null, null)
    }

    private fun requireDelegate() : ClosedOrderPageFragment.ClosedOrderDelegate {
        // Throws NullPointerException if no delegate is attached.
        return getClosedOrderDelegate()!!
    }

    private fun onClickRefund() {
        Logger.debug("onClickRefund")
        val refundablePayments = requireDelegate().getRefundState().orderDetails.getRefundablePaymentDetailsOfType(null)

        // With no refundable payments, only a dismiss dialog is shown and the refund mode is left
        // untouched.
        if(refundablePayments.size == 0) {
            showDialogWithButton(getString(R.string.RefundError), getString(R.string.RefundNoRefundablePayments), DialogButton(getString(R.string.OK), DismissClickListener))
            return
        }

        val refundState = requireDelegate().getRefundState()
        val refundRecord = refundState.getRefundSession()
        val refundRequest = refundRecord.getRefundRequest()
        // Clears any CREDIT mode left on the shared request by an earlier store credit, exchange
        // or cash back click.
        refundRequest.setRefundMode(null)

        // With several payments, the delegate lets the user choose; with exactly one, that payment
        // and the whole stored total replace any earlier selection.
        if(refundablePayments.size > 1) {
            requireDelegate().showRefundItemSelection()
        } else {
            refundState.getSelectedPayments().clear()
            refundState.getSelectedPayments().addAll(refundablePayments)

            refundState.getSelectedAmounts().clear()
            refundState.getSelectedAmounts().add(refundRecord.getRefundTotal())

            requireDelegate().refundItems()
        }
    }

    private fun onClickStoreCredit() {
        Logger.debug("onClickStoreCredit")
        setCreditRefundMode()
        // Passes the house-account decision from onViewCreated, so the delegate gets the same
        // credit kind the button showed.
        requireDelegate().onStoreCreditSelected(houseAccountEnabled)
    }

    private fun onClickExchange() {
        Logger.debug("onClickExchange")
        setCreditRefundMode()
        requireDelegate().startExchange()
    }

    private fun onClickCashBack() {
        Logger.debug("onClickCashBack")
        setCreditRefundMode()
        requireDelegate().addCashBackPayment()
    }

    private fun onClickRefundCredit() {
        Logger.debug("onClickRefundCredit")
        // Unlike the other handlers, this one leaves the refund mode as it is.
        requireDelegate().refundCredit()
    }

    /**
     * Store credit, exchange and cash back all call this before delegating.
     */
    private fun setCreditRefundMode()
    {
        val refundRecord = requireDelegate().getRefundState().getRefundSession()
        val refundReq = refundRecord.getRefundRequest()
        refundReq.setRefundMode("CREDIT")
    }
}
