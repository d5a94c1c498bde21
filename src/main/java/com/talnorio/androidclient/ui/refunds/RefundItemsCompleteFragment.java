/*
 * Shows the finished refund as a read-only list and offers printing, emailing or skipping a
 * receipt. onCreateView builds every row up front from the refund state. It adds a header, then
 * one negative line per selected order item, then subtotal, discount, service charge, taxes, tip,
 * cash rounding and the refund total. Service charge, tip and rounding rows are added only in some
 * cases. onViewCreated attaches that adapter and the print and email listeners. Signature receipt
 * printing sends each chosen payment to the default receipt printer and counts its prints.
 */
package com.talnorio.androidclient.ui.refunds;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.OnClick;

import com.talnorio.androidclient.R;
import com.talnorio.androidclient.model.order.OrderDetails;
import com.talnorio.androidclient.model.order.OrderItem;
import com.talnorio.androidclient.model.order.OrderMeta;
import com.talnorio.androidclient.model.payment.PaymentDetails;
import com.talnorio.androidclient.talnorio;
import com.talnorio.androidclient.ui.stickyheaders.StickyHeaderLayoutManager;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.collections4.Predicate;

import unnamed.BigDecimalKt;
import unnamed.CurrencyFormatter;
import unnamed.DataItem;
import unnamed.Logger;
import unnamed.ClosedOrderPageFragment;
import unnamed.OrderSplitCalculator;
import unnamed.PrintSelectionPopup;
import unnamed.ReceiptPrinter;
import unnamed.Refund;
import unnamed.SettingsAdapter;
import unnamed.SettingsSection;
import unnamed.TitleDescriptionData;
import unnamed.UiEnums;
import unnamed.UnitTypes;

public class RefundItemsCompleteFragment extends ClosedOrderPageFragment {

    @BindView(R.id.refund_items_complete_recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.refund_items_complete_print_button)
    Button print;
    @BindView(R.id.refund_items_complete_email_button)
    Button mail;

    private SettingsAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.refund_items_complete_fragment, container, false);

        OrderDetails details = getClosedOrderDelegate().getRefundState().getOrderDetails();

        SettingsSection section = new SettingsSection();
        ArrayList<DataItem> sectionItems = section.getItems();

        // The first row is a column header: item name on the left, refund amount on the right.
        sectionItems.add(new TitleDescriptionData(sectionItems.size(),
                getString(R.string.Item),
                getString(R.string.RefundAmount),
                UiEnums.ThemeMode.DarkHighlight));

        // Only items flagged as selected become rows; CollectionUtils.select keeps them in the
        // order items' order.
        ArrayList<OrderItem> selectedItems = new ArrayList<>(CollectionUtils.select(details.getOrderItems(), new Predicate<OrderItem>() {
            @Override
            public boolean evaluate(OrderItem object) {
                return object.isSelected();
            }
        }));

        for (OrderItem orderItem : selectedItems) {
            String qtyString = "";
            // compareTo ignores scale, so a quantity of 1.00 counts as one and shows no suffix,
            // while 2 shows " x 2".
            if (orderItem.getQuantity().compareTo(BigDecimal.ONE) != 0) {
                qtyString = " x " + orderItem.getQuantity();
            }
            // The line price is the price with add-ons times quantity, e.g. 4.50 times 2 is 9.00,
            // shown negated as a refund.
            BigDecimal price = orderItem.getPriceWithAddons().multiply(orderItem.getQuantity());

            // Time-based products replace the " x n" suffix with the quantity formatted in the
            // product's inherited unit type, even when the quantity is one.
            if (orderItem.getProduct() != null && orderItem.getProduct().isTimeBased()) {
                qtyString = "  " + (UnitTypes.INSTANCE.formatQuantity(orderItem.getQuantity(), orderItem.getProduct().getUnitTypeInherited()));
            }

            String orderDescription = orderItem.nameToDisplay() + qtyString;
            sectionItems.add(new TitleDescriptionData(sectionItems.size(),
                    orderDescription,
                    CurrencyFormatter.formatCurrency(price.negate()),
                    UiEnums.ThemeMode.DarkAccent));
        }

        Refund refundSummary = getClosedOrderDelegate().getRefundState().getRefundSession().getRefundRequest();
        OrderMeta meta = refundSummary.getMeta();
        // Values from the refund request's meta take priority, and each falls back to the request
        // or the order when its meta value is null; service charge, tax and cash rounding come
        // only from the request.
        BigDecimal subtotal = meta.getSubtotal() != null ? meta.getSubtotal() : refundSummary.getSubtotal();
        BigDecimal discountAmount = meta.getDiscountAmountInclusive() != null ? meta.getDiscountAmountInclusive() : details.getTotalDiscountAmount();
        BigDecimal serviceCharge = refundSummary.getGratuity();
        // Tax is rounded to two decimals half up, e.g. 1.234 becomes 1.23 and 1.235 becomes 1.24.
        BigDecimal taxAmount = refundSummary.getTax().setScale(2, RoundingMode.HALF_UP);
        BigDecimal totalAmount = meta.getTotal() != null ? meta.getTotal() : refundSummary.getAmountToBeRefunded();
        BigDecimal cashRounding = refundSummary.getCashRounding();

        sectionItems.add(new TitleDescriptionData(sectionItems.size(), getString(R.string.Subtotal), CurrencyFormatter.formatCurrency(subtotal), UiEnums.ThemeMode.DarkAccent));
        sectionItems.add(new TitleDescriptionData(sectionItems.size(), getString(R.string.Discount), CurrencyFormatter.formatCurrency(discountAmount.negate()), UiEnums.ThemeMode.DarkAccent));

        // Service charge and tip rows are left out for retail merchants, while the total is worked
        // out the same way either way.
        if (!talnorio.getInstance().getAppComponent().getMerchantData().merchantDetails().isRetail()) {
            sectionItems.add(new TitleDescriptionData(sectionItems.size(), getString(R.string.ServiceCharge), CurrencyFormatter.formatCurrency(serviceCharge), UiEnums.ThemeMode.DarkAccent));
        }

        sectionItems.add(new TitleDescriptionData(sectionItems.size(), getString(R.string.Taxes), CurrencyFormatter.formatCurrency(taxAmount), UiEnums.ThemeMode.DarkAccent));

        if (!talnorio.getInstance().getAppComponent().getMerchantData().merchantDetails().isRetail()) {
            sectionItems.add(new TitleDescriptionData(sectionItems.size(), getString(R.string.Tip), CurrencyFormatter.formatCurrency(refundSummary.getTipAmount()), UiEnums.ThemeMode.DarkAccent));
        }

        // A non-zero cash rounding is shown negated and subtracted from the total, e.g. a total of
        // 10.02 with rounding 0.02 shows -0.02 and a total of 10.00.
        if (BigDecimalKt.isNotZero(cashRounding)) {
            sectionItems.add(new TitleDescriptionData(sectionItems.size(), getString(R.string.CashRounding), CurrencyFormatter.formatCurrency(cashRounding.negate()), UiEnums.ThemeMode.DarkAccent));
            totalAmount = totalAmount.add(cashRounding.negate());
        }

        sectionItems.add(new TitleDescriptionData(sectionItems.size(),
                getString(R.string.RefundTotal),
                CurrencyFormatter.formatCurrency(totalAmount),
                UiEnums.ThemeMode.DarkAccent));

        ArrayList<SettingsSection> sections = new ArrayList<>();
        sections.add(section);

        // No listener is passed, so the rows carry no item actions.
        adapter = new SettingsAdapter(null);
        adapter.setData(sections);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The recycler view is set up here after super.onViewCreated, using the adapter already
        // built in onCreateView.
        recyclerView.setLayoutManager(new StickyHeaderLayoutManager());
        recyclerView.setAdapter(adapter);

        // Print and email clicks are wired here, not by the binding class, which only binds these
        // buttons as fields.
        print.setOnClickListener(this::onPrintClicked);
        mail.setOnClickListener(this::onMailClicked);
    }

    @Override
    public void onResume() {
        super.onResume();

        getClosedOrderDelegate().setTitleText(getString(R.string.RefundReceipt));
        getClosedOrderDelegate().createImageButton(false, false);
        getClosedOrderDelegate().createTextButton(false, null, null);
    }

    private void onMailClicked(View view) {
        getClosedOrderDelegate().onSendEmailClicked();
    }

    private void onPrintClicked(View view) {
        // Without a receipt printer the click only logs and no popup appears.
        if (!talnorio.getInstance().getPrinterManager().hasReceiptPrinter()) {
            Logger.debug("No receipt printerInfo");
            return;
        }

        OrderDetails orderDetails = getClosedOrderDelegate().getRefundState().getOrderDetails();
        // this order's seat positions, not the register's
        OrderSplitCalculator positions = new OrderSplitCalculator();
        positions.init(orderDetails, false, null);
        ArrayList<Integer> printersIds = positions.getPositionIds();
        Context context = getContext();

        // The popup is anchored under the print button that was clicked.
        new PrintSelectionPopup(context, orderDetails, printersIds).showAsDropDown(view);
    }

    @OnClick(R.id.refund_items_complete_no_receipt_button)
    void noReceiptClicked() {
        // Skipping the receipt clears the active order and closes the activity.
        talnorio.getInstance().getOrderManager().setActiveOrder((OrderDetails) null);
        getActivity().finish();
    }

    // prints a receipt for every payment that collects a signature
    public void printSignatureReceipts(ArrayList<PaymentDetails> paymentsToPrint) {
        for (PaymentDetails paymentDetails : paymentsToPrint) {
            if (paymentDetails.isCollectSignature()) {
                printPaymentReceipt(paymentDetails);
            }
        }
    }

    private void printPaymentReceipt(PaymentDetails paymentToPrint) {
        OrderDetails details = getClosedOrderDelegate().getRefundState().getOrderDetails();

        Context context = requireContext();

        // A payment without a type prints a refund receipt for every payment instead: the refund
        // state's all payments when the order has payment items, otherwise the order's own payment
        // details.
        if (paymentToPrint.getPaymentType() == null) {
            ArrayList<PaymentDetails> payments;

            if (details.getOrderPaymentItems().size() > 0) {
                payments = getClosedOrderDelegate().getRefundState().getAllPayments();
            } else {
                payments = details.getPaymentDetails();
            }

            for (PaymentDetails payment : payments) {
                // The last argument is true once the payment has printed before, so the first
                // print passes false and later ones pass true; the count is raised after each
                // print.
                ReceiptPrinter.createForDefaultPrinter(context).printRefundReceipt(context, details, payment, payment.getPrintCount() > 0);
                payment.setPrintCount(payment.getPrintCount() + 1);
            }
        } else {
            ReceiptPrinter.createForDefaultPrinter(context).printRefundReceipt(context, details, paymentToPrint, paymentToPrint.getPrintCount() > 0);
            paymentToPrint.setPrintCount(paymentToPrint.getPrintCount() + 1);
        }
    }
}
