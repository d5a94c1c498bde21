/*
 * Shows a numeric keypad where a typed amount becomes a custom product in the active order, and
 * from which checkout starts. Digit buttons edit a CurrencyAmountText, and each edit calls
 * updateView to show the item count and a total that includes the not-yet-submitted amount.
 * submitAmountItem is the shared path: it builds a taxed custom Product, hands it to
 * MenuItemController, clears the entry, recalculates the active order and then calls back. Pay
 * reuses that path, then saves the order, and paymentSavedListener opens PaymentActivity. The host
 * is reached only when the delegate holds a CategoryEditView, to hide the keypad and refresh it.
 */
package com.talnorio.androidclient.ui.menu

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageButton

import com.talnorio.androidclient.R
import com.talnorio.androidclient.model.menu.MenuCategory
import com.talnorio.androidclient.model.menu.Product
import com.talnorio.androidclient.model.tax.TaxSetting
import com.talnorio.androidclient.talnorio
import com.talnorio.androidclient.ui.common.AlignmentTextView
import com.talnorio.androidclient.ui.common.TitleLayout
import com.talnorio.androidclient.ui.keyboard.CurrencyAmountText
import com.talnorio.androidclient.ui.payment.PaymentActivity

import java.math.BigDecimal

import unnamed.BaseFragment
import unnamed.CategoryEditView
import unnamed.CurrencyFormatter
import unnamed.Logger
import unnamed.MenuItemController
import unnamed.OrderManager
import com.talnorio.androidclient.R.id as ViewIds
import unnamed.isPositive

class KeypadFragment : BaseFragment(), TitleLayout.BackListener {

    /**
     * The value is null when there is no delegate or its target is not a CategoryEditView, so
     * calls made through ?. are simply skipped.
     */
    val keypadDelegate: CategoryEditView?
        get() = if ((delegate != null && delegate.get() is CategoryEditView))
            delegate!!.get() as CategoryEditView
        else
            null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // With attachToRoot false, inflate returns the keypad layout's own root, and the fragment
        // manager attaches it to the container.
        return inflater.inflate(R.layout.keypad_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // With this fragment registered as the title's back listener, the title's back action ends
        // in backTapped.
        requireView().findViewById<TitleLayout>(ViewIds.keypad_title_layout).setDelegate(this)
        requireView().findViewById<TitleLayout>(ViewIds.keypad_title_layout).titleTextView.text = getString(R.string.Keypad)
        requireView().findViewById<TitleLayout>(ViewIds.keypad_title_layout).titleTextView.setTextColor(resources.getColor(R.color.talnorioDarkText))
        requireView().findViewById<TitleLayout>(ViewIds.keypad_title_layout).setBackgroundColor(resources.getColor(R.color.black))
        // Text selection is turned off; in this class the amount changes only through the keypad
        // buttons and the resets.
        requireView().findViewById<CurrencyAmountText>(ViewIds.keypad_tender_currency_amount_text).setTextIsSelectable(false)
        bindClickListeners(view)
    }

    override fun onResume() {
        super.onResume()
        // Each resume starts from zero, so an amount left from an earlier visit is not counted,
        // and updateView then shows the totals without it.
        requireView().findViewById<CurrencyAmountText>(ViewIds.keypad_tender_currency_amount_text).amount = BigDecimal.ZERO
        updateView()
    }

    /**
     * Every listener looks views up with requireView, so this must run after the view exists, as
     * it does from onViewCreated.
     */
    fun bindClickListeners(view: View) {
        requireView().findViewById<AppCompatImageButton>(ViewIds.keypad_order_button).setOnClickListener { submitTender() }
        requireView().findViewById<Button>(ViewIds.keypad_0_button).setOnClickListener { appendDigit(0) }
        requireView().findViewById<Button>(ViewIds.keypad_1_button).setOnClickListener { appendDigit(1) }
        requireView().findViewById<Button>(ViewIds.keypad_2_button).setOnClickListener { appendDigit(2) }
        requireView().findViewById<Button>(ViewIds.keypad_3_button).setOnClickListener { appendDigit(3) }
        requireView().findViewById<Button>(ViewIds.keypad_4_button).setOnClickListener { appendDigit(4) }
        requireView().findViewById<Button>(ViewIds.keypad_5_button).setOnClickListener { appendDigit(5) }
        requireView().findViewById<Button>(ViewIds.keypad_6_button).setOnClickListener { appendDigit(6) }
        requireView().findViewById<Button>(ViewIds.keypad_7_button).setOnClickListener { appendDigit(7) }
        requireView().findViewById<Button>(ViewIds.keypad_8_button).setOnClickListener { appendDigit(8) }
        requireView().findViewById<Button>(ViewIds.keypad_9_button).setOnClickListener { appendDigit(9) }
        requireView().findViewById<AppCompatImageButton>(ViewIds.keypad_backspace_button).setOnClickListener { deleteLastDigit() }
        requireView().findViewById<AppCompatImageButton>(ViewIds.keypad_add_button).setOnClickListener { addAmountAsItem() }
        requireView().findViewById<AlignmentTextView>(ViewIds.keypad_pay_button).setOnClickListener { payOrder() }
    }

    private fun submitTender() {
        val tendered = requireView().findViewById<CurrencyAmountText>(ViewIds.keypad_tender_currency_amount_text).amount
        // The callback runs on success and on failure, so a zero amount also closes the keypad,
        // with no error shown.
        submitAmountItem(tendered) {
            backTapped()
            keypadDelegate?.refresh()
        }
    }

    private fun appendDigit(digit: Int) {
        // Calling updateView after each edit keeps the badge and total in step with the typed
        // amount.
        requireView().findViewById<CurrencyAmountText>(ViewIds.keypad_tender_currency_amount_text).appendDigit(digit.toString())
        updateView()
    }

    private fun deleteLastDigit() {
        requireView().findViewById<CurrencyAmountText>(ViewIds.keypad_tender_currency_amount_text).deleteLastDigit()
        updateView()
    }

    private fun addAmountAsItem() {
        val amount = requireView().findViewById<CurrencyAmountText>(ViewIds.keypad_tender_currency_amount_text).amount
        submitAmountItem(amount) {
            // Only failures are reported, and the only failure raised is a non-positive amount;
            // for example, 0 brings up an error dialog with the exception's message.
            if (it.isFailure) {
                showMessageWithTitle(getString(R.string.Error), it.exceptionOrNull()?.localizedMessage)
            }
        }
    }

    /**
     * Adds the amount as a custom item to the active order. The callback receives success(true)
     * once the order has been recalculated, or a failure if the amount is not positive.
     */
    private fun submitAmountItem(amount: BigDecimal, callback: (Result<Boolean>) -> Unit) {
        // Zero counts as not positive, so both zero and negative amounts go to the failure branch.
        if (amount.isPositive()) {
            val item = createCustomItem(amount)
            MenuItemController(context!!, childFragmentManager, item).startWithProduct(item)
            // The entry is cleared before recalculation so that updateView in the callback counts
            // the item once, through the order, rather than also as a typed amount.
            requireView().findViewById<CurrencyAmountText>(ViewIds.keypad_tender_currency_amount_text).amount = BigDecimal.ZERO
            // The loading state stays on until the recalculation's callback turns it off.
            setLoading(true)
            talnorio.getInstance().orderManager.calculateAndRun(talnorio.getInstance().orderManager.activeOrder) {
                updateView()
                setLoading(false)
                callback(Result.success(true))
            }
        } else {
            callback(Result.failure(IllegalArgumentException("Item price is negative")))
        }
    }

    private fun createCustomItem(amount: BigDecimal): Product {
        // The custom product is filed under the search category id.
        val item = Product.customItemWithCategoryId(MenuCategory.SEARCH_CATEGORY_ID)
        item.name = resources.getString(R.string.CustomAmount)
        item.price = amount
        item.isKeyPadItem = true
        // Enable Tax
        val keyPadTaxes = talnorio.getInstance().appComponent.merchantData.keyPadTaxes
        val defaultTaxId = talnorio.getInstance().menuRegistry.getDefaultTax()?.id
        // Sales tax is on only when a default tax exists and its id, as a string, is in
        // keyPadTaxes; for example, a default id of 7 with "7" in the list gives true, and no
        // default tax gives false.
        item.setSalesTax(defaultTaxId != null && keyPadTaxes.contains(defaultTaxId.toString()))
        // Tax settings
        talnorio.getInstance().menuRegistry.menu.taxes.forEach {
            // The default tax is covered by setSalesTax, so each other menu tax gets its own
            // setting, enabled only if its id string is listed.
            if (!it.isDefaultSalesTax) {
                val enabled = keyPadTaxes.contains(it.id.toString())
                item.taxSettings.add(TaxSetting().apply { taxId = it.id; setIsEnabled(enabled) })
            }
        }
        return item
    }

    fun updateView() {
        // This can be reached from async callbacks after the view is gone, so it does nothing
        // then.
        if (view != null) {
            val order = talnorio.getInstance().orderManager.activeOrder
            // Worked example: a typed amount of 5.00 and 2 order items give a badge of 3; a typed
            // 0 with no items hides the badge.
            var numItems = if (requireView().findViewById<CurrencyAmountText>(ViewIds.keypad_tender_currency_amount_text).amount.isPositive()) 1 else 0
            if (order?.orderItems != null) {
                numItems += order!!.orderItems!!.size
            }
            if (numItems > 0) {
                requireView().findViewById<TextView>(ViewIds.keypad_order_item_count).visibility = View.VISIBLE
                requireView().findViewById<TextView>(ViewIds.keypad_order_item_count).text = numItems.toString()
            } else {
                requireView().findViewById<TextView>(ViewIds.keypad_order_item_count).visibility = View.GONE
            }
            // The total is the order amount, or zero, plus the typed amount; for example, 12.50 +
            // 3.00 shows Checkout with 15.50 formatted.
            val orderTotal = (if (order?.orderAmount != null) order!!.orderAmount else BigDecimal.ZERO).add(requireView().findViewById<CurrencyAmountText>(ViewIds.keypad_tender_currency_amount_text).amount)
            requireView().findViewById<AlignmentTextView>(ViewIds.keypad_pay_button).setText(resources.getString(R.string.Checkout), CurrencyFormatter.formatCurrency(orderTotal))
        }
    }

    /**
     * As part of the pay order flow, check if the tendered amount has been entered that didn't
     * generate an order item yet. Create the appropriate item and add to the order if an amount
     * has been tendered first.
     */
    private fun payOrder() {
        // Add the unsubmitted tendered amount as a custom item to our order. If no amount has been
        // tendered, nothing will be added to the order.
        if (requireView().findViewById<CurrencyAmountText>(ViewIds.keypad_tender_currency_amount_text).amount.isPositive()) {
            // The order total is checked once the recalculation has included the new item.
            submitAmountItem(requireView().findViewById<CurrencyAmountText>(ViewIds.keypad_tender_currency_amount_text).amount) { payOrder() }
            // The rest runs in the nested call after recalculation; by then the entry was cleared,
            // so that call goes to the order check instead of submitting again.
            return
        }

        // Make sure the order has a positive amount.
        val order = talnorio.getInstance().orderManager.activeOrder
        val orderAmount = if (order?.orderAmount != null) order!!.orderAmount else BigDecimal.ZERO
        // When the order total is zero or less, pressing pay does nothing.
        if (orderAmount.isPositive()) {
            // Show the payment screen.
            setLoading(true)
            // The entry is cleared and the keypad hidden before saving, while the loading state
            // stays on until onSaved.
            backTapped()
            Logger.debug("Pay Clicked")
            Logger.debug("pay order: transCode=" + order?.transactionCode + " , " + "id=" + order?.id)
            talnorio.getInstance().orderManager.saveOrder(requireContext(), order, false, paymentSavedListener)
        }
    }

    override fun backTapped() {
        requireView().findViewById<CurrencyAmountText>(ViewIds.keypad_tender_currency_amount_text).amount = BigDecimal.ZERO
        keypadDelegate?.setKeypadVisible(false)
    }

    /**
     * Lets callers move a typed amount into the order without closing the keypad; the result is
     * ignored, and nothing happens when the amount is not positive.
     */
    fun checkoutTendered() {
        val tendered = requireView().findViewById<CurrencyAmountText>(ViewIds.keypad_tender_currency_amount_text).amount
        if (tendered.isPositive()) {
            submitAmountItem(tendered) {}
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Called once the order save finishes; it ends the loading state begun in payOrder.
     */
    private val paymentSavedListener = object : OrderManager.SaveCallback {
        override fun onSaved() {
            setLoading(false)
            // Display the payment screen.
            Logger.debug("Open PaymentActivity")
            val paymentIntent = Intent(activity, PaymentActivity::class.java)
            // Launched through the fragment's startActivityForResult, so the result comes back to
            // this fragment.
            startActivityForResult(paymentIntent, 101)
        }
    }
}
